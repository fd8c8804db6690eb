/*
 * Declares the DBFlow database named bdb at schema version 16, which the table classes point to.
 */
package com.mitetro.bhealth.db;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(version = AppDatabase.VERSION,name = "bdb",generatedClassSeparator = "_")
public class AppDatabase {
    public static final int VERSION = 16;
}
