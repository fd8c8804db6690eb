// Stand-in for DBFlow 4: an asynchronous transaction. Each runs in order on one background
// thread, all or nothing; its success or error callback is called on that same thread.
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.util.Log;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Transaction {
    public interface Success {
        void onSuccess(Transaction transaction);
    }

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }

    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });

    private final DatabaseDefinition database;
    private final ITransaction body;
    private Success success;
    private Error error;

    public Transaction(DatabaseDefinition database, ITransaction body) {
        this.database = database;
        this.body = body;
    }

    public Transaction success(Success success) {
        this.success = success;
        return this;
    }

    public Transaction error(Error error) {
        this.error = error;
        return this;
    }

    /** Queues the transaction. */
    public void execute() {
        QUEUE.execute(() -> {
            try {
                database.executeTransaction(body);
            } catch (Throwable t) {
                if (error != null) error.onError(this, t);
                else Log.e("DBFlow", "transaction failed", t);
                return;
            }
            // DBFlow by default posts success and error callbacks to the main thread; here both
            // run on the queue thread.
            if (success != null) success.onSuccess(this);
        });
    }
}
