/*
 * Gives one process-wide reading of connection quality by bucketing its Sampler's current value
 * with classify each time getQuality is called. The instance lives in InstanceHolder and is built
 * on the first getInstance call, because the JVM initialises that nested class only then. While
 * the sampler still holds its initial -1.0, getQuality returns UNKNOWN.
 */
package quality;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class QualityMonitor {
    private Sampler sampler = new Sampler(0.05);

    private volatile boolean ready = false;
    private AtomicReference<QualityLevel> quality
            = new AtomicReference<QualityLevel>(QualityLevel.UNKNOWN);

    private ArrayList<Object> listeners = new ArrayList<Object>();

    private QualityMonitor() {

    }

    public static QualityMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Lower bounds are inclusive: 149 is POOR, 150 MODERATE, 550 GOOD and 2000 EXCELLENT, while
     * every negative value is UNKNOWN.
     */
    private QualityLevel classify(double mbps) {
        if (mbps < 0) {
            return QualityLevel.UNKNOWN;
        }
        if (mbps < 150) {
            return QualityLevel.POOR;
        }
        if (mbps < 550) {
            return QualityLevel.MODERATE;
        }
        if (mbps < 2000) {
            return QualityLevel.GOOD;
        }
        return QualityLevel.EXCELLENT;
    }

    public synchronized QualityLevel getQuality() {
        Sampler sampler = this.sampler;
        if (sampler == null) {
            return QualityLevel.UNKNOWN;
        }

        double mbps = sampler.getValue();
        return classify(mbps);
    }

    private static class InstanceHolder {
        public static final QualityMonitor instance = new QualityMonitor();
    }
}
