package com.valletro.dgen.common;

/**
 * Each value is used three ways: as the worker key for setWorkTask and getWorkTask, as a group
 * name, and as a folder name. marketizedS prefixes the market with no separator, so "hk" +
 * "comminfo" gives "hkcomminfo". DIGEST_PROPERTIES becomes the descriptor URI the same way, for
 * example "hkdata.properties". Renaming a value changes the worker key, the group name and the
 * archive path together. CommInfoStaticDataClientManager implements this interface so it can use
 * the names unqualified. WARRANT_CBBC_CURRENCY_CONVERSION_INFO is a subgroup name and worker key,
 * placed under warrantcbbcdailyinfo for hktablet and under dailystat for hkmobile.
 */
public interface ICommInfoConstants {

    /** Dgen Format Spec Key. */
    String BDG_FORMAT_SPEC      = "FormatSpec";

    /** <code>comminfo</code> directory name. */
    String COMMINFO_DATA        = "comminfo";

    /** <code>marketinfo</code> file name. */
    String MARKETINFO_DATA        = "marketinfo";

    /** <code>econcalendar</code> directory name. */
    String ECONOMIC_CALENDAR   = "econcalendar";

    /** <code>econcountryinfo</code> file name. */
    String ECONOMIC_COUNTRY_INFO   = "econcountryinfo";

    /** <code>dailyinfo</code> directory name. */
    String DAILYINFO_DATA       = "dailyinfo";

    /** <code>change</code> file name. */
    String DAILYCHANGE_DATA     = "change";
    
    /** <code>statinfo</code> file name. */
    String STATS_DATA = "statinfo";

    /** <code>holidayinfo</code> file name. */
    String HOLIDAY_DATA = "holidayinfo";

    /** <code>publicholidayinfo</code> directory name. */
    String PUBLIC_HOLIDAY_DATA = "publicholidayinfo";

    /** <code>chartinfo</code> directory name. */
    String CHART_DATA           = "chartinfo";

    /** <code>warrantcbbcdailyinfo</code> file name. */
    String WARRANT_CBBC_DAILY_INFO     = "warrantcbbcdailyinfo";

    /** <code>warrantcbbcstaticinfo</code> file name. */
    String WARRANT_CBBC_STATIC_INFO     = "warrantcbbcstaticinfo";

    /** <code>indicatorschema</code> file name. */
    String INDICATOR_SCHEMA     = "indicatorschema";
    
    /**
     * The etf, sector and indices names below are subgroups under comminfo for hktablet. For
     * hkmobile they sit under etfbasicinfo, sectorbasicinfo and indicesbasicinfo.
     */
    String ETFINFO_DATA     = "etfinfo";
    
    String ETFASSOCIATION_DATA     = "etfassociation";
    
    String SECTORINFO_DATA     = "sectorinfo";
    
    String SECTORASSOCIATION_DATA     = "sectorassociation";
    
    String INDICESINFO_DATA     = "indicesinfo";
    
    String INDICESASSOCIATION_DATA     = "indicesassociation";

    /** <code>newsinfo</code> directory name. */
    String NEWS_INFO = "newsinfo";
    
    /** <code>newssourceinfo</code> directory name. */
    String NEWS_SOURCE_INFO = "newssourceinfo";

    /** <code>newssourceassociation</code> directory name. */
    String NEWS_SOURCE_ASSOCIATION = "newssourceassociation";

    /** <code>newscategoryinfo</code> directory name. */
    String NEWS_CATEGORY_INFO = "newscategoryinfo";

    /** <code>newsalertcategoryinfo</code> directory name. */
    String NEWS_ALERT_CATEGORY_INFO = "newsalertcategoryinfo";

    /** <code>regioncategoryinfo</code> directory name. */
    String REGION_CATEGORY_INFO = "regioncategoryinfo";
    
    /** <code>cbbchourlyinfo</code> directory name. */
    String CBBC_HOURLY_INFO = "cbbchourlyinfo";
    
    /** <code>cbbcoutstandinginfo</code> directory name. */
    String CBBC_OUTSTANDING_INFO = "cbbcoutstandinginfo";
    
    /** <code>warrantinfo</code> directory name. */
    String WARRANT_INFO = "warrantinfo";
    
    /** <code>warranthourlyinfo</code> directory name. */
    String WARRANT_HOURLY_INFO = "warranthourlyinfo";
    
    /** <code>warrantoutstandinginfo</code> directory name. */
    String WARRANT_OUTSTANDING_INFO = "warrantoutstandinginfo";
    
    
    /** <code>warrantdailyinfo</code> directory name. */
    String WARRANT_DAILY_INFO = "warrantdailyinfo";
    
    /** <code>cbbcdailyinfo</code> directory name. */
    String CBBC_DAILY_INFO = "cbbcdailyinfo";
    
    /** <code>cbbcinfo</code> directory name. */
    String CBBC_INFO = "cbbcinfo";
    
    /** <code>cbbclinkedinfo</code> directory name. */
    String CBBC_LINKED_INFO = "cbbclinkedinfo";
    
    /** <code>warrantcbbcissuerinfo</code> directory name. */
    String WARRANT_CBBC_ISSUER_INFO = "warrantcbbcissuerinfo";
    
    /** <code>warrantcbbctypeinfo</code> directory name. */
    String WARRANT_CBBC_TYPE_INFO = "warrantcbbctypeinfo";
    
    /** <code>warrantcbbcdividendinfo</code> directory name. */
    String WARRANT_CBBC_DIVIDEND_INFO = "warrantcbbcdividendinfo";
    
    /** <code>warrantcbbcinterestinfo</code> directory name. */
    String WARRANT_CBBC_INTEREST_INFO = "warrantcbbcinterestinfo";
    
    /** <code>warrantexoticinfo</code> directory name. */
    String WARRANT_EXOTIC_INFO = "warrantexoticinfo";
    
    /** <code>warrantcbbcfxinfo</code> directory name. */
    String WARRANT_CBBC_FX_INFO = "warrantcbbcfxinfo";
    
    /** <code>warrantlinkedinfo</code> directory name. */
    String WARRANT_LINKED_INFO = "warrantlinkedinfo";
    
    /** <code>warrantlockedinfo</code> directory name. */
    String WARRANT_LOCKED_INFO = "warrantlockedinfo";

    /** <code>digest properties</code> file name. */
    String DIGEST_PROPERTIES = "data.properties";

    /** 2.0.0 */
    int VERSION_2_0_0 = 2;

    /** 3.0.0 */
    int VERSION_3_0_0 = 3;

    /** Dgen Currency Conversion Factor Key. */
    String WARRANT_CBBC_CURRENCY_CONVERSION_INFO = "warrantcbbccurrencyconversioninfo";
}
