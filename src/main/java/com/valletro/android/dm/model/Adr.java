package com.valletro.android.dm.model;

import android.content.Intent;

/**
 * ADR data
 */
public class Adr extends Intent {

}
