// Stand-in for Realm Java (io.realm:realm-android-library), whose native library and bytecode transformer cannot
// run here: the stored data a migration sees: its schema, by class and field name.
package io.realm;

import com.google.gson.JsonObject;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(JsonObject schema, JsonObject classes) {
        this.schema = new RealmSchema(schema, classes);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
