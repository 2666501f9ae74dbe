/*
 * Splits the migration's writes into batches of about MAX_BATCH_SIZE entries, always writing into
 * the last batch and opening a new one when it is full; a value may carry a PendingUpdate that
 * waits for its batch's upload.
 */
package com.zalrano.hydrocoach.v4migration;

import java.util.ArrayList;

/**
 * The uploads of the migration in order: values are added to the last batch, and a new batch is
 * begun once it holds MAX_BATCH_SIZE values, so no single upload grows too big.
 */
public class MigrationBatchQueue extends ArrayList<MigrationBatch> {
    static final int MAX_BATCH_SIZE = 500;

    public void add(String path, Object value) {
        currentBatch().put(path, value, null);
    }

    public void addWithUpdate(String path, Object value, PendingUpdate pendingUpdate) {
        currentBatch().put(path, value, pendingUpdate);
    }

    /**
     * Adds the value together with its day's index entry (e.g. a drink and the day's total); both
     * land in the same batch.
     */
    public void addIndexed(String path, Object value, String indexPath, Object indexValue, PendingUpdate pendingUpdate) {
        MigrationBatch batch = currentBatch();
        batch.put(path, value, pendingUpdate);
        batch.put(indexPath, indexValue, null);
    }

    private MigrationBatch currentBatch() {
        // The size is checked once per call, so addIndexed on a batch holding 499 entries puts
        // both writes there and leaves it at 501.
        if (isEmpty() || get(size() - 1).getUpdates().size() >= MAX_BATCH_SIZE) {
            add(new MigrationBatch());
        }
        return get(size() - 1);
    }
}
