// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: the classes of a Realm being migrated.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class RealmSchema {
    private final JsonObject schema;
    private final JsonObject classes;

    RealmSchema(JsonObject schema, JsonObject classes) {
        this.schema = schema;
        this.classes = classes;
    }

    public boolean contains(String className) {
        return schema.has(className);
    }

    public RealmObjectSchema get(String className) {
        return contains(className) ? new RealmObjectSchema(className, schema.getAsJsonObject(className), objects(className)) : null;
    }

    /** Adds a class with no fields and no objects. */
    public RealmObjectSchema create(String className) {
        if (contains(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        schema.add(className, new JsonObject());
        return get(className);
    }

    /** Removes a class and its objects. */
    public void remove(String className) {
        if (!contains(className)) {
            throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        }
        schema.remove(className);
        classes.remove(className);
    }

    private JsonArray objects(String className) {
        JsonArray array = classes.has(className) ? classes.getAsJsonArray(className) : null;
        if (array == null) {
            array = new JsonArray();
            classes.add(className, array);
        }
        return array;
    }
}
