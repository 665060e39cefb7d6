/*
 * Classifies stock codes into markets and converts them between plain and suffixed forms.
 * getMarket picks a market from a known suffix (.HK, .SZ, .SH, .US); failing that, it uses whether
 * the text is numeric, its digit count and its leading digit. formatCode then pads numeric codes
 * to the market's width and appends the suffix. The other public methods are aliases or one-line
 * checks built on these two and removeMarketSuffix.
 */
package com.valletro.mwinner.util;

import android.text.TextUtils;

import com.valletro.mwinner.AppUtils;

import java.util.Locale;

public class StockCodes {

    /**
     * UNDEFINE comes from empty input and from numeric codes that fit no range; formatCode returns
     * null for it.
     */
    public enum Market {
        HK,
        SZ,
        SH,
        US,
        UNDEFINE
    }

    /**
     * Completes the stock code with the suffix of its market.
     */
    public static String completeCode(String stockCode) {
        return formatCode(stockCode, getMarket(stockCode));
    }

    public static String formatCode(String stockCode, Market market) {
        // stockCode must be non-null. Upper-casing first lets lower-case suffixes such as ".hk" be
        // stripped.
        String code = stockCode.toUpperCase();
        if (hasMarketSuffix(code)) {
            code = code.substring(0, code.lastIndexOf("."));
        }
        switch (market) {
            case HK:
                if (isNumeric(code)) {
                    // %05d pads the parsed number to five digits, so a parsed 5 prints as
                    // 00005.HK. SZ and SH pad to six digits, and SZ drops any minus sign first.
                    return String.format(Locale.US, "%05d.HK", AppUtils.parseIntSafe(code));
                }
                return code + ".HK";
            case SZ:
                if (isNumeric(code)) {
                    return String.format(Locale.US, "%06d.SZ", Math.abs(AppUtils.parseIntSafe(code)));
                }
                return code + ".SZ";
            case SH:
                if (isNumeric(code)) {
                    return String.format(Locale.US, "%06d.SH", AppUtils.parseIntSafe(code));
                }
                return code + ".SH";
            case US:
                // US codes are never padded, only suffixed.
                return code + ".US";
        }
        // Reached only for UNDEFINE.
        return null;
    }

    public static String formatCode(String stockCode) {
        return completeCode(stockCode);
    }

    public static Market getMarket(String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return Market.UNDEFINE;
        }
        String code = stockCode.toUpperCase();
        // Each of the four suffixes hasMarketSuffix accepts hits a case below, so "0700.HK"
        // returns HK without looking at the digits.
        if (hasMarketSuffix(code)) {
            String market = code.substring(code.lastIndexOf(".") + 1).toUpperCase();
            switch (market) {
                case "HK":
                    return Market.HK;
                case "SH":
                    return Market.SH;
                case "SZ":
                    return Market.SZ;
                case "US":
                case "AMEX":
                case "NASD":
                case "NASDAQ":
                case "NYSE":
                    return Market.US;
            }
        }

        // The length is checked without dashes, the prefix and value with them
        String digits = code.replaceAll("-", "");
        if (isNumeric(digits)) {
            // Five digits mean HK, as in "00700". Six digits mean SH when the code starts with 6,
            // 9, 5 or 7, as in "600000", and SZ otherwise, as in "000001".
            switch (digits.length()) {
                case 5:
                    return Market.HK;
                case 6:
                    if (code.startsWith("6") || code.startsWith("9") || code.startsWith("5") || code.startsWith("7")) {
                        return Market.SH;
                    }
                    return Market.SZ;
                default:
                    // Other lengths fall back on the parsed value: below zero is SZ, below 100000
                    // is HK, below 1000000 is SH, and anything larger is UNDEFINE. A parsed value
                    // of 700 gives HK.
                    int intCode = AppUtils.parseIntSafe(code);
                    if (intCode < 0) {
                        return Market.SZ;
                    } else if (intCode < 100000) {
                        return Market.HK;
                    } else if (intCode < 1000000) {
                        return Market.SH;
                    }
                    return Market.UNDEFINE;
            }
        }

