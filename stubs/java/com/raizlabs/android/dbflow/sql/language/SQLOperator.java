// Stand-in for DBFlow 4: a condition that writes itself as parameterised SQL.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends the SQL with a ? per value and adds the values, as strings, to args. */
    void appendTo(StringBuilder sql, List<String> args);
}
