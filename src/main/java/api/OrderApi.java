package api;

/**
 * The Retrofit service that ProceesOrder creates. The code makes no call
 * on it, so it declares none.
 */
public interface OrderApi {
}
