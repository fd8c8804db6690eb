// Stand-in for DBFlow 4: conflict clause an adapter declares (its SQL strings already carry it).
package com.raizlabs.android.dbflow.annotation;

public enum ConflictAction {
    NONE, REPLACE
}
