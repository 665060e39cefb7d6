package com.valletro.android.dm.model;

import android.content.Intent;

/**
 * One trading platform (broker) entry: id, name, url and type.
 */
public class TradingPlatform extends Intent {

}
