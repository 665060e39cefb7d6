/*
 * Receives the price keypad's callbacks for AmendOrderFragment; the constructor keeps no reference
 * and both callbacks have empty bodies.
 */
package com.valletro.trade.citi.ui.fragment;

import app.dialog2.DecimalPadFragment;

class PriceKeypadListener implements DecimalPadFragment.OnValueListener {

    PriceKeypadListener(AmendOrderFragment fragment) {
    }

    @Override
    public void onValueEntered(double value) {

    }

    @Override
    public void onDismiss() {

    }
}
