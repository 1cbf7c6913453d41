// Stands in for datatransport's LogEventDropped (its Reason).
package metrics;

public class Report {
    public enum BatchResult {
    }
}
