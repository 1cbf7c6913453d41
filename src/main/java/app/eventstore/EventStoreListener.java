/*
 * Callback for store flushes and per-batch results, and a source of Status.
 */
package app.eventstore;

import metrics.Report;
import metrics.Status;

public interface EventStoreListener {
    void onFlush();

    void onBatchResult(long nextCallTime, Report.BatchResult batchResult, String errorMessage);

    Status getStatus();
}
