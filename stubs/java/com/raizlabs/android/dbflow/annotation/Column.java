// Stand-in for DBFlow 4: marks a persisted field (the hand-written *_Table adapter does the mapping).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Column {
}
