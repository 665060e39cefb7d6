/*
 * Partial SymbolChecker that derives a Market from a code's dot suffix; isKnownCode combines the
 * index and stock checks, which subclasses supply.
 */
package com.valletro.util;

import com.valletro.struc.Market;

public abstract class SymbolMarketResolver implements SymbolChecker {
    @Override
    public Market resolveMarket(CharSequence code, Market fallbackMarket) {
        if (!Strings.isNullOrEmpty(code)) {
            int len = code.length();
            for (int i = len - 1; i >= 0; i--) {
                if ('.' == code.charAt(i)) {
                    CharSequence suffix = code.subSequence(i + 1, len);
                    if ("HK".equals(suffix)) {
                        return Market.HK;
                    } else if ("SZ".equals(suffix)) {
                        return Market.SZ;
                    } else if ("SH".equals(suffix)) {
                        return Market.SH;
                    } else if ("US".equals(suffix)) {
                        return Market.US;
                    }
                }
            }
        }
        return Market.UNDEFINED;
    }

    public final boolean isKnownCode(CharSequence code) {
        return isIndexCode(code) || isStockCode(code);
    }

    /**
     * Throws unless overridden; isKnownCode calls this first and calls isStockCode only when it
     * returns false.
     */
    public boolean isIndexCode(CharSequence code) {
        throw new NullPointerException();
    }

    public boolean isStockCode(CharSequence code) {
        throw new NullPointerException();
    }
}
