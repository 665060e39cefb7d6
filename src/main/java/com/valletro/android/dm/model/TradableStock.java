package com.valletro.android.dm.model;

import android.content.Intent;

/**
 * One stock of a tradable list.
 */
public class TradableStock extends Intent {

}