        // Non-numeric text without a known suffix, such as "AAPL", counts as US.
        return Market.US;
    }

    public static boolean isChinaStock(String stockCode) {
        Market market = getMarket(stockCode);

        return market == Market.SH || market == Market.SZ;
    }

    public static boolean hasMarketSuffix(String stockCode) {
        // Case-sensitive, which is why formatCode, getMarket and isIndexCode upper-case the code
        // before calling it.
        return stockCode.endsWith(".HK") || stockCode.endsWith(".SZ") || stockCode.endsWith(".SH") || stockCode.endsWith(".US");
    }

    public static boolean isHkStock(String stockCode) {
        return getMarket(stockCode) == Market.HK;
    }

    public static boolean isNumeric(String stockCode) {
        try {
            // Anything Double accepts counts as numeric, including "12.5", "1e3" and text padded
            // with spaces.
            Double.parseDouble(stockCode);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static boolean isUsStock(String stockCode) {
        return getMarket(stockCode) == Market.US;
    }

    public static String removeMarketSuffix(String stockCode) {
        if (stockCode == null) {
            return null;
        }
        // Also case-sensitive, so "700.hk" is returned unchanged.
        if (stockCode.endsWith(".US") || stockCode.endsWith(".HK") || stockCode.endsWith(".SZ") ||
                stockCode.endsWith(".SH")) {
            return stockCode.substring(0, stockCode.lastIndexOf("."));
        }
        return stockCode;
    }

    public static Market detectMarket(String stockCode) {
        return getMarket(stockCode);
    }

    public static Market parse(String stockCode) {
        return getMarket(stockCode);
    }

    public static boolean isAShare(String stockCode) {
        return isChinaStock(stockCode);
    }

    public static boolean isChinaCode(String stockCode) {
        return isChinaStock(stockCode);
    }

    public static boolean isHongKongCode(String stockCode) {
        return isHkStock(stockCode);
    }

    public static boolean isUsCode(String stockCode) {
        return isUsStock(stockCode);
    }

    public static boolean isValidCode(String stockCode) {
        return isHkStock(stockCode);
    }

    /**
     * Company news of a code that is not a Hong Kong code opens with page type 2 (A-shares) for these
     * codes and 4 (US) otherwise.
     */
    public static boolean isIpoCode(String stockCode) {
        return isChinaStock(stockCode);
    }

    /**
     * A plain numeric stock code, as typed into a quote page.
     */
    public static boolean isStockCode(String stockCode) {
        // isDigitsOnly is true for "", so the empty check is needed. Decimals and signs fail here
        // even though isNumeric accepts them.
        return !TextUtils.isEmpty(stockCode) && TextUtils.isDigitsOnly(stockCode);
    }

    /**
     * An index code is given by its letters (e.g. "HSI"), not by a number.
     */
    public static boolean isIndexCode(String stockCode) {
        // Any non-numeric text without one of the four suffixes passes, including "AAPL", while
        // "12.5" fails.
        return !TextUtils.isEmpty(stockCode) && !isNumeric(stockCode) && !hasMarketSuffix(stockCode.toUpperCase());
    }

    public static String toFullCode(String stockCode) {
        return completeCode(stockCode);
    }

    public static String toSymbol(String stockCode) {
        return completeCode(stockCode);
    }

    public static String toRequestCode(String stockCode) {
        return completeCode(stockCode);
    }

    public static String toMarketCode(String stockCode, Market market) {
        return formatCode(stockCode, market);
    }

    public static String stripSuffix(String stockCode) {
        return removeMarketSuffix(stockCode);
    }

    public static String removeMarket(String stockCode) {
        return removeMarketSuffix(stockCode);
    }

    public static String toPlainCode(String stockCode) {
        return removeMarketSuffix(stockCode);
    }

    /**
     * The code as typed into the quote input: without suffix, numbers without leading zeros.
     */
    public static String toCodeInput(String stockCode) {
        String code = removeMarketSuffix(stockCode);
        // Only non-empty pure-digit strings are reparsed. Anything else, including null, is
        // returned as removeMarketSuffix left it.
        if (code != null && TextUtils.isDigitsOnly(code) && !code.isEmpty()) {
            return String.valueOf(AppUtils.parseIntSafe(code));
        }
        return code;
    }

    /**
     * A typed code, trimmed and upper-cased as the codes are stored.
     */
    public static String normalize(String stockCode) {
        if (stockCode == null) {
            return null;
        }
        // Locale.US keeps upper-casing independent of the device language; under Turkish rules,
        // for example, "i" would not become "I".
        return stockCode.trim().toUpperCase(Locale.US);
    }
}
