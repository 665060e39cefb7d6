package com.valletro.ds.idata2;

import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.StringUtilities;
import com.valletro.util.UtilitiesFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

/**
 * An IData provider that retrieves IData from the HTTP GET servlet
 * service of the data link server via a <code>URL</code> of specific format.
 * The first line of the returned input stream is read via
 * <code>BufferedReader</code> and split with <code>IStringTokenizer</code>
 * to construct the result object.
 */
public class HttpIDataProvider extends AbstractIDataProvider
{
	/**
	 * Connect and read timeout in milliseconds, applied in getURLConn.
	 */
	public static final int IDATA_CONNECTION_TIMEOUT = 5000; // milliseconds

	public static final String DEFAULT_IDATA_SERVLET_CONTEXT = "/servlet/iDataServlet/";
	public static final String DEFAULT_IDATA_ENCODING = "Big5";
	
	public static final String DEFAULT_IDATA_DAILY_PATH = "getdaily?";
	public static final String DEFAULT_IDETA_DELAY_PATH = "getdelay?";
	
	/**
	 * Set only in setDataLink; constructURL reads them, so a data link must be set first.
	 */
	private String m_cachedDailylink = null;
	private String m_cachedDelaylink = null;
	
	public HttpIDataProvider(String sDataLink)
	{
		super(sDataLink, null, null);
	}
	
	public HttpIDataProvider(String sDataLink, String[] asDelimiterGroup)
	{
		super(sDataLink, null, null, asDelimiterGroup);
	}
	
	public HttpIDataProvider(String sDataLink, String sUsername, String sPassword)
	{
		super(sDataLink, sUsername, sPassword);
	}
	
	public void setDataLink(String dataLink)
	{
		super.setDataLink(dataLink);
		
		StringBuilder oPrefixLink = new StringBuilder();
		oPrefixLink.append("http://").append(dataLink)
			.append(DEFAULT_IDATA_SERVLET_CONTEXT);
		
		StringBuilder oSuffixLink = new StringBuilder();
		oSuffixLink.append("type=").append(0x05)
			.append("&market=").append(0x01)
			.append("&level=").append(0x01)
			.append("&period=");
		
		// The prefix builder's contents are copied here, so it can seed both links unchanged.
		m_cachedDailylink = new StringBuilder(oPrefixLink)
			.append(DEFAULT_IDATA_DAILY_PATH)
			.append(oSuffixLink).toString();

		m_cachedDelaylink = new StringBuilder(oPrefixLink)
			.append(DEFAULT_IDETA_DELAY_PATH)
			.append(oSuffixLink).toString();		
	}

	public String getVersion()
	{
		return "_HTTPDataV2";
	}

	public StockChartInfo getIData(String sStockId, int iDataPeriod, int iDelayInMinutes) throws IDataFetchingException
	{
		// Start 0 and length 0 mean no ticks are skipped and the limit equals the real tick count.
		boolean bSkipHistory = true;
		return getIData0(sStockId, iDataPeriod, iDelayInMinutes, 0, 0, bSkipHistory);
	}
	
	public StockChartInfo getIDataWithHistory(String sStockId, int iDataPeriod, int iDelayInMinutes) throws IDataFetchingException
	{
		boolean bSkipHistory = false;
		return getIData0(sStockId, iDataPeriod, iDelayInMinutes, 0, 0, bSkipHistory);
	}

	public StockChartInfo getIDataWithOffset(String sStockId, int iDataPeriod, int iDelayInMinutes, int iStart, int iLen) throws IDataFetchingException
	{
		boolean bSkipHistory = false;
		return getIData0(sStockId, iDataPeriod, iDelayInMinutes, iStart, iLen, bSkipHistory);
	}
	
