/*
 * Maps chart period codes to a DDPClient delta type and block count, then requests a live tick
 * block and wraps it in a new StockChartInfo. getData, getIData, getIDataWithHistory and getIData0
 * all end in getLiveBlock; previous and next blocks go through the client's historical request
 * instead. The failover provider and link are only stored and returned here.
 */
package com.valletro.ds.idata2.ddp;

import com.valletro.ds.idata2.IDataConstants;
import com.valletro.ds.idata2.IDataFetchingException;
import com.valletro.ds.idata2.IIDataProvider;
import com.valletro.struc.IDataSet;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data provider provides with tick-by-tick information.
 *
 * @see com.valletro.ds.idata2.ddp.DDPClient
  * DDPIDataProvider makes use of DDPClient for tick-by-tick data stream.
 */
public class DDPIDataProvider implements IIDataProvider<StockChartInfo>, IDataDeltaProvider<StockChartInfo> {

	private static class DDPFetchingInfo {
		boolean m_bTransform = false;
		int m_iNumBlocks = 1;
	}

	// The link of the data provider. It is like an address.
	private String m_sLink;

	private IIDataProvider<StockChartInfo> m_oFailoverProvider = null;

	private LinkedHashMap<String, StockChartInfo> m_hLRUCaches =
		new LinkedHashMap<String, StockChartInfo>() {
		protected boolean removeEldestEntry(Map.Entry<String, StockChartInfo> oEldest) {
			return true;
		}
	};

	private DDPClient m_oClient;

	public DDPIDataProvider(String sHost, int iPort) throws IOException {
		m_oClient = new DDPClient(sHost, iPort, null);
	}
	
	public DDPIDataProvider(Socket sk) throws IOException {
		m_oClient = new DDPClient(sk, null);
		
	}

	public IIDataProvider<StockChartInfo> getFailoverProvider() {
		return (m_oFailoverProvider);
	}

	public void setFailoverProvider(IIDataProvider<StockChartInfo> oFailoverProvider) {
		m_oFailoverProvider = oFailoverProvider;
	}


	public final String getDataLink() {
		return (m_sLink);
	}

	public void setDataLink(String dataLink) {
		// The null test runs first, so the string helper never receives null; an empty link is
		// also reported as a NullPointerException.
		if (dataLink == null || StringUtilities.isEmpty(dataLink)) {
			throw new NullPointerException("Missing 'datalink' in the arguments");
		}

		m_sLink = dataLink;
	}

	public String getDefaultDataLink() {
		return ("10.3.3.25");
	}

	public String getVersion() {
		return ("_DDPDataV1");
	}


	public StockChartInfo getData(String sStockId) throws IDataFetchingException {
		return (getIData(sStockId, 1, 0));
	}

	public StockChartInfo getIData(String sStockId, int iIDataPeriod, int iDelayInMinutes) throws IDataFetchingException {
		// Only a delay of exactly 15 minutes is rejected; any other delay value is ignored and
		// live data is returned.
		if (iDelayInMinutes == 15) {
			throw new UnsupportedOperationException("Delay mode is not supported in DDP.");
		}

		return (getLiveBlock(sStockId, iIDataPeriod));
	}

	public StockChartInfo getIDataWithHistory(String sStockId, int iIDataPeriod, int iDelayInMinutes) throws IDataFetchingException {
		return getIData(sStockId, iIDataPeriod, iDelayInMinutes);
	}


	public StockChartInfo getIData0(String sStockId, int iIDataPeriod, int iDelayInMinutes, int iStart, int iLen, boolean bSkipHistoryPart) throws IDataFetchingException {
		return (getIData(sStockId, iIDataPeriod, iDelayInMinutes));
	}

	public StockChartInfo getIDataWithOffset(String iStockId, int iDataPeriod, int iDelayInMinutes, int iStart, int iLen) throws IDataFetchingException {
		return (null);
	}

