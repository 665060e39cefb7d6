/*
 * Menu entry built from text data: MenuItem gets only pageId, with zero resource ids and all flags
 * false, and the name, location ints, icon url and action become extras.
 */
package com.valletro.mwinner.model;

public class DynamicMenuItem extends MenuItem {

    public DynamicMenuItem(String name, int quote, int market, int trade, String icon,
                           String type, String action, int pageId) {
        super(0, 0, 0, false, pageId, false, false, false);
        putExtra("menu_display_name", name);
        putExtra("quote_location", quote);
        putExtra("market_location", market);
        putExtra("trade_location", trade);
        putExtra("background_image_url", icon);
        putExtra("action_type", type);
        putExtra("action_url", action);
    }
}
