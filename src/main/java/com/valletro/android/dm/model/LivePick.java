/*
 * Intent subclass with no members; its content travels only as extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class LivePick extends Intent {

}
