// Stand-in for DBFlow 4: a typed column of a table that builds WHERE conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    private final String query;

    /**
     * The table argument is ignored; DBFlow's Property keeps it, for getTable and withTable.
     */
    public Property(Class<?> table, String columnName) {
        query = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return query;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(this, "=", value);
    }

    public Operator<T> notEq(T value) {
        return new Operator<>(this, "!=", value);
    }

    public Operator<T> greaterThan(T value) {
        return new Operator<>(this, ">", value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return new Operator<>(this, ">=", value);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(this, "<", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return new Operator<>(this, "<=", value);
    }
}