	public StockChartInfo getIData0(String sStockId, int iIDataPeriod
		, int iDelayInMinutes, int iStart, int iLen, boolean bSkipHistoryPart)
		throws IDataFetchingException
	{
		StockChartInfo oStockInfo = null;
		try
		{
			try
			{
				URL oDataLinkURL = constructURL(sStockId, iIDataPeriod, iDelayInMinutes);
				InputStream ins = getURLConn(oDataLinkURL);
				
				oStockInfo = parseIData(sStockId, iIDataPeriod, ins, iDelayInMinutes, iStart, iLen, bSkipHistoryPart);
				// A null parse result skips the failover and falls through to the empty stock
				// info.
				if (oStockInfo != null)
				{
					return oStockInfo;
				}
			}
			catch (Throwable t)
			{
				// Any Throwable from building the URL, connecting or parsing lands here, including
				// NoSuchIDataException for an empty reply and runtime errors from a malformed
				// tick. If there is no failover provider or it returns null, control falls through
				// to the empty result below.
				System.err.println("Fail to fetch IData for " + sStockId + " from " + this);
				t.printStackTrace();
				System.out.println("Failover : " + this);

				IIDataProvider<StockChartInfo> oFOProvider = super.getFailoverProvider();
				if (oFOProvider != null)
				{
					try
					{
					oStockInfo = oFOProvider.getIData0(sStockId, iIDataPeriod, iDelayInMinutes, iStart, iLen, bSkipHistoryPart);
					}
					catch (IDataFetchingException idfex1)
					{
						throw idfex1;
					}
				}
				
				if (oStockInfo != null)
				{
					return oStockInfo;
				}
			}
		}
		catch (Throwable t)
		{
			// still create an empty stock info before propagating the failure
			super.createNewStockInfo(sStockId, iIDataPeriod).init(1);
			throw t;
		}
		
		// Reached when neither this provider nor the failover produced data; callers get an
		// initialised empty info instead of null.
		oStockInfo = super.createNewStockInfo(sStockId, iIDataPeriod);
		oStockInfo.init(1);
		return oStockInfo;
		
	}
	
	protected URL constructURL(String sStockId, int iIDataPeriod, int iDelayInMinutes) 
		throws IDataFetchingException
	{
		String sBaseLink = null;
		// Any positive delay uses the delay servlet; zero or negative uses the daily one.
		if (iDelayInMinutes > 0)
			sBaseLink = m_cachedDelaylink;
		else 
			sBaseLink = m_cachedDailylink;
		
		// With period 3 and id "00005" the URL ends "...&period=3&id=00005".
		String sURL = new StringBuilder(sBaseLink).append(iIDataPeriod).append("&id=").append(sStockId).toString();
		try
		{
			return new URL(sURL);
		}
		catch (MalformedURLException mfuex)
		{
			throw new IDataFetchingException("Unable to construct URL from : " + sURL, mfuex);
		}
	}
	
	protected InputStream getURLConn(URL u) throws IDataFetchingException
	{
		if (u == null)
			throw new NullPointerException("Missing 'URL' in the arguments");
		
		try
		{
			URLConnection conn = u.openConnection();
			// Bounds the connect and read phases, each at IDATA_CONNECTION_TIMEOUT milliseconds.
			conn.setConnectTimeout(IDATA_CONNECTION_TIMEOUT);
			conn.setReadTimeout(IDATA_CONNECTION_TIMEOUT);
			return conn.getInputStream();
		}
		catch (IOException ioex)
		{
			throw new IDataFetchingException("Unable to fetch data from : " + u, ioex);
		}
	}
	
