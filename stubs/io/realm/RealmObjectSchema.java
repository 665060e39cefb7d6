// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: one class of a Realm being migrated: adding, renaming and removing fields, over its
// stored objects too.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RealmObjectSchema {
    private final String className;
    private final JsonObject fields;
    private final JsonArray objects;

    RealmObjectSchema(String className, JsonObject fields, JsonArray objects) {
        this.className = className;
        this.fields = fields;
        this.objects = objects;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fields.has(fieldName);
    }

    /** Adds a field; every stored object gets the type's default (0, false, or null). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        // Any field type and any name that is not already present are accepted here. The library
        // throws IllegalArgumentException for an unsupported type or an empty name.
        checkNew(fieldName);
        fields.addProperty(fieldName, fieldType.getName());
        JsonElement initial = initialValue(fieldType, attributes);
        for (JsonElement object : objects) {
            object.getAsJsonObject().add(fieldName, initial.deepCopy());
        }
        return this;
    }

    /** Adds a list of objects of another class; every stored object gets an empty list. */
    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNew(fieldName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("The schema of the list's objects is null.");
        }
        fields.addProperty(fieldName, "list:" + objectSchema.getClassName());
        for (JsonElement object : objects) {
            object.getAsJsonObject().add(fieldName, new JsonArray());
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkExists(fieldName);
        fields.remove(fieldName);
        for (JsonElement object : objects) {
            object.getAsJsonObject().remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkExists(currentFieldName);
        checkNew(newFieldName);
        fields.add(newFieldName, fields.remove(currentFieldName));
        for (JsonElement object : objects) {
            JsonObject o = object.getAsJsonObject();
            o.add(newFieldName, o.remove(currentFieldName));
        }
        return this;
    }

    private void checkNew(String fieldName) {
        if (fields.has(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private void checkExists(String fieldName) {
        if (!fields.has(fieldName)) {
            throw new IllegalStateException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }

    private static JsonElement initialValue(Class<?> type, FieldAttribute... attributes) {
        boolean required = type.isPrimitive();
        for (FieldAttribute attribute : attributes) {
            required |= attribute == FieldAttribute.REQUIRED;
        }
        if (type == boolean.class || type == Boolean.class) {
            return required ? new JsonPrimitive(false) : JsonNull.INSTANCE;
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            return required ? new JsonPrimitive(0) : JsonNull.INSTANCE;
        }
        if (type == String.class && required) {
            return new JsonPrimitive("");
        }
        return JsonNull.INSTANCE;
    }
}
