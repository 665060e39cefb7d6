/*
 * Stores, in a one-table SQLite database, whether each widget id was configured as an HSI widget
 * or a stock widget. Each row holds the id as an integer primary key and the choice as the text YA
 * or NAY. getAllData loads the whole table into a map that the provider consults per widget,
 * addData writes one choice, and removeData deletes rows by id. Callers create an instance, use
 * it, and then close it.
 */
package com.valletro.dzh.appwidget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AAWidgetInfo extends SQLiteOpenHelper {

    private static final String WIDGET_DATABASE_NAME = "AAWidgetDB";
    private static final String WIDGET_DATABASE_TABLE = "AAWidgetDBTable";//table name
    private static final String WIDGET_ID = "id";
    private static final String WIDGET_ISHSI = "hsi";
    /**
     * Text stored for an HSI widget; NAY below is stored for a stock widget.
     */
    private static final String YA = "ya";
    private static final String NAY = "nay";


    public AAWidgetInfo(Context context) {
        super(context, WIDGET_DATABASE_NAME, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so each widget has at most one row.
        String sql = "CREATE TABLE " + WIDGET_DATABASE_TABLE + " (" + WIDGET_ID + " INTEGER PRIMARY KEY , " + WIDGET_ISHSI + " TEXT)";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Map<Integer, Boolean> getAllData() {
        SQLiteDatabase reader = this.getReadableDatabase();
        Map<Integer, Boolean> hMap = new HashMap<Integer, Boolean>();
        Cursor oCursor = reader.query(WIDGET_DATABASE_TABLE, null, null, null, null, null, null);
        int iIDColumn;
        int iIsHSIColumn;

        if (oCursor.moveToFirst()) {
            iIDColumn = oCursor.getColumnIndex(WIDGET_ID);
            iIsHSIColumn = oCursor.getColumnIndex(WIDGET_ISHSI);

            do {
                int id = oCursor.getInt(iIDColumn);

                // Any stored value other than YA, including NAY, maps to false.
                if (oCursor.getString(iIsHSIColumn).equals(YA)) {
                    hMap.put(id, true);
                } else {
                    hMap.put(id, false);
                }
            } while (oCursor.moveToNext());
        }

        oCursor.close();
        return hMap;
    }

    public void addData(int id, boolean isHSI) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(WIDGET_ID, id);

        if (isHSI) {
            cv.put(WIDGET_ISHSI, YA);
        } else {
            cv.put(WIDGET_ISHSI, NAY);
        }

        // The existence check reads the whole table. Replace on the primary key then overwrites
        // the earlier choice; for example, reconfiguring widget 5 from HSI to stock turns its row
        // from YA to NAY.
        if (!(getAllData().containsKey(id))) {
            db.insert(WIDGET_DATABASE_TABLE, WIDGET_ID, cv);
        } else {
            db.replace(WIDGET_DATABASE_TABLE, WIDGET_ID, cv);
        }

        db.close();
    }

    public void removeData(List<Integer> vi) {
        if (vi != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            int iSize = vi.size();
            String[] ss = new String[iSize];

            for (int i = 0; i < iSize; i++) {
                // Ids are integers, so concatenation yields where clauses such as "id=5".
                db.delete(WIDGET_DATABASE_TABLE, WIDGET_ID + "=" + String.valueOf(vi.get(i)), null);
            }
        }
    }

    public void removeData(int[] vi) {
        if (vi != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            int iSize = vi.length;

            // Each id is deleted separately; an id with no row simply deletes nothing.
            for (int i = 0; i < iSize; i++) {
                db.delete(WIDGET_DATABASE_TABLE, WIDGET_ID + "=" + String.valueOf(vi[i]), null);
            }

            db.close();
        }
    }
}
