/*
 * Intent subclass with no members; all of its content travels as extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class Commentary extends Intent {

}
