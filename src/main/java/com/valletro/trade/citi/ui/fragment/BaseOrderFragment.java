/*
 * Base for the order-flow fragments. Subclasses supply only a layout id, because view creation is
 * final, and they carry an OrderStep that the hosting activity reads to set its buttons. Listener
 * passes updated data outward.
 */
package com.valletro.trade.citi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.trade.BaseFragment;

public abstract class BaseOrderFragment extends BaseFragment {



    public enum OrderStep{
    NA,
    PLACE_ORDER,
    ORDER_CONFIRMATION,
    ORDER_ACKNOWLEDGEMENT,
    AMEND_ORDER,
    AMEND_ORDER_CONFIRMATION,
    CANCEL_ORDER,
    ORDER_MODIFICATION_RESULT

}
    /**
     * Stays null until setOrderStep is called, which each factory is expected to do.
     */
    private OrderStep orderStep;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    public OrderStep getOrderStep() {
        return orderStep;
    }

    public void setOrderStep(OrderStep step) {
        orderStep = step;
    }

    public abstract int getLayoutId();

    public interface Listener {
        void onUpdated(Object data);
    }

}
