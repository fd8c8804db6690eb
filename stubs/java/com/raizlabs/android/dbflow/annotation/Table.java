// Stand-in for DBFlow 4: marks a model class; FlowManager.init registers models explicitly.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    String name() default "";

    boolean useBooleanGetterSetters() default true;
}
