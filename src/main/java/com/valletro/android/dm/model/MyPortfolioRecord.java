/*
 * Intent subclass adding no members, so it acts as a plain Intent.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class MyPortfolioRecord extends Intent {

}
