/*
 * Empty activity that adds nothing to the platform Activity class.
 */
package com.valletro.mwinner.widget;

import android.app.Activity;

public class MWinnerWidgetConfigure extends Activity {
}