	/**
	 * This is the main parsing method for the returned result <code>StockChartInfo</code> object.
	 * The raw IData is split into a real-meta part and an optional history part;
	 * the real-meta part holds the quote part, the data part and the real ticks.
	 * 
	 * @param sStockId
	 * @param iIDataPeriod
	 * @param ins the IData requested input stream; should not be <code>null</code>
	 * @param iDelayInMinutes the requested data delay in minutes
	 * @param iStart the number of real ticks to skip
	 * @param iLen added to the number of remaining real ticks to limit the parsed real ticks
	 * @param bSkipHistoryPart 
	 * @return the parsed stock info
	 */
	protected StockChartInfo parseIData(String sStockId, int iIDataPeriod, InputStream ins
			, int iDelayInMinutes, int iStart, int iLen, boolean bSkipHistoryPart) 
		throws IDataFetchingException
	{
		String sIData = null;
		try
		{
			sIData = readIData(sStockId, iIDataPeriod, ins, iDelayInMinutes, bSkipHistoryPart);
		}
		catch (IOException ioex)
		{
			throw new IDataFetchingException("Fail to read input from stream", ioex);
		}
		
		// parse the input string to StockObject
		if (isEmptyIData(sIData))
		{
			String error = "EMPTY IDATA";
			throw new NoSuchIDataException(error);
		}
		
		// parse the history and real section of the IData
		StockChartInfo oStockInfo = createNewStockInfo(sStockId, iIDataPeriod, bSkipHistoryPart);
		
		// The first token is the real-meta part and the optional second token is the history part.
		IStringTokenizer stIData = UtilitiesFactory.createTokenizer(sIData, super.getRealHistorySeparator());
		if (stIData.countTokens() < 1)
		{
			String error = "Invalid IDATA Format for period " 
							+ iIDataPeriod + " data: " + sIData;
			throw new IllegalArgumentException(error);
		}
		
		String sRealMetaPart = stIData.nextToken();
		// A part ending in "null" counts as empty, as well as a null part.
		if (isEmptyIDataPart(sRealMetaPart))
		{
			String error = "EMPTY Real-Meta IDATA";
			throw new IDataFetchingException(error);
		}
		
		// real tokenizer
		IStringTokenizer stRealMetaPart = UtilitiesFactory.createTokenizer(sRealMetaPart, super.getTickDelimiter());
		// Needs the quote part, the data part and at least one real tick.
		if (stRealMetaPart.countTokens() < 3)
		{
			String error = "Invalid IData RealPart Format, Expected Three Tokens but :" 
							+ stRealMetaPart.countTokens();
			throw new IllegalArgumentException(error);
		}
		
		String sQuotePart = stRealMetaPart.nextToken();	// the quote part of the real section
		String sDataPart = stRealMetaPart.nextToken();	// the bid/ask, nominal price, last update, and previous close parts of real section
		
		parseQuoteInfo(oStockInfo, sStockId, sQuotePart);
		formatStockInfo(oStockInfo);
		parseDataInfo(oStockInfo, sDataPart);

		// This one object is shared by the history and real loops, so the first real tick's
		// "previous" is the last history tick when history was parsed, and a fresh tick when
		// history is skipped.
		IDataTick oTickInfo = new IDataTick();
		
		// first parse all the historical ticks
		if (!bSkipHistoryPart)
		{
			// A missing history token yields an empty tokenizer, so no history ticks are added.
			IStringTokenizer stHistoryPart = UtilitiesFactory.createTokenizer(
					stIData.hasMoreTokens() ? stIData.nextToken() : ""
					, super.getTickDelimiter());
			while (stHistoryPart.hasMoreTokens())
			{
				// sHistoryTick: ~20110228	27.6700	27.6700	27.6675	27.6675	35	560
				String sHistoryTick = stHistoryPart.nextToken();
				parseHistoricalTickInfo(oStockInfo, oTickInfo, iIDataPeriod, sHistoryTick);
			}
		}
		
		// now process the real ticks
		// realtime tick: ~20110302	27.6675	27.6775	27.6625	27.6775	40	640 $ 20110303	27.6725	27.6875	27.6725	27.6775	50	800 $ ...
		int iTotalRealTicks = stRealMetaPart.countTokens();
		int iEndTicks = iTotalRealTicks + iLen;

		int iCounter = 0;
		// Skipped ticks are not counted against iEndTicks; zero or negative iStart skips nothing.
		if (iStart > 0)
		{
			// skip the first iStart tokens from the processing ticks
			stRealMetaPart.skipToken(iStart);
		}
		
		IDataTick oPreviousTickInfo = new IDataTick(); 	// the previous tick of interest
		// The counter is bumped even for empty ticks skipped below. iEndTicks is the real-meta
		// token count plus iLen, so iLen 0 lets the tokenizer end the loop, and if the count is 10
		// and iLen is -3, at most 7 tokens are taken.
		while (stRealMetaPart.hasMoreTokens() && iCounter++ < iEndTicks)
		{
			String sRealTick = stRealMetaPart.nextToken();
			// Comes from the tokenizer, not the counter, so a loop cut short by iEndTicks never
			// flags its final parsed tick as last.
			boolean bIsLastTick = (!stRealMetaPart.hasMoreTokens()) ? true : false;
			if (StringUtilities.isEmpty(sRealTick))
			{
				//TODO : Throw Exception
				continue;
			}
			
			parseRealTickInfo(oStockInfo, oPreviousTickInfo, oTickInfo, iIDataPeriod, sRealTick, bIsLastTick);
		}
		
		return oStockInfo;
	}	
	
