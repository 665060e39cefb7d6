/*
 * Intent subclass adding nothing; it carries its values only as extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class Currency extends Intent {

}
