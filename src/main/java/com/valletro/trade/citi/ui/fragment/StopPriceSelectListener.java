/*
 * Decimal pad listener for the stop price, which the estimate for stop types is based on; on entry
 * it asks the fragment to recompute the amount.
 */
package com.valletro.trade.citi.ui.fragment;

import app.dialog2.DecimalPadFragment;

class StopPriceSelectListener implements DecimalPadFragment.OnValueListener {

    final PlaceOrderFragment owner;

    StopPriceSelectListener(PlaceOrderFragment f) {
        owner = f;
    }

    @Override
    public void onValueEntered(double value) {
        owner.refreshEstimate(owner);
    }

    @Override
    public void onDismiss() {
    }
}