	/**
	 * Reads the result information for specific stock, IData type, and delayed time from the input stream.
	 * Only the first line returned by the servlet presents the actual data returned.
	 * 
	 * @param sStockId
	 * @param iIDataPeriod
	 * @param ins the IData requested input stream; should not be <code>null</code>
	 * @param iDelayInMinutes the requested data delay in minutes
	 * @return returns the raw IData information; could be <code>null</code> if no data returned from input stream
	 * @throws IOException if there's error reading the data from input stream
	 */
	protected String readIData(String sStockId, int iIDataPeriod, InputStream ins
			, int iDelayInMinutes, boolean bSkipHistoryPart) 
		throws IOException
	{
		// The reply is decoded as Big5. Only the first line is read, and the reader is closed even
		// when reading fails.
		BufferedReader br = new BufferedReader(new InputStreamReader(ins, DEFAULT_IDATA_ENCODING));
		try
		{
			String sIData = br.readLine();
			
			return sIData;
		}
		finally
		{
			br.close();
		}
	}
	
	/**
	 * Parses a quote string line to the result <code>StockChartInfo</code>.
	 * A quote string comprises at least three tokens
	 * indicating the Chinese name, English name, and simplified Chinese name of the certain stock.
	 * 
	 * @param oInfo
	 * @param sStockId
	 * @param sQuotePart
	 */
	protected void parseQuoteInfo(StockChartInfo oInfo, String sStockId, String sQuotePart)
	{
		IStringTokenizer stQuotePart = UtilitiesFactory.createSingleDelimTokenizer(sQuotePart, super.getFieldDelimiter());
		if (stQuotePart.countTokens() < 3)
		{
			String error = "Invalid IData Quote Part Format :"
							+ sQuotePart;
			throw new IllegalArgumentException(error);
		}
		
		String sChineseName = stQuotePart.nextToken();
		String sEnglishName = stQuotePart.nextToken();
		String sSimplifiedName = stQuotePart.nextToken();
		
		oInfo.setNames(sChineseName, sEnglishName, sSimplifiedName);
	}
	
	/**
	 * Formats the <code>StockChartInfo</code> object; currently does nothing.
	 * 
	 * @param oInfo
	 */
	@Deprecated
	protected void formatStockInfo(StockChartInfo oInfo)
	{
		// do nothing for now
	}
	
	/**
	 * Parses the rest data info from a string line:
	 * bid, ask, nominal price, last update time and previous close.
	 * 
	 * Each token within the token would be parsed one by one.
	 * 
	 * @param oInfo
	 * @param sDataPart
	 */
	protected void parseDataInfo(StockChartInfo oInfo, String sDataPart)
	{
		IStringTokenizer stDataPart = UtilitiesFactory.createSingleDelimTokenizer(sDataPart, super.getFieldDelimiter());
		// Tokens are consumed strictly in the order bid, ask, nominal, last update, previous
		// close. Only bid and ask are required, and any later missing field is left unset.
		if (stDataPart.countTokens() < 2)
		{
			String error = "Invalid IData Data Part Format :"
							+ sDataPart
							+ " at least contain bid/ask token";
			throw new IllegalArgumentException(error);
		}
		
		// bid
		if (stDataPart.hasMoreTokens())
		{
			parseBidInfo(oInfo, stDataPart.nextToken());
		}
		//do nothing if no more tokens
		
		// ask
		if (stDataPart.hasMoreTokens())
		{
			parseAskInfo(oInfo, stDataPart.nextToken());
		}
		//do nothing if no more tokens
		
		// nominal price
		if (stDataPart.hasMoreTokens())
		{
			parseNominalInfo(oInfo, stDataPart.nextToken());
		}
		//do nothing if no more tokens
		
		// last update time
		if (stDataPart.hasMoreTokens())
		{
			parseLastUpdateTimeInfo(oInfo, stDataPart.nextToken());
		}
		//do nothing if no more tokens
		
		// previous close
		if (stDataPart.hasMoreTokens())
		{
			parsePreviousCloseInfo(oInfo, stDataPart.nextToken());
		}
		//do nothing if no more tokens
	}

	/**
	 * Parses a bid string part token and sets it as the bid price.
	 * @example
	 * 		<pre>
	 * 			0.0000
	 * 		</pre>
	 * 
	 * @param oInfo
	 * @param sBidPart
	 */
	protected void parseBidInfo(StockChartInfo oInfo, String sBidPart)
	{
		try
		{
			// On a bad number the bid is left as it was and parsing of the remaining fields goes
			// on.
			oInfo.setBidPrice(Double.parseDouble(sBidPart));
		}
		catch (NumberFormatException nfex)
		{
			// just ignore
			System.err.println("Unable to parse BID token: " + sBidPart);
			nfex.printStackTrace();
		}
	}
	
