/*
 * Receives the quantity keypad's entered value and writes it into the fragment's quantity view as
 * a whole number, using the static accessor AmendOrderFragment provides.
 */
package com.valletro.trade.citi.ui.fragment;

import app.util3.AppUtils;

import app.dialog2.DecimalPadFragment;

class QuantityKeypadListener implements DecimalPadFragment.OnValueListener {

    final AmendOrderFragment fragment;

    QuantityKeypadListener(AmendOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueEntered(double value) {
        // The cast truncates toward zero, so 12.9 becomes 12 before formatLong renders it.
        AmendOrderFragment.getQuantityView(fragment).setText(AppUtils.formatLong((long) value));
    }

    @Override
    public void onDismiss() {
    }
}
