/*
 * Builds outgoing request and cancel packets and parses incoming response packets for
 * transaction-chart market data, keyed by an int security code. Request builders write a physical
 * message ID at buffer index 6, a new window ID and the security codes, and record each security
 * in the base class's working sets: the active-update set under window 0 and the snapshot set
 * under the new window. Response parsers read a security code, and a window ID where present, and
 * look it up in those sets to get the MDFTxChartStateInfo stored at request time. They then fetch
 * the StockChartInfoModel from the cache engine and read or skip fields in wire order. Tick rows
 * are built on the calling thread and merged into the chart by a task posted to the application
 * looper.
 */
package com.valletro.dataManager;

import com.valletro.comp.model.StockChartInfoModel;
import com.valletro.core.Application;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceHandlerBase;
import com.valletro.message.AAChartMessage;
import com.valletro.struc.DataSet;
import com.valletro.struc.IDataSet;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.StockTransactionalChartInfo;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.SecuritiesUtilities;
import com.valletro.util.StringUtilities;

import java.nio.ByteBuffer;

/**
 * The request and cancel methods pass the virtual message ID they are given through
 * mapVirtualToPhysicalMSGID before choosing a wire layout, while processDataResponse switches on
 * the raw wire ID.
 */
class MDFTxChartHandler extends MDFHandlerBase
{
	/**
	 * Returned as-is by getHandledMsgID, so every caller shares this one array; it mixes the large
	 * virtual IDs that key the working sets, such as 16980, with the small wire IDs dispatched in
	 * processDataResponse.
	 */
	private final short[] m_aHandledMsgID = { 17236, 16980, 16945, 16689, 16964, 16708, 1, 2, 3, 10, 5, 4, 7, 8, 9, 10,
			21, 22, 26, 23, 24, 25, 27, 28, 29, 32, 33 };

	/////////////////////////////////////////////////////////////

	MDFTxChartHandler()
	{
		super("TxChartHandler");
	}

	/////////////////////////////////////////////////////////////

	@Override
	public boolean isSupportBatchSecurityRequest(final short bVMSGID)
	{
		// Returns false for every message ID, so this handler never accepts a batch security
		// request.
		return false;
	}

	@Override
	public boolean isUseSharedBuffer(final short bMSGID)
	{
		// Shared-buffer use is fixed on: this getter ignores the ID and the setter below discards
		// its argument.
		return true;
	}

	@Override
	public void setUseSharedBuffer(final boolean bSharedBuffer)
	{
		// NOP
	}

	@Override
	public final int getHeaderSizeInBytes(short bMSGID)
	{
		// Declared final, so subclasses cannot report a header; the size is zero for every message
		// ID.
		return 0;
	}

	@Override
	public short getCancelRequestMSGID(final short bMSGID)
	{
		// Every cancel goes out under wire ID 997; the stream being cancelled is written as the
		// first short of the body by processDataCancel.
		return 997;
	}

	@Override
	public int getCancelRequestSizeInBytes(final short bMSGID, final IServiceRequest oRequest)
	{
		int i = 0;
		// The size follows processDataCancel's layouts: the single-quote stream (physical 21, from
		// virtual 16980) takes a short ID plus one int code, 6 bytes.
		if (mapVirtualToPhysicalMSGID(bMSGID) == 21)
		{
			i = 2 + 4;
		}
		else
		{
			final int[] aiSecurityCode = MDFUtilities.transformToMDFSecurityCodes(oRequest.getLocalRequestUIDSet());
			// Other streams take a short ID, one zero byte, an int count and an 8-byte
			// code/underlying pair per requested security, e.g. 3 securities give 2+1+4+24 = 31
			// bytes; processDataCancel writes one pair per code returned by
			// removeWorkingSecurityCode, which this size does not consult.
			i = 2 + 1 + 4 + aiSecurityCode.length * 8;
		}
		return i;
	}

	@Override
	public byte processDataCancel(final IMDFClient mdfClient, final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbCancel,
			final IServiceRequest oRequest)
	{
		final short bPMSGID = mapVirtualToPhysicalMSGID(bMSGID);
		if (bPMSGID == 21)
		{
			final String sCode = oRequest.getCode();
			// An empty code returns 5 with nothing written to bbCancel.
			if (StringUtilities.isEmpty(sCode))
			{
				log("NONEEDCANCEL", "Empty code: for MSGID:" + bMSGID);
				return 5;
			}
			final int iSecurityCode = MDFUtilities.transformToMDFSecurityCode(sCode);

			// REMOVE Active Update working security set, NOT snapshot one as it will be receive single shot only
			final int[] aiSecurityCode = removeWorkingSecurityCode(bMSGID, (byte) 0, new int[] { iSecurityCode });
			// Only codes returned by removeWorkingSecurityCode are cancelled; an empty result
			// returns 5 before any byte is written.
			if (aiSecurityCode.length == 0)
			{
				return 5;
			}

			// Layout is a short physical ID then the int code, the 6 bytes counted by
			// getCancelRequestSizeInBytes.
			bbCancel.putShort(bPMSGID);
			bbCancel.putInt(iSecurityCode);
		}
		else
		{
			final int[] aiSecurityCode = MDFUtilities.transformToMDFSecurityCodes(oRequest.getLocalRequestUIDSet());
			// REMOVE Active Update working security set.
			final int[] aiFinalSecurityCode = removeWorkingSecurityCode(bMSGID, (byte) 0, aiSecurityCode);
			if (aiFinalSecurityCode.length == 0)
			{
				return 5;
			}

			// Underlyings are found by each surviving code's index in the original request array,
			// so the UID and underlying arrays must be parallel.
			final int[] aiSecurityUnderlying = MDFUtilities.transformToMDFSecurityCodes(oRequest.getLocalRequestUnderlying());
			// @formatter:off
			final int iLen = aiFinalSecurityCode.length;
			bbCancel.putShort(bPMSGID);
			// The single zero byte after the ID is the 1 in getCancelRequestSizeInBytes.
			bbCancel.put((byte) 0);
			bbCancel.putInt(iLen);
			for (int i = 0; i < iLen; i++)
			{
				bbCancel.putInt(aiFinalSecurityCode[i]);
				int k = 0;
				// Linear search for the code's original index: if removeWorkingSecurityCode
				// returns {A,C} for a request {A,B,C}, k is 0 and then 2, so C is paired with the
				// third underlying.
				while (k < aiSecurityCode.length && aiSecurityCode[k] != aiFinalSecurityCode[i])
				{
					k++;
				}
				// With no underlying array, or an index past its end, the underlying is sent as 0.
				if (aiSecurityUnderlying == null || k >= aiSecurityUnderlying.length)
				{
					bbCancel.putInt(0);
				}
				else
				{
					bbCancel.putInt(aiSecurityUnderlying[k]);
				}
			}
			
			// @formatter:on
		}
		return 1;
	}