	/**
	 * Parses an ask string part token and sets it as the ask price.
	 * @example
	 *  <pre>
	 *  		0.0000
	 *  </pre>
	 * @param oInfo
	 * @param sAskPart
	 */
	protected void parseAskInfo(StockChartInfo oInfo, String sAskPart)
	{
		try
		{
			oInfo.setAskPrice(Double.parseDouble(sAskPart));
		}
		catch (NumberFormatException nfex)
		{
			// just ignore
			System.err.println("Unable to parse ASK token: " + sAskPart);
			nfex.printStackTrace();
		}
	}
	
	/**
	 * Parses a nominal string part token and sets it as the nominal price.
	 * <br/>
	 * Example of the string token is
	 * <pre>
	 * 		27.6800
	 * </pre>
	 * 
	 * @param oInfo
	 * @param sNominalPart
	 */
	protected void parseNominalInfo(StockChartInfo oInfo, String sNominalPart)
	{
		// An empty token is logged and skipped before parsing, so no exception trace is printed
		// for it.
		if (StringUtilities.isEmpty(sNominalPart))
		{
			System.err.println("Empty nominal price part token encoutered");
			return;
		}
				
		try
		{
			oInfo.setNominalPrice(Double.parseDouble(sNominalPart));
		}
		catch (NumberFormatException nfex)
		{
			// just ignore
			System.err.println("Unable to parse Nominal Price token: " + sNominalPart);
			nfex.printStackTrace();
		}
	}
	
	
	/**
	 * Ignores the last update date time string.
	 * <br/>
	 * Example of the string token is
	 * <pre>
	 * 		20110228 09:56:10
	 * </pre>
	 * 
	 * @param oInfo
	 * @param sLastUpdatePart
	 */
	@Deprecated
	protected void parseLastUpdateTimeInfo(StockChartInfo oInfo, String sLastUpdatePart)
	{
	}
	
	/**
	 * Parses the day previous-close string part.
	 * <br/>
	 * Example of the string token is
	 * <pre>
	 * 		0.0000
	 * </pre>
	 * 
	 * @param oInfo
	 * @param sPreviousClosePart
	 */
	protected void parsePreviousCloseInfo(StockChartInfo oInfo, String sPreviousClosePart)
	{
		// An empty token is logged and skipped, leaving the previous close unchanged.
		if (StringUtilities.isEmpty(sPreviousClosePart))
		{
			System.err.println("Empty previous close token encoutered");
			return;
		}
		
		try
		{
			oInfo.setPreviousClose(Double.parseDouble(sPreviousClosePart));
		}
		catch (NumberFormatException nfex)
		{
			// just ignore
			System.err.println("Unable to parse Previous close token: " + sPreviousClosePart);
			nfex.printStackTrace();
		}
	}
	
	/**
	 * Parses all the parts comprises the historical tick info, 
	 * and adjusts them to the input stock info argument accordingly.
	 * 
	 * @param oInfo
	 * @param oTickInfo  			(reused object; the object can be fulfilled with value from tick part; thus no need to allocate many objects)
	 * @param iDataPeriod   		(IData req type -- daily, 1-min, 5-min etc.)
	 * @param sHistoryTick
	 */
	protected void parseHistoricalTickInfo(StockChartInfo oInfo, IDataTick oTickInfo, int iDataPeriod, String sHistoryTick)
	{
		// This call is outside the try below, so a malformed tick string escapes and aborts the
		// whole parse. Only failures in addHistoryTick are logged and skipped.
		parseTickInfo(oInfo, oTickInfo, sHistoryTick, iDataPeriod);
		
		// add the historical current tick to stock info accordingly
		try
		{
			// Failures are caught so one rejected tick does not stop the remaining history ticks.
			oInfo.addHistoryTick(oTickInfo.getTime()
						, oTickInfo.getOpen(), oTickInfo.getHigh()
						, oTickInfo.getLow(), oTickInfo.getClose()
						, oTickInfo.getVolume(), oTickInfo.getTurnover()
						, true);
		}
		catch (Throwable t)
		{
			System.err.println("IDataProvider:parseHistoricalTickInfo");
			t.printStackTrace();
		}
	}
	
