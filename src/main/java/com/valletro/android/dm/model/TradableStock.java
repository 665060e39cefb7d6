package com.valletro.android.dm.model;

import android.content.Intent;

/**
 * One stock of a tradable list.
 */
public class TradableStock extends Intent {

    /**
     * The connect categories the list is requested for (sent as category_id).
     */
    public enum Category {
        SHHK_SB,
        SHHK_NB,
        SZHK_SB,
        SZHK_NB,
        SH_SZ_HK_SB
    }

}
