package com.valletro.dzh;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
