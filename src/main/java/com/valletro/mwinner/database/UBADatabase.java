package com.valletro.mwinner.database;

import android.content.Context;

import androidx.lifecycle.g0_2;

import app.accesslog.AccessLogDao;
import app.coroutine.n_2;
import app.coroutine.u_2;

public abstract class UBADatabase extends u_2 {
    /**
     * Single shared database, built at most once under the class lock in getInstance.
     */
    private static UBADatabase instance;

    private final g0_2<Boolean> ready = new g0_2<>();

    static void markDatabaseReady(UBADatabase database) {
        database.markReady();
    }

    public abstract AccessLogDao getLogDao();

    public static UBADatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UBADatabase.class) {
                if (instance == null) {
                    instance = n_2.a(context.getApplicationContext(), UBADatabase.class, "uba_logs.db")
                            .a(new u_2.b_2() {
                                @Override
                                public void b(m2.c_2 db) {
                                    super.b(db);
                                    // Mark the database as ready from the Room callback.
                                    UBADatabase.markDatabaseReady(UBADatabase.getInstance(context));
                                }
                            })
                            .d();
                    // If the database file is already on disk, readiness is signalled here
                    // straight away rather than only from the builder callback.
                    instance.markReadyIfExists(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void markReady() {
        // ready only ever receives TRUE; nothing here sets it back to false.
        ready.l(Boolean.TRUE);
    }

    private void markReadyIfExists(Context context) {
        if (context.getDatabasePath("uba_logs.db").exists()) {
            markReady();
        }
    }

}
