/*
 * Holds the user's portfolios, a separate latest-search portfolio, the selected index, and
 * last-update times, hashes and last-accessed tabs. It is persisted as JSON through Gson, which
 * writes only @Expose fields, or through Java serialization. Static helpers build SinglePortfolio
 * objects from raw code lists and from legacy portfolio records, formatting each code for its
 * market through StockCodes. Instance methods cap the list at twelve entries, keep the selected
 * index within bounds and set per-portfolio selected flags. The index and the flags are changed by
 * separate methods and are not kept in step with each other.
 */
package app.bubble;

import com.valletro.android.dm.model.MyPortfolioRecord;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import com.google.gson.GsonBuilder;

import com.google.common.collect.Lists;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortfolioStore implements Serializable {

    /**
     * Name given to the latest-search portfolio. It is static, so it is not part of the JSON.
     */
    private static final String LATEST_SEARCH_NAME = "latest_search";

    @Expose
    @SerializedName("portfolios")
    public List<SinglePortfolio> portfolios;

    @Expose
    @SerializedName("latest_search")
    public SinglePortfolio latestSearch;

    /**
     * Written only through setSelectedPosition and clampSelectedPosition, both of which clamp it.
     * A deserialized value is kept as stored until one of them runs.
     */
    @Expose
    @SerializedName("selectedPosition")
    private int selectedPosition;

    /**
     * No method here reads or writes these timestamps, hashes and tab indexes; they only travel
     * through serialization.
     */
    @Expose
    @SerializedName("portfolioLastUpdate")
    public long portfolioLastUpdate;

    @Expose
    @SerializedName("latestSearchLastUpdate")
    public long latestSearchLastUpdate;

    @Expose
    @SerializedName("portfolioSaveHash")
    public String portfolioSaveHash;

    @Expose
    @SerializedName("latestSearchSaveHash")
    public String latestSearchSaveHash;

    @Expose
    @SerializedName("portfolioBackupAACloudHash")
    public String portfolioBackupAACloudHash;

    @Expose
    @SerializedName("latestSearchBackupAACloudHash")
    public String latestSearchBackupAACloudHash;

    @Expose
    @SerializedName("portfolioBackupHash")
    public String portfolioBackupHash;

    @Expose
    @SerializedName("latestSearchBackupHash")
    public String latestSearchBackupHash;

    @Expose
    @SerializedName("portfolioLastAccessTab")
    public int portfolioLastAccessTab;

    @Expose
    @SerializedName("latestSearchLastAccessTab")
    public int latestSearchLastAccessTab;

    /**
     * Gson builds the object through its implicit no-arg constructor, so this stays true when the
     * key is absent from the JSON.
     */
    @Expose
    @SerializedName("shouldSeparateRTDelayQuote")
    public boolean shouldSeparateRTDelayQuote = true;

    /**
     * create a SinglePortfolio for latest search
     */
    public static SinglePortfolio createLatestSearch(List<Integer> codesHk
            , List<Integer> codesCn
            , List<String> codesUs) {
        // A null list for any market adds nothing. HK codes go through formatCode and
        // addCodeToMarket, CN codes through zero padding, completeCode and addCode, and US codes
        // are added unchanged to the US market.
        SinglePortfolio latestSearch = SinglePortfolio.create(LATEST_SEARCH_NAME);

        if (codesHk != null) {
            for (Integer codeInt : codesHk) {
                latestSearch.addCodeToMarket(StockCodes.formatCode(codeInt + "", StockCodes.Market.HK),
                        StockCodes.Market.HK);
            }
        }

        if (codesCn != null) {
            for (int codeInt : codesCn) {
                // The sign is dropped and the digits are padded to six: -1 and 1 both become
                // 000001, 123 becomes 000123, and a code longer than six digits keeps all of them.
                latestSearch.addCode(StockCodes.completeCode(String.format(Locale.US, "%06d", Math.abs(codeInt))));
            }
        }

        if (codesUs != null) {
            for (String codeInt : codesUs) {
                latestSearch.addCodeToMarket(codeInt,
                        StockCodes.Market.US);
            }
        }
        return latestSearch;
    }

    /**
     * migrate portfolios from the old data objects
     */
    public static List<SinglePortfolio> migratePortfolios(List<MyPortfolioRecord> oldPortfoliosHK
            , List<MyPortfolioRecord> oldPortfoliosCN
            , MyPortfolioRecord oldPortfolioUS) {
        // Results keep input order: HK records first, then CN records, then the single US record.
        List<SinglePortfolio> newPortfolios = Lists.newArrayList();

        if (oldPortfoliosHK != null) {
            for (MyPortfolioRecord oldPortfolio : oldPortfoliosHK) {
                AppUtils.logInfo("MixPortfolio", "migratePortfolio: hk --> " + oldPortfolio.getStringExtra("my_portfolio_name"));
                AppUtils.logInfo("MixPortfolio", "migratePortfolio: hk --> " + oldPortfolio.getIntegerArrayListExtra("my_portfolio_list"));
                // An HK record becomes a portfolio even when its code list is null or empty. CN
                // and US records are dropped in that case.
                SinglePortfolio singlePortfolio = SinglePortfolio.create(oldPortfolio.getStringExtra("my_portfolio_name"));
                ArrayList<Integer> list = oldPortfolio.getIntegerArrayListExtra("my_portfolio_list");
                if (list != null) {
                    for (Integer codeInt : list) {
                        // Codes are appended to the codes list directly rather than through
                        // addCode or addCodeToMarket.
                        singlePortfolio.codes.add(StockCodes.formatCode(codeInt + "", StockCodes.Market.HK));
                    }
                }
                newPortfolios.add(singlePortfolio);
            }
        }

        if (oldPortfoliosCN != null) {
            for (MyPortfolioRecord oldPortfolio : oldPortfoliosCN) {
                String portfolioName = oldPortfolio.getStringExtra("my_portfolio_name");
                ArrayList<Integer> list = oldPortfolio.getIntegerArrayListExtra("my_portfolio_list");
                if (list != null && !list.isEmpty()) {
                    AppUtils.logInfo("MixPortfolio", "migratePortfolio: cn --> " + portfolioName);
                    AppUtils.logInfo("MixPortfolio", "migratePortfolio: cn --> " + list);
                    SinglePortfolio singlePortfolio = SinglePortfolio.create(oldPortfolio.getStringExtra("my_portfolio_name"));

                    for (Integer codeInt : list) {
                        // The sign chooses the market: a negative code such as -600 goes to SZ,
                        // and zero or a positive code goes to SH. The string passed to formatCode
                        // keeps the minus sign.
                        if (codeInt < 0) {
                            singlePortfolio.codes.add(StockCodes.formatCode(codeInt + "", StockCodes.Market.SZ));
                        } else {
                            singlePortfolio.codes.add(StockCodes.formatCode(codeInt + "", StockCodes.Market.SH));
                        }
                    }
                    newPortfolios.add(singlePortfolio);
                }
            }
        }

        if (oldPortfolioUS != null) {
            String portfolioName = oldPortfolioUS.getStringExtra("my_portfolio_name");
            // The US record stores its codes as strings, so they are read with
            // getStringArrayListExtra rather than as integers.
            ArrayList<String> list = oldPortfolioUS.getStringArrayListExtra("my_portfolio_list");
            if (list != null && !list.isEmpty()) {
                AppUtils.logInfo("MixPortfolio", "migratePortfolio: us --> " + portfolioName);
                AppUtils.logInfo("MixPortfolio", "migratePortfolio: us --> " + list);
                SinglePortfolio singlePortfolio = SinglePortfolio.create(portfolioName);

                for (String code : list) {
                    singlePortfolio.codes.add(StockCodes.formatCode(code, StockCodes.Market.US));
                }

                newPortfolios.add(singlePortfolio);
            }
        }

        return newPortfolios;
    }

    /**
     * add a new portfolio by name
     * @param name the name of the portfolio
     * @return true if the new portfolio is successfully added, or false if the portfolio count is reached to maximum
     */
    public boolean addPortfolioByName(String name) {
        return addPortfolio(SinglePortfolio.create(name));
    }

    /**
     * adds the portfolio unless 12 portfolios are already held
     */
    public boolean addPortfolio(SinglePortfolio singlePortfolio) {
        if (portfolios == null) {
            portfolios = Lists.newArrayList();
        }

        // With 11 portfolios the new one is added and true is returned; with 12 or more the list
        // is unchanged and false is returned. A null list is created first, so the first call on
        // an empty store succeeds.
        if (portfolios.size() < 12) {
            portfolios.add(singlePortfolio);
            return true;
        } else {
            return false;
        }
    }

    public int clampSelectedPosition() {
        // Bounds are 0 and size - 1: with three portfolios, 5 becomes 2 and -4 becomes 0. An empty
        // list gives 0, because max is applied after min and lifts the -1 bound. portfolios must
        // be non-null here.
        selectedPosition = Math.max(0, Math.min(selectedPosition, portfolios.size() - 1));
        return selectedPosition;
    }

    public void clearSelection() {
        // Clears every flag and leaves selectedPosition unchanged.
        for (int i = 0; i < portfolios.size(); i++) {
            portfolios.get(i).selected = false;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Bounds here are 0 and size, one more than in clampSelectedPosition: with three
        // portfolios, 7 becomes 3.
        this.selectedPosition = Math.max(0, Math.min(portfolios.size(), selectedPosition));
    }

    public int getPortfolioCount() {
        // Returns 0 for both a null list and an empty one.
        return portfolios != null && !portfolios.isEmpty() ? portfolios.size() : 0;
    }

    public void setPortfolios(List<SinglePortfolio> portfolios, int selectedPosition) {
        // Only the first call creates a new list. Later calls clear and refill the existing one,
        // so other holders of that list see the new contents.
        if (this.portfolios == null) {
            this.portfolios = Lists.newArrayList(portfolios);
        } else {
            this.portfolios.clear();
            this.portfolios.addAll(portfolios);
        }
        // Runs after the list is replaced, because the clamp bound depends on the new size.
        setSelectedPosition(selectedPosition);
    }

    @Override
    public String toString() {
        // Fields are written under their @SerializedName keys.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJson(this);
    }

    public void selectPortfolio(int selectedPosition) {
        // Flags come from the given position, so at most one entry ends up selected. None is
        // selected when that position lies outside the list.
        for (int i = 0; i < portfolios.size(); i++) {
            portfolios.get(i).selected = (i == selectedPosition);
        }
    }
}
