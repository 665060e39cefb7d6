/*
 * Provides one shared Room database for access logs per process, built on the first getInstance
 * call under double-checked locking. It also keeps a readiness flag in a LiveData that is set in
 * one of two ways. For a brand-new database file, Room's onCreate callback sets it. When the file
 * already exists on disk, it is set right after the build.
 */
package com.valletro.mwinner.database;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.accesslog.AccessLogDao;

public abstract class UBADatabase extends RoomDatabase {
    /**
     * Volatile so the unlocked null check in getInstance never sees a partly built database.
     */
    private static volatile UBADatabase instance;

    private final MutableLiveData<Boolean> ready = new MutableLiveData<>();

    static void markDatabaseReady(UBADatabase database) {
        database.markReady();
    }

    public abstract AccessLogDao getLogDao();

    public static UBADatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UBADatabase.class) {
                if (instance == null) {
                    // The application context is passed so the singleton does not hold on to an
                    // activity or service.
                    instance = Room.databaseBuilder(context.getApplicationContext(), UBADatabase.class, "uba_logs.db")
                            .addCallback(new RoomDatabase.Callback() {
                                @Override
                                public void onCreate(SupportSQLiteDatabase db) {
                                    super.onCreate(db);
                                    // Mark the database as ready from the Room callback.
                                    UBADatabase.markDatabaseReady(UBADatabase.getInstance(context));
                                }
                            })
                            .build();
                    // onCreate fires only when Room creates the file, so a file left from an
                    // earlier run would never be marked ready without this check.
                    instance.markReadyIfExists(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void markReady() {
        // postValue rather than setValue, so this can be called from a non-main thread such as a
        // Room callback.
        ready.postValue(Boolean.TRUE);
    }

    private void markReadyIfExists(Context context) {
        if (context.getDatabasePath("uba_logs.db").exists()) {
            markReady();
        }
    }

}
