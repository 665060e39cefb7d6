// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: the objects of one configuration, held in memory and kept in a JSON file, with its schema version.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.Ignore;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    /**
     * There is one store per file path, shared by every thread and by every Realm opened on that
     * path. Realm Java instead gives each thread its own instance, and managed objects read on one
     * thread cannot be used on another.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final RealmConfiguration configuration;
    final ReentrantLock writeLock = new ReentrantLock();
    /** Live objects by Realm class name. */
    private final Map<String, List<Object>> objects = new LinkedHashMap<>();
    /** Stored objects of classes not yet asked for through a model class, as JSON, by Realm class name. */
    private final Map<String, JsonArray> pending = new LinkedHashMap<>();
    long version;
    private final List<RealmResults<?>> commitListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    void addCommitListener(RealmResults<?> results) {
        if (!commitListeners.contains(results)) {
            commitListeners.add(results);
        }
    }

    void removeCommitListener(RealmResults<?> results) {
        commitListeners.remove(results);
    }

    /** Tells the results with change listeners that a write transaction committed. */
    void notifyCommitted() {
        for (RealmResults<?> results : commitListeners) {
            results.onCommit();
        }
    }

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    static synchronized RealmStore open(RealmConfiguration configuration) {
        String key = configuration.getPath();
        RealmStore store = STORES.get(key);
        if (store == null) {
            store = new RealmStore(configuration);
            store.load();
            STORES.put(key, store);
        }
        return store;
    }

    static synchronized void forget(RealmConfiguration configuration) {
        STORES.remove(configuration.getPath());
    }

    // --- model reflection ---

    static String className(Class<?> type) {
        RealmClass annotation = type.getAnnotation(RealmClass.class);
        if (annotation != null && annotation.name().length() > 0) {
            return annotation.name();
        }
        if (annotation != null && annotation.value().length() > 0) {
            return annotation.value();
        }
        return type.getSimpleName();
    }

    static synchronized List<Field> fields(Class<?> type) {
        List<Field> list = FIELDS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            // Fields of superclasses are collected too. Realm Java does not support this: its
            // model classes may only extend RealmObject or implement RealmModel, not inherit from
            // another model class.
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            FIELDS.put(type, list);
        }
        return list;
    }

    static String fieldName(Field field) {
        RealmField annotation = field.getAnnotation(RealmField.class);
        if (annotation != null && annotation.name().length() > 0) {
            return annotation.name();
        }
        if (annotation != null && annotation.value().length() > 0) {
            return annotation.value();
        }
        return field.getName();
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (fieldName(f).equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + className(type));
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> type) {
        try {
            java.lang.reflect.Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            // an object Realm creates has its lists, empty, as a managed object does
            for (Field f : fields(type)) {
                if (f.getType() == RealmList.class && get(object, f) == null) {
                    set(object, f, new RealmList<>());
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + type.getName(), e);
        }
    }

    static Class<?> elementType(Field listField) {
        Type type = listField.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    // --- objects ---

    synchronized List<Object> all(Class<?> type) {
        String name = className(type);
        List<Object> list = objects.get(name);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(name, list);
            JsonArray stored = pending.remove(name);
            if (stored != null) {
                for (JsonElement element : stored) {
                    Object object = fromJson(type, element.getAsJsonObject());
                    attach(object);
                    list.add(object);
                }
            }
        }
        return list;
    }

    synchronized Object findByPrimaryKey(Class<?> type, Object key) {
        Field pk = primaryKey(type);
        if (pk == null) {
            return null;
        }
        for (Object o : all(type)) {
            Object value = get(o, pk);
            if (value == null ? key == null : value.equals(key)) {
                return o;
            }
        }
        return null;
    }

    synchronized boolean contains(Object object) {
        for (Object o : all(object.getClass())) {
            if (o == object) {
                return true;
            }
        }
        return false;
    }

    void attach(Object object) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = this;
        }
    }

    synchronized void add(Object object) {
        attach(object);
        all(object.getClass()).add(object);
    }

    synchronized boolean remove(Object object) {
        List<Object> list = all(object.getClass());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                if (object instanceof RealmObject) {
                    ((RealmObject) object).store = null;
                    ((RealmObject) object).deleted = true;
                }
                return true;
            }
        }
        return false;
    }

    synchronized void clear() {
        for (List<Object> list : objects.values()) {
            for (Object o : list) {
                if (o instanceof RealmObject) {
                    ((RealmObject) o).store = null;
                    ((RealmObject) o).deleted = true;
                }
            }
            list.clear();
        }
        pending.clear();
    }

    /** Adds an unmanaged object, or copies it over the stored one with the same primary key. */
    synchronized Object upsert(Object object, boolean update) {
        if (object instanceof RealmObject && ((RealmObject) object).store == this) {
            return object;
        }
        Class<?> type = object.getClass();
        Field pk = primaryKey(type);
        if (pk != null) {
            Object existing = findByPrimaryKey(type, get(object, pk));
            if (existing != null) {
                if (!update) {
                    throw new io.realm.exceptions.RealmPrimaryKeyConstraintException(
                            "Primary key value already exists: " + get(object, pk));
                }
                for (Field f : fields(type)) {
                    set(existing, f, manageValue(get(object, f), f, true));
                }
                return existing;
            }
        }
        // The object passed in becomes the managed object itself, with its fields replaced by
        // managed values. In Realm Java, copyToRealm leaves its argument unmanaged and returns a
        // separate managed object.
        for (Field f : fields(type)) {
            set(object, f, manageValue(get(object, f), f, update));
        }
        add(object);
        return object;
    }

    private Object manageValue(Object value, Field field, boolean update) {
        if (value instanceof RealmModel) {
            return upsert(value, update);
        }
        if (value instanceof RealmList) {
            RealmList<Object> managed = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                managed.add(element instanceof RealmModel ? upsert(element, update) : element);
            }
            return managed;
        }
        return value;
    }

    /** An unmanaged deep copy, as Realm#copyFromRealm gives. */
    static <E> E copy(E object, int depth) {
        if (object == null || depth < 0) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<E> type = (Class<E>) object.getClass();
        E copy = newInstance(type);
        for (Field f : fields(type)) {
            Object value = get(object, f);
            if (value instanceof RealmModel) {
                value = copy(value, depth - 1);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmModel ? copy(element, depth - 1) : element);
                }
                value = list;
            }
            set(copy, f, value);
        }
        return copy;
    }

    // --- the file ---

    private File file() {
        return configuration.isInMemory() ? null : new File(configuration.getPath());
    }

    private void load() {
        File file = file();
        version = configuration.getSchemaVersion();
        if (file == null || !file.exists()) {
            return;
        }
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        if (root == null) {
            return;
        }
        long stored = root.has("version") ? root.get("version").getAsLong() : 0L;
        JsonObject schema = root.has("schema") ? root.getAsJsonObject("schema") : new JsonObject();
        JsonObject classes = root.has("classes") ? root.getAsJsonObject("classes") : new JsonObject();
        // Only the version numbers are compared, and the schema after a migration is never checked
        // against the model classes. Realm Java also throws RealmMigrationNeededException when the
        // model classes differ from the file's schema at an unchanged version, or when a migration
        // leaves them different.
        if (stored < configuration.getSchemaVersion()) {
            RealmMigration migration = configuration.getMigration();
            if (migration == null) {
                if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw new RealmMigrationNeededException(file.getPath(),
                            "Migration is required: schema version " + stored + " -> " + configuration.getSchemaVersion());
                }
                schema = new JsonObject();
                classes = new JsonObject();
            } else {
                DynamicRealm dynamic = new DynamicRealm(schema, classes);
                migration.migrate(dynamic, stored, configuration.getSchemaVersion());
            }
        } else if (stored > configuration.getSchemaVersion()) {
            throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                    + " is less than last set version " + stored + ".");
        }
        for (Map.Entry<String, JsonElement> entry : classes.entrySet()) {
            pending.put(entry.getKey(), entry.getValue().getAsJsonArray());
        }
        storedSchema = schema;
        if (stored != configuration.getSchemaVersion()) {
            save();
        }
    }

    private JsonObject storedSchema = new JsonObject();

    synchronized void save() {
        File file = file();
        if (file == null) {
            return;
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", configuration.getSchemaVersion());
        JsonObject classes = new JsonObject();
        for (Map.Entry<String, JsonArray> entry : pending.entrySet()) {
            classes.add(entry.getKey(), entry.getValue());
        }
        JsonObject schema = storedSchema.deepCopy();
        for (Map.Entry<String, List<Object>> entry : objects.entrySet()) {
            JsonArray array = new JsonArray();
            for (Object o : entry.getValue()) {
                array.add(toJson(o));
            }
            classes.add(entry.getKey(), array);
            if (!entry.getValue().isEmpty()) {
                schema.add(entry.getKey(), schemaOf(entry.getValue().get(0).getClass()));
            }
        }
        root.add("schema", schema);
        root.add("classes", classes);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            new Gson().toJson(root, writer);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            tmp.renameTo(file);
        }
    }

    private static JsonObject schemaOf(Class<?> type) {
        JsonObject fields = new JsonObject();
        for (Field f : fields(type)) {
            fields.addProperty(fieldName(f), f.getType() == RealmList.class
                    ? "list:" + className(elementType(f)) : f.getType().getName());
        }
        return fields;
    }

    static JsonObject toJson(Object object) {
        JsonObject json = new JsonObject();
        for (Field f : fields(object.getClass())) {
            json.add(fieldName(f), valueToJson(get(object, f)));
        }
        return json;
    }

    private static JsonElement valueToJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof RealmModel) {
            return toJson(value);
        }
        if (value instanceof RealmList) {
            JsonArray array = new JsonArray();
            for (Object element : (RealmList<?>) value) {
                array.add(valueToJson(element));
            }
            return array;
        }
        if (value instanceof Date) {
            return new JsonPrimitive(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof byte[]) {
            return new JsonPrimitive(android.util.Base64.encodeToString((byte[]) value, android.util.Base64.NO_WRAP));
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    static <E> E fromJson(Class<E> type, JsonObject json) {
        E object = newInstance(type);
        for (Field f : fields(type)) {
            JsonElement element = json.get(fieldName(f));
            if (element == null) {
                continue;
            }
            set(object, f, valueFromJson(f.getType(), f, element));
        }
        return object;
    }

    private static Object valueFromJson(Class<?> type, Field field, JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        if (type == RealmList.class) {
            RealmList<Object> list = new RealmList<>();
            Class<?> elementType = elementType(field);
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(RealmModel.class.isAssignableFrom(elementType)
                        ? fromJson(elementType, e.getAsJsonObject()) : valueFromJson(elementType, null, e));
            }
            return list;
        }
        if (RealmModel.class.isAssignableFrom(type)) {
            return fromJson(type, element.getAsJsonObject());
        }
        if (type == String.class) return element.getAsString();
        if (type == Date.class) return new Date(element.getAsLong());
        if (type == int.class || type == Integer.class) return element.getAsInt();
        if (type == long.class || type == Long.class) return element.getAsLong();
        if (type == short.class || type == Short.class) return element.getAsShort();
        if (type == byte.class || type == Byte.class) return element.getAsByte();
        if (type == double.class || type == Double.class) return element.getAsDouble();
        if (type == float.class || type == Float.class) return element.getAsFloat();
        if (type == boolean.class || type == Boolean.class) return element.getAsBoolean();
        if (type == byte[].class) return android.util.Base64.decode(element.getAsString(), android.util.Base64.NO_WRAP);
        return null;
    }

    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        return null;
    }
}
