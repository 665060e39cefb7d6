/*
 * Decimal pad listener for the stop-limit price: on entry it only asks the fragment to recompute
 * the estimated amount, and dismissal does nothing.
 */
package com.valletro.trade.citi.ui.fragment;

import app.dialog2.DecimalPadFragment;

class StopLimitSelectListener implements DecimalPadFragment.OnValueListener {

    final PlaceOrderFragment owner;

    StopLimitSelectListener(PlaceOrderFragment f) {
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