	/**
	 * Parses the unparsed real tick string information, 
	 * and adjusts the information to the input stock info argument accordingly.
	 * 
	 * @param oInfo
	 * @param oPreviousTickInfo
	 * @param oTickInfo  
	 * @param iIDataPeriod   		(IData req type -- daily, 1-min, 5-min etc.)
	 * @param sRealPart
	 * @param bIsLastTick
	 */
	protected void parseRealTickInfo(StockChartInfo oInfo, IDataTick oPreviousTickInfo
			, IDataTick oTickInfo, int iIDataPeriod, String sRealPart, boolean bIsLastTick)
	{
		// set the previous tick part
		oPreviousTickInfo.setTickInfo(oTickInfo.getTickInfo());
		// Captures the current tick before parseTickInfo overwrites oTickInfo.
		oPreviousTickInfo.setTime(oTickInfo.getTime());

		// parse the current tick part
		parseTickInfo(oInfo, oTickInfo, sRealPart, iIDataPeriod);
		
		try
		{
			// Direct On-The-Fly Realtime Tick Value Registration
			oInfo.addRealTick(oTickInfo.getTime()
								, oTickInfo.getOpen(), oTickInfo.getHigh()
								, oTickInfo.getLow(), oTickInfo.getClose()
								, oTickInfo.getVolume(), oTickInfo.getTurnover()
								, true);
		}
		catch (Throwable t)
		{
			System.err.println("IDataProvider:parseRealTicksInfo");
			t.printStackTrace();	
		}
	}
	
	/**
	 * Parses the tick information based on the string token.
	 * After the method invocation, the value part list of the input object
	 * the object parameters would be altered to record the effective tick info information.
	 * 
	 * @param oInfo	(comprising necessary tick info)
	 * @param oTickInfo
	 * @param sTicksPart
	 * @param iIDataPeriod  (necessary for keeping track of tick time info)
	 */
	protected void parseTickInfo(StockChartInfo oInfo, IDataTick oTickInfo
			, String sTicksPart, int iIDataPeriod)
	{
		// Tick Part Sample:
		//	~20110302	27.6675	27.6775	27.6625	27.6775	40	640
		//	 20110303	27.6725	27.6875	27.6725	27.6775	50	800
		//	 20110304	27.6700	27.6750	27.6650	27.6725	35	560

		if (oTickInfo == null)
		{
			throw new NullPointerException("Missing 'tickInfo' in the arguments");
		}
		
		if (sTicksPart == null)
		{
			throw new NullPointerException("Missing 'sTicksPart' in the arguments");
		}
		
		// The tick's own array is filled in place; its length decides how many numeric fields are
		// read after the date and time tokens.
		double[] adTickInfo = oTickInfo.getTickInfo();
		IStringTokenizer stTicks = UtilitiesFactory.createTokenizer(sTicksPart, super.getFieldDelimiter());
		
		// set date
		String sDate = stTicks.nextToken();
		String sTime; 
		// Intraday ticks carry a separate time token after the date; daily ticks take midnight.
		if (IDataConstants.isIntraday(iIDataPeriod))
		{
			// set time
			sTime = stTicks.nextToken();
			sDate = sDate + "/" + Calendar.getInstance().get(Calendar.YEAR);
		}		
		else
		{
			sTime = "00:00:00";
		}
		
		String sTimestamp = sDate + " " + sTime; 
		
		// set tick info: OHLC Volume, Turnover
		for (int i=0; i<adTickInfo.length; ++i)
		{
			// In the sample tick the values are open, high, low, close, volume and turnover, so
			// indexes 4 and 5 hold volume and turnover.
			adTickInfo[i] = stTicks.nextToken2D();
		}
		
		// stock 110000 takes its volume from the turnover field
		if (oInfo.getStockId().equals("110000"))
		{
			adTickInfo[4] = adTickInfo[5];
		}
		
		// set values to the input argument
		oTickInfo.setTickInfo(adTickInfo);
		oTickInfo.setTime(sTimestamp);
	}
	
	/**
	 * Determines if the returned IData string is empty.
	 * @param sIData
	 * @return <code>true</code> if the IData string is empty;
	 * 		   <code>false</code> otherwise.
	 */
	protected boolean isEmptyIData(String sIData)
	{
		// A reply of exactly "1" is treated like a missing or blank reply.
		return (sIData == null
				|| sIData.equals("")
				|| sIData.equals("1"));
	}
	
	/**
	 * 
	 * @param sIDataPart the real part or historical part
	 * @return <code>true</code> if the real or historical part is empty;
	 * 		   <code>false</code> otherwise.
	 */
	protected boolean isEmptyIDataPart(String sIDataPart)
	{
		return (sIDataPart == null
				|| sIDataPart.endsWith("null"));
	}
}
