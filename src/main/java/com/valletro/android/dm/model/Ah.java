/*
 * Plain Intent subclass with no members; any data it carries lives in extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class Ah extends Intent {

}
