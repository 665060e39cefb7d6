/*
 * Decimal pad listener for the quantity: on entry it truncates the value to a long, writes it back
 * formatted with AppUtils.formatLong, then recomputes the fragment's estimated amount.
 */
package com.valletro.trade.citi.ui.fragment;

import app.dialog2.DecimalPadFragment;
import app.util3.AppUtils;

class QuantitySelectListener implements DecimalPadFragment.OnValueListener {

    final PlaceOrderFragment owner;

    QuantitySelectListener(PlaceOrderFragment f) {
        owner = f;
    }

    @Override
    public void onValueEntered(double value) {
        owner.getQuantityText(owner).setText(AppUtils.formatLong((long) value));
        owner.refreshEstimate(owner);
    }

    @Override
    public void onDismiss() {
    }
}
