// Stand-in for DBFlow 4: the registry of databases, model adapters and type converters. With no
// annotation processor, init(...) is told the database class and the project's model, type
// converter and migration classes, and finds each model's adapter "<Model>_Table" by name.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static final Map<Class<?>, DatabaseDefinition> DATABASES = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> ADAPTERS = new HashMap<>();
    private static final Map<Class<?>, TypeConverter<?, ?>> CONVERTERS = new HashMap<>();

    private FlowManager() {
    }

    /**
     * Registers the @Database class with the given classes: models (each with its adapter),
     * TypeConverter subclasses (by the model type they convert) and AlterTableMigration subclasses
     * (run when an older version of the database file is opened). The file opens on first use.
     * Calling it again for the same database closes the old one and starts anew.
     */
    public static synchronized void init(Context context, Class<?> databaseClass, Class<?>... classes) {
        Database database = databaseClass.getAnnotation(Database.class);
        if (database == null) throw new IllegalArgumentException(databaseClass + " has no @Database");
        DatabaseDefinition old = DATABASES.remove(databaseClass);
        if (old != null) old.close();
        DatabaseDefinition definition = new DatabaseDefinition(context, database);
        try {
            for (Class<?> c : classes) {
                if (TypeConverter.class.isAssignableFrom(c)) {
                    CONVERTERS.put(typeArgument(c, 1), (TypeConverter<?, ?>) c.getConstructor().newInstance());
                } else if (AlterTableMigration.class.isAssignableFrom(c)) {
                    definition.migrations.add((AlterTableMigration<?>) c.getConstructor(Class.class)
                            .newInstance(typeArgument(c, 0)));
                } else {
                    String name = c.getName() + database.generatedClassSeparator() + "Table";
                    ModelAdapter<?> adapter = (ModelAdapter<?>) Class.forName(name, true, c.getClassLoader())
                            .getConstructor(DatabaseDefinition.class).newInstance(definition);
                    definition.adapters.add(adapter);
                    ADAPTERS.put(c, adapter);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("FlowManager.init: " + e, e);
        }
        DATABASES.put(databaseClass, definition);
    }

    private static Class<?> typeArgument(Class<?> c, int index) {
        return (Class<?>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[index];
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = DATABASES.get(databaseClass);
        if (definition == null) throw new IllegalStateException(databaseClass + " is not set up: call FlowManager.init");
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) ADAPTERS.get(modelClass);
        if (adapter == null) throw new IllegalStateException(modelClass + " is not registered: pass it to FlowManager.init");
        return adapter;
    }

    /** The converter registered for a model field type, e.g. int[].class, or null. */
    public static synchronized TypeConverter<?, ?> getTypeConverterForClass(Class<?> modelType) {
        return CONVERTERS.get(modelType);
    }
}
