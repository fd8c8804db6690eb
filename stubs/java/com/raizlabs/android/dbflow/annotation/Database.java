// Stand-in for DBFlow 4: names a database; FlowManager.init reads name, version and separator.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    int version();

    String name();

    /** Between the model class name and "Table" in the adapter class name. */
    String generatedClassSeparator() default "_";
}
