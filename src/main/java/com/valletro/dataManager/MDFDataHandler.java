/*
 * Encodes outgoing market-data requests and cancels into ByteBuffers by numeric message ID, and
 * decodes incoming replies into cached StockInfoModel and TxInfoModel objects fetched from an
 * IMDFCacheEngine. A caller sizes a buffer with getRequestSizeInBytes or
 * getCancelRequestSizeInBytes, then fills it through processDataRequest or processDataCancel, so
 * each size formula must match the bytes its encoder writes. Replies enter through
 * processDataResponse, whose parsers read every field in a fixed order even when no model is
 * cached, keeping the buffer aligned for the fields that follow. The working security set
 * inherited from MDFHandlerBase holds UnderlyingReferenceObj lists that link a related code to its
 * child codes, so a price for that code can be copied into each child and used to recompute its
 * futures or derivative figures. Transaction ticks are merged into chart storage on the
 * application looper, ordered by sequence number.
 */
package com.valletro.dataManager;

import app.feed.FeedListener;

import com.valletro.calculator.DataCalculator;
import com.valletro.calculator.cbbc.CBBCTechData;
import com.valletro.calculator.warrant.WarrantTechData;
import com.valletro.comp.model.StockInfoModel;
import com.valletro.comp.model.TxInfoModel;
import com.valletro.core.Application;
import com.valletro.data.ICBBCMaster;
import com.valletro.data.IDataRelationshipMaster;
import com.valletro.data.IMiscDataMaster;
import com.valletro.data.IWarrantMaster;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.framework.ServiceHandlerBase;
import com.valletro.data.monitor.IServiceClientMonitor;
import com.valletro.message.AAQuotationMessage;
import com.valletro.message.AAStockTransactionMessage;
import com.valletro.struc.DataSet;
import com.valletro.struc.IDataSet;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.IMarketConstants.MarketType;
import com.valletro.struc.cbbc.CBBCInfo;
import com.valletro.struc.tx.TransactionChartInfo;
import com.valletro.struc.warrant.OutstandingQtyInfo;
import com.valletro.struc.warrant.WarrantInfo;
import com.valletro.trading.TradingProfile;
import com.valletro.util.DerivativeUtilities;
import com.valletro.util.IDerivativeUtilitiesProvider;
import com.valletro.util.ISecurityUtilitiesProvider;
import com.valletro.util.SecuritiesUtilities;
import com.valletro.util.StringUtilities;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

final class MDFDataHandler extends MDFHandlerBase {
	/**
	 * Message IDs reported by getHandledMsgID, covering the request IDs encoded here and the reply
	 * IDs processDataResponse decodes. getHandledMsgID returns this array itself, so every caller
	 * shares the same instance. The leading -1 entry is kept as it stands.
	 */
	static final short COMM_INFO_HANDLED_MID_LIST[] = {
		-1,
		1, 2, 3, 4, 5, 6,

		7, 8, 9, 10, 11, 12,

		81, 82, 83,

		91, 92, 93,

		21, 22, 23, 24, 25, 26, 27, 28, 29,

		31, 32, 33,

		41, 42, 43,

		101, 102, 103, 104, 105,

		111, 112
	};

	/** Size in bytes of one transaction tick record in a transaction response. */
	private static final int TX_TICK_SIZE_IN_BYTES = 28;

	public MDFDataHandler() {
		super("DataHandler");
	}

	/**
	 * Returns the byte count that the matching encoder in processDataRequest will write for this
	 * ID, so the caller can size the outgoing buffer before encoding. Every ID that
	 * processDataRequest encodes has a case here, and any other ID gives 0.
	 */
	public int getRequestSizeInBytes(short bMSGID, IServiceRequest oRequest) {
		int iSize = 0;
		switch (bMSGID) {
		case 1:
			iSize = this.getMultiQuoteDataRequestSizeInBytes(oRequest);
			break;
		case 11:
			iSize = this.getMultiQuoteDataRequestSizeInBytes(oRequest);
			break;
		case 21:
			iSize = this.getSingleQuoteStreamingDataRequestSizeInBytes(oRequest);
			break;
		case 31:
			iSize = this.getStockFullTransactionDataRequestSizeInBytes(oRequest);
			break;
		case 32:
			iSize = this.getTransLogDatabySeqNumRequestSizeInBytes(oRequest);
			break;
		case 41:
			iSize = this.getIndexAnalysisDataRequestSizeInBytes(oRequest);
			break;
		case 81:
		case 91:
		case 101:
		case 111:
			// These four IDs are all encoded by processBasicMultipleQuoteDataRequest, so they
			// share one size: a 5-byte header plus 4 bytes per code.
			iSize = getBasicMultiQuoteDataRequestSizeInBytes(oRequest);
			break;
		}
		return iSize;
	}

	/**
	 * Gives the size of the cancel body that processDataCancel writes for the same ID. Each
	 * formula below matches one branch there, so changing either method's layout means changing
	 * both.
	 */
	public int getCancelRequestSizeInBytes(short bMSGID, IServiceRequest oRequest) {
		int iSize = 0;
		String[] aCode = oRequest.getLocalRequestUIDSet();
		if (bMSGID == 21) {
			// A 2-byte message ID plus the 4-byte code written by
			// processSingleQuoteStreamingCancel.
			iSize = 6;
		} else if (bMSGID == 111) {
			// ID 111 has no cancel body, and processDataCancel writes nothing for it.
			iSize = 0;
		} else {
			int[] aiSecurityCode = MDFUtilities.transformToMDFSecurityCodes(aCode);
			if (bMSGID == 81
				|| bMSGID == 91
				|| bMSGID == 41
				|| bMSGID == 101) {
				// A short ID, an int count, then one int per code. For 3 codes this is 2 + 4 + 3*4
				// = 18 bytes.
				iSize = aiSecurityCode.length * 4 + 6;
			} else {
				// A short ID, one zero byte, an int count, then a code int and an underlying int
				// per code. For 2 codes this is 2 + 1 + 4 + 2*8 = 23 bytes.
				iSize = aiSecurityCode.length * 8 + 7;
			}
		}
		return iSize;
	}

	/**
	 * Writes a cancel body into bbCancel for the request's codes. It returns 1 when a body was
	 * written and 5 when nothing was written. Each branch writes the layout sized by the matching
	 * branch of getCancelRequestSizeInBytes.
	 */
	public byte processDataCancel(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbCancel, IServiceRequest oRequest) {
		byte bResult = 5;
		String[] aCode = oRequest.getLocalRequestUIDSet();
		if (bMSGID == 21) {
			bResult = processSingleQuoteStreamingCancel(mdfClient, mdfCacheEngine, bMSGID, bbCancel, (AAQuotationMessage) oRequest);
		} else if (bMSGID == 11
			|| bMSGID == 111) {
			// IDs 11 and 111 produce no cancel body and return 5.
			bResult = 5;
		} else if (bMSGID == 81
			|| bMSGID == 91
			|| bMSGID == 41
			|| bMSGID == 101) {
			int[] aiSecurityCode = MDFUtilities.transformToMDFSecurityCodes(aCode);
			int iLen = aiSecurityCode.length;
			bbCancel.putShort(bMSGID);
			bbCancel.putInt(iLen);
			for (int i = 0; i < iLen; i++) {
				bbCancel.putInt(aiSecurityCode[i]);
			}
			bResult = 1;
		} else {
			int[] aiSecurityCode = MDFUtilities.transformToMDFSecurityCodes(aCode);
			// Underlying codes pair with security codes by index. A null or shorter underlying
			// array writes 0 in place of the missing underlyings.
			int[] aiSecurityUnderlying = MDFUtilities.transformToMDFSecurityCodes(oRequest.getLocalRequestUnderlying());
			int iLen = aiSecurityCode.length;
			bbCancel.putShort(bMSGID);
			// This single zero byte sits between the ID and the count. It is the extra byte in the
			// 7-byte header counted by getCancelRequestSizeInBytes.
			bbCancel.put((byte) 0);
			bbCancel.putInt(iLen);
			for (int i = 0; i < iLen; i++) {
				bbCancel.putInt(aiSecurityCode[i]);
				if (aiSecurityUnderlying != null && i < aiSecurityUnderlying.length) {
					bbCancel.putInt(aiSecurityUnderlying[i]);
				} else {
					bbCancel.putInt(0);
				}
			}
			bResult = 1;
		}
		return bResult;
	}

	/**
	 * Cancels a single-quote stream for one code. The base-class cancel runs first, and
	 * removeWorkingSecurityCode then returns the codes it dropped from the working set under ID
	 * 21. The 6-byte body is written only when the code comes back from that call. Otherwise 5 is
	 * returned and bbCancel is left untouched.
	 */
	public byte processSingleQuoteStreamingCancel(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbCancel, AAQuotationMessage oMsg) {
		byte bResult = 5;
		String sCode = oMsg.getCode();
		if (!StringUtilities.isEmpty(sCode)) {
			int iSecurityCode = MDFUtilities.transformToMDFSecurityCode(sCode);
			super.processDataCancel(mdfClient, mdfCacheEngine, bMSGID, bbCancel, oMsg);
			int[] aiSecurityCode = super.removeWorkingSecurityCode(bMSGID, (byte) 0, new int[] { iSecurityCode });
			if (aiSecurityCode.length != 0) {
				bbCancel.putShort(bMSGID);
				bbCancel.putInt(iSecurityCode);
				bResult = 1;
			}
		} else {
			// With no code there is nothing to cancel, so the result stays 5.
			this.log("NONEEDCANCEL", "Empty code: for MSGID:" + bMSGID);
		}
		return bResult;
	}

	/**
	 * Sends an outgoing request to its encoder by ID, but only after checking that the request
	 * carries at least one code. A null or empty code set, or an ID without a case, leaves the
	 * result at 5 and writes nothing. The casts expect an AAQuotationMessage for IDs 1, 11 and 21
	 * and an AAStockTransactionMessage for 31 and 32. Any other request type throws
	 * ClassCastException.
	 */
	public byte processDataRequest(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbRequest, IServiceRequest oRequest) {
		byte bResult = 5;
		// When assertions are disabled, a null request fails on the next line instead.
		assert oRequest != null;
		String[] aCode = oRequest.getLocalRequestUIDSet();
		if (aCode != null && aCode.length != 0) {
			switch (bMSGID) {
			case 1:
			case 11:
				bResult = processMultipleQuoteStreamingDataRequest(bMSGID, bbRequest, (AAQuotationMessage) oRequest);
				break;
			case 21:
				bResult = processSingleQuoteStreamingDataRequest(mdfCacheEngine, bMSGID, bbRequest, (AAQuotationMessage) oRequest);
				break;
			case 31:
				bResult = processStockFullTransactionDataRequest(mdfCacheEngine, bMSGID, bbRequest, (AAStockTransactionMessage) oRequest);
				break;
			case 32:
				bResult = processStockFullTransactionnySeqNumDataRequest(mdfCacheEngine, bMSGID, bbRequest, (AAStockTransactionMessage) oRequest);
				break;
			case 41:
				bResult = processIndexAnalysisDataRequest(bMSGID, bbRequest, oRequest);
				break;
			case 81:
			case 91:
					bResult = processBasicMultipleQuoteDataRequest(bMSGID, bbRequest, oRequest);
				break;
			case 101:
					bResult = processBasicMultipleQuoteWithBidAskDataRequest(bMSGID, bbRequest, oRequest);
				break;
			case 111:
				bResult = processSimpleMultiQuoteFirstTimeRequest_111(bMSGID, bbRequest, oRequest);
				break;
			}
		}
		return bResult;
	}

	/**
	 * Returns 0 for every message ID.
	 */
	public final int getHeaderSizeInBytes(short bMSGID) {
		return 0;
	}
	
