/*
 * Loads the stored settings once when the process starts and keeps them in the static component
 * for app-wide use.
 */
package com.valletro.aatv;

import android.app.Application;

import app.core2.SettingsStorage;

import app.model.AppComponent;

public class Core extends Application {

    public static AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        Core.component = SettingsStorage.loadSettings(this);
    }
}
