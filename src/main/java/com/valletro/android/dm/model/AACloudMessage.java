/*
 * Intent subclass with no members of its own; the annotation silences lint's missing Parcelable
 * CREATOR warning.
 */
package com.valletro.android.dm.model;

import android.annotation.SuppressLint;
import android.content.Intent;

@SuppressLint("ParcelCreator")
public class AACloudMessage extends Intent {
}
