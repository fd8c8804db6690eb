// Stand-in for DBFlow 4: runs a query on the transaction queue thread and reports there.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

public class AsyncQuery<T> {
    public interface QueryResultListCallback<T> {
        void onListQueryResult(Transaction transaction, List<T> result);
    }

    private final Where<T> query;
    private QueryResultListCallback<T> listCallback;
    private Transaction.Error error;

    AsyncQuery(Where<T> query) {
        this.query = query;
    }

    public AsyncQuery<T> queryListResultCallback(QueryResultListCallback<T> callback) {
        listCallback = callback;
        return this;
    }

    public AsyncQuery<T> error(Transaction.Error error) {
        this.error = error;
        return this;
    }

    /** With a list callback the query's rows are loaded and handed to it; otherwise it is executed. */
    public void execute() {
        final List<T> rows = new ArrayList<>();
        query.database().beginTransactionAsync(db -> {
            if (listCallback != null) rows.addAll(query.queryList(db));
            else query.execute(db);
        }).success(transaction -> {
            if (listCallback != null) listCallback.onListQueryResult(transaction, rows);
        }).error(error).execute();
    }
}
