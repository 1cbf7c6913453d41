// Stands in for datatransport's Uploader (its client health metrics store).
package scheduling;

public class UploadRunner {
    public MetricsStore metricsStore;

    public interface MetricsStore {
        void resetMetrics();
    }
}
