/*
 * Realm schema migration that acts only when migrating from version 0, creating the NoteTagModel
 * and NoteModel classes if they are missing; from any other old version the schema is left
 * unchanged. The contains checks leave existing classes as they are.
 */
package app.bubble;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import com.valletro.mwinner.AppUtils;

import java.util.Date;

public class NoteRealmMigration implements RealmMigration{

    private final static String TAG = "h";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion){
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();
        // From version 0: create the note models if they are missing
        if(oldVersion == 0){
            if(!schema.contains("NoteTagModel")){
                AppUtils.logMessage(TAG, "create new model [NoteTagModel]");
                schema.create("NoteTagModel")
                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("tag", String.class);
            }
            // Runs after NoteTagModel is ensured, because the tags and relatedSymbols lists take
            // schema.get("NoteTagModel") as their element type.
            if(!schema.contains("NoteModel")){
                AppUtils.logMessage(TAG, "create new model [NoteModel]");
                schema.create("NoteModel")
                .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                .addField("raw", String.class).addField("title", String.class)
                .addField("content", String.class).addField("thumbnail", String.class)
                .addField("imageCount", int.class)
                .addField("alertId", int.class).addField("alertEnable", boolean.class)
                .addField("alertDate", Date.class)
                .addField("lastUpdate", Date.class).addRealmListField("tags", schema.get("NoteTagModel"))
                .addRealmListField("relatedSymbols", schema.get("NoteTagModel"));
            }
        }
    }
}
