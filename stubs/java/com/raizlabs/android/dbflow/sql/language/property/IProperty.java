// Stand-in for DBFlow 4: a column as it appears in SQL.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    /** The quoted column name, e.g. `userId`. */
    String getQuery();
}
