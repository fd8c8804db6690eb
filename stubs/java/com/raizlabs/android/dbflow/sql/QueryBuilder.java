// Stand-in for DBFlow 4: identifier quoting shared by adapters and queries.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    /** Wraps a column or table name in backticks unless it already is. */
    public static String quoteIfNeeded(String name) {
        if (name.length() > 1 && name.startsWith("`") && name.endsWith("`")) return name;
        return "`" + name.replace("`", "``") + "`";
    }
}
