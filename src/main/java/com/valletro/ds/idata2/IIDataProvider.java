package com.valletro.ds.idata2;

import com.valletro.ds.IDataSource;

/**
 * The <code>IIDataProvider</code> provides IData.
 * <p>
 * <code>IIDataProvider</code> must be thread safe.
 * <p>
 *
 * @see IDataFetchingException
 * @see IIDataTransformer
 * @see IDataTransformationException
 *
 */
public interface IIDataProvider<T> extends IDataSource {

    /** Flag indicating the requested data is without delay. */
    public static final int RDM_REALTIME = 0;
    /** Flag indicating the requested data is 15 minutes delayed. */
    public static final int RDM_DELAY_15_MINUTES = 15;
    /** Flag indicating the requested data is 60 minutes delayed. */
    public static final int RDM_DELAY_60_MINUTES = 60;

    /**
     * Gets the data identified by the given string.
     *
     * @param sDataLinkID A string identifying the requested data.
     * @return The requested data.
     */
    public T getData(String sDataLinkID) throws IDataFetchingException;

    /**
     * Gets the IData for the stock in the way indicated by a period constant.
     * <p>
     * For <code>iDelayInMinutes</code>, you may pass
     * {@link #RDM_REALTIME}, {@link #RDM_DELAY_15_MINUTES} and {@link #RDM_DELAY_60_MINUTES}.
     *
     * @param sStockCode StockCode that data is being fetched.
     * @param iIDataPeriod Period to indicate which data is being fetched.
     * @param iDelayInMinutes Flag to indicate to how many minutes delayed
     *          of the requested data. It may be one of the following numbers.
     *          <ul>
     *          <li>{@link #RDM_REALTIME}</li>
     *          <li>{@link #RDM_DELAY_15_MINUTES}</li>
     *          <li>{@link #RDM_DELAY_60_MINUTES}</li>
     *          </ul>
     * @return IData
     * @throws IDataFetchingException
     */
    public T getIData(String sStockCode, int iIDataPeriod, int iDelayInMinutes)
            throws IDataFetchingException;

    /**
     * Gets the IData including its history part in the way indicated by a period
     * constant, see {@link #getIData(String, int, int)}
     * for more information.
     *
     * @param sStockCode StockCode that data is being fetched.
     * @param iIDataPeriod Period to indicate which data is being fetched.
     * @param iDelayInMinutes Flag to indicate to how many minutes delayed
     *          of the requested data. It may be one of the following numbers.
     *          <ul>
     *          <li>{@link #RDM_REALTIME}</li>
     *          <li>{@link #RDM_DELAY_15_MINUTES}</li>
     *          <li>{@link #RDM_DELAY_60_MINUTES}</li>
     *          </ul>
     * @return IData including its history part.
     * @throws IDataFetchingException
     */
    public T getIDataWithHistory(String sStockCode, int iIDataPeriod, int iDelayInMinutes)
            throws IDataFetchingException;

    /**
     * Gets the IData in the way indicated by a period
     * constant, see {@link #getIData(String, int, int)}
     * for more information, within an interval given by {@code iStart} and {@code iLen}.
     * <p>
     *
     * <strong>Note:</strong>
     * <em>Both {@code iStart} and {@code iLen} count ticks, not dates.</em>
     *
     * @param sStockCode StockCode that data is being fetched.
     * @param iIDataPeriod Period to indicate which data is being fetched.
     * @param iDelayInMinutes Flag to indicate to how many minutes delayed
     *          of the requested data. It may be one of the following numbers.
     *          <ul>
     *          <li>{@link #RDM_REALTIME}</li>
     *          <li>{@link #RDM_DELAY_15_MINUTES}</li>
     *          <li>{@link #RDM_DELAY_60_MINUTES}</li>
     *          </ul>
     * @param iStart The starting offset of chart limitation.
     * @param iLen Number of tick stamp to be returning.
     * @return IData with the records within an interval given by
     *          {@code iStart} and {@code iLen}.
     * @throws IDataFetchingException
     */
    public T getIDataWithOffset(String sStockCode, int iIDataPeriod, int iDelayInMinutes,
                                 int iStart, int iLen) throws IDataFetchingException;

    /**
     * Gets the IData in the way indicated by a period
     * constant, see {@link #getIData(String, int, int)}
     * for more information.
     * <p>
     *
     * <strong>Note:</strong>
     * <em>
     * <code>getIData0</code> with <code>bSkipHistoryPart = true, iStart = 0, iLen = 0</code> is
     * equivalent to {@link #getIData(String, int, int)};
     * <code>getIData0</code> with <code>bSkipHistoryPart = false, iStart = 0, iLen = 0</code>
     * is equivalent to {@link #getIDataWithHistory(String, int, int)};
     * <code>getIData0</code> with <code>bSkipHistoryPart = false</code>
     * is equivalent to {@link #getIDataWithOffset(String, int, int, int, int)}.
     * </em>
     *
     * @param sStockCode StockCode that data is being fetched.
     * @param iIDataPeriod Period to indicate which data is being fetched.
     * @param iDelayInMinutes Flag to indicate to how many minutes delayed
     *          of the requested data. It may be one of the following numbers.
     *          <ul>
     *          <li>{@link #RDM_REALTIME}</li>
     *          <li>{@link #RDM_DELAY_15_MINUTES}</li>
     *          <li>{@link #RDM_DELAY_60_MINUTES}</li>
     *          </ul>
     * @param iStart The starting offset of chart limitation.
     * @param iLen Number of tick stamp to be returning.
     * @param bSkipHistoryPart Whether to skip the history part of the IData.
     * @return IData
     * @throws IDataFetchingException
     */
    public T getIData0(String sStockCode, int iIDataPeriod, int iDelayInMinutes,
                                 int iStart, int iLen, boolean bSkipHistoryPart)
                                 throws IDataFetchingException;

    /**
     * Gets the failover provider.
     * @return The failover provider.
     */
    public IIDataProvider<T> getFailoverProvider();

    /**
     * Gets the default data link.
     * @return The default data link.
     */
    public String getDefaultDataLink();

    /**
     * Sets the failover provider.
     *
     * @param oFailoverProvider
     */
    public void setFailoverProvider(IIDataProvider<T> oFailoverProvider);

    /**
     * Returns the link set through setDataLink. getDefaultDataLink is a separate accessor, and
     * nothing in this interface ties the two together. Because implementations must be thread
     * safe, a link set from one thread must be visible to fetches running on others.
     */
    public String getDataLink();

    /**
     * Changes the link used by later fetches. Calls made through getData(String) pass their own
     * link identifier instead.
     */
    public void setDataLink(String sDataLink);
}
