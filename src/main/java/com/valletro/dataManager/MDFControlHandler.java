/*
 * Handles control messages for the MDF feed. It reports a fixed body size for each message ID,
 * writes login requests, and decodes server control, date-time and time responses into status
 * bytes. processDataRequest and processDataResponse dispatch on the message ID. A date-time
 * response sets the TimeObjectProvider clock chosen by the client's retry count, then goes to the
 * session's feed listener if it accepts parsed output.
 */
package com.valletro.dataManager;

import app.feed.FeedListener;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.monitor.IServiceClientMonitor;
import com.valletro.message.AALoginMessage;
import com.valletro.util.TimeObjectProvider;

import java.nio.ByteBuffer;

/**
 * <p><B>Title:</B> MDF control handler</p>
 */

class MDFControlHandler extends MDFHandlerBase{
	/**
	 * Returned by getHandledMsgID; MID_CONCAT_MSG_REQUEST has no case in any switch, so it gets
	 * size 0, request result 5 and response result 0.
	 */
	private final short[] m_aHandledMsgID = new short[]{
			MDFControlConstants.MID_SERVER_CONTROL_RESPONSE,
			MDFControlConstants.MID_DATA_CANCEL,
			MDFControlConstants.MID_SERVER_DATETIME_REQUEST,
			MDFControlConstants.MID_SERVER_DATETIME_RESPONSE,			
			MDFControlConstants.MID_SERVER_TIME_RESPONSE,
			MDFControlConstants.MID_CONCAT_MSG_REQUEST,
			MDFControlConstants.MID_LOGIN,
			MDFControlConstants.MID_SERVER_TASK_RESPONSE
			};
	
	MDFControlHandler(){
		super("Control");
	}
	
	@Override
	public final int getHeaderSizeInBytes(short bMSGID) { 
		// Control messages have no header, which is why processDataHeader returns 1 without
		// reading.
		return 0; 
	}
	
	@Override	
	public final  int getRequestSizeInBytes( short bMSGID, IServiceRequest oRequest){ 
		
		// Sizes match what the parsers consume: date-time is two 4-byte ints (8), time is one int
		// (4), and login is one byte plus the two-byte id written in processLoginDataRequest (3);
		// a date-time request and unlisted IDs stay 0.
		int size = 0;
		switch(bMSGID){
			case MDFControlConstants.MID_SERVER_CONTROL_RESPONSE:
				size = 1;
				break;
			case MDFControlConstants.MID_DATA_CANCEL:
				size = 7;
				break;
			case MDFControlConstants.MID_SERVER_DATETIME_REQUEST:
				break;
			case MDFControlConstants.MID_SERVER_DATETIME_RESPONSE:
				size = 8;
				break;
			case MDFControlConstants.MID_SERVER_TIME_RESPONSE:
				size = 4;
				break;
			case MDFControlConstants.MID_LOGIN:
				size = 3;
				break;
			case MDFControlConstants.MID_SERVER_TASK_RESPONSE:
				size = 21;
				break;
		}
		
		return size;
		
	}
		
		
	@Override	
	public final boolean isUseSharedBuffer(short bMSGID){ 
		return true; 
	}
	
