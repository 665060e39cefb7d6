/*
 * Intent subclass adding nothing, so it behaves as an Intent.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class PriceAlert extends Intent {

}
