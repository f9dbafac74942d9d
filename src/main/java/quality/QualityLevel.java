/*
 * Connection quality buckets that QualityMonitor.classify assigns from a sampled rate; negative
 * rates map to UNKNOWN.
 */
package quality;

public enum QualityLevel {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN,
}