	@Override	
	public void setUseSharedBuffer(boolean bSharedBuffer) {
		// The shared buffer cannot be turned off, because isUseSharedBuffer always returns true.
		throw new UnsupportedOperationException("Control Handler always use SHARED_BUFFER.");
	}
	
	
	@Override
	public boolean isSupportBatchSecurityRequest(short bMSGID) {			
		return true;
	}
	
	
	@Override
	public byte processDataRequest(IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID,
			ByteBuffer bbRequest, IServiceRequest oRequest){
		assert(oRequest != null);
		byte result;
		
		// Only date-time requests and login are served; every other ID returns 5.
		switch(bMSGID){
		case MDFControlConstants.MID_SERVER_DATETIME_REQUEST:
			result = 1;
			break;
		case MDFControlConstants.MID_LOGIN:
			result = processLoginDataRequest(bMSGID, bbRequest, (AALoginMessage)oRequest);
			break;
		default:
			result = 5;
			break;

		}
		
		return result;
	}
	
	
	public final byte processDataHeader(short bMSGID, ByteBuffer bbHeader){
		
		return 1;
	}
	
	
	@Override
	public byte processDataResponse( IMDFClient mdfClient, IMDFCacheEngine mdfCacheEngine, short bMSGID, 
			ByteBuffer bbHeader, ByteBuffer bbResponse, IServiceRequest oRequest){
		
		// IDs with no case return 0.
		byte result = 0;		
		
		
		switch (bMSGID){
		case MDFControlConstants.MID_SERVER_CONTROL_RESPONSE:
			result = processServerControlResponse(bMSGID, bbResponse);
			break;	
		case MDFControlConstants.MID_DATA_CANCEL:
			result = 7;
			break;
		case MDFControlConstants.MID_SERVER_DATETIME_RESPONSE:
			result = processServerDateTimeResponse(mdfClient, mdfClient.getRetries(), bMSGID, bbResponse);
			break;
		case MDFControlConstants.MID_SERVER_TIME_RESPONSE:
			result = processServerTimeResponse(mdfClient.getRetries(), bMSGID, bbResponse);
			break;
		case MDFControlConstants.MID_LOGIN:
			result = 10;
			break;
		case MDFControlConstants.MID_SERVER_TASK_RESPONSE:
			result = 21;
			break;
		}
		
		return result;
	}
	
	
	
	//maintain control startup
	private final byte processServerControlResponse(short bMSGID, ByteBuffer bbResponse){
		// Reads exactly the 1-byte body declared in getRequestSizeInBytes; G, Z, D and R return 1
		// and anything else returns 2.
		byte bMsgType = bbResponse.get();
		int iResult = -1;
		switch (bMsgType){
		case 'G':
		case 'Z':
		case 'D'://Normal
		case 'R'://Redundancy
			super.log("Processing server control response successfully : " + bMsgType);
			iResult = 1;
			break;
		default:
			super.log("Fail to process server control response :" + (char)bMsgType);
			iResult = 2;
			break;
		
		}		
		return (byte)iResult;
	}
	
	
	private final byte processServerDateTimeResponse(IMDFClient mdfClient, int iSourceID, short bMSGID, ByteBuffer bbResponse){
		byte result = 1;
		
		// The date is packed as year*10000+month*100+day and the time likewise; for example, 93005
		// splits into hour 9, minute 30, second 5.
		int iServerDate = bbResponse.getInt();
		int iServerTime = bbResponse.getInt();
		
		int iServerYear = iServerDate/10000;
		int iServerMonth = iServerDate/100%100;
		int iServerDay = iServerDate % 100;
		
		int iServerHour = iServerTime / 10000;
		int iServerMin = iServerTime / 100 % 100;
		int iServerSec = iServerTime % 100;
		
		TimeObjectProvider.getProvider(iSourceID).setDateTime( iServerYear, iServerMonth, iServerDay,  iServerHour, iServerMin, iServerSec);
		
		
		//Record the raw/parsed response to monitor
		FeedListener M = mdfClient.getSession();
        if (M.accepts(FeedListener.FEED_PARSED))
        {
            M.onMessage(bMSGID,
                    new String[]{"date","time"},
                    iServerDate,iServerTime);
        }

		return result;		
	}	
	
	private final byte processServerTimeResponse(int iSourceID, short bMSGID, ByteBuffer bbResponse){
		byte result = 1;
		
		// skip the server time
		bbResponse.getInt();
		
		return result;		
	}
	
	private final byte processLoginDataRequest(short bMessageID, ByteBuffer bbRequest, AALoginMessage oMsg){
		
		byte result = 1;
		// Writes one byte and then two fixed id bytes, filling the 3 bytes that
		// getRequestSizeInBytes gives for login.
		bbRequest.put((byte)49);
		byte[] bUserID = new byte[2];
		oMsg.m_sUserID.getBytes();
		bUserID[0] = (byte)'A';
		bUserID[1] = (byte)'A';
		bbRequest.put(bUserID);
		
		return result;
	}
	
	
	
	@Override
	public short[] getHandledMsgID() {
		return m_aHandledMsgID;
	}


	@Override
	public short getCancelRequestMSGID(short bMSGID) {
		return MDFControlConstants.MID_DATA_CANCEL;
	}


	
}//end of control handler
