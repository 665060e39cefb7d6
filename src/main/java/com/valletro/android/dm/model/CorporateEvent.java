/*
 * Plain Intent subclass with no members; any data lives in extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class CorporateEvent extends Intent {

}
