/*
 * Intent subclass adding no fields or methods of its own.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class TradingQuota extends Intent {

}
