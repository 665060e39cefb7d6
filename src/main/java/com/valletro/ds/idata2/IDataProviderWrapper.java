/*
 * Delegating decorator: each method forwards its arguments unchanged to the wrapped provider and
 * returns that provider's result. It holds no state of its own beyond the reference, so a subclass
 * can override single calls and inherit forwarding for the rest.
 */
package com.valletro.ds.idata2;

public class IDataProviderWrapper<T> implements IIDataProvider<T> {
	
	private final IIDataProvider<T> m_oReference;
	
	public IDataProviderWrapper(IIDataProvider<T> oWrappedReference) {
		// No null check is made; a null reference only fails, with NullPointerException, on the
		// first forwarded call.
		m_oReference = oWrappedReference;
	}

	@Override
	public String getVersion() {
		return m_oReference.getVersion();
	}

	@Override
	public String getDataLink() {
		return m_oReference.getDataLink();
	}

	@Override
	public void setDataLink(String sDataLink) {
		m_oReference.setDataLink(sDataLink);
	}
	
	@Override
	public String getDefaultDataLink() {
		return m_oReference.getDefaultDataLink();
	}
	
	@Override
	public IIDataProvider<T> getFailoverProvider() {
		return m_oReference.getFailoverProvider();
	}

	@Override
	public void setFailoverProvider(IIDataProvider<T> oFailoverProvider) {
		// The failover provider is stored on the wrapped object, so getFailoverProvider reads it
		// back from there rather than from the wrapper.
		m_oReference.setFailoverProvider(oFailoverProvider);
	}

	@Override
	public T getData(String sId) throws IDataFetchingException {
		return m_oReference.getData(sId);
	}
	
	@Override
	public T getIData(String sStockId, int iDataPeriod, int iDelayInMinutes) throws IDataFetchingException {
		return m_oReference.getIData(sStockId, iDataPeriod, iDelayInMinutes);
	}
	
	@Override
	public T getIData0(String sStockId, int iIDataPeriod, int iDelayInMinutes, int iStart, int iLen, boolean bSkipHistoryPart) throws IDataFetchingException {
		return m_oReference.getIData0(sStockId, iIDataPeriod, iDelayInMinutes, iStart, iLen, bSkipHistoryPart);
	}

	@Override
	public T getIDataWithHistory(String sStockId, int iDataPeriod, int iDelayInMinutes) throws IDataFetchingException {
		return m_oReference.getIDataWithHistory(sStockId, iDataPeriod, iDelayInMinutes);
	}

	@Override
	public T getIDataWithOffset(String iStockId, int iDataPeriod, int iDelayInMinutes, int iStart, int iLen) throws IDataFetchingException {
		return m_oReference.getIDataWithOffset(iStockId, iDataPeriod, iDelayInMinutes, iStart, iLen);
	}
}
