/*
 * Plain Intent subclass with no members; its data lives in extras.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

public class PortfolioAnywhere extends Intent {

}
