/*
 * Decimal pad listener for the limit price: the pad is bound to the price view via setDisplay, so
 * on entry this only asks the fragment to recompute the estimated amount, and dismissal does
 * nothing.
 */
package com.valletro.trade.citi.ui.fragment;

import app.dialog2.DecimalPadFragment;

class PriceSelectListener implements DecimalPadFragment.OnValueListener {

    final PlaceOrderFragment owner;

    PriceSelectListener(PlaceOrderFragment f) {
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