	public StockChartInfo getLiveBlock(String sStockId, int iIDataPeriod) throws IDataFetchingException {
		// Example: period 12 gives FIVE_MINUTES here and 3 blocks below; period 4 gives null and
		// fails.
		final DDPClient.DeltaType eType = convertDataPeriodToDeltaType(iIDataPeriod);
		if (eType == null) {
			throw new IDataFetchingException("Unsupported Data period =" + iIDataPeriod);
		}
		final int iNumBlock = convertDataPeriodToNumBlock(iIDataPeriod);
		if (iNumBlock <= 0) {
			throw new IDataFetchingException("Unsupported Data period =" + iIDataPeriod);
		}
		// The block count goes into the client's market-id argument, with date and times zero. A
		// non-numeric stock id throws NumberFormatException rather than IDataFetchingException.
		IDataSet<?> oStockSet = m_oClient.requestLiveBlock(eType, Integer.parseInt(sStockId), iNumBlock, 0, 0, 0);
		// The client returns null when its socket I/O fails, which becomes the checked fetching
		// exception here.
		if (oStockSet == null) {
			throw new IDataFetchingException("Failed to read the live block of " + sStockId);
		}
		
		StockChartInfo oInfo = createNewStockInfo(sStockId, iIDataPeriod);
		// Sizing the info to the set's capacity before adding keeps the added set within what init
		// prepared.
		oInfo.init(oStockSet.getCapacity());
		oInfo.addSet(oStockSet);
		
		return oInfo;
	}



	/**
	 * Retrieve the previous blocks
	 */
	public StockChartInfo getPreviousBlock(StockChartInfo oInfo, int iNumBlock) {
			// Market id 1 with date and block number zero are sent, and the returned set is
			// assigned in place of the info's current data.
			IDataSet<?> oStockSet = m_oClient.requestHistoricalBlock(
					convertDataPeriodToDeltaType(oInfo.getPeriod()),
					Integer.parseInt(oInfo.getStockId()), 
					1, 
					0, 
					0);
			
			oInfo.assignData(oStockSet);
		return (oInfo);
	}

	/**
	 * Retrieve the next blocks
	 */
	public StockChartInfo getNextBlock(StockChartInfo oInfo, int iNumBlock) {
		IDataSet<?> oStockSet = m_oClient.requestHistoricalBlock(
				convertDataPeriodToDeltaType(oInfo.getPeriod()),
				Integer.parseInt(oInfo.getStockId()), 
				1, 
				0, 
				0);
		
		// Unlike getPreviousBlock, this appends the fetched set to the data already held.
		oInfo.addSet(oStockSet);
		
		return (oInfo);
		
	}

	/**
	 * The accepted codes form three ranges, 1–3, 10–14 and 50–56; any other code gives null.
	 */
	final DDPClient.DeltaType convertDataPeriodToDeltaType(int iIDataPeriod) {
		if (iIDataPeriod >= 1 &&
				iIDataPeriod <= 3)
		{
			return(DDPClient.DeltaType.ONE_MINUTE);
		} else if (iIDataPeriod >= 10 && 
				iIDataPeriod <= 14) {
			return (DDPClient.DeltaType.FIVE_MINUTES);
		} else if (iIDataPeriod >= 50 &&
				iIDataPeriod <= 56) {
			return (DDPClient.DeltaType.DAILY);
		}
		
		return (null);
	}
	
	/**
	 * Returns -1 for codes without a case, which getLiveBlock rejects. Example: 51 lies in the
	 * daily range above but has no case here, so it fails.
	 */
	final int convertDataPeriodToNumBlock(int iIDataPeriod) {
		int iNumBlock = -1;
		
		switch (iIDataPeriod) {
		case 1:
		case 10:
		case 50:
			iNumBlock = 1;
			break;

		case 2:
		case 11:
			iNumBlock = 2;
			break;
			
		case 3:
		case 12:
		case 52:
			iNumBlock = 3;
			break;
			
		case 13:
			iNumBlock = 4;
			break;
			
		case 14:
			iNumBlock = 5;
			break;
			
		case 53:
			iNumBlock = 6;
			break;
			
		case 54:
			iNumBlock = 12;
			break;

		case 55:
			iNumBlock = 36;
			break;

		case 56:
			iNumBlock = 60;
			break;
		}
		
		return (iNumBlock);
	}
	
	protected StockChartInfo createNewStockInfo(String sStockId, int iIDataPeriod) {
		StockChartInfo oReturnInfo = new StockChartInfo(sStockId);
		// The intraday flag is taken from the shared constants for the same period code.
		oReturnInfo.setPeriodAndFormat(iIDataPeriod, IDataConstants.isIntraday(iIDataPeriod));
		return (oReturnInfo);
	}

}
