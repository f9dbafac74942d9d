/*
 * Holds one sampled value starting at -1.0, plus a count limit of ceil(1/interval): an interval of
 * 0.25 gives 4, and 0 gives Integer.MAX_VALUE.
 */
package quality;

class Sampler {
    private double value = -1.0;
    private final double interval;
    private final int maxCount;

    public Sampler(double interval) {
        this.interval = interval;
        this.maxCount = interval == 0 ? Integer.MAX_VALUE: (int)Math.ceil(1/interval);
    }

    public double getValue() {
        return value;
    }
}