	/////////////////////////////////////////////////////////////

	@Override
	public int getRequestSizeInBytes(final short bMSGID, final IServiceRequest oRequest)
	{
		int i = 0;
		final short bPMSGID = mapVirtualToPhysicalMSGID(bMSGID);
		// Size depends on the physical ID only; any physical ID other than 1, 11, 21, 31 and 32
		// yields 0.
		switch (bPMSGID)
		{
			case 1:
			case 11:
				i = getMultiQuoteDataRequestSizeInBytes(oRequest);
				break;
			case 21:
				i = getSingleQuoteStreamingDataRequestSizeInBytes(oRequest);
				break;
			case 31:
				i = getStockFullTransactionDataRequestSizeInBytes(oRequest);
				break;
			case 32:
				i = getTransLogDatabySeqNumRequestSizeInBytes(oRequest);
				break;
		}
		return i;
	}

	private int getMultiQuoteDataRequestSizeInBytes(final IServiceRequest oRequest)
	{
		// One short, one byte, an int count and an 8-byte pair per security; e.g. 2 securities
		// give 2+1+4+16 = 23 bytes.
		return 2 + 1 + 4 + oRequest.getLocalRequestUIDSet().length * 8;
	}

	private int getSingleQuoteStreamingDataRequestSizeInBytes(final IServiceRequest oRequest)
	{
		// Fixed 8 bytes whatever the request holds.
		return 2 + 4 + 2;
	}

	private int getStockFullTransactionDataRequestSizeInBytes(final IServiceRequest oRequest)
	{
		return 2 + 4;
	}

	private int getTransLogDatabySeqNumRequestSizeInBytes(final IServiceRequest oRequest)
	{
		// One byte plus three ints, matching the three putInt calls in
		// processStockFullTransactionBySeqNumDataRequest.
		return 1 + 4 + 4 + 4;
	}

	@Override
	public byte processDataRequest(final IMDFClient mdfClient, final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbRequest,
			final IServiceRequest oRequest)
	{
		// Stays 5 for any physical ID the switch below does not list.
		byte bResult = 5;
//@formatter:off
		assert oRequest != null;
		final String[] stocks = oRequest.getLocalRequestUIDSet();
		// A missing or empty security list returns 5 before anything is written to bbRequest.
		if (stocks == null || stocks.length == 0)
		{
			return 5;
		}

		// Determine.. the stock is being requested for which purpose
		final short bPMSGID = mapVirtualToPhysicalMSGID(bMSGID);
		switch (bPMSGID)
		{
			case 1:
			case 11:
				bResult = processMultipleQuoteStreamingDataRequest(bMSGID, bbRequest, oRequest);
				break;
			case 21:
				bResult = processSingleQuoteStreamingDataRequest(mdfCacheEngine, bMSGID, bbRequest, oRequest);
				break;
			case 32:
				bResult = processStockFullTransactionBySeqNumDataRequest(mdfCacheEngine, bMSGID, bbRequest, oRequest);
				break;
		}
//@formatter:on
		return bResult;
	}

	/**
	 * The request must be an AAChartMessage whose internal state is an MDFTxChartStateInfo or a
	 * non-empty array of them, otherwise indexing the null result of checkAndGetState throws; only
	 * the first state is used.
	 */
	private byte processMultipleQuoteStreamingDataRequest(final short bMSGID, final ByteBuffer bbRequest, final IServiceRequest oRequest)
	{
		// @formatter:off
		final MDFTxChartStateInfo oStateInfo = checkAndGetState(oRequest)[0];
		checkAndGetState(oRequest);
		final short bPMSGID = mapVirtualToPhysicalMSGID(bMSGID);
		// The state's virtual ID picks both working-set keys, e.g. 16945 is tracked as active
		// update under 16945 at window 0 and as snapshot under 16689 at the new window.
		final short bSnapshotMSGID = mapActiveUpdateToSnapshotMSGID(oStateInfo.m_bVMSGID);
		final short bActiveUpdateMSGID = oStateInfo.m_bVMSGID;
		// The absolute put at index 6 does not move the position, so the relative writes that
		// follow start where the caller left the buffer.
		bbRequest.putShort(6, bPMSGID);
		final byte bWINID = MDFUtilities.nextWindowID();
		super.fillWindowID(bbRequest, bWINID);
		bbRequest.put((byte) 5);
		// The stored property must be a Byte for this cast, and (byte)5 is passed as the fallback.
		bbRequest.put((Byte) Application.getInstance().getApplicationProperty("MINUTE_OF_LAST_NOMINAL_REQ", (byte)5));
		
		final String[] stocks = oRequest.getLocalRequestUIDSet();
		final String[] underlyings = oRequest.getLocalRequestUnderlying();
		// The count written is the full request length, so each security must produce exactly one
		// code/underlying pair below.
		final int iSecurityCout = stocks.length;
		bbRequest.putInt(iSecurityCout);					
		for (int i = 0; i < iSecurityCout; i++)
		{
			int iSecurityCode = super.transformToMDFSecurityCode(stocks[i]);
			// An unknown stock becomes 0 and keeps its slot in the pairs written below.
			if (iSecurityCode == -1)
			{ // An unknown stock is sent as 0 instead of -1
				iSecurityCode = 0;
			}
			
			int iUnderlying;
			// The underlying is sent as -1 when the code is unknown or no underlying is given at
			// this index.
			if (iSecurityCode == 0 || underlyings == null || i >= underlyings.length || underlyings[i] == null) 
			{
				iUnderlying = -1;
			}
			else
			{
				iUnderlying = super.transformToMDFSecurityCode(underlyings[i]);
			}
			
			if (0 != iSecurityCode) 
			{
				// @formatter:on

				// Add Active Update to working security set, so even another window is merged, it will discard
				// N.B. If that is merged request, also handle any follow up data response.
				// N.B. Do no yet add Snapshot working set here, so double check can work for both cases as the same
				// window ID.
				// @formatter:off
				final ServiceHandlerBase.ReferencedCountObject oRCObj = (ServiceHandlerBase.ReferencedCountObject) super.getWorkingSecurityCodeUserObject(
						bActiveUpdateMSGID, (byte) 0, iSecurityCode);
				super.addWorkingSecurityCode(bActiveUpdateMSGID, iSecurityCode, (byte) 0, oStateInfo);
				// @formatter:on

				// Double check if we are requesting the same security ID within same session, discard it
				// Note that, Active Update as single shot won't block us from doing this.
				// @formatter:off
				if (oRCObj != null && oRCObj.getCount() >= 1)
				{
					log("IGNORE", "Already requesting REFCOUNT:" + oRCObj.getCount(), bMSGID, bWINID, iSecurityCode);
					// A duplicate keeps its slot as 0/0 and is not added to the snapshot set, so a
					// first-time response for this window does not match it.
					iSecurityCode = iUnderlying = 0;
				}
				else
				{
					// The snapshot entry stores a clone of the state while the active-update entry
					// stores oStateInfo itself.
					super.addWorkingSecurityCode(bSnapshotMSGID, iSecurityCode, bWINID, oStateInfo.clone());
				}
				// @formatter:on
			}
			// Every slot is written (unknown as 0/-1, duplicate as 0/0), so the count matches the pairs.
			bbRequest.putInt(iSecurityCode);
			bbRequest.putInt(iUnderlying);
		}
		// Returns 1 even when every slot was written as unknown or duplicate.
		return 1;
	}

