/*
 * Intent subclass with no members, so it behaves as an Intent.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class UsDollar extends Intent {

}
