/*
 * Intent subclass adding nothing, so it behaves exactly as a plain Intent.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class Alert extends Intent {

}