	/**
	 * Builds a physical-21 request for a single security; only index 0 of the UID set is read.
	 */
	private byte processSingleQuoteStreamingDataRequest(final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbRequest, final IServiceRequest oRequest)
	{
		// @formatter:off
		final MDFTxChartStateInfo oStateInfo = checkAndGetState(oRequest)[0];
		final short bPMSGID = mapVirtualToPhysicalMSGID(bMSGID);
		final int iSecurityCode = super.transformToMDFSecurityCode(oRequest.getLocalRequestUIDSet()[0]);
		final byte bWINID = MDFUtilities.nextWindowID();
		final short bSnapshotMSGID = mapActiveUpdateToSnapshotMSGID(oStateInfo.m_bVMSGID);
		final short bActiveUpdateMSGID = oStateInfo.m_bVMSGID;
		bbRequest.putShort(6, bPMSGID);
		
		// The reference object is read before the add below, so a count of at least 1 means an
		// earlier request already holds this code in the window-0 set.
		final ServiceHandlerBase.ReferencedCountObject oRCObj = (ServiceHandlerBase.ReferencedCountObject) super.getWorkingSecurityCodeUserObject(
				bActiveUpdateMSGID, (byte) 0, iSecurityCode);
		super.addWorkingSecurityCode(bActiveUpdateMSGID, iSecurityCode, (byte) 0, oStateInfo);
		final StockChartInfoModel oSCMdl = (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(oStateInfo.m_bCacheType, iSecurityCode, null);		
		// On a duplicate the cached model is marked ready and 5 is returned, leaving everything
		// after the ID at index 6 unwritten.
		if (oRCObj != null && oRCObj.getCount() >= 1)
		{
			if (oSCMdl != null) 
			{
				oSCMdl.setDataReady(true);
			}
			super.log("IGNORE", "Already working", bMSGID, (byte) 0, iSecurityCode);
			return 5;
		}
		// @formatter:on
		else
		{
			// Here the same state object, not a clone, goes into the snapshot set under the new
			// window.
			super.addWorkingSecurityCode(bSnapshotMSGID, iSecurityCode, bWINID, oStateInfo);
			if (oSCMdl != null) {
				// The cleared ready flag is set again by processTransactionResponse once the
				// snapshot's ticks are merged, dropped or found empty.
				oSCMdl.setDataReady(false);
			}
		}

		super.fillWindowID(bbRequest, bWINID);
		bbRequest.put((byte) 1);
		bbRequest.putInt(iSecurityCode);
		
		// Asks for m_iInitialTick ticks only when nothing is cached, truncated to a short; e.g. an
		// empty chart with m_iInitialTick 200 sends 200, a non-empty chart sends 0.
		bbRequest.putShort(oSCMdl == null || oSCMdl.getChartInfo().isEmpty() ? (short) oStateInfo.m_iInitialTick : (short) 0);
		return 1;
	}

	/**
	 * Writes the window ID, the single security code and the state's start and end values; this
	 * method writes no message ID and adds nothing to the working sets.
	 */
	private byte processStockFullTransactionBySeqNumDataRequest(final IMDFCacheEngine mdfCacheEngine, final short bMessageID, final ByteBuffer bbRequest,
			final IServiceRequest oRequest)
	{	
		final MDFTxChartStateInfo oStateInfo = checkAndGetState(oRequest)[0];
		
		final byte bWINID = MDFUtilities.nextWindowID();
		super.fillWindowID(bbRequest, bWINID);
		final int iSecurityCode = super.transformToMDFSecurityCode(oRequest.getLocalRequestUIDSet()[0]);
		bbRequest.putInt(iSecurityCode);
		bbRequest.putInt(oStateInfo.m_iStartTime);
		bbRequest.putInt(oStateInfo.m_iEndTime);

		return 1;
	}

	/**
	 * A single MDFTxChartStateInfo is wrapped in a one-element array, an array is returned as-is,
	 * and anything else, including a request that is not an AAChartMessage, gives null.
	 */
	private MDFTxChartStateInfo[] checkAndGetState(final IServiceRequest oRequest)
	{
		final MDFTxChartStateInfo[] aoStateInfo;
		if (!(oRequest instanceof AAChartMessage))
		{
			aoStateInfo = null;
		}
		else
		{
			final AAChartMessage oChartMsg = (AAChartMessage) oRequest;
			final Object oState = oChartMsg.getInternalState();
			if (oState instanceof MDFTxChartStateInfo)
			{
				aoStateInfo = new MDFTxChartStateInfo[] { (MDFTxChartStateInfo) oState };
			}
			else if (oState instanceof MDFTxChartStateInfo[])
			{
				aoStateInfo = (MDFTxChartStateInfo[]) oState;
			}
			else
			{
				aoStateInfo = null;
			}
		}

		return aoStateInfo;
	}

	/////////////////////////////////////////////////////////////

	@Override
	public byte processDataResponse(final IMDFClient mdfClient, final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbHeader,
			final ByteBuffer bbResponse, final IServiceRequest oRequest)
	{
		final byte bResult;
		// @formatter:off
		switch (bMSGID)
		{
			case 2:
				bResult = processMultipleQuoteFirstTimeResponse(mdfCacheEngine, bMSGID, bbResponse);
				break;
			case 26:
				bResult = processStockTransactionResponse_026(mdfClient, mdfCacheEngine, bMSGID, bbResponse);
				break;	
			case 27:
			case 4:
				bResult = processStockBidQueueResponse_004_AND_027(mdfCacheEngine, bMSGID, bbResponse);
				break;
			case 28:
			case 5:
				bResult = processStockAskQueueResponse_005_AND_028(mdfCacheEngine, bMSGID, bbResponse);
				break;
			case 33:
				bResult = processStockFullTransactionResponse_033(mdfCacheEngine, bMSGID, bbResponse);
				break;	
			case 22:
				bResult = processStockQuoteStreamingFirstTimeResponse_022(mdfCacheEngine, bMSGID, bbResponse);
				break;
			default:
				bResult = 5;
		}
		// @formatter:on
		return bResult;
	}

	/**
	 * Response 2 carries a window ID, a count and, per security, a code followed by a
	 * variable-length block that is consumed only when the code is in a snapshot set for this
	 * window.
	 */
	private byte processMultipleQuoteFirstTimeResponse(final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbResponse)
	{
		final byte bWINID = super.extractingWindowID(bbResponse);
		final int iSecurityCount = bbResponse.getInt();
		final ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
		
		//@formatter:off
		final short[] abSnapshotMSGID = new short[] { 16689, 16708, };
		final int iMatchedMSGID = abSnapshotMSGID.length;
		for (int i = 0; i < iSecurityCount; i++)
		{
			final int iSecurityCode = bbResponse.getInt();
			for (int j = 0; j < iMatchedMSGID; j++)
			{
				if (super.isWorkingSecurityCode(abSnapshotMSGID[j], bWINID, iSecurityCode)) 
				{

					final MDFTxChartStateInfo oStateInfo = (MDFTxChartStateInfo) super.getWorkingSecurityCodeUserObject(abSnapshotMSGID[j], bWINID, iSecurityCode);

					// Live info fields
					skipStockLiveDataResponse(bMSGID, bbResponse);

					// After the 45-byte live block comes this 8-byte total bid volume, then the
					// depth byte that sizes both queues below.
					bbResponse.getLong(); // Skip Total Bid Volume
					final byte bLevel = bbResponse.get();

					if (oStateInfo == null)
					{
						super.log("ERROR", "TODO:");
					}

					// Remove from snapshot; this request itself must be a snapshot, removing it is fine.
					super.tryRemoveWorkingCacheUID(abSnapshotMSGID[j], bWINID, iSecurityCode);

					// The snapshot entry is already removed, but the model is still reached
					// through the cache type saved in its state.
					final StockChartInfoModel oSCMdl = oStateInfo == null ? null : (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(oStateInfo.m_bCacheType, iSecurityCode, null);
					if (oSCMdl == null)
					{
						super.log("ERROR", "TODO:");
						// Without a model the queues are still skipped so the buffer stays aligned
						// for the next security.
						skipMultipleQuoteQueues(bbResponse, bLevel);
						continue;
					}
					
					// The market defaults to HK; SZ and SH make the queue entries price floats
					// instead of broker counts, with the same 12-byte entry size either way.
					final IMarketConstants.MarketType oMarketID = oSecPR.determineMarket(oSCMdl.getCode(), IMarketConstants.MarketType.HK);
					final boolean isChina = oMarketID == IMarketConstants.MarketType.SZ || oMarketID == IMarketConstants.MarketType.SH;
					processStockBidQueueResponse(bMSGID, bbResponse, oSCMdl, bLevel, isChina);
					processStockAskQueueResponse(bMSGID, bbResponse, oSCMdl, bLevel, isChina);

					bbResponse.getFloat();
					bbResponse.getFloat();

					synchronized (oSCMdl) 
					{
						// A '1' flag means a 26-byte broker block follows (int, short, float, int,
						// int, float, float), the same 26 bytes skipped by
						// skipMultipleQuoteQueues.
						if ((char)bbResponse.get() == '1') //Broker ID exist, skip broker ID raw data
						{
							bbResponse.getInt();
							bbResponse.getShort();
							bbResponse.getFloat();
							bbResponse.getInt();
							bbResponse.getInt();
							bbResponse.getFloat();
							bbResponse.getFloat();
						}
					}
				}
			}
		}
		
		// A trailing int after all securities is read and discarded.
		bbResponse.getInt();
		//@formatter:on
		return 1;
	}
	
	/**
	 * Response 22 holds a window ID and a code, then one full block per snapshot set among 16689,
	 * 16708 and 17236 that holds the code under this window; returns 3 when none does and 1
	 * otherwise.
	 */
	private byte processStockQuoteStreamingFirstTimeResponse_022(final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbResponse)
	{
		byte bResult = 1;

		final byte bWINID = super.extractingWindowID(bbResponse);
		final int iSecurityCode = bbResponse.getInt();

		// @formatter:off
		boolean bAllFailed = true;
		final short[] abSnapshotMSGID = new short[] { 16689, 16708, 17236 };
		final int iLen = abSnapshotMSGID.length;
		for (int i = 0; i < iLen; i++)
		{
			final short bSnapshotMSGID = abSnapshotMSGID[i];
			if (super.isWorkingSecurityCode(bSnapshotMSGID, bWINID, iSecurityCode))
			{
				final MDFTxChartStateInfo oStateInfo = (MDFTxChartStateInfo) super.getWorkingSecurityCodeUserObject(bSnapshotMSGID, bWINID, iSecurityCode);
	            if (oStateInfo == null) { super.log("ERROR", "TODO:"); }
				super.tryRemoveWorkingCacheUID(bSnapshotMSGID, bWINID, iSecurityCode);

				final StockChartInfoModel oSCMdl = (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(oStateInfo.m_bCacheType, iSecurityCode, null);
				if (oSCMdl == null) { super.log("ERROR", "TODO:"); }

				// Skips the 45-byte live block, then the bid and ask broker lists, each a short
				// count plus 2 bytes per broker.
				bResult &= skipStockLiveDataResponse(bSnapshotMSGID, bbResponse);
				bResult &= skipStockBidBrokerResponse(bSnapshotMSGID, bbResponse);
				bResult &= skipStockAskBrokerResponse(bSnapshotMSGID, bbResponse);
				final byte bLevel = bbResponse.get();
				boolean isChina = false;
				
				// The market is judged from the code formatted by MDFUtilities; with no provider
				// isChina stays false.
				final CharSequence csCode = MDFUtilities.transformToFormattedStockId(iSecurityCode);
				final ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
				if (null != oSecPR)
				{
					final IMarketConstants.MarketType oMarketID = oSecPR.determineMarket(csCode, IMarketConstants.MarketType.HK);
					isChina = oMarketID == IMarketConstants.MarketType.SH || oMarketID == IMarketConstants.MarketType.SZ;					
				}
				
				bResult &= processStockBidQueueResponse(bSnapshotMSGID, bbResponse, oSCMdl, bLevel, isChina);
				bResult &= processStockAskQueueResponse(bSnapshotMSGID, bbResponse, oSCMdl, bLevel, isChina);
				bResult &= processStockFreeTextResponse(bSnapshotMSGID, bbResponse);
				// The snapshot's tick records go through the same merge as response 33, with a
				// short tick count because the ID is not 33.
				bResult &= processTransactionResponse(bSnapshotMSGID, bbResponse, iSecurityCode, oSCMdl);

				bbResponse.getInt();
				bAllFailed = false;
			}
		}
		// @formatter:on
		return bAllFailed ? (byte) 3 : (byte) 1;
	}	

	/**
	 * Reads the code, one skipped byte and the best bid float, and applies the price to the model
	 * of each window-0 active-update set holding the code; bMSGID is reused as the set ID, so the
	 * IGNORE log reports the last one, 16980.
	 */
	private byte processStockBidQueueResponse_004_AND_027(final IMDFCacheEngine mdfCacheEngine, short bMSGID, final ByteBuffer bbResponse)
	{
		final int iSecurityCode = bbResponse.getInt();
		bbResponse.get();
		
		final float fBestBidPrice = bbResponse.getFloat();

		// @formatter:off
		boolean bAllFailed = true;
		final short[] abSnapshotMSGID = new short[]  { 16945, 16964, 16980 };
		final int iLen = abSnapshotMSGID.length;
		for(int i = 0; i < iLen; i++)
		{
			bMSGID = abSnapshotMSGID[i];
			if (super.isWorkingSecurityCode(bMSGID, (byte) 0, iSecurityCode)) {
				final MDFTxChartStateInfo oStateInfo = (MDFTxChartStateInfo) super.getWorkingSecurityCodeUserObject(bMSGID, (byte) 0, iSecurityCode);
				final StockChartInfoModel oSCMdl = (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(oStateInfo.m_bCacheType, iSecurityCode, null);
				if (oSCMdl != null)
				{
					oSCMdl.setBidPrice(fBestBidPrice);
				}
				bAllFailed = false;
				
			}
		}
		if (bAllFailed) 
		{
			super.log("IGNORE", "Working set object does not exist", bMSGID, (byte) 0, iSecurityCode);
		}
		// @formatter:on
		

		return bAllFailed ? (byte) 3 : (byte) 1;
	}

	/**
	 * Same pattern for the best ask; one extra int after the price is read once, on the first
	 * matching set.
	 */
	private byte processStockAskQueueResponse_005_AND_028(final IMDFCacheEngine mdfCacheEngine, short bMSGID, final ByteBuffer bbResponse)
	{
		final int iSecurityCode = bbResponse.getInt();
		bbResponse.get();
		final float fBestAskPrice = bbResponse.getFloat();

		// @formatter:off
		boolean bAllFailed = true;
		final short[] abSnapshotMSGID = new short[] { 16945, 16964, 16980 };
		final int iLen = abSnapshotMSGID.length;
		for(int i = 0; i < iLen; i++)
		{
			bMSGID = abSnapshotMSGID[i];
			if (super.isWorkingSecurityCode(bMSGID, (byte) 0, iSecurityCode)) {
				final MDFTxChartStateInfo oStateInfo = (MDFTxChartStateInfo) super.getWorkingSecurityCodeUserObject(bMSGID, (byte) 0, iSecurityCode);
				final StockChartInfoModel oSCMdl = (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(oStateInfo.m_bCacheType, iSecurityCode, null);
				if (oSCMdl != null)
				{
					oSCMdl.setAskPrice(fBestAskPrice);
				}
				if (bAllFailed)
				{
					bbResponse.getInt();
				}
				bAllFailed = false;
			}
		}
		if (bAllFailed) 
		{
			super.log("IGNORE", "Working set object does not exist", bMSGID, (byte) 0, iSecurityCode);
		}
		// @formatter:on
		return bAllFailed ? (byte) 3 : (byte) 1;		
	}	

	/**
	 * Advances past a fixed 45-byte live block (1+4+4+4+4+8+8+4+8) and returns 1.
	 */
	private final byte skipStockLiveDataResponse(final short bMSGID, final ByteBuffer bbResponse)
	{
		// Live Info:
		bbResponse.position(bbResponse.position() + 1 + 4 + 4 + 4 + 4 + 8 + 8 + 4 + 8);
		return 1;
	}

	/**
	 * Reads a signed short count and skips 2 bytes per broker; e.g. 5 brokers advance 12 bytes
	 * including the count, and a zero or negative count skips nothing more.
	 */
	private final byte skipStockBidBrokerResponse(final short bMSGID, final ByteBuffer bbResponse)
	{
		// Bid Broker:
		final short iNoOfBroker = bbResponse.getShort();
		if (iNoOfBroker > 0)
		{
			bbResponse.position(bbResponse.position() + iNoOfBroker * 2);
		}
		return 1;
	}

	/**
	 * Same layout and skipping as the bid broker list.
	 */
	private final byte skipStockAskBrokerResponse(final short bMSGID, final ByteBuffer bbResponse)
	{
		// Ask Broker:
		final short iNoOfBroker = bbResponse.getShort();
		if (iNoOfBroker > 0)
		{
			bbResponse.position(bbResponse.position() + iNoOfBroker * 2);
		}
		return 1;
	}
	
	/**
	 * Consumes what the two queue readers, the two discarded floats and the broker flag would;
	 * e.g. bLevel 10 advances 2*(4+120)+8 = 256 bytes, then the flag byte, then 26 more if it is
	 * '1'.
	 */
	private void skipMultipleQuoteQueues(final ByteBuffer bbResponse, final byte bLevel)
	{
		// Bid and ask queues, each a best price plus bLevel pairs of a float and a long, then two
		// floats and the broker flag with its 26 optional bytes.
		bbResponse.position(bbResponse.position() + 2 * (4 + bLevel * 12) + 4 + 4);
		if ((char) bbResponse.get() == '1')
		{
			bbResponse.position(bbResponse.position() + 26);
		}
	}

	/**
	 * Reads the best bid float and bLevel entries of a float then a long, 12 bytes each; only the
	 * best price is written to the model, and a negative level throws NegativeArraySizeException
	 * at the array allocations.
	 */
	private byte processStockBidQueueResponse(final short bMSGID, final ByteBuffer bbResponse, final StockChartInfoModel oInfoModel, final byte bLevel, final boolean isChina)
	{
		final float fBestBidPrice = bbResponse.getFloat();
		final int[] iBidBrokerCount = new int[bLevel];
		final long[] lBidVolume = new long[bLevel];
		if (oInfoModel != null)
		{
			oInfoModel.setBidPrice(fBestBidPrice);
		}
		final float[] fBidPrice = (isChina ? new float[bLevel] : new float[bLevel] );
		for (int i = 0; i < bLevel; i++)
		{
			if (isChina) {
				fBidPrice[i] = bbResponse.getFloat();
			}
			else
			{
				iBidBrokerCount[i] = (int) bbResponse.getFloat();
			}
			lBidVolume[i] = bbResponse.getLong();
		}
		return 1;
	}
	/**
	 * Ask-side twin of the bid queue reader, consuming the same 4 + 12*bLevel bytes.
	 */
	private byte processStockAskQueueResponse(final short bMSGID, final ByteBuffer bbResponse, final StockChartInfoModel oInfoModel, final byte bLevel, final boolean isChina)
	{
		final float fBestAskPrice = bbResponse.getFloat();

		final int[] iAskBrokerCount = new int[bLevel];
		if (oInfoModel != null)
		{
			oInfoModel.setAskPrice(fBestAskPrice);
		}
		final float[] fAskPrice = (isChina ? new float[bLevel] : new float[bLevel] );
		
		final long[] lAskVolume = new long[bLevel];
		for (int i = 0; i < bLevel; i++)
		{
			if (isChina ) {
				fAskPrice[i] = bbResponse.getFloat();
			}
			else
			{
				iAskBrokerCount[i] = (int) bbResponse.getFloat();
			}
			
			lAskVolume[i] = bbResponse.getLong();
		}
		return 1;
	}	
	
	/**
	 * Skips a short-length-prefixed free text block; a zero or negative length skips nothing more.
	 */
	private final byte processStockFreeTextResponse(final short bMSGID, final ByteBuffer bbResponse)
	{
		final short iFreeTextLen = bbResponse.getShort();
		if (iFreeTextLen > 0)
		{
			bbResponse.position(bbResponse.position() + iFreeTextLen);
		}
		return 1;
	}	

	/**
	 * Applies one active-update tick only when the code is in the 16980 window-0 set and its
	 * cached chart is transactional; the record is sequence number, time, volume, one skipped
	 * byte, price and 13 skipped bytes.
	 */
	private byte processStockTransactionResponse_026(final IMDFClient mdfClient, final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbResponse)
	{
		byte bResult = 1;

		final int iSecurityCode = bbResponse.getInt();

		if (!super.isWorkingSecurityCode((short) 16980, (byte) 0, iSecurityCode)) return 3;

		// @formatter:off
			final MDFTxChartStateInfo oStateInfo = getTickByTickActiveUpdateState(iSecurityCode);
			final StockChartInfoModel oSCMdl = (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(oStateInfo.getCacheType(), iSecurityCode, null);
			if (oSCMdl == null)
			{
				log("TXNOMODEL", bMSGID, (byte) 0, iSecurityCode);
				return 3;
			}
			final StockChartInfo oSCInfo = oSCMdl.getChartInfo();
		
			if ( !(oSCInfo instanceof StockTransactionalChartInfo) ) {
				return 3;
			}
			
			final StockTransactionalChartInfo oSTCInfo = (StockTransactionalChartInfo)oSCMdl.getChartInfo();

			final int iSequenceNo = bbResponse.getInt();
			final short bTime = bbResponse.getShort();
			// Wire volume is divided by 1000, e.g. 25000 becomes 25.0.
			final float fVolume = bbResponse.getLong() / 1000.0F;
			bbResponse.position(bbResponse.position() + 1); // SKIP byte buyer/seller ID
			final float fPrice = bbResponse.getFloat();
			bbResponse.position(bbResponse.position() + 1 + 4 + 4 + 4); // SKIP reversal order, reversal price, viodIndicator

			// The buffer holds one row of the chart's field count, and fillContentToDataSet adds
			// eight values to it.
			int iNumFields = oSTCInfo.getFieldCount();
			final IDataSet<?> dsBuffer = createDataSetBuffer(iNumFields, 1);

			this.fillContentToDataSet(dsBuffer, iSequenceNo, bTime, fPrice, fVolume);

			// Parsing ends on this thread; only the append and metadata updates run on the looper,
			// and a model that is no longer valid by then drops the tick.
			Application.getInstance().executeTaskOnLooper(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (oSCMdl)
					{
						if (oSCMdl.isValid())
						{
							oSTCInfo.append(dsBuffer);
							updateStartAndEndTime(oSTCInfo, iSecurityCode);
							// The last sequence number moves to this tick while the first is left
							// unchanged.
							oSTCInfo.setLastSeqNum(iSequenceNo);
							oSTCInfo.setKind((short) 1);
						}
					}
				}
			});

		return bResult;
		// @formatter:on
	}

	/**
	 * The window ID is read and discarded, and the model is fetched with cache type 63 directly
	 * rather than through a working-set state.
	 */
	private byte processStockFullTransactionResponse_033(final IMDFCacheEngine mdfCacheEngine, final short bMSGID, final ByteBuffer bbResponse)
	{
		super.extractingWindowID(bbResponse);
		final int iSecurityCode = bbResponse.getInt();
		
		// @formatter:off
			getTickByTickActiveUpdateState(iSecurityCode);
			final StockChartInfoModel oSCMdl = (StockChartInfoModel) mdfCacheEngine.getCacheBySecurityCode(63, iSecurityCode, null);
			return processTransactionResponse(bMSGID, bbResponse, iSecurityCode, oSCMdl);
		// @formatter:on
	}

	/**
	 * Shared by responses 22 and 33: reads a tick count (int for 33, short otherwise), first and
	 * last sequence numbers and fixed 28-byte records, then merges them into the transactional
	 * chart on the looper.
	 */
	private byte processTransactionResponse(final short bMSGID, final ByteBuffer bbResponse, final int iSecurityCode, final StockChartInfoModel oSCMdl)
	{
		final int iTickCount;

		// Returns 3 before the tick count is read.
		if (oSCMdl == null)
		{
			log("SCTXNOMODEL", bMSGID, (byte) 0, iSecurityCode);
			return 3;
		}

		if (bMSGID == 33)
		{
			iTickCount = bbResponse.getInt();
		}
		else
		{
			iTickCount = bbResponse.getShort();
		}
		log("RECV", "SCTX TICK COUNT: " + iTickCount, bMSGID, (byte) 0, iSecurityCode);

		if (!(oSCMdl.getChartInfo() instanceof StockTransactionalChartInfo))
		{
			super.log("IGNORE", "Non-transactional chart info", bMSGID, (byte) 0, iSecurityCode);
			return 3;
		}

		// A zero or negative count marks the model ready and returns 3 before the sequence numbers
		// are read.
		if (iTickCount <= 0)
		{
			super.log("IGNORE", "ZERO_TX_TICK:" + bMSGID + "Code:" + oSCMdl.getCode());
			oSCMdl.setDataReady(true);
			return 3;
		}

		final StockTransactionalChartInfo oSTCInfo = (StockTransactionalChartInfo) oSCMdl.getChartInfo();
		final int iResFirstSeqNo = bbResponse.getInt();
		final int iResLastSeqNo = bbResponse.getInt();

		// Each tick record: time(2) + volume(8) + buyer/seller ID(1) + price(4) + reversal order, reversal price, invoidIndicator(4 + 4 + 4 + 1)
		final int iTickRecordSize = 2 + 8 + 1 + 4 + 4 + 4 + 4 + 1;
		// Rejects a count larger than the remaining records, e.g. 1000 ticks need 28000 bytes, so
		// 20000 remaining returns 3 before any record is read.
		if (iTickCount > bbResponse.remaining() / iTickRecordSize)
		{
			super.log("IGNORE", "TX_TICK_COUNT_EXCEEDS_DATA:" + iTickCount, bMSGID, (byte) 0, iSecurityCode);
			oSCMdl.setDataReady(true);
			return 3;
		}
		byte bOp = -1; // -1 = noop;
		// Captured now because the looper task reads it after the chart may have changed.
		final boolean bWasEmpty = oSTCInfo.isEmpty() && oSTCInfo.getLength() == 0;
		
		// An empty chart takes op 1 (addSet).
		if (oSTCInfo.isEmpty() && oSTCInfo.getLength() == 0) {
			bOp = 1;
		}
		else 
		{					
			final int iFirstSeqNoInStorage = oSTCInfo.getFirstSeqNum();
			final int iLastSeqNoInStorage = oSTCInfo.getLastSeqNum();
			
			// Drop a response that overlaps what is already in storage
			if (iResFirstSeqNo <= iLastSeqNoInStorage && iResLastSeqNo >= iFirstSeqNoInStorage || iResFirstSeqNo <= iLastSeqNoInStorage && iResLastSeqNo >= iLastSeqNoInStorage)
			{
				log("SCTX", "Drop:", bMSGID, (byte) 0, iSecurityCode);
				// The dropped records are skipped so the position ends past this response.
				bbResponse.position(bbResponse.position() + iTickCount * iTickRecordSize);
				oSCMdl.setDataReady(true);
				return 3;
			}
			// A range wholly before storage takes op 0 (assignData), wholly after takes op 1; e.g.
			// storage 100-199 with response 20-59 gives op 0, and 200-249 gives op 1.
			if (iResLastSeqNo < iFirstSeqNoInStorage)
			{
				bOp = 0;
			}
			else if (iResFirstSeqNo > iLastSeqNoInStorage)
			{
				bOp = 1;
			}
		}

		final int iNumFields = oSTCInfo.getFieldCount();
		final IDataSet<?> dsBuffer = createDataSetBuffer(iNumFields, iTickCount);
		
		// Each record becomes one row: time, the price as open, close, high and low, volume/1000,
		// turnover and a sequence number; e.g. 5000 at price 2.5 gives volume 5.0 and turnover
		// 12.5.
		for (int iTick = 0; iTick < iTickCount; iTick++)
		{
			final short iTime = bbResponse.getShort();
			final long lVolume = bbResponse.getLong();
			bbResponse.position(bbResponse.position() + 1); // SKIP buyer/seller ID
			final float fPrice = bbResponse.getFloat();
			
			// SKIP reversal order, reversal price, invoidIndicator
			bbResponse.position(bbResponse.position() + 4 + 4 + 4 + 1); 
			final float fVolume = lVolume / 1000.0F;
			final float fOpen = fPrice;
			final float fClose = fPrice;
			final float fHigh = fPrice;
			final float fLow = fPrice;
			final float fTurnover = fVolume * fPrice;

			dsBuffer.addDatum2I(iTime);			// 1_
			dsBuffer.addDatum2F(fOpen);			// 2_
			dsBuffer.addDatum2F(fClose);		// 3_
			dsBuffer.addDatum2F(fHigh);			// 4_
			dsBuffer.addDatum2F(fLow);			// 5_
			dsBuffer.addDatum2F(fVolume);		// 6_
			dsBuffer.addDatum2F(fTurnover);		// 7_
			// Sequence numbers count up from iResFirstSeqNo, one per record.
			dsBuffer.addDatum2I(iResFirstSeqNo + iTick); // 8_
			
		}

		final String sBBKey = oSTCInfo.getStore().getKey() + "-BB-" + dsBuffer.getCapacity();
		dsBuffer.setKey(sBBKey);

		// Effectively final copy so the anonymous Runnable can capture it.
		byte bOpF = bOp;
		
		Application.getInstance().executeTaskOnLooper(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (oSCMdl.getLock())
				{
					if (oSCMdl.isValid())
					{
						if (bOpF == 0)
						{
							log("TX", "Insert", bMSGID, (byte) 0, iSecurityCode);
							oSTCInfo.assignData(dsBuffer);
						}
						else if (bOpF == 1)
						{
							log("TX", "Add: ", bMSGID, (byte) 0, iSecurityCode);
							oSTCInfo.addSet(dsBuffer);
						}

						// The stored sequence range is extended by this response's range.
						updateStartAndEndTime(oSTCInfo, iSecurityCode);
						// Op 0 sets the first sequence number, op 1 the last, and a chart that was
						// empty takes both; e.g. appending 200-249 onto 100-199 sets last to 249
						// and keeps first at 100.
						if (bOpF != 1 || bWasEmpty)
						{
							oSTCInfo.setFirstSeqNum(iResFirstSeqNo);
						}
						if (bOpF != 0 || bWasEmpty)
						{
							oSTCInfo.setLastSeqNum(iResLastSeqNo);
						}
						// Ready is set only after the merge, inside the lock, and only for a valid
						// model.
						oSCMdl.setDataReady(true);
					}
				}
			}
		});

		return 1;
	}
	
	/**
	 * Sets the end time only while it is negative, using the live trading day of the security's
	 * profile as a YYYYMMDD int.
	 */
	private void updateStartAndEndTime(final StockTransactionalChartInfo oSCMdl, final int iSecurityCode) {
		if (oSCMdl.getEndTime() < 0)
		{
			final int iLiveDay = MDFUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingDay(MDFUtilities.getProfileBySecurityCode(iSecurityCode)));
			oSCMdl.updateEndTime(iLiveDay);
		}
	}
	
	/**
	 * Float-backed buffer whose fourth argument is iTransactionCount * iNumFields, e.g. 8 fields
	 * and 50 ticks give 400; it is reset before rows are added.
	 */
	private IDataSet<?> createDataSetBuffer(final int iNumFields, final int iTransactionCount) {
		final IDataSet<ByteBuffer> dsBuffer = DataSet.Buffer.createAsFloat(0,
							iNumFields, 
							iNumFields,
							iTransactionCount * iNumFields,
							null);
		dsBuffer.reset();
		
		return dsBuffer;
	}
	
	/**
	 * Returns the state stored with the code in the 16980 window-0 set, or null when there is
	 * none.
	 */
	private MDFTxChartStateInfo getTickByTickActiveUpdateState(final int iSecurityCode) {
		Object oState = getWorkingSecurityCodeUserObject((short) 16980, (byte) 0, iSecurityCode);
		if (oState != null) {
			oState = (MDFTxChartStateInfo) oState;
		}
		else {
			oState = null;
		}
		return (MDFTxChartStateInfo) oState;
	}


	/**
	 * Writes the same eight-value row as processTransactionResponse, with the price in all four
	 * price columns and volume*price as turnover.
	 */
	private void fillContentToDataSet(final IDataSet<?> ds, final int iSequenceNo, final short bTime, final float fPrice, final float fVolume) {
		ds.addDatum2I(bTime);
		ds.addDatum2F(fPrice);	// 2_
		ds.addDatum2F(fPrice);	// 3_
		ds.addDatum2F(fPrice);	// 4_
		ds.addDatum2F(fPrice);	// 5_
		ds.addDatum2F(fVolume);	// 6_
		ds.addDatum2F(fVolume * fPrice);	// 7_
		ds.addDatum2I(iSequenceNo);		// 8_
	}

	/**
	 * Maps each active-update ID to its snapshot ID; any other ID gives -1 cast to short.
	 */
	private short mapActiveUpdateToSnapshotMSGID(final short bVMSGID)
	{
		int i = -1;
		// @formatter:off
		switch (bVMSGID)
		{
			case 16945:
				i = 16689;
				break;
			case 16964:
				i = 16708;
				break;
			case 16980:
				i = 17236;
				break;		
		}
		// @formatter:on
		return (short) i;
	}

	/**
	 * Only 16980 and 16945/16964 are remapped, to 21 and 1; every other ID, including the physical
	 * ones, passes through unchanged.
	 */
	private short mapVirtualToPhysicalMSGID(short bMSGID)
	{
		if (bMSGID == 16980)
		{
			bMSGID = 21;
		}
		else if (bMSGID == 16945 || bMSGID == 16964)
		{
			bMSGID = 1;
		}
		return bMSGID;
	}

	/////////////////////////////////////////////////////////////

	@Override
	public short[] getHandledMsgID()
	{
		return m_aHandledMsgID;
	}
}
