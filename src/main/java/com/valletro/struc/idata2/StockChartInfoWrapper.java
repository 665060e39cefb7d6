/*
 * Forwards every IStockChartInfo call to a replaceable target, so code that holds the wrapper sees
 * whichever chart info was last given to the constructor or to wrap. Apart from that reference it
 * keeps no state: data-set lookups, sizing, offsets, names and the trading profile all come from
 * the current target. Changes made through addOrSet, remove or clearResource go straight to that
 * target. A target must be set before any forwarded call, because the reference is used without a
 * null check.
 */
package com.valletro.struc.idata2;

import com.valletro.struc.IDataSet;
import com.valletro.struc.IStockChartInfo;
import com.valletro.struc.IStockConstants;
import com.valletro.trading.TradingProfile;

import java.io.PrintStream;
import java.util.Locale;

public class StockChartInfoWrapper implements IStockChartInfo {

    private static final long serialVersionUID = -4027157846526405497L;

    /**
     * Not final, so wrap can point it at another target; the wrapper never copies the target's
     * contents.
     */
    private IStockChartInfo m_oReference;

    public StockChartInfoWrapper(IStockChartInfo sInfo) {
        m_oReference = sInfo;
    }

    /**
     * Swaps the target in place. Later calls go to the new one, while the previous target keeps
     * any changes made through the wrapper before the swap.
     */
    public void wrap(IStockChartInfo sInfo) {
        m_oReference = sInfo;
    }

    @Override
    public void setTickOffset(int iOffset) {
        m_oReference.setTickOffset(iOffset);
    }

    /**
     * Both init overloads pass their arguments through unchanged, so sizing and filling are
     * decided entirely by the target.
     */
    @Override
    public void init(int iSize) {
        m_oReference.init(iSize);
    }

    @Override
    public void init(int iSize, short bFillMasks) {
        m_oReference.init(iSize, bFillMasks);
    }

    @Override
    public IStockConstants.Type getType() {
        return m_oReference.getType();
    }

    @Override
    public void setType(IStockConstants.Type eType) {
        m_oReference.setType(eType);
    }

    @Override
    public void setItemOffset(int iOffset) {
        m_oReference.setItemOffset(iOffset);
    }

    @Override
    public void setNumberOfItems(int iNumItemsShown) {
        m_oReference.setNumberOfItems(iNumItemsShown);
    }

    @Override
    public int getCapacity() {
        return m_oReference.getCapacity();
    }

    @Override
    public int getNumberOfItems() {
        return m_oReference.getNumberOfItems();
    }

    @Override
    public void printTo(PrintStream ps) {
        m_oReference.printTo(ps);
    }

    /**
     * Name lookups by language code and by locale are both answered by the target on every call;
     * nothing is cached here.
     */
    @Override
    public String NAME(short bLanguage) {
        return m_oReference.NAME(bLanguage);
    }

    @Override
    public CharSequence NAME(Locale oLocale) {
        return m_oReference.NAME(oLocale);
    }

    @Override
    public CharSequence SYMBOL() {
        return m_oReference.SYMBOL();
    }

    @Override
    public CharSequence EXCHANGENAME() {
        return m_oReference.EXCHANGENAME();
    }

    /**
     * Stores into the current target's keyed data sets; after a wrap, entries added here are no
     * longer reachable through this wrapper.
     */
    @Override
    public void addOrSet(Object oKey, IDataSet<?> ds) {
        m_oReference.addOrSet(oKey, ds);
    }

    @Override
    public boolean contain(Object oKey) {
        return m_oReference.contain(oKey);
    }

    @Override
    public IDataSet<?> get(Object oKey) {
        return m_oReference.get(oKey);
    }

    /**
     * This and the other series accessors hand back the target's object directly without copying,
     * so changes made through the result reach the target.
     */
    @Override
    public IDataSet<?> OPEN() {
        return m_oReference.OPEN();
    }

    @Override
    public IDataSet<?> HIGH() {
        return m_oReference.HIGH();
    }

    @Override
    public IDataSet<?> CLOSE() {
        return m_oReference.CLOSE();
    }

    @Override
    public IDataSet<?> HLC() {
        return m_oReference.HLC();
    }

    @Override
    public IDataSet<?> LOW() {
        return m_oReference.LOW();
    }

    @Override
    public IDataSet<?> OHLC() {
        return m_oReference.OHLC();
    }

    @Override
    public IDataSet<?> OVLC() {
        return m_oReference.OVLC();
    }

    @Override
    public IDataSet<?> PREVIOUS_CLOSE() {
        return m_oReference.PREVIOUS_CLOSE();
    }

    @Override
    public IDataSet<?> TIMESTAMP() {
        return m_oReference.TIMESTAMP();
    }

    @Override
    public IDataSet<?> getAdjustedTimestamp() {
        return m_oReference.getAdjustedTimestamp();
    }

    @Override
    public IDataSet<?> TURNOVER() {
        return m_oReference.TURNOVER();
    }

    @Override
    public IDataSet<?> OTLC() {
        return m_oReference.OTLC();
    }

    @Override
    public IDataSet<?> VOLUME() {
        return m_oReference.VOLUME();
    }

    @Override
    public int PERIOD() {
        return m_oReference.PERIOD();
    }

    @Override
    public IDataSet<?> TIMEINDEX_MONTH() {
        return m_oReference.TIMEINDEX_MONTH();
    }

    @Override
    public IDataSet<?> CHANGES() {
        return m_oReference.CHANGES();
    }

    @Override
    public IDataSet<?> CHANGES_PCT() {
        return m_oReference.CHANGES_PCT();
    }

    @Override
    public IDataSet<?> CLOSE_PCT() {
        return m_oReference.CLOSE_PCT();
    }

    @Override
    public IDataSet<?> TURN() {
        return m_oReference.TURN();
    }

    @Override
    public IDataSet<?> MIN() {
        return m_oReference.MIN();
    }

    @Override
    public IDataSet<?> MAX() {
        return m_oReference.MAX();
    }

    @Override
    public TradingProfile PROFILE() {
        return m_oReference.PROFILE();
    }

    @Override
    public IDataSet<?> remove(Object oKey) {
        return m_oReference.remove(oKey);
    }

    /**
     * Releases resources of the current target only; targets replaced earlier by wrap are left as
     * they are.
     */
    @Override
    public void clearResource() {
        m_oReference.clearResource();
    }
}
