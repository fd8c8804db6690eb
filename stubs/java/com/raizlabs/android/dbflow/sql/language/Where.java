// Stand-in for DBFlow 4: a SELECT or DELETE on one model table, run as parameterised SQL.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final ModelAdapter<T> adapter;
    private final String columns; // null for DELETE
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<String> orders = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    Where(Class<T> table, String columns) {
        adapter = FlowManager.getModelAdapter(table);
        this.columns = columns;
    }

    public Where<T> where(SQLOperator... conditions) {
        for (SQLOperator c : conditions) this.conditions.and(c);
        return this;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orders.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Where<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The SQL text; its ? placeholders are filled from args in order. */
    String toSql(String what, int limit, List<String> args) {
        // DBFlow writes condition values into the SQL text itself; here each value goes to args
        // and is bound to a ? placeholder.
        StringBuilder sql = new StringBuilder(what == null ? "DELETE" : "SELECT " + what)
                .append(" FROM ").append(adapter.getTableName());
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ");
            conditions.appendTo(sql, args);
        }
        for (int i = 0; i < orders.size(); i++) sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
        if (limit >= 0 || offset >= 0) sql.append(" LIMIT ").append(limit); // LIMIT -1 = no limit
        if (offset >= 0) sql.append(" OFFSET ").append(offset);
        return sql.toString();
    }

    DatabaseDefinition database() {
        return adapter.getDatabaseDefinition();
    }

    public List<T> queryList() {
        return queryList(database().getWritableDatabase());
    }

    List<T> queryList(DatabaseWrapper db) {
        return load(db, limit);
    }

    public T querySingle() {
        List<T> list = load(database().getWritableDatabase(), 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> load(DatabaseWrapper db, int limit) {
        List<String> args = new ArrayList<>();
        String sql = toSql(columns, limit, args);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = new FlowCursor(db.rawQuery(sql, args.toArray(new String[0])))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    /** The first column of the first row, as DBFlow's longValue reads it: the count for selectCountOf. */
    public long longValue() {
        return longValue(database().getWritableDatabase());
    }

    private long longValue(DatabaseWrapper db) {
        List<String> args = new ArrayList<>();
        String sql = toSql(columns, limit, args);
        try (FlowCursor cursor = new FlowCursor(db.rawQuery(sql, args.toArray(new String[0])))) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public boolean hasData(DatabaseWrapper db) {
        return longValue(db) > 0;
    }

    /** Runs the statement (a DELETE) on the database. */
    public void execute() {
        execute(database().getWritableDatabase());
    }

    void execute(DatabaseWrapper db) {
        List<String> args = new ArrayList<>();
        DatabaseStatement statement = db.compileStatement(toSql(columns, limit, args));
        try {
            for (int i = 0; i < args.size(); i++) statement.bindString(i + 1, args.get(i));
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this);
    }
}
