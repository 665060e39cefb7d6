/*
 * Intent subclass with no members, behaving exactly as a plain Intent.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class Constituent extends Intent {

}
