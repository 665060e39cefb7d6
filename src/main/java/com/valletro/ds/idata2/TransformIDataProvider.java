package com.valletro.ds.idata2;

import com.valletro.struc.idata2.StockChartInfo;

/**
 * The <code>TransformIDataProvider</code> wraps around {@link IIDataProvider}
 * to provide chart data for other periods. It fetches IData of a base intraday
 * or interday period from the wrapped provider and transforms it into the
 * requested period.
 * <p>
 */
public class TransformIDataProvider extends IDataProviderWrapper<StockChartInfo> {
    /** <code>IDataTransformer</code> used to transformed the IData fetched from the wrapped object. */
    private static final IDataTransformer TRANSFORMER = new IDataTransformer();

    /**
     * Base periods fetched from the wrapped provider. Every interday request is served from period
     * 56 and every other request from period 10, then transformed. For example, period 15 is
     * fetched at 10 and aggregated with 10_MIN.
     */
    private int m_iIntradayPeriod = 10;
    private int m_iInterdayPeriod = 56;

    /**
     * Constructor.
     *
     * @param oWrappedReference {@link IIDataProvider} wrapped around by this <code>TransformIDataProvider</code>.
     */
    public TransformIDataProvider(IIDataProvider<StockChartInfo> oWrappedReference) {
        super(oWrappedReference);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public StockChartInfo getIData(String sStockId, int iDataPeriod, int iDelayInMinutes)
            throws IDataFetchingException {

        boolean bSkipHistory = true;
        return this.getIData0(sStockId, iDataPeriod, iDelayInMinutes, 0, 0, bSkipHistory);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public StockChartInfo getIDataWithHistory(String sStockId, int iDataPeriod, int iDelayInMinutes)
            throws IDataFetchingException {

        boolean bSkipHistory = false;
        return this.getIData0(sStockId, iDataPeriod, iDelayInMinutes, 0, 0, bSkipHistory);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public StockChartInfo getIDataWithOffset(String sStockId, int iDataPeriod, int iDelayInMinutes,
            int iStart, int iCount) throws IDataFetchingException {

        boolean bSkipHistory = false;
        return this.getIData0(sStockId, iDataPeriod, iDelayInMinutes, iStart, iCount, bSkipHistory);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public StockChartInfo getIData0(String sStockId, int iIDataPeriod, int iDelayInMinutes,
            int iStart, int iCount, boolean bSkipHistoryPart)
            throws IDataFetchingException {

        // Any period not reported as interday, including unrecognised ones, uses the intraday
        // base.
        int iBasePeriod = (IDataConstants.isInterday(iIDataPeriod)
                ? m_iInterdayPeriod
                : this.m_iIntradayPeriod);
        StockChartInfo oInfo = super.getIData0(sStockId, iBasePeriod, iDelayInMinutes,
                iStart, iCount, bSkipHistoryPart);

        // iStart and iCount were applied to the base fetch, so they count base-period ticks, not
        // ticks of the requested period. No transformation runs when the request already matches
        // the base, or for period 14.
        if (oInfo != null && iIDataPeriod != iBasePeriod && iIDataPeriod != 14) {
            try {
                final byte bTransformMode = TRANSFORMER.guessTransformationMode(iIDataPeriod);
                if (bTransformMode != IIDataTransformer.TICK_TRANSFORMATION_NONE) {
                    oInfo = TRANSFORMER.transform(oInfo, bTransformMode);
                    // The result is relabelled with the requested period rather than the base
                    // period.
                    oInfo.setPeriodFromKind(iIDataPeriod);
                }

            } catch (IDataTransformationException idtxex) {
                // On failure no data is returned, rather than base data of the wrong period.
                idtxex.printStackTrace();
                oInfo = null;
            }
        }

        return oInfo;
    }
}
