/*
 * Holds the settings shared by chart-data providers: a required data link, optional credentials
 * kept as char arrays, three delimiter strings, and an optional failover provider. The constructor
 * checks the link through setDataLink and falls back to the default delimiter group when the given
 * one is null or shorter than three. Subclasses build results with createNewStockInfo, where the
 * three-argument form also sizes the info from the period's tick estimate plus history and buffer
 * slack. getData passes a fixed period of 56 and no delay to the subclass's getIData.
 */
package com.valletro.ds.idata2;

import com.valletro.struc.idata2.StockChartInfo;

/**
 * The base implementation of {@code IIDataProvider}
 */
public abstract class AbstractIDataProvider implements IIDataProvider<StockChartInfo> {

  /**
   * Extra slots added to every sized info on top of the expected ticks.
   */
  public static final int IDATA_INFO_BUFFER_SIZE = 15;
  /**
   * Slots reserved for history ticks; they are added only when history is not skipped.
   */
  public static final int IDATA_MAX_HISTORY_TICKS = 260;

  private static final String[] DEFAULT_AASTOCK_DELIMITER_GROUP = {";", "|", "!"};

  private IIDataProvider<StockChartInfo> m_oFailoverProvider = null;
  private String m_sLink;

  private final char[] m_acUsername;
  private final char[] m_acPassword;
  private final String m_sFieldDelimiter;
  private final String m_sQuoteDelimiter;
  private final String m_sHistRealDelimiter;

  protected AbstractIDataProvider(final String sDataLink, final String sUsername, 
                                  final String sPassword, final String[] asDelimiterGroup) {
    // Runs first, so a null or empty link throws NullPointerException and construction fails
    // before any other field is set.
    this.setDataLink(sDataLink);
    // Null credentials stay null; the protected getters hand out these same arrays rather than
    // copies.
    this.m_acUsername = sUsername == null ? null : sUsername.toCharArray();
    this.m_acPassword = sPassword == null ? null : sPassword.toCharArray();

    // fall back to the default delimiters when fewer than three are given
    String[] asDelimiterGroupLocal = asDelimiterGroup;
    // Only the first three entries are read, so a longer group is accepted and its extra entries
    // are ignored.
    if (asDelimiterGroup == null || asDelimiterGroup.length < 3) {
      asDelimiterGroupLocal = DEFAULT_AASTOCK_DELIMITER_GROUP;
    }

    this.m_sFieldDelimiter = asDelimiterGroupLocal[0];
    this.m_sQuoteDelimiter = asDelimiterGroupLocal[1];
    this.m_sHistRealDelimiter = asDelimiterGroupLocal[2];
  }

  protected AbstractIDataProvider(final String sDataLink, final String sUsername, 
                                  final String sPassword) {
    this(sDataLink, sUsername, sPassword, DEFAULT_AASTOCK_DELIMITER_GROUP);
  }

  public String getFieldDelimiter() {
    return this.m_sFieldDelimiter;
  }

  public String getTickDelimiter() {
    return this.m_sQuoteDelimiter;
  }

  public String getRealHistorySeparator() {
    return this.m_sHistRealDelimiter;
  }

  protected char[] getAuthUsername() {
    return this.m_acUsername;
  }

  protected char[] getAuthPassword() {
    return this.m_acPassword;
  }

  @Override
  public IIDataProvider<StockChartInfo> getFailoverProvider() {
    return this.m_oFailoverProvider;
  }

  @Override
  public void setFailoverProvider(final IIDataProvider<StockChartInfo> oFailoverProvider) {
    this.m_oFailoverProvider = oFailoverProvider;
  }

  @Override
  public final String getDataLink() {
    return this.m_sLink;
  }

  @Override
  public void setDataLink(final String dataLink) {
    // An empty link is rejected the same way as null, both as NullPointerException.
    if (dataLink == null || "".equals(dataLink)) {
      throw new NullPointerException("Missing 'datalink' in the arguments");
    }
    this.m_sLink = dataLink;
  }

  @Override
  public String getDefaultDataLink() {
    return "chartdata1.internet.valletro.com";
  }

  @Override
  public String getVersion() {
    return "_AIDataV2";
  }

  protected StockChartInfo createNewStockInfo(final String sStockId, final int iIDataPeriod, 
                                              final boolean bSkipHistoryPart) {
    // With a tick estimate of 100 and history kept, the size is 100 + 260 + 15 = 375; with history
    // skipped it is 100 + 15 = 115.
    int iSize = IDataConstants.guessNumberOfTick(iIDataPeriod);
    if (!bSkipHistoryPart) {
      iSize += IDATA_MAX_HISTORY_TICKS;
    }
    iSize += IDATA_INFO_BUFFER_SIZE;

    StockChartInfo oReturnInfo = createNewStockInfo(sStockId, iIDataPeriod);
    // Only this overload calls init; the two-argument overload returns the info without sizing it.
    oReturnInfo.init(iSize);
    return oReturnInfo;
  }

  protected StockChartInfo createNewStockInfo(final String sStockId, final int iIDataPeriod) {
    final StockChartInfo oReturnInfo = new StockChartInfo(sStockId);
    oReturnInfo.setPeriodFromKind(iIDataPeriod);
    return oReturnInfo;
  }

  @Override
  public StockChartInfo getData(final String sStockId) 
      throws IDataFetchingException {
    return getIData(
        sStockId,
        56,
        0);
  }
}