	/**
	 * Routes each incoming reply ID to its parser and returns that parser's result. An unknown ID
	 * returns 5 and leaves bbResponse unread. Several IDs share one parser: 4 with 27, 5 with 28,
	 * the 82/92/102 group, the 83/93/103 group, and 12, which reuses the multi-quote first-time
	 * parser.
	 */
	public final byte processDataResponse(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbHeader, ByteBuffer bbResponse, IServiceRequest oRequest) {
		byte bResult = 5;
		switch (bMSGID) {
		case 2:
			bResult = processMultipleQuoteFirstTimeResponse(mdfCacheEngine, bMSGID, bbResponse);
			break;
		
		case 3:
			bResult = processQuotationActiveUpdateResponse_003(mdfCacheEngine, bMSGID, bbResponse);
			break;
		
		case 4:
		case 27:
			bResult = processStockBidQueueResponse_004_AND_027(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 5:
		case 28:
			bResult = processStockAskQueueResponse_005_AND_028(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 6:
			bResult = processUnderlyingResponse(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 7:
			bResult = processFuturesCOPResponse(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 8:
			bResult = processFuturesBasicDataResponse(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 9:
			bResult = processFuturesEASResponse(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 10:
			bResult = processDelayedNominalResponse(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 12:
			bResult = processSnapshotResponse_012(mdfCacheEngine, bMSGID, bbResponse);
			break;
		
		case 22:
			bResult = processStockQuoteStreamingFirstTimeResponse_022(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 23:
			bResult = processStockLiveDataResponse_023(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 24:
			bResult = processStockBidBrokerResponse_024(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 25:
			bResult = processStockAskBrokerResponse_025(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 26:
			bResult = processStockTransactionResponse_026(mdfClient,mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 29:
			bResult = processFreeText_029(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 33:
			bResult = processStockFullTransactionResponse_033(mdfCacheEngine, bMSGID, bbResponse);
			break;
		
		// 041 is a request, which is not dealt when receiving response.
		
		case 42:
			bResult = processIndexAnalysisFirstTimeResponse_042(mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 43 :
			bResult = processIndexAnalysisActiveUpdateResponse_043(mdfCacheEngine, bMSGID, bbResponse);
			break;
			
		case 82 :
		case 92 :
		case 102:
				bResult = processBasicMultipleQuoteFirstTimeResponse_82_92_102(mdfClient, mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 83 :
		case 93:
		case 103:	
				bResult = processBasicMultiQuoteActiveUpdateResponse_83_93_103(mdfClient, mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 104:
				bResult = processBasicMultiQuoteBidUpdateResponse_104(mdfClient, mdfCacheEngine, bMSGID, bbResponse);
			break;
		case 105:
				bResult = processBasicMultiQuoteAskUpdateResponse_105(mdfClient, mdfCacheEngine, bMSGID, bbResponse);
			break;
		case	112:
				bResult = processSimpleMultiQuoteFirstTimeResponse_112(mdfCacheEngine, bMSGID, bbResponse);
			break;
		}
		return bResult;
	}

	/**
	 * Ignores its argument, and isUseSharedBuffer answers true for every ID regardless.
	 */
	public void setUseSharedBuffer(boolean bSharedBuffer) {
	}

	public boolean isUseSharedBuffer(short bMSGID) {
		return true;
	}

	// ================================================
	// HANDLING FORMATTING OUTGOING DATA
	// ================================================
	private int getMultiQuoteDataRequestSizeInBytes(IServiceRequest oRequest) {
		// A 7-byte header (level byte, minute byte and 4-byte count, plus one byte left for the
		// window ID) and then two ints per code, the code and its underlying. For 3 codes this is
		// 7 + 24 = 31 bytes.
		return oRequest.getLocalRequestUIDSet().length * 8 + 7;
	}

	private int getSingleQuoteStreamingDataRequestSizeInBytes(IServiceRequest oRequest) {
		// A fixed 8 bytes. The level byte, 4-byte code and 2-byte record count written by
		// processSingleQuoteStreamingDataRequest take 7, and one byte is left for the window ID.
		return 8;
	}

	private int getStockFullTransactionDataRequestSizeInBytes(IServiceRequest oRequest) {
		// A fixed 6 bytes: the 4-byte code and the 1-byte tick count, plus one byte for the window
		// ID.
		return 6;
	}

	private int getTransLogDatabySeqNumRequestSizeInBytes(IServiceRequest oRequest) {
		// A fixed 13 bytes: three ints (the code and the first and end sequence numbers), plus one
		// byte for the window ID.
		return 13;
	}

	private int getIndexAnalysisDataRequestSizeInBytes(IServiceRequest oRequest) {
		// A 4-byte count plus one byte for the window ID, then 4 bytes per code. For 10 codes this
		// is 45 bytes.
		return oRequest.getLocalRequestUIDSet().length * 4 + 5;
	}
	
	private int getBasicMultiQuoteDataRequestSizeInBytes(IServiceRequest oRequest) {
		// A null code set still gives the 5-byte header. Otherwise 4 bytes are added per code, so
		// 3 codes give 17 bytes.
		return oRequest.getLocalRequestUIDSet() == null ? 5 : oRequest.getLocalRequestUIDSet().length * 4 + 5;
	}

	/**
	 * Encodes a multi-quote request for IDs 1 and 11. For ID 1 only, it also records each security
	 * under its underlying, so processUnderlyingResponse can later copy the underlying's nominal
	 * into every child. Always returns 1.
	 */
	private byte processMultipleQuoteStreamingDataRequest(short bMessageID, ByteBuffer bbRequest, AAQuotationMessage oMsg) {
		boolean bIsUpdateUnderlying = true;
		byte bResult = 5;
		// Runs before the loop below registers this call's underlying links for the same ID.
		removeWorkingCacheUID(bMessageID);
		// ID 11 writes the same layout but skips the underlying bookkeeping.
		if (bMessageID == 11) {
			bIsUpdateUnderlying = false;
		}
		super.fillWindowID(bbRequest, MDFUtilities.nextWindowID());
		bbRequest.put(oMsg.m_iLevel);
		// The second header byte comes from the application property MINUTE_OF_LAST_NOMINAL_REQ
		// and defaults to 5 when the property is unset. A stored value that is not a Byte would
		// fail this cast.
		bbRequest.put(((Byte) Application.getInstance().getApplicationProperty("MINUTE_OF_LAST_NOMINAL_REQ", Byte.valueOf((byte) 5)))
			.byteValue());
		int iSecurityCout = oMsg.stocks.length;
		bbRequest.putInt(iSecurityCout);
		int iCode = 0;
		int iUnderlying = -1;
		for (int i = 0; i < iSecurityCout; i++) {
			iCode = super.transformToMDFSecurityCode(oMsg.stocks[i]);
			// A stock that does not map to a code (-1) is sent as code 0. That also skips the
			// underlying lookup below.
			if (iCode == -1) {
				iCode = 0;
			}
			// The underlying is looked up only for a nonzero code with a non-null entry at the
			// same index. Otherwise -1 is sent in its place.
			if (iCode != 0 && oMsg.underlyings != null && i < oMsg.underlyings.length && oMsg.underlyings[i] != null) {
				iUnderlying = super.transformToMDFSecurityCode(oMsg.underlyings[i]);
			} else {
				iUnderlying = -1;
			}
			
			bbRequest.putInt(iCode);
			bbRequest.putInt(iUnderlying);
			// Only a real underlying, neither 0 nor -1, gets a reference object. The first child
			// creates and registers it, and later children of the same underlying are appended to
			// it. Two securities on one underlying therefore share a single list.
			if (bIsUpdateUnderlying && iUnderlying != 0 && iUnderlying != -1) {
				UnderlyingReferenceObj oUnderlyingReferenceObj = (UnderlyingReferenceObj) getWorkingSecurityCodeUserObject(bMessageID, (byte) 0, iUnderlying);
				if (oUnderlyingReferenceObj == null) {
					UnderlyingReferenceObj oUnderlyingReferenceObj2 = new UnderlyingReferenceObj();
					oUnderlyingReferenceObj2.addChild(Integer.valueOf(iCode));
					addWorkingSecurityCode(bMessageID, iUnderlying, (byte) 0, oUnderlyingReferenceObj2);
				} else {
					oUnderlyingReferenceObj.addChild(Integer.valueOf(iCode));
				}
			}
		}
		bResult = 1;
		return bResult;
	}

	// ================================================
	// HANDLING INCOMING DATA
	// ================================================
	private byte processMultipleQuoteFirstTimeResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		super.extractingWindowID(bbResponse);
		int iSecurityCount = bbResponse.getInt();
		StockInfoModel oLastModel = null;
		// These tech-data holders are created once, reused across records, and cleared before each
		// use.
		WarrantTechData oWarrantTechData = new WarrantTechData();
		CBBCTechData oCBBCTechData = new CBBCTechData();
		ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
		for (int i = 0; i < iSecurityCount; i++) {
			int iCode = bbResponse.getInt();
			StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iCode, null);
			// The live fields are stored first, so the later reads of field 100009 see this
			// reply's nominal.
			processStockLiveDataResponse(bMSGID, bbResponse, oInfoModel, false);
			long lLastTransVol = bbResponse.getLong();
			byte bLevel = bbResponse.get();
			boolean isChina = false;
			if (oInfoModel != null) {
				synchronized (oInfoModel) {
					oInfoModel.setLongValue(60007, lLastTransVol);
				}
				// Refreshes field 100016 against the market's benchmark index model, if that model
				// is cached.
				updateRelativeStrengthByStock(mdfCacheEngine, oInfoModel.getCode().toString(), oInfoModel);
				MarketType oMarketID = oSecPR.determineMarket(oInfoModel.getCode(), MarketType.HK);
				// SH and SZ codes carry an explicit price per queue level. Other markets carry a
				// broker count at that position, with prices taken from the spread table.
				isChina = oMarketID == MarketType.SZ || oMarketID == MarketType.SH;
			}
			// The bid queue is read before the ask queue, following the reply layout. Both use the
			// level byte read just above.
			processStockBidQueueResponse(bMSGID, bbResponse, oInfoModel, bLevel, isChina);
			processStockAskQueueResponse(bMSGID, bbResponse, oInfoModel, bLevel, isChina);
			float fUnderlyingNominal = bbResponse.getFloat();
			float NominalBefore5min = bbResponse.getFloat();
			if (oInfoModel != null) {
				synchronized (oInfoModel) {
					oInfoModel.setFloatValue(100309, fUnderlyingNominal);
					// The fast-change percent compares the nominal from the reply against the
					// current nominal already stored in 100009.
					oInfoModel.setFloatValue(100017, DataCalculator.calculateFastChangePct(NominalBefore5min, oInfoModel.getFloatValue(100009)));
					String sCode = oInfoModel.getCode().toString();
					boolean isWarrant = oSecPR.isWarrant(sCode);
					boolean isCBBC = oSecPR.isCBBC(sCode);
					boolean isFutures = oSecPR.isFutures(sCode);
					if (isWarrant || isCBBC || isFutures) {
						String sUnderlyingCode = oInfoModel.getStringValue(301);
						// A missing underlying code is fetched from the relationship data master
						// and cached in field 301, so later updates skip this lookup.
						if (StringUtilities.isEmpty(sUnderlyingCode)) {
							sUnderlyingCode = ((IDataRelationshipMaster) Application.getInstance().getDataMaster(13, IMarketConstants.MarketType.UNDEFINED))
								.getUnderlyingSecurityId(sCode);
							oInfoModel.setStringValue(301, sUnderlyingCode);
						}
						if (isWarrant || isCBBC) {
							oWarrantTechData.clear();
							oCBBCTechData.clear();
							updateWarrantTechData(isCBBC, oWarrantTechData, oCBBCTechData, sCode, oInfoModel, oInfoModel.getStringValue(301),
								fUnderlyingNominal);
						} else if (isFutures) {
							// Futures get a level computed from their own nominal and the
							// underlying nominal just stored in 100309.
							oInfoModel.setFloatValue(100412, DataCalculator.calculateFuturesHiLoLevel(oInfoModel.getFloatValue(100009),
								oInfoModel.getFloatValue(100309)));
						}
					}
				}
			}
			char cFuturesFlag = (char) bbResponse.get();
			// A flag of '1' introduces a 26-byte futures block: an int, a short delivery value, a
			// float settlement, an int, an int open interest, a float fEAS and a float fCOP. Any
			// other flag means the block is absent.
			if (cFuturesFlag == '1') {
				bbResponse.getInt();
				short sDeliveryMon = bbResponse.getShort();
				float fSettlement = bbResponse.getFloat();
				bbResponse.getInt();
				int iGrossOpenInterest = bbResponse.getInt();
				float fEAS = bbResponse.getFloat();
				float fCOP = bbResponse.getFloat();
				if (oInfoModel != null) {
					// The short delivery value goes through trimDateMMDDToMM. Field 30401 is
					// written only when the result is positive.
					int iDMonth = MDFUtilities.trimDateMMDDToMM(sDeliveryMon);
					oInfoModel.setFloatValue(100400, iGrossOpenInterest);
					oInfoModel.setFloatValue(100409, fSettlement);
					oInfoModel.setFloatValue(100421, fSettlement);
					oInfoModel.setFloatValue(100413, fCOP);
					oInfoModel.setFloatValue(100420, fEAS);
					oInfoModel.setIntValue(30400, sDeliveryMon);
					if (iDMonth > 0) {
						oInfoModel.setIntValue(30401, iDMonth);
					}
				}

			}
			if (oInfoModel != null) {
				synchronized (oInfoModel) {
					// Recomputes the queue-based figures from the bid and ask arrays the queue
					// parsers just stored in fields 210001 to 210004.
					oInfoModel.setFloatValue(100022,
						(float) DataCalculator.calculateRateRatio((long[]) oInfoModel.getObjectValue(210003), (long[]) oInfoModel.getObjectValue(210004)));
					ISecurityUtilitiesProvider oSUP = SecuritiesUtilities.getProvider();
					Calendar oCalNow = Calendar.getInstance();
					int iTotalMinFromOpen = 1;
					MarketType oModelMarketID = oSUP.determineMarket(oInfoModel.getCode(), MarketType.HK);
					switch (oModelMarketID) {
					case HK:
						// For HK, minutes since the open come from the trading profile chosen by
						// security code. SH and SZ share one profile, and other markets keep the
						// default of 1.
						iTotalMinFromOpen = MDFUtilities.getProfileBySecurityCode(iCode).getTradingTimeByCalInMinutes(oCalNow);
						break;
					case SZ:
					case SH:
						iTotalMinFromOpen = TradingProfile.TDP_PROFILE_SHSZ.getTradingTimeByCalInMinutes(oCalNow);
						break;
					default:
						break;
					}
					oInfoModel.setFloatValue(100015,
						(float) DataCalculator.calculateVolRatio(oInfoModel.getCode().toString(), oInfoModel.getLongValue(60005), iTotalMinFromOpen, oInfoModel.getDoubleValue(150000)));
					oInfoModel.setFloatValue(100018, (float) DataCalculator.calculateHandChangePct(oInfoModel.getLongValue(60005), oInfoModel.getLongValue(60002)));
					oInfoModel.setLongValue(60012, DataCalculator.calculateRateVolumeDiff((long[]) oInfoModel.getObjectValue(210003),
						(long[]) oInfoModel.getObjectValue(210004)));
					oInfoModel.setLongValue(60015, DataCalculator.calculateRateBidVolume((long[]) oInfoModel.getObjectValue(210003)));
					oInfoModel.setLongValue(60013, DataCalculator.calculateRateBidTurnover((float[]) oInfoModel.getObjectValue(210001),
						(long[]) oInfoModel.getObjectValue(210003)));
					oInfoModel.setLongValue(60016, DataCalculator.calculateRateAskVolume((long[]) oInfoModel.getObjectValue(210004)));
					oInfoModel.setLongValue(60014, DataCalculator.calculateRateAskTurnover((float[]) oInfoModel.getObjectValue(210002),
						(long[]) oInfoModel.getObjectValue(210004)));
					oLastModel = oInfoModel;
				}
			}
		}
		// The trailing update time follows all records and is read even when no model was found.
		int iLastUpdateTime = bbResponse.getInt();
		if (oLastModel != null) {
			oLastModel.setLastUpdateTime(iLastUpdateTime);
			oLastModel.doFireReceivedFirstTimeResponse(bMSGID);
		}
		return bResult;
	}

	// 003
	private byte processQuotationActiveUpdateResponse_003(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 0;
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		// Passing true makes the live parser store the growth in cumulative volume in 60007.
		byte b = (byte) (processStockLiveDataResponse(bMSGID, bbResponse, oInfoModel, true) & bResult);
		// This is read before the null check so the whole message is consumed even for an uncached
		// code.
		int iLastUpdateTime = bbResponse.getInt();
		if (oInfoModel == null) {
			// An uncached code is logged and returns 1.
			this.log("Missing cache", bMSGID, (byte) 0, iSecurityCode);
			return 1;
		}
		synchronized (oInfoModel) {
			oInfoModel.setFloatValue(100017,
				DataCalculator.calculateFastChangePct(oInfoModel.getNominalBeforeDelayMin(), oInfoModel.getFloatValue(100009)));
			updateRelativeStrengthByStock(mdfCacheEngine, oInfoModel.getCode().toString(), oInfoModel);
			String sUnderlyingCode = oInfoModel.getStringValue(301);
			if (sUnderlyingCode != null && sUnderlyingCode.length() > 0) {
				StockInfoModel oUnderlyingInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, MDFUtilities.transformToMDFSecurityCode(sUnderlyingCode), null);
				if (oUnderlyingInfoModel != null) {
					ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
					boolean isCBBC = false;
					String sCode = oInfoModel.getCode().toString();
					if (oSecPR.isFutures(sCode)) {
						oInfoModel.setFloatValue(100412, DataCalculator.calculateFuturesHiLoLevel(oInfoModel.getFloatValue(100009),
							oInfoModel.getFloatValue(100309)));
					} else if (oSecPR.isWarrant(sCode) || (isCBBC = oSecPR.isCBBC(sCode)) == true) {
						WarrantTechData oWarranTechData = new WarrantTechData();
						CBBCTechData oCBBCTechData = new CBBCTechData();
						if (sUnderlyingCode != null) {
							oWarranTechData.clear();
							oCBBCTechData.clear();
							updateWarrantTechData(isCBBC, oWarranTechData, oCBBCTechData, sCode, oInfoModel, oInfoModel.getStringValue(301),
								oUnderlyingInfoModel.getFloatValue(100009));
						}
					}
				}
			}
			oInfoModel.setLastUpdateTime(iLastUpdateTime);
			bResult = 1;
			return bResult;
		}
	}

	/**
	 * Applies a new nominal for an underlying. It stores the nominal on the underlying's own
	 * model, then walks the children registered under message 1 and copies the price into each
	 * child's 100309, recomputing its futures level or warrant/CBBC data. Children linked by ID 11
	 * or by the basic multi-quote IDs are not reached here, because the lookup is fixed to ID 1.
	 */
	private byte processUnderlyingResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iUnderlyingCode = bbResponse.getInt();
		float fUnderlyingNominal = bbResponse.getFloat();
		// A trailing int is consumed and not used.
		bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iUnderlyingCode, null);
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setFloatValue(100009, fUnderlyingNominal);
			}
		}
		UnderlyingReferenceObj oUnderlyingReferenceObj = (UnderlyingReferenceObj) getWorkingSecurityCodeUserObject((short) 1, (byte) 0, iUnderlyingCode);
		ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
		if (oUnderlyingReferenceObj != null) {
			List vList = oUnderlyingReferenceObj.getChildList();
			int iListSize = vList.size();
			for (int i = 0; i < iListSize; i++) {
				boolean isCBBC = false;
				int iCode = ((Integer) vList.get(i)).intValue();
				oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iCode, null);
				if (oInfoModel != null) {
					synchronized (oInfoModel) {
						oInfoModel.setFloatValue(100309, fUnderlyingNominal);
						// The child's code string is rebuilt from its numeric code, so the
						// security-type checks work without reading the model's own code.
						String sCode = MDFUtilities.transformToFormattedStockId(iCode).toString();
						if (oSecPR.isFutures(sCode)) {
							oInfoModel.setFloatValue(100412, DataCalculator.calculateFuturesHiLoLevel(oInfoModel.getFloatValue(100009),
								oInfoModel.getFloatValue(100309)));
						} else if (oSecPR.isWarrant(sCode) || (isCBBC = oSecPR.isCBBC(sCode))) {
							// Warrant/CBBC data needs an underlying code cached in 301. Without
							// one, the child only receives the new underlying price.
							if (oInfoModel.getStringValue(301) != null) {
								WarrantTechData oWarrantTechData = new WarrantTechData();
								CBBCTechData oCBBCTechData = new CBBCTechData();
								oWarrantTechData.clear();
								oCBBCTechData.clear();
								updateWarrantTechData(isCBBC, oWarrantTechData, oCBBCTechData, sCode, oInfoModel, oInfoModel.getStringValue(301),
									fUnderlyingNominal);
							}
						}
					}
				}
			}
		}
		return bResult;
	}

	/**
	 * Reads a COP update. The short and byte after the code are skipped, then fCOP goes to 100413
	 * along with the update time.
	 */
	private byte processFuturesCOPResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		bbResponse.getShort();
		bbResponse.get();
		float fCOP = bbResponse.getFloat();
		int iLastUpdateTime = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setFloatValue(100413, fCOP);
				oInfoModel.setLastUpdateTime(iLastUpdateTime);
			}
		}
		return bResult;
	}

	/**
	 * Reads a full futures record but keeps only high, low, delivery value, settlement and gross
	 * open interest. Every other field is read and discarded so the later fields stay at their
	 * offsets. Settlement is written to both 100409 and 100421.
	 */
	private byte processFuturesBasicDataResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		bbResponse.getShort();
		bbResponse.get();
		bbResponse.getFloat();
		bbResponse.get();
		bbResponse.getFloat();
		bbResponse.getFloat();
		bbResponse.getFloat();
		bbResponse.getFloat();
		bbResponse.getFloat();
		float fHigh = bbResponse.getFloat();
		float fLow = bbResponse.getFloat();
		bbResponse.getLong();
		bbResponse.getInt();
		short sDeliveryMon = bbResponse.getShort();
		float fSettlement = bbResponse.getFloat();
		bbResponse.getInt();
		int iGrossOpenInterest = bbResponse.getInt();
		int iLastUpdateTime = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				int iDMonth = MDFUtilities.trimDateMMDDToMM(sDeliveryMon);
				oInfoModel.setFloatValue(100007, fHigh);
				oInfoModel.setFloatValue(100008, fLow);
				oInfoModel.setFloatValue(100400, iGrossOpenInterest);
				oInfoModel.setFloatValue(100409, fSettlement);
				oInfoModel.setFloatValue(100421, fSettlement);
				oInfoModel.setIntValue(30400, sDeliveryMon);
				oInfoModel.setLastUpdateTime(iLastUpdateTime);
				if (iDMonth > 0) {
					oInfoModel.setIntValue(30401, iDMonth);
				}
			}
		}
		return bResult;
	}

	/**
	 * Stores fEAS in 100420. The float after it is read and skipped.
	 */
	private byte processFuturesEASResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		float fEAS = bbResponse.getFloat();
		bbResponse.getFloat();
		int iLastUpdateTime = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setFloatValue(100420, fEAS);
				oInfoModel.setLastUpdateTime(iLastUpdateTime);
			}
		}
		return bResult;
	}

	/**
	 * Stores the delay length and the nominal from before the delay, then recomputes fast change
	 * against the current nominal. processQuotationActiveUpdateResponse_003 reuses the stored
	 * nominal on later updates.
	 */
	private byte processDelayedNominalResponse(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		byte iDelayMin = bbResponse.get();
		float fNomainBeforeDelayMin = bbResponse.getFloat();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setDelayMin(iDelayMin);
				oInfoModel.setNomainLBeforeDelayMin(fNomainBeforeDelayMin);
				oInfoModel.setFloatValue(100017, DataCalculator.calculateFastChangePct(oInfoModel.getNominalBeforeDelayMin(), oInfoModel.getFloatValue(100009)));
			}
		}
		return bResult;
	}

	private byte processSnapshotResponse_012(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		// Snapshot replies share the first-time multi-quote layout, including the
		// first-time-response event on the last model.
		return processMultipleQuoteFirstTimeResponse(mdfCacheEngine, bMSGID, bbResponse);
	}

	/**
	 * Starts a single-quote stream for stocks[0] only if no stream for that code is already
	 * counted. The request body is written only for the first subscriber; a repeat subscription
	 * returns 5 and writes nothing.
	 */
	private byte processSingleQuoteStreamingDataRequest(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbRequest, AAQuotationMessage oMsg) {
		byte bResult = 5;
		int iSecurityCode = super.transformToMDFSecurityCode(oMsg.stocks[0]);
		byte bWINID = MDFUtilities.nextWindowID();
		// The reference object is fetched before the code is registered below, so the count
		// reflects earlier subscribers only.
		ServiceHandlerBase.ReferencedCountObject oRCObj = (ServiceHandlerBase.ReferencedCountObject) super.getWorkingSecurityCodeUserObject(bMSGID, (byte) 0, iSecurityCode);
		// The code is registered under 21 with window 0 in both branches.
		// processStockTransactionResponse_026 checks for exactly this entry.
		super.addWorkingSecurityCode(bMSGID, iSecurityCode, (byte) 0, null);
		// For the first subscriber, a new window ID is registered under 22 so
		// processStockQuoteStreamingFirstTimeResponse_022 can match the reply. The model keyed 61
		// is marked ready and the one keyed 62 not ready until that reply fills it.
		if (oRCObj == null || oRCObj.getCount() < 1) {
			TxInfoModel oTxModel = null;
			super.addWorkingSecurityCode((short) 22, iSecurityCode, bWINID, null);
			TxInfoModel oTxSpModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(61, iSecurityCode, null);
			if (oTxSpModel != null) {
				oTxSpModel.setDataReady(true);
			}
			oTxModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(62, iSecurityCode, null);
			if (oTxModel != null) {
				oTxModel.setDataReady(false);
			}
			super.fillWindowID(bbRequest, bWINID);
			bbRequest.put(oMsg.m_iLevel);
			bbRequest.putInt(iSecurityCode);
			bbRequest.putShort(oMsg.m_iNoOfTransRecord);
			bResult = 1;
		} else {
			TxInfoModel oTxSpModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(61, iSecurityCode, null);
			if (oTxSpModel != null) {
				oTxSpModel.setDataReady(true);
			}
			TxInfoModel oTxModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(62, iSecurityCode, null);
			if (oTxModel != null) {
				oTxModel.setDataReady(false);
				oTxModel.setDataReady(true);
			}
			// Already streaming: no body is written and 5 is returned, after the ready flags above
			// are updated.
			super.log("IGNORE", "Already working", bMSGID, (byte) 0, iSecurityCode);
			bResult = 5;
		}
		return bResult;
	}

	/**
	 * Parses the first full reply of a single-quote stream: live data, bid and ask brokers,
	 * queues, free text and the first transaction ticks, in that fixed order. A reply whose window
	 * ID was not registered under 22 returns 3, and nothing past the code is read.
	 */
	private byte processStockQuoteStreamingFirstTimeResponse_022(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		byte bWINID = super.extractingWindowID(bbResponse);
		int iSecurityCode = bbResponse.getInt();
		if (!super.isWorkingSecurityCode(bMSGID, bWINID, iSecurityCode)) {
			super.log("IGNORE", "Working set object does not exist", bMSGID, bWINID, iSecurityCode);
			bResult = 3;
		} else {
			// Drops the pending entry that processSingleQuoteStreamingDataRequest registered under
			// 22 for this window.
			super.tryRemoveWorkingCacheUID(bMSGID, bWINID, iSecurityCode);
			StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
			TxInfoModel oTxModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(62, iSecurityCode, null);
			TxInfoModel oTxSpModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(61, iSecurityCode, null);
			if (oTxSpModel != null) {
				oTxSpModel.setDataReady(true);
			}
			bResult = (byte) (processStockLiveDataResponse(bMSGID, bbResponse, oInfoModel, false) & bResult);
			bResult = (byte) (processStockBidBrokerResponse(bMSGID, bbResponse, oInfoModel) & bResult);
			bResult = (byte) (processStockAskBrokerResponse(bMSGID, bbResponse, oInfoModel) & bResult);
			byte bLevel = bbResponse.get();
			boolean isChina = false;
			if (oInfoModel != null) {
				ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
				MarketType oMarketID = oSecPR.determineMarket(oInfoModel.getCode(), MarketType.HK);
				isChina = oMarketID == MarketType.SH || oMarketID == MarketType.SZ;
			}
			bResult = (byte) (processStockBidQueueResponse(bMSGID, bbResponse, oInfoModel, bLevel, isChina) & bResult);
			bResult = (byte) (processStockAskQueueResponse(bMSGID, bbResponse, oInfoModel, bLevel, isChina) & bResult);
			bResult = (byte) (processStockFreeTextResponse(bMSGID, bbResponse, oInfoModel) & bResult);
			// The first ticks go to the model keyed 62, with a 2-byte tick count. Passing true
			// copies the last tick's volume into the stock model's 60007.
			byte b = (byte) (processTransactionResponse(bMSGID, bbResponse, iSecurityCode, oTxModel, true, oInfoModel) & bResult);
			int iLastUpdateTime = bbResponse.getInt();
			if (oInfoModel != null) {
				oInfoModel.setLastUpdateTime(iLastUpdateTime);
				oInfoModel.doFireReceivedFirstTimeResponse(bMSGID);
			}
			// Returns 1 whatever the sub-parsers returned.
			bResult = 1;
		}
		return bResult;
	}

	// action 023
	private byte processStockLiveDataResponse_023(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		bResult = processStockLiveDataResponse(bMSGID, bbResponse, oInfoModel, false);
		int iLastUpdateTime = bbResponse.getInt();
		if (oInfoModel != null) {
			oInfoModel.setLastUpdateTime(iLastUpdateTime);
		} else {
			bResult = 1;
		}
		return bResult;
	}

	/**
	 * Reads the 45-byte live block (trade code byte, high, low, nominal, open, volume, turnover,
	 * IEP, IEV). When a model is given, it stores these values and recomputes fields 100015,
	 * 100018, 100020, 100021, 100014, 60010 and 60011 through DataCalculator. It always consumes
	 * the block and always returns 1.
	 */
	private byte processStockLiveDataResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel, boolean isCalculatedByMySelf) {
		byte bResult;
		// The trade code is read only to move past it.
		char cTradeCode = (char) bbResponse.get();
		float fDayHigh = bbResponse.getFloat();
		float fDayLow = bbResponse.getFloat();
		float fNominal = bbResponse.getFloat();
		float fDayOpen = bbResponse.getFloat();
		long lVolume = bbResponse.getLong();
		long lTurnover = bbResponse.getLong();
		float fIEP = bbResponse.getFloat();
		long lIEV = bbResponse.getLong();
		if (oInfoModel != null) {
			oInfoModel.setFloatValue(100009, fNominal);
			oInfoModel.setFloatValue(100007, fDayHigh);
			oInfoModel.setFloatValue(100008, fDayLow);
			oInfoModel.setFloatValue(100006, fDayOpen);
			if (isCalculatedByMySelf) {
				// With isCalculatedByMySelf, 60007 becomes the growth in cumulative volume: a
				// previous 1,000 and a new 1,500 store 500. A previous volume of zero, or a new
				// volume that is not larger, leaves 60007 unchanged.
				if (oInfoModel.getLongValue(60005) != 0L && oInfoModel.getLongValue(60005) < lVolume) {
					oInfoModel.setLongValue(60007, lVolume - oInfoModel.getLongValue(60005));
				}
			}
			
			// This must come after the growth above, which reads the old volume from 60005.
			oInfoModel.setLongValue(60005, lVolume);
			oInfoModel.setLongValue(60006, lTurnover);
			oInfoModel.setFloatValue(100002, fIEP);
			oInfoModel.setLongValue(60003, lIEV);
			ISecurityUtilitiesProvider oSUP = SecuritiesUtilities.getProvider();
			Calendar oCalNow = Calendar.getInstance();
			int iTotalMinFromOpen = 1;
			MarketType oMarketID = oSUP.determineMarket(oInfoModel.getCode(), MarketType.HK);
			switch (oMarketID) {
			case HK:
				// Here the HK profile is chosen by time of day, while the first-time multi-quote
				// parser chooses it by security code.
				iTotalMinFromOpen = MDFUtilities.getHKProfileByTime(oCalNow).getTradingTimeByCalInMinutes(oCalNow);
				break;
			case SZ:
			case SH:
				iTotalMinFromOpen = TradingProfile.TDP_PROFILE_SHSZ.getTradingTimeByCalInMinutes(oCalNow);
				break;
			default:
				break;
			}
			oInfoModel.setFloatValue(100015,
				(float) DataCalculator.calculateVolRatio(oInfoModel.getCode().toString(), oInfoModel.getLongValue(60005), iTotalMinFromOpen, oInfoModel.getDoubleValue(150000)));
			oInfoModel.setFloatValue(100018, (float) DataCalculator.calculateHandChangePct(oInfoModel.getLongValue(60005), oInfoModel.getLongValue(60002)));
			oInfoModel.setFloatValue(100020, DataCalculator.calculatePE(fNominal, oInfoModel.getFloatValue(100019)));
			oInfoModel.setFloatValue(100021, DataCalculator.calculatePB(fNominal, oInfoModel.getFloatValue(100000)));
			oInfoModel.setFloatValue(100014, DataCalculator.calculateAmplitudePct(fDayHigh, fDayLow, oInfoModel.getFloatValue(100005)));
			// 60010 and 60011 both receive the same value, computed from 60002 and the nominal.
			oInfoModel.setLongValue(60010, DataCalculator.calculateMarketCap(oInfoModel.getLongValue(60002), fNominal));
			oInfoModel.setLongValue(60011, DataCalculator.calculateMarketCap(oInfoModel.getLongValue(60002), fNominal));
			oInfoModel.updateStaticalFields(fNominal);
		}
		bResult = 1;
		return bResult;
	}

	// 024
	private byte processStockBidBrokerResponse_024(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		bResult = processStockBidBrokerResponse(bMSGID, bbResponse, oInfoModel);
		return bResult;
	}

	/**
	 * Reads a short count, then that many short broker entries. A count of 0 or less reads nothing
	 * more and keeps the stored list.
	 */
	private byte processStockBidBrokerResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel) {
		byte bResult = 1;
		short iNoOfBroker = bbResponse.getShort();
		if (iNoOfBroker > 0) {
			short[] asBrokerBidQueue = new short[iNoOfBroker];
			for (int i = 0; i < iNoOfBroker; i++) {
				asBrokerBidQueue[i] = bbResponse.getShort();
			}
			if (oInfoModel != null) {
				synchronized (oInfoModel) {
					oInfoModel.setObjectValue(210007, asBrokerBidQueue);
				}
			}
		}
		return bResult;
	}

	// 025
	private byte processStockAskBrokerResponse_025(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		bResult = processStockAskBrokerResponse(bMSGID, bbResponse, oInfoModel);
		return bResult;
	}

	/**
	 * Same layout as the bid broker list, stored in 210008.
	 */
	private byte processStockAskBrokerResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel) {
		byte bResult = 1;
		short iNoOfBroker = bbResponse.getShort();
		if (iNoOfBroker > 0) {
			short[] iBrokerAskQueue = new short[iNoOfBroker];
			for (int i = 0; i < iNoOfBroker; i++) {
				iBrokerAskQueue[i] = bbResponse.getShort();
			}
			if (oInfoModel != null) {
				synchronized (oInfoModel) {
					oInfoModel.setObjectValue(210008, iBrokerAskQueue);
				}
			}
		}
		return bResult;
	}

	// Action 27
	private byte processStockBidQueueResponse_004_AND_027(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult;
		int iSecurityCode = bbResponse.getInt();
		byte bLevel = bbResponse.get();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		boolean isChina = false;
		if (oInfoModel != null) {
			isChina = isCNSecurity(oInfoModel.getCode());
		}
		bResult = processStockBidQueueResponse(bMSGID, bbResponse, oInfoModel, bLevel, isChina);
		int iLastUpdateTime = bbResponse.getInt();
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setLongValue(60012, DataCalculator.calculateRateVolumeDiff((long[]) oInfoModel.getObjectValue(210003),
					(long[]) oInfoModel.getObjectValue(210004)));
				oInfoModel.setLongValue(60015, DataCalculator.calculateRateBidVolume((long[]) oInfoModel.getObjectValue(210003)));
				oInfoModel.setLongValue(60013, DataCalculator.calculateRateBidTurnover((float[]) oInfoModel.getObjectValue(210001),
					(long[]) oInfoModel.getObjectValue(210003)));
				oInfoModel.setLastUpdateTime(iLastUpdateTime);
			}
		}
		return bResult;
	}

	/**
	 * Reads the best bid price, then bLevel entries of 12 bytes each. Each entry is a float (a
	 * price for SH/SZ, a broker count otherwise) followed by a long volume. For other markets the
	 * price ladder comes from the misc data master's getBidSpread for the best bid. For example,
	 * level 5 consumes 4 + 5*12 = 64 bytes.
	 */
	private byte processStockBidQueueResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel, byte bLevel, boolean isChina) {
		float fBestBidPrice = bbResponse.getFloat();
		int[] iBidBrokerCount = new int[bLevel];
		long[] lBidVolume = new long[bLevel];
		float[] fBidPrice;
		if (isChina) {
			fBidPrice = new float[bLevel];
		} else {
			IMiscDataMaster oMiscDataMaster = (IMiscDataMaster) Application.getInstance().getDataMaster(16, IMarketConstants.MarketType.UNDEFINED);
			fBidPrice = oMiscDataMaster.getBidSpread(fBestBidPrice);
		}
		// A level of zero reads nothing past the best price and stores empty arrays.
		if (bLevel == 0) {
			this.log("ERROR", "Level should not be zero for :" + oInfoModel.getCode());
		}
		for (int i = 0; i < bLevel; i++) {
			if (isChina) {
				fBidPrice[i] = bbResponse.getFloat();
			} else {
				// The broker count arrives as a float and is truncated to an int.
				iBidBrokerCount[i] = (int) bbResponse.getFloat();
			}
			lBidVolume[i] = bbResponse.getLong();
		}
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setObjectValue(210001, fBidPrice);
				oInfoModel.setObjectValue(210003, lBidVolume);
				oInfoModel.setObjectValue(210005, iBidBrokerCount);
				// The ratio needs both sides, so it reads the ask volumes already stored in
				// 210004.
				oInfoModel.setFloatValue(100022,
					(float) DataCalculator.calculateRateRatio((long[]) oInfoModel.getObjectValue(210003), (long[]) oInfoModel.getObjectValue(210004)));
			}
		}
		return 1;
	}

	// Action 28
	private byte processStockAskQueueResponse_005_AND_028(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult;
		int iSecurityCode = bbResponse.getInt();
		byte bLevel = bbResponse.get();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		boolean isChina = false;
		if (oInfoModel != null) {
			isChina = isCNSecurity(oInfoModel.getCode());
		}
		bResult = processStockAskQueueResponse(bMSGID, bbResponse, oInfoModel, bLevel, isChina);
		int iLastUpdateTime = bbResponse.getInt();
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setLongValue(60012, DataCalculator.calculateRateVolumeDiff((long[]) oInfoModel.getObjectValue(210003),
					(long[]) oInfoModel.getObjectValue(210004)));
				oInfoModel.setLongValue(60016, DataCalculator.calculateRateAskVolume((long[]) oInfoModel.getObjectValue(210004)));
				oInfoModel.setLongValue(60014, DataCalculator.calculateRateAskTurnover((float[]) oInfoModel.getObjectValue(210002),
					(long[]) oInfoModel.getObjectValue(210004)));
				oInfoModel.setLastUpdateTime(iLastUpdateTime);
			}
		}
		return bResult;
	}

	/**
	 * Mirror of the bid-queue reader: prices go to 210002, volumes to 210004 and broker counts to
	 * 210006, with non-SH/SZ prices taken from getAskSpread.
	 */
	private byte processStockAskQueueResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel, byte bLevel, boolean isChina) {
		float fBestAskPrice = bbResponse.getFloat();
		int[] iAskBrokerCount = new int[bLevel];
		float[] fAskPrice;
		if (isChina) {
			fAskPrice = new float[bLevel];
		} else {
			IMiscDataMaster oMiscDataMaster = (IMiscDataMaster) Application.getInstance().getDataMaster(16, IMarketConstants.MarketType.UNDEFINED);
			fAskPrice = oMiscDataMaster.getAskSpread(fBestAskPrice);
		}
		long[] lAskVolume = new long[bLevel];
		for (int i = 0; i < bLevel; i++) {
			if (isChina) {
				fAskPrice[i] = bbResponse.getFloat();
			} else {
				iAskBrokerCount[i] = (int) bbResponse.getFloat();
			}
			lAskVolume[i] = bbResponse.getLong();
		}
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setObjectValue(210002, fAskPrice);
				oInfoModel.setObjectValue(210004, lAskVolume);
				oInfoModel.setObjectValue(210006, iAskBrokerCount);
				oInfoModel.setFloatValue(100022,
					(float) DataCalculator.calculateRateRatio((long[]) oInfoModel.getObjectValue(210003), (long[]) oInfoModel.getObjectValue(210004)));
			}
		}
		return 1;
	}

	/**
	 * Free-text update: reads the code, then the text block.
	 */
	private final byte processFreeText_029(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		return processStockFreeTextResponse(bMSGID, bbResponse, oInfoModel);
	}

	/**
	 * Reads a short length and then consumes that many bytes, so the fields after the text in
	 * reply 22 stay aligned. The text is not stored on the model. A length of 0 or less consumes
	 * nothing more.
	 */
	private final byte processStockFreeTextResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel) {
		byte bResult = 1;
		short iFreeTextLen = bbResponse.getShort();
		this.log("FREETEXT", "Len:" + iFreeTextLen);
		if (iFreeTextLen > 0) {
			byte[] bData = new byte[iFreeTextLen];
			bbResponse.get(bData);
			new String(bData);
		}
		return bResult;
	}

	// 031
	private final byte processStockFullTransactionDataRequest(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbRequest, AAStockTransactionMessage oMsg) {
		byte bResult;
		super.fillWindowID(bbRequest, MDFUtilities.nextWindowID());
		int iSecurityCode = super.transformToMDFSecurityCode(oMsg.stocks[0]);
		bbRequest.putInt(iSecurityCode);
		bbRequest.put(oMsg.m_iLatestTickCountRequest);
		bResult = 1;
		return bResult;
	}

	/**
	 * Handles one live transaction tick. It always stores the tick volume in the stock model's
	 * 60007. If a stream for the code is registered under 21 and a model keyed 62 exists, it then
	 * queues the tick to be appended on the application looper. It returns 3 when either check
	 * fails, and 1 once the task is queued, before the task runs.
	 */
	private byte processStockTransactionResponse_026(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse){
		int iSecurityCode = bbResponse.getInt();
		int iSequenceNo = bbResponse.getInt();
		short bTime = bbResponse.getShort();
		long lVolume = bbResponse.getLong();
		char cMode = (char) bbResponse.get();
		float fPrice = bbResponse.getFloat();
		char cActBuySellIndicator = (char) bbResponse.get();
		final float fBidPrice = bbResponse.getFloat();
		final float fAskPrice = bbResponse.getFloat();
		int iTotalDeal = bbResponse.getInt();
		int iLastUpdateTime = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		if (oInfoModel != null) {
			synchronized(oInfoModel){
				oInfoModel.setLongValue(60007, lVolume);
			}
		}
		byte bResult;
		if(!super.isWorkingSecurityCode((short) 21, (byte) 0, iSecurityCode)){
			super.log("IGNORE", "Working set object does not exist", bMSGID, (byte) 0, iSecurityCode);
			bResult = 3;
		}else{
			final TxInfoModel oTxMdl = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(62, iSecurityCode, null);
			if(oTxMdl == null){
				this.log("TXNOMODEL", bMSGID, (byte) 0, iSecurityCode);
				bResult = 3;
			}else{
				
				final TransactionChartInfo oTxInfo = oTxMdl.getChartInfo();
				// The append runs later on the looper, under the transaction model's lock, and is
				// skipped if the model is no longer valid. The captured locals carry this
				// message's values into the task.
				Application.getInstance().executeTaskOnLooper(new Runnable() {
					public void run() {
						synchronized(oTxMdl){	
							if(oTxMdl.isValid()){
								oTxMdl.addRecord(iSequenceNo, bTime, lVolume, cMode, fPrice, cActBuySellIndicator, fBidPrice, fAskPrice, iTotalDeal);
								// A negative end time means none is set yet, so it is set to the
								// live trading day for the code's profile, as returned by
								// convertDateToYYYYMMDD.
								if(oTxInfo.getEndTime() < 0){
									int iLiveDay = MDFUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingDay(MDFUtilities.getProfileBySecurityCode(iSecurityCode)));
									oTxInfo.updateEndTime(iLiveDay);
								}
								oTxInfo.setLastUpdTime(iLastUpdateTime);
								oTxInfo.setKind((short)1);
							}
						}
					}
				});
				bResult = 1;
			}
		}	
		return bResult;
		
	}
	// 032
	private final byte processStockFullTransactionnySeqNumDataRequest(IMDFCacheEngine mdfCacheEngine, short bMessageID, ByteBuffer bbRequest, AAStockTransactionMessage oMsg) {
		byte bResult = 5;
		byte bWINID = MDFUtilities.nextWindowID();
		super.fillWindowID(bbRequest, bWINID);
		int iSecurityCode = super.transformToMDFSecurityCode(oMsg.stocks[0]);
		TxInfoModel oTxSPMdl = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(61, iSecurityCode, null);
		TxInfoModel oTxLMdl = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(62, iSecurityCode, null);
		if (oTxSPMdl != null) {
			oTxSPMdl.setDataReady(false);
			TransactionChartInfo oTCSpInfo = oTxSPMdl.getChartInfo();
			TransactionChartInfo oTCLInfo = oTxLMdl != null ? oTxLMdl.getChartInfo() : null;
			int iFirstRequestSeqNo = 1;
			int iEndRequestSeqNo = -1;
			synchronized (oTxSPMdl) {
				boolean isSnapshotEmpty = oTCSpInfo.isEmpty() || oTCSpInfo.getLength() == 0;
				boolean isLiveEmpty = oTCLInfo == null || oTCLInfo.isEmpty() || oTCLInfo.getLength() == 0;
				if (isSnapshotEmpty) {
					iFirstRequestSeqNo = 1;
				} else {
					// Example: a snapshot whose last sequence is 100 requests from 101, and an
					// empty snapshot starts at 1.
					iFirstRequestSeqNo = Math.max(1, oTCSpInfo.getLastSeqNum() + 1);
				}
				if (isLiveEmpty) {
					iEndRequestSeqNo = -1;
				} else {
					int iFirstSeqNo = oTCLInfo.getFirstSeqNum();
					// Live data starting at sequence 0 or 1 leaves nothing earlier to fetch, so no
					// request is sent.
					if (iFirstSeqNo == 1 || iFirstSeqNo == 0) {
						return 5;
					}
					// Example: a live first sequence of 250 ends the request at 249.
					iEndRequestSeqNo = Math.max(1, iFirstSeqNo - 1);
				}
				// With a snapshot last of 300 and a live first of 250, the range 301..249 is empty
				// and dropped. A start of 1 or an end of -1 always passes, so an empty snapshot or
				// empty live model still yields a request such as 1..-1.
				if(iFirstRequestSeqNo >= iEndRequestSeqNo && iFirstRequestSeqNo != 1 && iEndRequestSeqNo != -1){
					super.log("IGNORE", "TX Request: First>Last" + iFirstRequestSeqNo + "," + iEndRequestSeqNo);
					return 5;
				}
			}
			bbRequest.putInt(iSecurityCode);
			bbRequest.putInt(iFirstRequestSeqNo);
			bbRequest.putInt(iEndRequestSeqNo);
			bResult = 1;
		}
		return bResult;
	}

	/**
	 * Full-transaction reply: ticks go to the snapshot model keyed 61 with a 4-byte count. They
	 * are merged without clearing, and no stock model is updated.
	 */
	private byte processStockFullTransactionResponse_033(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		super.extractingWindowID(bbResponse);
		int iSecurityCode = bbResponse.getInt();
		TxInfoModel oTxModel = (TxInfoModel) mdfCacheEngine.getCacheBySecurityCode(61, iSecurityCode, null);
		return processTransactionResponse(bMSGID, bbResponse, iSecurityCode, oTxModel, false, null);
	}

	/**
	 * Reads a tick count, a first and last sequence number, and fixed 28-byte ticks into a
	 * 9-cell-per-row DataSet. The data set is then merged into the model's chart storage on the
	 * application looper. Returns 3 when the model is missing, the count is zero or less, or the
	 * count exceeds the bytes left. Otherwise returns 1 once the merge is queued.
	 */
	private byte processTransactionResponse(final short bMSGID, ByteBuffer bbResponse, final int iSecurityCode, final TxInfoModel oTxModel, boolean isUpdateCurrentVolume,
		StockInfoModel oInfoModel) {
		byte bResult;
		if (oTxModel == null) {
			this.log("TXNOMODEL", bMSGID, (byte) 0, iSecurityCode);
			bResult = 3;
		} else {
			int iTickCount;
			// Only ID 33 carries an int tick count; every other caller's reply carries a short.
			if (bMSGID == 33) {
				iTickCount = bbResponse.getInt();
			} else {
				iTickCount = bbResponse.getShort();
			}
			this.log("RECV", "TX TICK COUNT: " + iTickCount, bMSGID, (byte) 0, iSecurityCode);
			// With no ticks the model is still marked ready, and 3 is returned.
			if (iTickCount <= 0) {
				super.log("IGNORE", "ZERO_TX_TICK:" + bMSGID + "Code:" + oTxModel.getCode());
				oTxModel.setDataReady(true);
				bResult = 3;
			} else if ((long) iTickCount * TX_TICK_SIZE_IN_BYTES + 8L > bbResponse.remaining()) {
				super.log("IGNORE", "TX_TICK_COUNT_EXCEEDS_DATA:" + bMSGID + "Code:" + oTxModel.getCode() + " Count:" + iTickCount);
				bResult = 3;
			} else {
				int iFirstSeqNo = bbResponse.getInt();
				final int iResLastSeqNo = bbResponse.getInt();
				long lVolume = 0L;
				int NumOfCells = 9;
				// Nine cells per tick, with capacity for exactly iTickCount rows.
				IDataSet<ByteBuffer> dsBuffer = DataSet.Buffer.createAsFloat(0, NumOfCells, NumOfCells, iTickCount * NumOfCells, null);
				dsBuffer.reset();
				for (int i = 0; i < iTickCount; i++) {
					short iTime = bbResponse.getShort();
					lVolume = bbResponse.getLong();
					char cMode = (char) bbResponse.get();
					float fPrice = bbResponse.getFloat();
					char cBidAskIndicator = (char) bbResponse.get();
					float fBidPrice = bbResponse.getFloat();
					float fAskPrice = bbResponse.getFloat();
					int iTotalDeal = bbResponse.getInt();
					// Ticks carry no sequence number of their own; they are numbered up from the
					// reply's first sequence, so a first of 500 gives 500, 501 and so on.
					dsBuffer.addDatum2I(iFirstSeqNo + i);
					dsBuffer.addDatum2I(iTime);
					dsBuffer.addDatum2F((int) lVolume);
					dsBuffer.addDatum2I(cMode);
					dsBuffer.addDatum2F(fPrice);
					dsBuffer.addDatum2I(cBidAskIndicator);
					dsBuffer.addDatum2F(fBidPrice);
					dsBuffer.addDatum2F(fAskPrice);
					dsBuffer.addDatum2I(iTotalDeal);
				}
				// The last tick's volume becomes the chart's last update volume and, when
				// requested, the stock's 60007.
				final long lVolumeF = lVolume;
				if (isUpdateCurrentVolume && oInfoModel != null) {
					oInfoModel.setLongValue(60007, lVolume);
				}
				// The merge and the ready flag happen later on the looper under the model's lock,
				// after this method has already returned 1.
				Application.getInstance().executeTaskOnLooper(new Runnable(){
					public void run() {
						synchronized(oTxModel){
							TransactionChartInfo oTxInfo = oTxModel.getChartInfo();
							if (oTxModel.isValid()) {
								dsBuffer.setKey(oTxInfo.getStore().getKey() + "-BB-" + dsBuffer.getCapacity());
								// Every ID except 33 replaces the stored ticks. ID 33 merges into
								// what is already stored.
								if (bMSGID != 33) {
									log("TX", "Clear", bMSGID, (byte) 0, iSecurityCode);
									oTxInfo.clear();
								}
								int iNewFirstSeqNo = iFirstSeqNo;
								int iNewLastSeqNo = iResLastSeqNo;
								if (oTxInfo.isEmpty() && oTxInfo.getLength() == 0) {
									log("TRANSACTION", "Add To Empty: ", bMSGID, (byte) 0, iSecurityCode);
									oTxInfo.addSet(dsBuffer);
								} else {
									// Do data continuity check 
									int iFirstSeqNoInStorage = oTxInfo.getFirstSeqNum();
									int iLastSeqNoInStorage = oTxInfo.getLastSeqNum();
									// Example: with storage 101..200, a reply of 1..100 is
									// inserted in front, and the stored range becomes 1..200.
									if (iResLastSeqNo < iFirstSeqNoInStorage) {
										log("TX", "Insert", bMSGID, (byte) 0, iSecurityCode);
										oTxInfo.insertSet(dsBuffer);
										iNewLastSeqNo = iLastSeqNoInStorage;
									} else if (iResLastSeqNo <= iLastSeqNoInStorage) {
										log("TX", "Drop:", bMSGID, (byte) 0, iSecurityCode);
										return;
									} else {
										// Example: with storage 101..200, a reply of 190..260 is
										// appended, and the range becomes 101..260.
										log("TX", "Add: ", bMSGID, (byte) 0, iSecurityCode);
										oTxInfo.addSet(dsBuffer);
										iNewFirstSeqNo = iFirstSeqNoInStorage;
									}
								}
								// Default the end time to the live trading day when not yet set
								if (oTxInfo.getEndTime() < 0) {
									int iLiveDay = MDFUtilities.convertDateToYYYYMMDD(MDFUtilities.getLiveTradingDay(MDFUtilities.getProfileBySecurityCode(iSecurityCode)));
									oTxInfo.updateEndTime(iLiveDay);
								}
								// These bounds describe the merged range.
								// processStockFullTransactionnySeqNumDataRequest reads them to
								// plan the next gap fill.
								oTxInfo.setFirstSeqNum(iNewFirstSeqNo);
								oTxInfo.setLastSeqNum(iNewLastSeqNo);
								oTxInfo.setLastUpdateVolume(lVolumeF);
								oTxModel.setDataReady(true);
							} 
						}
					}});
				bResult = 1;
			}
		}
		return bResult;
	}

	// ================================================
	// Handle 41 , 42, 43
	// ================================================
	private final byte processIndexAnalysisDataRequest(short bMSGID, ByteBuffer bbRequest, IServiceRequest oRequest) {
		byte bResult = 1;
		String[] stocks = oRequest.getLocalRequestUIDSet();
		int iSecurityCode = 0;
		super.fillWindowID(bbRequest, MDFUtilities.nextWindowID());
		int iSecurityCout = stocks.length;
		bbRequest.putInt(iSecurityCout);
		for (int i = 0; i < iSecurityCout; i++) {
			iSecurityCode = super.transformToMDFSecurityCode(stocks[i]);
			bbRequest.putInt(iSecurityCode);
		}
		return bResult;
	}

	/**
	 * Parses each index record in turn and returns 1 whatever the records gave. Only the last
	 * record's model gets the first-time-response event, and no trailing update time is read.
	 */
	private byte processIndexAnalysisFirstTimeResponse_042(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 0;
		super.extractingWindowID(bbResponse);
		int iSecurityCount = bbResponse.getInt();
		StockInfoModel oInfoModel = null;
		for (int i = 0; i < iSecurityCount; i++) {
			int iSecurityCode = bbResponse.getInt();
			oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
			bResult = (byte) (processIndexAnalysisActiveUpdateResponse(bMSGID, bbResponse, oInfoModel) & bResult);
		}
		if (oInfoModel != null) {
			oInfoModel.doFireReceivedFirstTimeResponse(bMSGID);
		}
		bResult = 1;
		return bResult;
	}

	// Action 43
	private byte processIndexAnalysisActiveUpdateResponse_043(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		// Single-record index update, framed as a code followed by one 48-byte record.
		return processIndexAnalysisActiveUpdateResponse(bMSGID, bbResponse, oInfoModel);
		
	}

	/**
	 * Reads a 48-byte index record. The server supplies the rate ratio and the bid/ask difference
	 * directly, so they are not recomputed from queues. As in the live parser, 60007 stores the
	 * growth in volume: a previous 2,000 and a new 2,600 store 600.
	 */
	private byte processIndexAnalysisActiveUpdateResponse(short bMSGID, ByteBuffer bbResponse, StockInfoModel oInfoModel) {
		byte bResult = 1;
		float fNominal = bbResponse.getFloat();
		long lVolume = bbResponse.getLong();
		long lTurnover = bbResponse.getLong();
		float fRateRatio = bbResponse.getFloat();
		long lRateBidAskDiff = bbResponse.getLong();
		int iRaiseStocksNum = bbResponse.getInt();
		int iNoChangeStocksNum = bbResponse.getInt();
		int iDropStocksNum = bbResponse.getInt();
		float fChangeHande = bbResponse.getFloat();
		if (oInfoModel != null) {
			synchronized (oInfoModel) {
				oInfoModel.setFloatValue(100009, fNominal);
				if (oInfoModel.getLongValue(60005) != 0L && oInfoModel.getLongValue(60005) < lVolume) {
					oInfoModel.setLongValue(60007, lVolume - oInfoModel.getLongValue(60005));
				}
				oInfoModel.setLongValue(60005, lVolume);
				oInfoModel.setLongValue(60006, lTurnover);
				oInfoModel.setFloatValue(100022, fRateRatio);
				oInfoModel.setLongValue(60004, lRateBidAskDiff);
				oInfoModel.setIntValue(30002, iRaiseStocksNum);
				oInfoModel.setIntValue(30003, iNoChangeStocksNum);
				oInfoModel.setIntValue(30004, iDropStocksNum);
				oInfoModel.setFloatValue(100018, fChangeHande);
			}
		}
		return bResult;
	}
	
	/**
	 * Writes the window ID, the count and one code per stock, and links each stock under its
	 * related code so that replies for that code update it. Links are kept per request ID: 81, 91,
	 * 101 or 111.
	 */
	private byte processBasicMultipleQuoteDataRequest(short bMSGID, ByteBuffer bbRequest, IServiceRequest oRequest) {
		byte bResult = 1;
		String[] stocks = oRequest.getLocalRequestUIDSet();
		int iSecurityCode = 0;
		String[] underlyings = oRequest.getLocalRequestUnderlying();
		super.fillWindowID(bbRequest, MDFUtilities.nextWindowID());
		int iSecurityCout = stocks.length;
		bbRequest.putInt(iSecurityCout);
		for (int i = 0; i < iSecurityCout; i++) {
			iSecurityCode = super.transformToMDFSecurityCode(stocks[i]);
			bbRequest.putInt(iSecurityCode);
			// -1 is used when no related code exists at this index.
			int iRelatedCode = -1;
			if (underlyings != null && underlyings.length > i) {
				iRelatedCode = super.transformToMDFSecurityCode(underlyings[i]);
			}
			// Every related code except 0 gets a link, including -1, so stocks with no related
			// code are grouped under -1.
			if (iRelatedCode != 0) {
				UnderlyingReferenceObj oRCObj = (UnderlyingReferenceObj) getWorkingSecurityCodeUserObject(bMSGID, (byte) 0, iRelatedCode);
				if (oRCObj == null) {
					oRCObj = new UnderlyingReferenceObj();
					addWorkingSecurityCode(bMSGID, iRelatedCode, (byte) 0, oRCObj);
				}
                oRCObj.addChild(Integer.valueOf(iSecurityCode));
			}
		}
		return bResult;
	}
	
	private byte processBasicMultipleQuoteWithBidAskDataRequest(short bMSGID, ByteBuffer bbRequest, IServiceRequest oRequest){
		return processBasicMultipleQuoteDataRequest(bMSGID, bbRequest, oRequest);
	}

	/**
	 * Each record goes through the active-update parser, which reads its fields (plus best bid and
	 * ask for ID 102). The value returned is the last record's result. The trailing update time
	 * and the first-time event apply only to the last record's model.
	 */
	private byte processBasicMultipleQuoteFirstTimeResponse_82_92_102(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		byte bResult = 1;
		super.extractingWindowID(bbResponse);
		int iSecurityCount = bbResponse.getInt();
		StockInfoModel oInfoModel = null;
		for (int i = 0; i < iSecurityCount; i++) {
			int iSecurityCode = bbResponse.getInt();
			oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
			bResult = processBasicMultiQuoteActiveUpdateResponse(mdfClient, mdfCacheEngine, bMSGID, bbResponse, iSecurityCode, oInfoModel);
		}
		int iLastUpdateTime = bbResponse.getInt();
		if (oInfoModel != null) {
			oInfoModel.setLastUpdateTime(iLastUpdateTime);
			oInfoModel.doFireReceivedFirstTimeResponse(bMSGID);
		}
		return bResult;
	}

	/**
	 * Single-record update. The trailing update time is read only when the code is cached.
	 */
	private byte processBasicMultiQuoteActiveUpdateResponse_83_93_103(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		byte bResult = processBasicMultiQuoteActiveUpdateResponse(mdfClient, mdfCacheEngine, bMSGID, bbResponse, iSecurityCode, oInfoModel);
		if (oInfoModel != null) {
			int iLastUpdateTime = bbResponse.getInt();
			oInfoModel.setLastUpdateTime(iLastUpdateTime);
		}
		return bResult;
	}

	/**
	 * ID 104 updates level 0 of the bid price and volume arrays in 210001 and 210003.
	 */
	private byte processBasicMultiQuoteBidUpdateResponse_104(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		return processBasicMultiQuoteBidAskUpdateResponse(mdfClient, mdfCacheEngine, bMSGID, bbResponse, 210001, 210003);
	}

	/**
	 * ID 105 updates level 0 of the ask price and volume arrays in 210002 and 210004.
	 */
	private byte processBasicMultiQuoteAskUpdateResponse_105(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse) {
		return processBasicMultiQuoteBidAskUpdateResponse(mdfClient, mdfCacheEngine, bMSGID, bbResponse, 210002, 210004);
	}

	/**
	 * Reads 32 bytes of live fields, plus 24 bytes of best bid and ask for ID 102 only. It stores
	 * them under the model's lock, copies the new nominal to every child linked under the matching
	 * request ID, and passes the values to the session's FeedListener.
	 */
	private byte processBasicMultiQuoteActiveUpdateResponse(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse, int iSecurityCode, StockInfoModel oInfoModel) {
		byte bResult = 1;
		float fDayHigh = bbResponse.getFloat();
		float fDayLow = bbResponse.getFloat();
		float fNominal = bbResponse.getFloat();
		float fDayOpen = bbResponse.getFloat();
		long lVolume = bbResponse.getLong();
		long lTurnover = bbResponse.getLong();
		// Only ID 102 carries the best bid/ask block. IDs 82, 92, 83, 93 and 103 use this parser
		// without it.
		boolean bHasBestBidAsk = bMSGID == 102;
		float fBestBidPrice = -1, fBestAskPrice = -1;
		long lBestBidVolume = -1, lBestAskVolume = -1;
		if (bHasBestBidAsk) {
			fBestBidPrice = bbResponse.getFloat();
			lBestBidVolume = bbResponse.getLong();
			fBestAskPrice = bbResponse.getFloat();
			lBestAskVolume = bbResponse.getLong();
		}
		// An uncached code returns 0 after its fields are consumed, and no children or listener
		// are notified.
		if (oInfoModel == null) {
			bResult = 0;
		} else {
			synchronized (oInfoModel) {
				processLiveQuoteUpdate(mdfCacheEngine, bMSGID, oInfoModel, fDayHigh, fDayLow, fNominal, fDayOpen, lVolume, lTurnover);
				if (bHasBestBidAsk) {
					// -1 is the unset value from the declarations above, so a price or volume of
					// exactly -1 is skipped.
					if (fBestBidPrice != -1 && lBestBidVolume != -1) {
						processBestBidOrAskUpdate(mdfCacheEngine, bMSGID, oInfoModel, 210001, 210003, fBestBidPrice, lBestBidVolume);
					}
					if (fBestAskPrice != -1 && lBestAskVolume != -1) {
						processBestBidOrAskUpdate(mdfCacheEngine, bMSGID, oInfoModel, 210002, 210004, fBestAskPrice, lBestAskVolume);
					}
				}
				processDerviatedQuote(mdfCacheEngine, bMSGID, oInfoModel);
			}
			// Maps the reply ID back to the request ID its links were stored under. Any ID without
			// a mapping returns 0 after the model update, skipping children and listener.
			short bRequestMSGID = getBasicMultiQuoteRequestMSGID(bMSGID);
			if (bRequestMSGID == -1) {
				bResult = 0;
			} else {
				UnderlyingReferenceObj oRCObj = (UnderlyingReferenceObj) getWorkingSecurityCodeUserObject(bRequestMSGID, (byte) 0, iSecurityCode);
				if (oRCObj != null) {
					List vList = oRCObj.getChildList();
					if (vList != null) {
						for (Iterator iterator = vList.iterator(); iterator.hasNext();) {
							int iChildSecurityCode = ((Integer) iterator.next()).intValue();
							processRelatedQuote(mdfCacheEngine, bMSGID, oInfoModel, iChildSecurityCode);
						}
					}
				}
				FeedListener M = mdfClient.getSession();
				// The listener receives the field names and values in matching order, 11 for ID
				// 102 and 7 otherwise.
				if (M.accepts(FeedListener.FEED_PARSED)) {
					if (bHasBestBidAsk) {
						M.onMessage(bMSGID, new String[] { "SCode", "DayHigh", "DayLow", "Nominal", "DayOpen", "Volume", "Turnover", "BBPrice", "BBVol", "ABPrice", "ABVol" },
							iSecurityCode, fDayHigh, fDayLow, fNominal, fDayOpen, lVolume, lTurnover, fBestBidPrice, lBestBidVolume, fBestAskPrice, lBestAskVolume);
					}else{
						M.onMessage(bMSGID, new String[] { "SCode", "DayHigh", "DayLow", "Nominal", "DayOpen", "Volume", "Turnover"},
							iSecurityCode, fDayHigh, fDayLow, fNominal, fDayOpen, lVolume, lTurnover);
					}
				}
				bResult = 1;
			}
		}
		return bResult;
	}

	/**
	 * Reads the code, best price and volume, and updates level 0 of the given price and volume
	 * fields. The update time is read only when the code is cached. The listener is notified
	 * either way, with -1 as the update time for an uncached code.
	 */
	private byte processBasicMultiQuoteBidAskUpdateResponse(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse, int iPriceFieldIdx, int iVolumeQFieldIdx) {
		byte bResult = 1;
		int iSecurityCode = bbResponse.getInt();
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
		float fBestPrice = bbResponse.getFloat();
		long fBestVolume = bbResponse.getLong();
		if (oInfoModel != null) {
			bResult = processBestBidOrAskUpdate(mdfCacheEngine, bMSGID, oInfoModel, iPriceFieldIdx, iVolumeQFieldIdx, fBestPrice, fBestVolume);
		}
		int iLastUpdateTime = -1;
		if (oInfoModel != null) {
			iLastUpdateTime = bbResponse.getInt();
			oInfoModel.setLastUpdateTime(iLastUpdateTime);
		}
		FeedListener M = mdfClient.getSession();
		if (M.accepts(FeedListener.FEED_PARSED)) {
			M.onMessage(bMSGID, new String[] { "SCode", "BBPrice", "BBVolume", "LUpdate" },
				iSecurityCode, fBestPrice, fBestVolume, iLastUpdateTime);
		}
		return bResult;
	}
	
	/**
	 * 82/83 map to 81, 92/93 map to 91, and 102/103 map to 101. Any other ID gives -1.
	 */
	private short getBasicMultiQuoteRequestMSGID(short bInputMSGID) {
		int iMSGID = -1;
		switch (bInputMSGID) {
		case 92:
		case 93:
			iMSGID = 91;
			break;
		case 102:
		case 103:
			iMSGID = 101;
			break;
		case 82:
		case 83:
			iMSGID = 81;
			break;
		}
		return (short) iMSGID;
	}
	/**
	 * ID 111 is encoded like 81, including the related-code links.
	 */
	private byte processSimpleMultiQuoteFirstTimeRequest_111(short bMSGID, ByteBuffer bbRequest, IServiceRequest oRequest){
		return processBasicMultipleQuoteDataRequest(bMSGID, bbRequest, oRequest);
	}
	
	/**
	 * Each record is a code, a nominal, a volume and a turnover (24 bytes after the code). No
	 * derived fields are recomputed and no children are notified.
	 */
	private byte processSimpleMultiQuoteFirstTimeResponse_112(IMDFCacheEngine mdfCacheEngine, short bMSGID, ByteBuffer bbResponse){
		byte bResult = 1;
		super.extractingWindowID(bbResponse);
		int iSecurityCount = bbResponse.getInt();
		StockInfoModel oInfoModel = null;
		for (int i = 0; i < iSecurityCount; i++) {
			int iSecurityCode = bbResponse.getInt();
			oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iSecurityCode, null);
			float fNominal = bbResponse.getFloat();
			long lVolume = bbResponse.getLong();
			long lTurnover = bbResponse.getLong();
			if(oInfoModel != null){
				oInfoModel.setFloatValue(100009, fNominal);
				oInfoModel.setLongValue(60005, lVolume);
				oInfoModel.setLongValue(60006, lTurnover);
			}
		}
		int iLastUpdateTime = bbResponse.getInt();
		if (oInfoModel != null) {
			oInfoModel.setLastUpdateTime(iLastUpdateTime);
			oInfoModel.doFireReceivedFirstTimeResponse(bMSGID);
		}
		return bResult;
	}
	/**
	 * Stores the six live fields only; derived fields are left to processDerviatedQuote. Its one
	 * caller holds the model's lock.
	 */
	private byte processLiveQuoteUpdate(IMDFCacheEngine mdfCacheEngine, short bMSGID, StockInfoModel oInfoModel, float fDayHigh, float fLow, float fNominal, float fDayOpen, long lVolume, long lTurnover) {
		oInfoModel.setFloatValue(100007, fDayHigh);
		oInfoModel.setFloatValue(100008, fLow);
		oInfoModel.setFloatValue(100009, fNominal);
		oInfoModel.setFloatValue(100006, fDayOpen);
		oInfoModel.setLongValue(60005, lVolume);
		oInfoModel.setLongValue(60006, lTurnover);
		return 1;
	}

	/**
	 * Replaces only level 0 of the price and volume arrays and keeps the deeper levels: stored
	 * bids [10.0, 9.9] with a best of 10.1 become [10.1, 9.9]. New arrays are stored rather than
	 * edited in place, so code holding the old arrays keeps its values. A missing, empty or
	 * differently typed field starts a one-element array.
	 */
	private byte processBestBidOrAskUpdate(IMDFCacheEngine mdfCacheEngine, short bMSGID, StockInfoModel oInfoModel, int iPriceFieldIdx, int iVolumeQFieldIdx, float fBestBid, long lVolume) {
		float[] afPrice;
		Object obj = oInfoModel.getObjectValue(iPriceFieldIdx);
		if (obj == null || !(obj instanceof float[]) || ((float[]) obj).length < 1) {
			afPrice = new float[1];
		} else {
			float[] afOldPrices = (float[]) obj;
			afPrice = new float[afOldPrices.length];
			System.arraycopy(afOldPrices, 0, afPrice, 0, afPrice.length);
		}
		long[] alVolumeQ;
		obj = oInfoModel.getObjectValue(iVolumeQFieldIdx);
		if (obj == null || !(obj instanceof long[])
			|| ((long[]) obj).length < 1
			) {
			alVolumeQ = new long[1];
		} else {
			long[] alOldVolumeQ = (long[]) obj;
			alVolumeQ = new long[alOldVolumeQ.length];
			System.arraycopy(alOldVolumeQ, 0, alVolumeQ, 0, alVolumeQ.length);
		}
		afPrice[0] = fBestBid;
		alVolumeQ[0] = lVolume;
		oInfoModel.setObjectValue(iPriceFieldIdx, afPrice);
		oInfoModel.setObjectValue(iVolumeQFieldIdx, alVolumeQ);
		return 1;
	}

	/**
	 * Recomputes 100015 and 100018 from the cumulative volume, timing minutes from
	 * MDFUtilities.getServerDateTime rather than the local Calendar used by
	 * processStockLiveDataResponse.
	 */
	private byte processDerviatedQuote(IMDFCacheEngine mdfCacheEngine, short bMSGID, StockInfoModel oInfoModel) {
		ISecurityUtilitiesProvider oSUP = SecuritiesUtilities.getProvider();
		Calendar oCalNow = MDFUtilities.getServerDateTime();
		int iTotalMinFromOpen = 1;
		MarketType oMarketID = oSUP.determineMarket(oInfoModel.getCode(), MarketType.HK);
		switch (oMarketID) {
		case HK:
			iTotalMinFromOpen = MDFUtilities.getHKProfileByTime(oCalNow).getTradingTimeByCalInMinutes(oCalNow);
			break;
		case SZ:
		case SH:
			iTotalMinFromOpen = TradingProfile.TDP_PROFILE_SHSZ.getTradingTimeByCalInMinutes(oCalNow);
			break;
		default:
			break;
		}
		oInfoModel.setFloatValue(100015,
			(float) DataCalculator.calculateVolRatio(oInfoModel.getCode().toString(), oInfoModel.getLongValue(60005), iTotalMinFromOpen, oInfoModel.getDoubleValue(150000)));
		oInfoModel.setFloatValue(100018, (float) DataCalculator.calculateHandChangePct(oInfoModel.getLongValue(60005), oInfoModel.getLongValue(60002)));
		return 1;
	}

	/**
	 * Copies the parent's nominal into a child's 100309. For HK children only, it also recomputes
	 * the futures level or the warrant/CBBC data. Returns 0 when the child is not cached.
	 */
	private byte processRelatedQuote(IMDFCacheEngine mdfCacheEngine, short bMSGID, StockInfoModel oParentInfoModel, int iChildSecurityCode) {
		byte bResult = 1;
		StockInfoModel oInfoModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, iChildSecurityCode, null);
		if (oInfoModel == null) {
			bResult = 0;
		} else {
			synchronized (oInfoModel) {
				float fParentNominal = oParentInfoModel.getFloatValue(100009);
				float fNominal = oInfoModel.getFloatValue(100009);
				oInfoModel.setFloatValue(100309, fParentNominal);
				String sCode = MDFUtilities.transformToFormattedStockId(iChildSecurityCode).toString();
				ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
				MarketType mkType = oSecPR.determineMarket(sCode, MarketType.HK);
				switch (mkType) {
				case HK: {
					boolean bIsCBBC = false;
					if (oSecPR.isFutures(sCode)) {
						oInfoModel.setFloatValue(100412, DataCalculator.calculateFuturesHiLoLevel(fNominal, fParentNominal));
					} else if (oSecPR.isWarrant(sCode) || (bIsCBBC = oSecPR.isCBBC(sCode))) {
						if (oInfoModel.getStringValue(301) != null) {
							WarrantTechData oWarrantTechData = new WarrantTechData();
							CBBCTechData oCBBCTechData = new CBBCTechData();
							oWarrantTechData.clear();
							oCBBCTechData.clear();
							updateWarrantTechData(bIsCBBC, oWarrantTechData, oCBBCTechData, sCode, oInfoModel, oInfoModel.getStringValue(301), fParentNominal);
						}
					}
				}
				break;
				
				default:
					break;
				}
			}
		}
		return bResult;
	}
	

	/**
	 * Logs a header line, printing Request when iMode is 0 and Response for any other value.
	 */
	private void log(int iMode, short bMessageId, byte bWindowID, int iSecurityCount) {
		super.log( "===== " + (iMode == 0 ? "Request" : "Response") + " Data Message: " + bMessageId + " Window ID: " + bWindowID + " SecurityCount: " + iSecurityCount);
	}
	
	/**
	 * Returns true for every message ID.
	 */
	public boolean isSupportBatchSecurityRequest(final short bMSGID){
		return true;
	}

	/**
	 * Working-set user object that lists the codes of securities linked to one related code. Its
	 * list allows duplicates, so a code linked twice appears twice and is updated twice per price.
	 */
	static class UnderlyingReferenceObj extends ServiceHandlerBase.ReferencedCountObject {
		List m_vChildList;

		public UnderlyingReferenceObj() {
			super(null);
			// The object sets itself as its user object, since null was passed to the parent
			// constructor.
			setUserObject(this);
			m_vChildList = new ArrayList();
		}

		public void addChild(Integer iStockID) {
			m_vChildList.add(iStockID);
		}

		public void removeChild(Integer iStockID) {
			// Removes a single occurrence, matched by Integer equality.
			m_vChildList.remove(iStockID);
		}

		public List getChildList() {
			return m_vChildList;
		}
	}
	/**
	 * Chooses the benchmark index code for relative strength by market: HK, SH and SZ each map to
	 * a fixed code. Other markets, or a missing provider, give an empty string.
	 */
	public static String getRelativeStrengthCode(String sChildCode) {
		ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
		if (oSecPR != null) {
			MarketType oMarketID = oSecPR.determineMarket(sChildCode, MarketType.HK);
			if (oMarketID == MarketType.HK) {
				return "110000.HK";
			} else if (oMarketID == MarketType.SH) {
				return "000001.SH";
			} else if (oMarketID == MarketType.SZ) {
				return "399001.SZ";
			}
		}
		return "";
	}
	
	/**
	 * Looks up the benchmark's cached model and updates the stock only when that model is cached.
	 */
	public void updateRelativeStrengthByStock(IMDFCacheEngine mdfCacheEngine, String sCode, StockInfoModel oModel) {
		StockInfoModel oIndexModel = (StockInfoModel) mdfCacheEngine.getCacheBySecurityCode(0, MDFUtilities.transformToMDFSecurityCode(MDFDataHandler.getRelativeStrengthCode(sCode)), null);
		if (oIndexModel != null) {
			MDFDataHandler.updateRelativeStrength(sCode, oModel, oIndexModel);
		}
	}
	/**
	 * Locks only the stock's model while it reads 100011 from both models.
	 */
	public static void updateRelativeStrength(String sCode, StockInfoModel oInfoModel, StockInfoModel oIndexModel) {
		synchronized (oInfoModel) {
			oInfoModel.setFloatValue(100016,
				DataCalculator.calculateRelativeStrength(oInfoModel.getFloatValue(100011), oIndexModel.getFloatValue(100011)));
		}
	}

	/**
	 * Fills a warrant or CBBC model with static terms (loaded once), outstanding quantity
	 * (refreshed each call) and technical figures from the derivative utilities provider. The
	 * provider is given the model's own nominal and the supplied underlying nominal.
	 */
	public static void updateWarrantTechData(boolean isCBBC, WarrantTechData warrant_data, CBBCTechData oCBBCTechData,
		String sWarrantSymbol, StockInfoModel oModel, String sUnderlyingCode, float fUnderlyingNominal) {
		// Without an underlying code nothing is done, including the outstanding-quantity refresh.
		if (sUnderlyingCode == null || sUnderlyingCode.length() == 0) {
			return;
		}
		if (isCBBC) {
			ICBBCMaster dmCBBC = (ICBBCMaster) Application.getInstance().getDataMaster(12, MarketType.HK);
			// Static terms are loaded once per model. The flag is set even when no CBBCInfo was
			// found, so a missing record is not looked up again.
			if (!oModel.isReadDerivativeStatData()) {
				CBBCInfo oCBBCInfo = dmCBBC.getCBBCInfo(sWarrantSymbol);
				if (oCBBCInfo != null) {
					oModel.setCBBCInfo(oCBBCInfo);
					oModel.setStringValue(300, oCBBCInfo.nature);
					oModel.setFloatValue(100305, (float) oCBBCInfo.strike);
					oModel.setStringValue(304, oCBBCInfo.maturity.toString(-1));
					oModel.setStringValue(309, oCBBCInfo.issuer);
					oModel.setStringValue(302, oCBBCInfo.cbbc_type_id);
					oModel.setFloatValue(100311, (float) oCBBCInfo.entitlement_ratio);
					oModel.setDoubleValue(150300, oCBBCInfo.call_level);
					oModel.setStringValue(309, oCBBCInfo.issuer);
					if (oCBBCInfo.last_trade_date != null) {
						oModel.setStringValue(310, oCBBCInfo.last_trade_date.toString(-1));
					}
					if (oCBBCInfo.listing_date != null) {
						oModel.getStockBasicInfoModel().setListingDate(oCBBCInfo.listing_date.toString(-1));
						oModel.setStringValue(303, oCBBCInfo.listing_date.toString(-1));
					}
					oModel.getStockBasicInfoModel().setTradeCurrency(oCBBCInfo.currency);
				}
				oModel.setIsReadDerivativeStaticData(true);
			}
			// Outstanding quantity is refreshed on every call.
			OutstandingQtyInfo oInfo = dmCBBC.getOutstandingQtyInfo(sWarrantSymbol);
			if (oInfo != null) {
				oModel.setLongValue(60300, oInfo.m_lOutstandingQty);
				oModel.setFloatValue(100308, oInfo.m_fOutstandingQtyPct);
			}
			IDerivativeUtilitiesProvider oDUP = DerivativeUtilities.getProvider();
            CBBCTechData cbbcTechData = oDUP.getCBBCTechData(oCBBCTechData,
				oModel.getCBBCInfo(), sWarrantSymbol, (short)-1, oModel.getFloatValue(100009), sUnderlyingCode, fUnderlyingNominal);
			if (cbbcTechData != null) {
                oModel.setFloatValue(100300, (float) cbbcTechData.getPremium());
                oModel.setFloatValue(100306, (float) cbbcTechData.getConversionCost());
                oModel.setFloatValue(100307, (float) cbbcTechData.getMoneyness());
                oModel.setFloatValue(100304, (float) cbbcTechData.getGearing());
                oModel.setIntValue(30300, (int) cbbcTechData.getDaysToMaturity());
                oModel.setIntValue(30301, (int) cbbcTechData.getTotalDays());
			}
		} else {
			// Follows the same pattern as the CBBC branch, but the result also carries effective
			// gearing, delta and implied volatility, written to 100301, 100302 and 100303.
			IWarrantMaster dmWarrant = (IWarrantMaster) Application.getInstance().getDataMaster(11, MarketType.HK);
			if (!oModel.isReadDerivativeStatData()) {
				WarrantInfo oWarrantInfo = dmWarrant.getWarrantInfo(sWarrantSymbol);
				if (oWarrantInfo != null) {
					oModel.setWarrantInfo(oWarrantInfo);
					oModel.setStringValue(300, oWarrantInfo.nature);
					oModel.setFloatValue(100305, (float) oWarrantInfo.strike);
					oModel.setStringValue(304, oWarrantInfo.maturity.toString(-1));
					oModel.setStringValue(309, oWarrantInfo.issuer);
					oModel.setStringValue(302, oWarrantInfo.warrant_type_id);
					oModel.setFloatValue(100311, (float) oWarrantInfo.entitlement_ratio);
					oModel.setStringValue(309, oWarrantInfo.issuer);
					if (oWarrantInfo.last_trade_date != null) {
						oModel.setStringValue(310, oWarrantInfo.last_trade_date.toString(-1));
					}
					if (oWarrantInfo.listing_date != null) {
						oModel.getStockBasicInfoModel().setListingDate(oWarrantInfo.listing_date.toString(-1));
						oModel.setStringValue(303, oWarrantInfo.listing_date.toString(-1));
					}
					oModel.getStockBasicInfoModel().setTradeCurrency(oWarrantInfo.currency);
				}
				oModel.setIsReadDerivativeStaticData(true);
			}
			OutstandingQtyInfo oInfo = dmWarrant.getOutstandingQuantityInfo(sWarrantSymbol);
			if (oInfo != null) {
				oModel.setLongValue(60300, oInfo.m_lOutstandingQty);
				oModel.setFloatValue(100308, oInfo.m_fOutstandingQtyPct);
			}
            WarrantTechData warrantTechData = DerivativeUtilities.getProvider().getWarrantTechData(warrant_data,
                    oModel.getWarrantInfo(), sWarrantSymbol, (short) -1, oModel.getFloatValue(100009), sUnderlyingCode,
                    fUnderlyingNominal);
            if (warrantTechData != null) {
                oModel.setFloatValue(100300, (float) warrantTechData.getPremium());
                oModel.setFloatValue(100306, (float) warrantTechData.getConversionCost());
                oModel.setFloatValue(100307, (float) warrantTechData.getMoneyness());
                oModel.setFloatValue(100304, (float) warrantTechData.getGearing());
                oModel.setIntValue(30300, (int) warrantTechData.getDaysToMaturity());
                oModel.setIntValue(30301, (int) warrantTechData.getTotalDays());
                oModel.setFloatValue(100301, (float) warrantTechData.getEffectiveGearing());
                oModel.setFloatValue(100302, (float) warrantTechData.getDelta());
                oModel.setFloatValue(100303, (float) warrantTechData.getImpVol());
            }
		}

	}
	/**
	 * True for SH or SZ codes; unknown codes fall back to HK and give false.
	 */
	private boolean isCNSecurity(CharSequence csCode) {
		ISecurityUtilitiesProvider oSecPR = SecuritiesUtilities.getProvider();
		MarketType oMarketID = oSecPR.determineMarket(csCode, MarketType.HK);
		return oMarketID == MarketType.SZ || oMarketID == MarketType.SH;
	}
	
	/**
	 * Returns the shared COMM_INFO_HANDLED_MID_LIST array itself.
	 */
	public short[] getHandledMsgID(){
		return COMM_INFO_HANDLED_MID_LIST;
	}
	/**
	 * Returns 997 for every message ID.
	 */
	public short getCancelRequestMSGID(short bMSGID) {
		return 997;
	}
}
