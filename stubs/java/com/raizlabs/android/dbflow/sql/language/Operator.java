// Stand-in for DBFlow 4: one comparison of a column with a value.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

public class Operator<T> implements SQLOperator {
    private final IProperty column;
    private final String operation;
    private final T value;

    public Operator(IProperty column, String operation, T value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder sql, List<String> args) {
        sql.append(column.getQuery());
        if (value == null) {
            // SQL never finds "= NULL"; eq(null) / notEq(null) mean IS NULL / IS NOT NULL.
            sql.append("=".equals(operation) ? " IS NULL"
                    : "!=".equals(operation) ? " IS NOT NULL" : operation + "NULL");
            return;
        }
        sql.append(operation).append('?');
        // Booleans are stored as 1/0; numbers bound as text take the column's numeric affinity.
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
    }
}
