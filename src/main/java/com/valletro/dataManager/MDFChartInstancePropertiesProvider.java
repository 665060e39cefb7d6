/*
 * Builds the chart instance list from a flat parameter map. The constructor stores the map and
 * runs initialize. That method walks each configured market, reads its numbered instances, checks
 * each one's market id, host, port and request id range, and passes those that pass to the
 * inherited add method.
 */
package com.valletro.dataManager;

import com.valletro.util.StringUtilities;

import java.text.MessageFormat;
import java.util.Map;

/**
 * The Chart Instance Configuration 
 */
public class MDFChartInstancePropertiesProvider extends MDFChartInstanceProvider {
	
	private final Map<Object, Object> m_hParam;

	/**
	 * The chart instance provider for the market data feed
	 * 
	 * @param hParam
	 */
	public MDFChartInstancePropertiesProvider(Map<Object, Object> hParam) {
		// The map must be stored before initialize runs, because initialize reads it from this
		// field.
		m_hParam = hParam;
		
		initialize();
	}
	
	
	protected void initialize() {
		Map<Object, Object> hParam = m_hParam;
		
		String sAvailableMarket = super.get2S(hParam, "mdf.chart", "", "market");
		String[] asAvailableMarkets = sAvailableMarket.split(",");
		
		String sMarketTm;
		int iInstanceCount, iMarketId, iRStart, iREnd, iPort;
		String sLog;
		for (String sMarket : asAvailableMarkets) {
			i("PARSE", "Parsing " + sMarket + " instance");
			
			// Trimming and upper-casing make " abc" and "ABC" give the same market token; the log
			// lines still show the raw name.
			sMarketTm = sMarket.trim().toUpperCase();

			iInstanceCount = super.get2I(hParam, "mdf.chart", sMarketTm, "instance", 0);
			
			if (iInstanceCount == 0) {
				i("PARSE", "No instance for market: " + sMarket);
			} else {

				// Instances are numbered from 1 and the number is appended to the token, so market
				// ABC with a count of 2 reads ABC1 and ABC2.
				for (int iIndex = 1; iIndex <= iInstanceCount; iIndex++) {
					String sMarketIns = sMarketTm + iIndex;

					iMarketId = super.get2I(hParam, "mdf.chart", sMarketIns, "mid", -1);
					String sHost = super.get2S(hParam, "mdf.chart", sMarketIns, "host");
					iPort = super.get2I(hParam, "mdf.chart", sMarketIns, "port", -1);
					
					// a request id range for specified instance
					iRStart = super.get2I(hParam, "mdf.chart", sMarketIns, "rangeStart", -1);
					iREnd = super.get2I(hParam, "mdf.chart", sMarketIns, "rangeEnd", -1);
					// the accept MSGID block
					String sAccept = super.get2S(hParam, "mdf.chart", sMarketIns, "accept");
					
					// Each check only clears this flag, so every problem of one instance is logged
					// before the instance is dropped.
					boolean bValidate = true;
					
					short[] abAccept = null;
					
					if (iMarketId <= -1) {
						e("PARSE-001", "Invalid marketId for instance: " + sMarketIns);
						bValidate = false;
					}
					
					if (StringUtilities.isEmpty(sHost)) {
						e("PARSE-002", "Empty host for instance: " + sMarketIns);
						bValidate = false;
					}
					
					if (iPort == -1) {
						e("PARSE-003", "Illegal port for instance: " + sMarketIns);
						bValidate = false;
					}
					
					if (iRStart == -1 || iREnd == -1) {
						e("PARSE-004", "Illegal service port range for instance: " 
								+ sMarketIns + "[" + iRStart + "-" + iREnd + "]");
						bValidate = false;
					}
					
					// Entries are parsed and narrowed to short. An empty list is logged but does
					// not reject the instance, which then keeps a null accept array.
					if (!StringUtilities.isEmpty(sAccept)) {
						String[] asAccept = sAccept.split(",");
						
						abAccept = new short[asAccept.length];
						
						for (int j=0; j<asAccept.length; j++) {
							abAccept[j] = (short) StringUtilities.parseInteger(asAccept[j]);
						}
						
					} else {
						e("PARSE-005", "No message ID accepting by this instance: " + sMarketIns);
					}
					
					if (bValidate) {
						sLog = MessageFormat.format("Instance {0} [{1}:{2}] mid: {3}, sRange [{4}:{5}] accept [{6}]", iIndex, sHost, iPort, iMarketId, iRStart, iREnd, sAccept);
						
						i("PARSE", sLog);
						
						// The instance index becomes the stored entry's group id.
						super.add(sMarketIns, iIndex, sHost, iPort, iMarketId, iRStart, iREnd, abAccept);
					}
				}
			}	
		}
		
	}
}
