/*
 * Plain Intent subclass with no members; values travel only as extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class User extends Intent {

}
