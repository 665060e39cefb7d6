package app.bubble;

import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;

import com.google.common.base.Joiner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * The watchlist data for a single portfolio (i.e. Portfolio Name and codes)
 *
 */
public class SinglePortfolio implements Serializable {

    /**
     * Initialize a new {@link SinglePortfolio} instance
     *
     * @param portfolioName the given name of the new portfolio
     * @return the SinglePortfolio instance
     */
    public static SinglePortfolio create(String portfolioName) {
        // The name is stored as given, null included; codes always starts as an empty list, so the
        // other methods can read it without a null check.
        SinglePortfolio portfolio = new SinglePortfolio();
        portfolio.name = portfolioName;
        portfolio.codes = Lists.newArrayList();
        return portfolio;
    }

    /**
     * Add the given code to the specific watchlist unless it is null, empty or
     * already added
     *
     * @param code the stock code
     * @return true if added, otherwise return false
     */
    public boolean addCode(String code) {
        // Null and empty codes are rejected here before detectMarket sees them. The code is
        // upper-cased before the market is detected from it.
        if (code != null && !code.isEmpty()) {
            String targetCode = code.toUpperCase();

            return addCodeToMarket(targetCode, StockCodes.getMarket(targetCode));
        }

        return false;
    }

    /**
     * Add the given code to the specific watchlist unless it is null, empty,
     * already added or its market is full
     *
     * @param code        the stock code
     * @param stockMarket the stock market type
     * @return true if added, otherwise return false
     */
    public boolean addCodeToMarket(String code, StockCodes.Market stockMarket) {
        String targetCode;
        if (code != null && !code.isEmpty()) {
            targetCode = code.toUpperCase();
        } else {
            return false;
        }

        // Runs before the duplicate check, so codes that are then rejected are logged too.
        AppUtils.logInfo("SinglePortfolio", "add code: " + targetCode + "." + stockMarket);
        if (codes.contains(targetCode) || codes.contains(StockCodes.formatCode(targetCode, stockMarket))) {
            return false;
        }

        // each market holds at most 60 codes
        switch (stockMarket) {
            case HK:
                // Each count rescans the whole list and calls detectMarket once per stored code.
                if (countHkCodes() < 60) {
                    codes.add(StockCodes.formatCode(targetCode, stockMarket));
                    return true;
                }
                break;
            case SH:
            case SZ:
                if (countCnCodes() < 60) {
                    codes.add(StockCodes.formatCode(targetCode, stockMarket));
                    return true;
                }
                break;
            case US:
                if (countUsCodes() < 60) {
                    codes.add(StockCodes.formatCode(targetCode, stockMarket));
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Add the given stock to this watchlist as the latest viewed stock. If the given
     * stock is already added, move it to the top of the list.
     *
     * @param code the stock code
     * @return true if move to top or add successfully, otherwise return false
     */
    public boolean addRecentSearch(String code) {
        String targetCode;
        if (code != null && !code.isEmpty()) {
            targetCode = code.toUpperCase();
        } else {
            return false;
        }

        // The code is formatted before the contains check, so it is matched in the stored form.
        StockCodes.Market stockMarket = StockCodes.getMarket(targetCode);
        String formatedCode = StockCodes.formatCode(targetCode, stockMarket);

        // check if contains
        if (codes.contains(formatedCode)) {
            // move to top
            codes.remove(formatedCode);
            codes.add(0, formatedCode);
        } else {
            // When a market is already at 60, its last code is dropped before the new one goes in
            // at index 0, so the count stays at 60. Markets outside these cases have no limit
            // here.
            switch (stockMarket) {
                case HK:
                    if (countHkCodes() >= 60) {
                        // remove the oldest code of this market
                        List<String> hkCodeList = getCodesByMarket(stockMarket);
                        // getCodesByMarket keeps list order, and new codes go in at the front, so
                        // the last entry for a market is its oldest.
                        String lastHkCode = hkCodeList.get(hkCodeList.size() - 1);
                        codes.remove(lastHkCode);
                    }
                    break;
                case SH:
                case SZ:
                    if (countCnCodes() >= 60) {
                        // remove the oldest code of this market
                        List<String> hkCodeList = getCodesByMarket(StockCodes.Market.SH, StockCodes.Market.SZ);
                        String lastCnCode = hkCodeList.get(hkCodeList.size() - 1);
                        codes.remove(lastCnCode);
                    }
                    break;
                case US:
                    if (countUsCodes() >= 60) {
                        // remove the oldest code of this market
                        List<String> usCodeList = getCodesByMarket(stockMarket);
                        String lastUsCode = usCodeList.get(usCodeList.size() - 1);
                        codes.remove(lastUsCode);
                    }
                    break;
                default:
                    break;
            }

            AppUtils.logInfo("SinglePortfolio", "addLatestSearch code: " + formatedCode);
            codes.add(0, formatedCode);
        }

        // Any non-empty code returns true, whether it was moved or newly added.
        return true;
    }

    /**
     * Clear all codes of this portfolio. This will not reset the name but only
     * the content instead
     */
    public void clear() {
        // The list is emptied in place, so any other holder of the same list sees it empty too.
        this.codes.clear();
    }

    /**
     * Get the codes count defined by the given stock markets
     *
     * @param markets the stock markets
     * @return the accumulation of the given stock market
     */
    public int countCodes(StockCodes.Market... markets) {
        // With no markets given, the result is 0. The break stops a code from counting twice when
        // the same market is passed more than once.
        int count = 0;

        for (String code : codes) {
            StockCodes.Market targetMarket = StockCodes.getMarket(code);

            for (StockCodes.Market market : markets) {
                if (market == targetMarket) {
                    count++;
                    break;
                }
            }
        }

        return count;
    }

    /**
     * Retrieve the accumulate count of CN stocks
     *
     * @return accumulate count of CN stocks
     */
    public int countCnCodes() {
        return countCodes(StockCodes.Market.SH, StockCodes.Market.SZ);
    }

    /**
     * Retrieve the accumulate count of HK stocks
     *
     * @return accumulate count of HK stocks
     */
    public int countHkCodes() {
        return countCodes(StockCodes.Market.HK);
    }

    /**
     * Retrieve the accumulate count of US stocks
     *
     * @return accumulate count of US stocks
     */
    public int countUsCodes() {
        return countCodes(StockCodes.Market.US);
    }

    @Override
    public String toString() {
        return new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    /**
     * Get the stock codes of this watchlist belonging to the given markets
     *
     * @param markets the stock markets
     * @return the stock codes List
     */
    public List<String> getCodesByMarket(StockCodes.Market... markets) {
        // Returns a new list in the same order as codes. Adding to it or removing from it does not
        // change the portfolio.
        List<String> result = Lists.newArrayList();

        for (String code : codes) {
            StockCodes.Market targetMarket = StockCodes.getMarket(code);

            for (StockCodes.Market market : markets) {
                if (market == targetMarket) {
                    result.add(code);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Get the key representing the watchlist, a hash of the content
     * (watchlist name and stock code list)
     *
     * @return the key
     */
    public String toKey() {
        // For example, name "A" with codes [X, null, Y] hashes "A#X|Y", the same as [X, Y]. Empty
        // codes are kept, so [X, "", Y] gives "A#X||Y". A null name becomes "null#".
        String content = name + "#";
        String joined = Joiner.on("|").skipNulls().join(codes);
        return AppUtils.md5Hex(content + joined);
    }

    /**
     * Remove all blank codes including null and empty values
     */
    public SinglePortfolio removeBlankCodes() {
        // Removal goes through the iterator, so the list is not changed behind the loop. Returns
        // this so calls can be chained.
        Iterator<String> iterator = codes.iterator();

        while (iterator.hasNext()) {
            String code = iterator.next();

            if (code != null && !code.isEmpty()) {
                continue;
            }

            iterator.remove();
        }

        return this;
    }
    /**
     * The list is cleared before copying. Passing this portfolio's own codes list therefore ends
     * with an empty list.
     */
    public void replaceCodes(List<String> codes){
        this.clear();

        this.codes.addAll(codes);
    }


    /**
     * The watchlist name
     */
    @Expose
    @SerializedName("name")
    public String name;

    /**
     * The stock codes in this watchlist
     */
    @Expose
    @SerializedName("codes")
    public List<String> codes;

    public boolean selected;

    public String note;
}
