/*
 * An Intent subclass that adds nothing and starts with no extras.
 */
package com.valletro.mwinner.model;

import android.content.Intent;

public class ChartSetting extends Intent {
    public ChartSetting() {
    }
}
