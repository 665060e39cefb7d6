/*
 * Holds a symbol. Every setSymbol call, even one with an unchanged value, passes key "0", the
 * previous symbol and the new one to notifyObject.
 */
package app.chart;

import app.model2.CountedModel;

import java.util.ArrayList;

public class SymbolSetting extends CountedModel {

    private String symbol = null;
    private ArrayList<String> symbolHistory = null;
    private boolean dirty2 = false;

    public SymbolSetting() {
        super();
    }

    public void setSymbol(String symbol) {
        final String previous = this.symbol;
        this.symbol = symbol;
        notifyObject("0", previous, this.symbol);
    }
}
