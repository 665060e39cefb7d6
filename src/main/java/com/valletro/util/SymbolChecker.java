/*
 * Contract for classifying security codes as index, stock, numeric or known, formatting them by a
 * mode byte, and mapping a code to a Market.
 */
package com.valletro.util;

import com.valletro.struc.Market;

/**
 * Interface for checking code's type
 */
public interface SymbolChecker {

    boolean isIndexCode(CharSequence code);

    boolean isStockCode(CharSequence code);

    CharSequence formatCode(CharSequence code, byte mode);

    Market resolveMarket(CharSequence code, Market fallbackMarket);

    boolean isNumericCode(CharSequence code);

    boolean isKnownCode(CharSequence code);
}
