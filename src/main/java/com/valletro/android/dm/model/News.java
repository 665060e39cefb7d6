/*
 * News item stored as Intent extras; toString shows only its headline.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class News extends Intent {

    @Override
    public String toString() {
        return "Title: " + getStringExtra("headline");
    }
}
