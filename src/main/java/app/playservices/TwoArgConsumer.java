package app.playservices;

/**
 * Represents an operation that accepts two arguments and returns no result.
 */
public interface TwoArgConsumer<T, U> {
    /**
     * Acts only through side effects; nothing is returned.
     */
    void accept(T first, U second);
}
