/*
 * Builds outgoing chart request and cancel bodies, and merges the chart responses that come back
 * into cached chart models. Each request's parameters live in a WorkingContext, which is stored in
 * the superclass working set under message id, window id, indicator type and security code.
 * decodeBody registers the context and writes the request; encodeRecord later finds that context,
 * checks and wraps the response body, and hands the merge to a Runnable on the UI thread. The
 * Runnable takes the model lock again, which is also held while the response is wrapped. Patch
 * messages 986 and 983, timeouts and cancels (decodeHeader) reuse the same working-set keys.
 */
package com.valletro.dataManager;

import app.chart.ChartModel;
import com.valletro.struc.DataSets.ByteBufferFactory;
import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.BitUtils;
import com.valletro.util.DateUtils2;
import app.data2.DataSeries;
import app.feed.FeedListener;
import app.params.Criteria;
import app.params.WorkingSetHandler;
import app.AppRegistry;
import app.request.ChartRequest;
import app.trading.TradingProfile;
import app.chart.transform.PeriodCodes;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;

/**
 * Message handler registered under the tag "ChartHandler"; the ids it handles are those returned
 * by getFields.
 */
class BlockProvider extends AbstractFlagFormatter {

	/**
	 * Per-request parameters, kept as a reference-counted working-set entry so later responses and
	 * cancels can find them by key.
	 */
	static class WorkingContext extends WorkingSetHandler.RefCountedEntry {
		/**
		 * A context starts WAITING; it becomes READY when the snapshot paired with its live-update
		 * id completes, and single-row mode-2 updates only merge while READY.
		 */
		static byte STATE_READY = 0x10, STATE_WAITING = 0x12;
		/** Fetch modes kept in {@code active}: a full fetch, or only what the cache lacks (setParams' default). */
		static final byte FETCH_FULL = 0, FETCH_CACHED = 1;

		/**
		 * Read only by the not-available log line in applyResponseFlags.
		 */
		String securityCode = "";
		short msgId = 0;
		byte active = 0, mode = 0;
		/**
		 * date, numBlock, startTime and endTime go into snapshot request bodies; lowValue and
		 * highValue bound the ranges in updateChartRange.
		 */
		int numBlock = 1, date = 0, lowValue = 0, highValue = 0, startTime = 0, endTime = 0;
		byte winId = 0, channel = 1;
		int indType = 0;
		/**
		 * 21 marks a context as ready (see isReady); any other call to setParams leaves it at 20.
		 */
		int limit = 20;
		transient byte state = STATE_WAITING;
		Object owner = null;
		/**
		 * Creation time in milliseconds, reported by getAccessTime while the context is in the
		 * working set.
		 */
		long timestamp;

		public WorkingContext() {
			super(null);
			setUserObject(this);
			timestamp = System.currentTimeMillis();
		}

		/**
		 * Compares channel, winId, active, mode, date, numBlock, startTime and endTime only, so
		 * contexts that differ only in owner, indType or low/high values are equal.
		 */
		@Override
		public boolean equals(Object o){
			if (o != null && o instanceof WorkingContext) {
				WorkingContext that = (WorkingContext) o;
				return this.channel == that.channel
						&& this.winId == that.winId
						&& this.active == that.active
						&& this.mode == that.mode
						&& this.date == that.date
						&& this.numBlock == that.numBlock
						&& this.startTime == that.startTime
						&& this.endTime == that.endTime;
			}
			return false;
		}

		@Override
		public int hashCode(){
			// Uses only fields that equals compares, so equal contexts hash alike; * binds tighter
			// than ^, e.g. channel 1, winId 0, active 1 gives 2*1*2 = 4, XOR 1*1*1*0 = 0 when
			// start and end are 0, so 4.
			return (int) ( ( channel + 1 ) * ( winId + 1 ) * ( active + 1 ) ^
					( mode + 1 ) * ( date + 1 ) * numBlock * ( startTime + endTime ) );
		}

		/**
		 * Always resets active to 1 (FETCH_CACHED), so setFetchMode must come after this call to
		 * take effect.
		 */
		void setParams(byte channel, byte winId, byte mode, int date, int lowValue, int highValue, int numBlock, int startTime, int endTime, Object owner){
			this.channel = channel;
			this.winId = winId;
			this.active = 1;
			this.mode = mode;
			this.date = date;
			this.lowValue = lowValue;
			this.highValue = highValue;
			this.numBlock = numBlock;
			this.startTime = startTime;
			this.endTime = endTime;
			this.owner = owner;
			// numBlock -2 gives limit 21 (ready); -1 or any higher value gives 20.
			this.limit = ( numBlock < -1 ) ? 21 : 20;
		}

		/**
		 * Uses one value for both low and high bounds.
		 */
		void setRangeParams(byte channel, byte winId, byte mode, int date, int highLow, int numBlock, int startTime, int endTime, Object owner){
			this.setParams( channel, winId, mode, date, highLow, highLow, numBlock, startTime, endTime, owner );
		}

		/**
		 * Low and high bounds both become 0.
		 */
		void setDefaultLowParams(byte channel, byte winId, byte mode, int date, int numBlock, int startTime, int endTime, Object owner){
			this.setRangeParams( channel, winId, mode, date, 0, numBlock, startTime, endTime, owner );
		}

		void setIndType(int indType){
			this.indType = indType;
		}

		/**
		 * Overwrites the active value that setParams set to 1.
		 */
		void setFetchMode(byte fetchMode){
			this.active = fetchMode;
		}

		void setMsgId(short msgId){
			this.msgId = msgId;
		}

		/**
		 * True only when the last setParams call had numBlock below -1.
		 */
		boolean isReady(){
			return this.limit == 21;
		}

		/**
		 * Synchronized on the context, because the UI-thread Runnable reads state while request
		 * threads set it.
		 */
		synchronized final void setState(byte state){
			this.state = state;
		}

	}

	/**
	 * Returned as-is by getFields; 986 and 983 each appear twice.
	 */
	private final static short[] SUPPORTED_MSG_IDS = new short[] {
																   17201, 17205, 17220,
																   21553, 21557, 21572,
																   20529, 20533, 20548,
																   29745, 29749, 29764,
																   986, 986,
																   983, 983,
																   999, 18737, 26929, 17746,
	};

	private final static CharSequence[] SNAPSHOT_LABELS = new CharSequence[] {
																			   "1Min Chart Snapshort",
																			   "5Mins Chart Snapshort",
																			   "Daily Chart Snapshort",

																			   "1Min Indicator Snapshort",
																			   "5Mins Indicator Snapshort",
																			   "Daily Indicator Snapshort",

																			   "1Min Chart Live Update",
																			   "5Mins Chart Live Update",
																			   "Daily Chart Live Update",

																			   "1Min Indicator Live Update",
																			   "5Mins Indicator Live Update",
																			   "Daily Indicator Live Update",

																			   "Patch Resp",
																			   "Patch Response",

																			   "Indicator Patch Request",
																			   "Indicator Patch Response",

																			   "Reserved",
																			   "Error Response",
	};

	public BlockProvider(){
		super("ChartHandler");
	}

	/**
	 * Maps a snapshot id to the live-update id whose context becomes READY once that snapshot
	 * finishes, e.g. 17201 gives 20529; 17205 and other ids give -1, so no context is readied.
	 */
	static final short mapToPairedMsgId(short msgId){
		if (msgId == 17201)
			return 20529;
		else if (msgId == 17220)
			return 20548;
		else if (msgId == 18737)
			return 26929;
		else if (msgId == 21553)
			return 29745;
		else if (msgId == 21572)
			return 29764;
		return -1;
	}

	/**
	 * encodeRecord passes a window id, cast to short, rather than a message id.
	 */
	static final boolean isSpecialMsgType(short msgId){
		return msgId == 51 || msgId == 3 || msgId == 69 || msgId == 6;
	}

	static final boolean isTickMsg(short msgId){
		return msgId == 18737
				|| msgId == 26929
				|| msgId == 29745
				|| msgId == 21553;
	}

	static final boolean isPushMsg(short msgId){
		return msgId == 20529
				|| msgId == 17201;
	}

	/**
	 * 20529, 26929 and 29745 also appear in isPushMsg or isTickMsg, so one id can match more than
	 * one predicate.
	 */
	static final boolean isLiveUpdateMsg(short msgId){
		return msgId == 20529
				|| msgId == 20533
				|| msgId == 20548
				|| msgId == 26929
				|| msgId == 29745
				|| msgId == 29749
				|| msgId == 29764;
	}

	static final boolean isErrorResponse(short msgId){
		return msgId == 17746;
	}

	/**
	 * 17201, 18737 and 21553 are both snapshot ids and push or tick ids.
	 */
	static final boolean isSnapshotMsg(short msgId){
		return msgId == 17201
				|| msgId == 17205
				|| msgId == 17220
				|| msgId == 18737
				|| msgId == 21553
				|| msgId == 21557
				|| msgId == 21572;
	}

	/**
	 * encodeRecord passes the cache size as srcId and the context limit as range; sq is appended
	 * only when non-null.
	 */
	final void logReceived(int srcId, short msgId, byte winId, int stockCode, int timeAxisSize, short cptr, String sq, int indType, int range){
		StringBuilder s = new StringBuilder();
		s.append( "SRCID: " ).append( srcId ).append( ' ' );
		s.append( "MSGID: " ).append( msgId ).append( ' ' );
		s.append( "WINID: " ).append( winId ).append( ' ' );
		s.append( "sid: " ).append( stockCode ).append( ' ' );
		s.append( "numTick: " ).append( timeAxisSize );
		s.append( " flag: " ).append( formatFlags( range, cptr ) );
		s.append( " indFlag: " ).append( indType );
		if (sq != null) {
			s.append( " exMsg: " ).append( sq );
		}
		super.logTagged( "RECV", s.toString() );
	}

	/**
	 * After the superclass step, any "cb.progress" tracker is added to the context's callbacks, so
	 * notifyTrackers reaches it later; userObj must be a WorkingContext.
	 */
	protected final void notifyProgress(IMDFClient dataManager, CacheEngine cacheEngine, short msgId, Criteria criteria, Object userObj){
		super.onProgress( dataManager, cacheEngine, msgId, criteria, userObj );

		/* Check if registered a callback object to be notified */
		Criteria.Tracker cb = (Criteria.Tracker) criteria.get( "cb.progress" );
		if (cb != null) {
			((WorkingContext)userObj).addCallback( cb );
		}

	}

	@Override
	public byte decodeFull(IMDFClient dataManager, CacheEngine cacheEngine, short msgId, ByteBuffer header, ByteBuffer body, Criteria criteria, long srcNo, long rcvedTimeUs){
		return super.decodeFull( dataManager, cacheEngine, msgId, header, body, criteria, srcNo, rcvedTimeUs );
	}

	/**
	 * Writes an outgoing request into body. Returns 1 when a request was written and 5 when
	 * nothing was sent: an unknown criteria type, a missing context, or a key that is already in
	 * use. 986 and 983 go to writeRequestHeader.
	 */
	@Override
	public byte decodeBody(IMDFClient dataManager, CacheEngine cacheEngine, short msgId, ByteBuffer body, Criteria criteria){
		byte processResponse = 5;

		if (msgId == 986) {
			processResponse = this.writeRequestHeader( cacheEngine, msgId, body, criteria );
		}
		else if (msgId == 983) {
			processResponse = this.writeRequestHeader( cacheEngine, msgId, body, criteria );
		}
		else if (criteria instanceof ChartRequest) {
			ChartRequest in = (ChartRequest) criteria;
			boolean isLiveUpdate = isLiveUpdateMsg( msgId );
			// Live-update keys use window 0, which matches the window 0 lookups made when a paired
			// snapshot completes.
			byte winId = isLiveUpdate ? 0 : super.getDefaultWinId();
			Object ref = in.getInternal();
			if (ref != null && (ref instanceof WorkingContext)) {
				WorkingContext ctx = (WorkingContext) ref; // Working set
				String sq = null;
				// The first criteria name is the security string; its mapped id becomes the sid
				// key for every working-set call below.
				sq = criteria.names()[0];
				int sid = super.lookupWinId( sq );
				boolean isRefresh = criteria.isLegacy();
				WorkingSetHandler.RefCountedEntry eObj = (WorkingSetHandler.RefCountedEntry) super.getFirstValue( msgId, winId, ctx.indType, sid );
				/*
				 * If => Snapshot Message and a Legacy Request and does not
				 * exists in the Existing Working Set */
				if (isRefresh && eObj == null && isSnapshotMsg( msgId )) {
					super.removeEntry( msgId, winId, null, ctx );
				}
				if (eObj == null && isSnapshotMsg( msgId )) { // Does not already
																// exist in the
																// Working Set
					if (super.containsValue( msgId, sid, ctx.indType, ctx )) {
						return 5;
					}
				}
				// Registration is skipped while superclass flag 1 is set.
				if (!super.isFlagSet( (byte) 1 )) {
					super.addEntry( msgId, sid, ctx.indType, winId, ctx );
				}
				// eObj was read before addEntry, so this tests an entry that existed earlier.
				// Legacy live updates put that entry back to WAITING until its snapshot completes;
				// non-legacy snapshots only mark the cached model pending.
				if ((eObj != null) && eObj.getRefCount() >= 1) { // Already referenced: drop the request
					if (criteria.isLegacy()) { // Release Only Live Update
						if (isLiveUpdate) {
							ctx = (WorkingContext) super.getFirstValue( msgId, winId, ctx.indType, sid );
							if (ctx != null) {
								ctx.setState( WorkingContext.STATE_WAITING );
							}
						}
					}
					else if (isSnapshotMsg( msgId )) {
						ChartModel<TimedChartInfo> iObj = ( (ChartModel<TimedChartInfo>) cacheEngine.get( ctx.winId, sid,
																										  ctx.owner ) );
						iObj.setPendingRecursive( true );
					}
					return 5;
				}
				/* == Construct Request Object == */
				body.put( winId );
				body.putInt( sid );
				if (isSnapshotMsg( msgId )) {
					body.putInt( ctx.date );
					body.putInt( ctx.numBlock );
					body.putInt( ctx.startTime );
					body.putInt( ctx.endTime );
				}
				body.putInt( ctx.indType );
				/* == Update Progressbar */
				if (isSnapshotMsg( msgId )) {
					// Snapshots get a 60000 ms timeout; onTimeout reports it to the context's
					// trackers.
					this.startTimeout( dataManager, cacheEngine, msgId, new int[] {sid}, ctx.indType, winId, ctx, 60000L );
					this.notifyProgress( dataManager, cacheEngine, msgId, criteria, ctx );
				}
				// The notice lists date, block and time values even for live updates, whose bodies
				// do not carry them.
				FeedListener cListener = dataManager.getSession();
				if (cListener.accepts( FeedListener.FEED_PARSED )) {
					Object[] data = new Object[] {winId, sid,
												   ctx.date, ctx.numBlock, ctx.startTime, ctx.endTime,
												   ctx.indType};
					cListener.onNotice( msgId, new CharSequence[] {"winID", "securityCode", "date", "numBlock", "startTime",
																   "endTime", "indType"}, data );
				}
				processResponse = 1;
			}
		}
		return processResponse;
	}

	/**
	 * Reads an incoming response. Returns 1 once the merge is scheduled, 2 for an error or an id
	 * with nothing to read, and 3 when the response is ignored or has no context; 986 and 983 go
	 * to handlePatch.
	 */
	@Override
	public byte encodeRecord(IMDFClient iDataManager, CacheEngine iDataCacheEngine, short msgId, ByteBuffer header, ByteBuffer body, Criteria criteria){
		byte aReturn = 3;

		if (msgId == 986) {
			aReturn = handlePatch( iDataCacheEngine, msgId, body );
		}
		else if (msgId == 983) {
			aReturn = handlePatch( iDataCacheEngine, msgId, body );
		}
		else if (msgId == 999) {
			return 2;
		}
		else if (header == null) {
			super.logTagged( "NOHEADER", "No header found - msgID: " + msgId );
			return 2;
		}
		else {
			// Header order: window byte, stock code, row count, an indicator int only for type-two
			// codes, then the flag short.
			byte winId = super.readByte( header );
			int stockCode = header.getInt();
			int timeAxisSize = header.getInt();
			int indType = (IndicatorChartHelper.isTypeTwoCode( msgId )) ? header.getInt() : 0;
			int oldSize = iDataCacheEngine.size();
			short cptr = header.getShort();

			boolean isErrResp = isErrorResponse( msgId );
			boolean isDerivedIndicatorBarChart = (msgId == 26929);
			// For 26929, indicator types 1, 2 and 4 are looked up under 7, the same key
			// decodeHeader uses for 26929; e.g. 2 maps to 7, while 3 stays 3.
			int newIndType = ((isDerivedIndicatorBarChart)
							   && (indType == 1 || indType == 2 || indType == 4))
									? 7
									: indType;

			/* == Get PointerObj == */
			WorkingContext ptrObj = (WorkingContext) super.getFirstValue( isErrResp
																			 ? (short) 17220
																			 : msgId,
																				winId, newIndType, stockCode );
			// Error responses are looked up under the 17220 key; with no matching context the
			// response is logged and dropped with 3.
			if (ptrObj == null) {
				super.logWorkingSet( "NONEXIST", "Working Context Object does not exist", msgId, winId, stockCode, newIndType, null );
				aReturn = 3;
			}
			else {
				// The model is found by the context's window and owner, not by the window byte in
				// the header.
				ChartModel<TimedChartInfo> modObj = (ChartModel<TimedChartInfo>) iDataCacheEngine.get( ptrObj.winId,
																									   stockCode,
																									   ptrObj.owner );
				TimedChartInfo iObj = modObj.getInfo();

				if (isErrResp) {
					super.logWinEvent( "ERROR_RESP", "Error response received", (short) 17220,
							 winId, stockCode );
					modObj.setLabelRecursive( ChartErrorKeys.responseError );
					modObj.setPendingRecursive( true );
					return 2;
				}

				DataSeries.FieldSpec iSchemaObj = iObj.getFieldSpec();
				int rowSize = iSchemaObj.getRowSize();
				int totalSize = iSchemaObj.getTotalSize();
				// Expected bytes are rows times the total row size, e.g. 10 rows of 20 bytes need
				// exactly 200 remaining; 26929 responses skip this check.
				int sizeOf = iSchemaObj.getDataType() == 2 ? 4 : 8;
				int expectedDataLen = timeAxisSize * totalSize;

				boolean isSizeMismatch = expectedDataLen != body.remaining();

				if (!isDerivedIndicatorBarChart && isSizeMismatch) {
					String sq = "Error data received expected size: <" + expectedDataLen + "> actual <" + body.remaining()
							+ ">";
					super.logWinEvent( "ERROR_DATA", sq, msgId, winId, stockCode );
					modObj.setLabelRecursive( ChartErrorKeys.invalidDataError );
					modObj.setPendingRecursive( true );
					return 2;
				}

				// The lock covers wrapping, flag and range updates so they do not interleave with
				// the UI-thread merge, which takes the same lock.
				synchronized (modObj.getLock()) {
					if (isSpecialMsgType( (short) ptrObj.winId ) && iObj.hasFlag2()) {
						return 3;
					}
					// For 26929 the whole remaining body, divided by 4, is passed where other ids
					// pass totalSize / sizeOf, e.g. 20 / 4 = 5.
					ObservableDataSet<ByteBuffer> aChartFrame1 = (isDerivedIndicatorBarChart)
																 ? ByteBufferFactory.wrapByteBufferFloats( body, 0, 0,
																		 body.remaining() / 4, body.remaining() / 4,
																		 -992365412, Float.MIN_VALUE, Float.MAX_VALUE, null )
																 : ByteBufferFactory.wrapByteBufferFloats( body, 0, 0,
																		 totalSize / sizeOf, totalSize / sizeOf,
																		 -992365412, Float.MIN_VALUE, Float.MAX_VALUE, null );

					aChartFrame1.setKey( "ChartContent" ); // Set the chart
															// content key name.
					aChartFrame1.setPaddingGroupDataType( 0, (byte) 1 );
					// Boxes indType so the same key object is used for releasing the entry and for
					// the paired lookups.
					Object indCriteria = ptrObj.indType;

					// A zero-row snapshot still completes the request: the entry is released, the
					// paired live context is readied, and trackers get success. Every zero-row
					// response is logged and returns 3.
					if (timeAxisSize <= 0) {
						if (isSnapshotMsg( msgId )) {
							/* Close Channel */
							this.releaseEntryWithParam( msgId, winId, stockCode, ptrObj.indType );

							short pairedMsgId = mapToPairedMsgId( msgId );
							if (pairedMsgId != -1) {
								WorkingContext pObj = (WorkingContext) super.getFirstValue( pairedMsgId, (byte) 0, indCriteria,
																				stockCode );
								if (pObj != null) {
									pObj.setState( WorkingContext.STATE_READY );
								}
							}
							this.applyResponseFlags( iObj, ptrObj, cptr );
							this.updateChartRange( iObj, ptrObj, aChartFrame1, rowSize );
							this.notifyTrackers( modObj, ptrObj, "", 2 );
						}
						logWinEvent( "IGNORE", "ZEROTICK", msgId, winId, stockCode );
						logReceived( oldSize, msgId, winId, stockCode, 0, cptr, iObj.toString(), newIndType, ptrObj.limit );
						return 3;
					}
					else {
						// The UI-thread Runnable below reads these values after this method
						// returns. The model lock is taken again inside it.
						// Mode 2 contexts skip flags and range here. The Runnable always applies
						// the flags, and for contexts other than mode 2 it applies them a second
						// time.
						if (ptrObj.mode != 2) {
							this.applyResponseFlags( iObj, ptrObj, cptr );
							this.updateChartRange( iObj, ptrObj, aChartFrame1, rowSize );
						}
						// Captured for the Runnable, which runs after encodeRecord has returned 1.
						final BlockProvider self = this;
						final ObservableDataSet f = aChartFrame1;

						AppRegistry.getCurrent().runOnUiThread( new Runnable() {

							@Override
							public void run(){
								// 2 reports success to trackers; 8, set when the merge throws, is
								// passed to notifyTrackers as its timeout code.
								int responseCode = 2;
								try {
									synchronized (modObj.getLock()) {
										self.applyResponseFlags( iObj, ptrObj, cptr );

										// Finishing a snapshot frees its key and lets the paired
										// live-update context merge single rows.
										if (BlockProvider.isSnapshotMsg( msgId )) {
											self.releaseEntryWithParam( msgId, winId, stockCode, indCriteria );
											short pairedMsgId = mapToPairedMsgId( msgId );
											if (pairedMsgId != -1) {
												WorkingContext pObj = (WorkingContext) self.getFirstValue( pairedMsgId, (byte) 0,
																							   indCriteria, stockCode );
												if (pObj != null) {
													pObj.setState( WorkingContext.STATE_READY );
												}
											}

										}
										// Falls back to the market profile for the stock code when
										// the chart has none.
										TradingProfile rProfile = iObj.getChartKey();
										if (rProfile == null)
											rProfile = MarketCodes.getMarket( stockCode );
										final boolean isPush = BlockProvider.isPushMsg( msgId );
										final boolean isIntraDay = BlockProvider.isTickMsg( msgId );
										boolean isTimeTwoCode = isPush || isIntraDay;
										int MODE = 0;
										// Single-row mode-2 path. MODE 0 appends, 1 overwrites the
										// last bar, and 2 skips. The server row's time is compared
										// with the local last value: local 100, server 105
										// appends; server 100 overwrites; server 95 is logged and
										// skipped. Push or tick data outside trading time clears
										// views and then overwrites. A context that is not READY
										// always skips.
										if (ptrObj.mode == 2 && timeAxisSize == 1) {
											if (ptrObj.state == WorkingContext.STATE_READY) {
												if (!iObj.isKindZero() && iObj.getLength() != 0) {
													int serverTTS = f.getDatum2I( 0 );
													int localTTS = iObj.getLastValue();
													if ((isPush || isIntraDay)
															&& !rProfile.isTradingTime( DateUtils2.getMonthDay( localTTS ) )) {
														iObj.clearViews();
														MODE = 1;
													}
													else if (serverTTS == localTTS) {
														MODE = 1;
													}
													else if (serverTTS > localTTS) {
														MODE = 0;
													}
													else {
														BlockProvider.this.logWinEvent( "CMP_TICK",
																			  "Last Tick TS " + localTTS + " Push Tick TTS"
																					  + serverTTS,
																			  msgId, winId, stockCode );
														MODE = 2;
													}
												}
												else {
													if (isTimeTwoCode) {
														rProfile.isTradingTime( DateUtils2.getMonthDay( f.getDatum2I( (timeAxisSize - 1) * rowSize ) ) );
													}
													/* null => First Time */
													MODE = 0;
												}
											}
											else {
												/* Inactive */
												MODE = 2;
											}
											/* Append Operations */
											if (MODE == 0) {
												// Derived bar charts pass different arguments after
												// 0 by indicator type: 1; 2 and 3; or 4. Any other
												// type appends nothing.
												if (isDerivedIndicatorBarChart) {
													if (indType == 1) {
														iObj.appendData( f, 0, 1 );
													}
													else if (indType == 2) {
														iObj.appendData( f, 0, 2, 3 );
													}
													else if (indType == 4) {
														iObj.appendData( f, 0, 4 );
													}
												}
												else {
													iObj.append( f );
												}
											}
											/* Update Current Bar */
											else if (MODE == 1) {
												if (isDerivedIndicatorBarChart) {
													if (indType == 1) {
														iObj.setRow( iObj.getLength() - 1, f, 0, 1 );
													}
													else if (indType == 2) {
														iObj.setRow( iObj.getLength() - 1, f, 0, 2, 3 );
													}
													else if (indType == 4) {
														iObj.setRow( iObj.getLength() - 1, f, 0, 4 );
													}
												}
												else {
													iObj.setRow( iObj.getLength() - 1, f );
												}
											}
											modObj.setPendingRecursive( true );
										}
										else {
											// Other responses: the range is updated first, then
											// the merge depends on the channel. Here MODE 0
											// replaces the data, 2 adjusts the last bar and
											// replaces with the rest, and 1 drops.
											BlockProvider.this.updateChartRange( iObj, ptrObj, f, rowSize );
											if (ptrObj.channel == 1) {
												if (!iObj.isKindZero() && iObj.getLength() != 0) {
													int serverTTS = f.getDatum2I( 0 );
													int localTTS = iObj.getLastValue();
													if (isTimeTwoCode
															&& !rProfile.isTradingTime( DateUtils2.getMonthDay( localTTS ) )) {
														iObj.clearViews();
														MODE = 2;
													}
													else if (localTTS == serverTTS) {
														// Second row's time, or 0 when the frame holds only
														// one row; used only in the log text.
														int k = f.getLength() > rowSize ? f.getDatum2I( rowSize ) : 0;
														BlockProvider.this.logWinEvent( "ADJUST_TICK",
																			  "Last Tick TS " + localTTS + " Push Tick TTS "
																					  + serverTTS + " Adjusst Tick TTS " + k,
																			  msgId, winId, stockCode );
														MODE = 2;
													}
													else if (localTTS > serverTTS) {
														BlockProvider.this.logWinEvent( "DROP_TICK",
																			  "Last Tick TS " + localTTS + " Push Tick TTS"
																					  + serverTTS,
																			  msgId, winId, stockCode );
														MODE = 1;
													}
												}
												else {
													MODE = 0;
												}
												if (MODE == 0) {
													if (f.getLength() > 0) {
														iObj.replaceData( f );
													}
												}
												else if (MODE == 2) {
													// With rowSize 5 and 15 values, values 0–4 overwrite
													// the last bar, then the offset moves to 5 and
													// values 5–14 replace the data.
													f.setLimit( rowSize );
													iObj.setRow( iObj.getLength() - 1, f ); // Modify
																							// recent
																							// value
													f.setOffset( rowSize ); // Shift
																			// 1
																			// bar
													f.setLimit( IDataSet.LAST_DATUM );
													if (f.getLength() > 0) {
														iObj.replaceData( f ); // Following
																				// Ticks
													}
												}
											}
											else {
												// Other channels assign the frame when local data is
												// empty, or when the local first value is greater
												// than the server's last-row time: local first 200
												// with server 150 assigns, with 250 nothing changes.
												if (!iObj.isKindZero() && iObj.getLength() != 0) {
													/* Check data validation */
													int serverTTS = (f.getDatum2I( (timeAxisSize - 1) * rowSize ));
													if (iObj.getFirstValue() > serverTTS) {
														iObj.assignData( f );
													}
												}
												else {
													iObj.assignData( f );
												}
											}
										}

										/* Notify Objects */
										FeedListener cListener = iDataManager.getSession();
										if (cListener.accepts( FeedListener.FEED_PARSED )) {
											final Object[] data;
											if (BlockProvider.isSnapshotMsg( msgId )
													&& cListener.accepts( FeedListener.FEED_SNAPSHOT )) {
												cListener.onMessage( msgId, new CharSequence[] {"data"}, f );
											}
											else {
												data = new Object[modObj.getInfo().getFieldSpec()
														.getFieldCount() + 1];
												CharSequence[] labels = new CharSequence[data.length];
												data[0] = stockCode;
												labels[0] = "sid";
												int offset = 0;
												for (int i = 1; i < labels.length; ++i) {
													labels[i] = modObj.getInfo().getFieldSpec().getFieldName( i - 1 );
													if (i == 1)
														data[i] = f.getDatum2I( offset );
													else if (modObj.getInfo().getFieldSpec().getFieldType( i - 1 ) == 3)
														data[i] = f.getDatum2D( offset );
													else
														data[i] = f.getDatum2F( offset );
													offset += modObj.getInfo().getFieldSpec().getGroupSize( i - 1 );
												}
												cListener.onMessage( msgId, labels, data );
											}
										}
									}
								}
								catch (Exception e) {
									e.printStackTrace();
									responseCode = 8;
								}
								finally {
									// Read back the first row of the frame
									if (f.getLength() >= rowSize) {
										for (int j = 0; j < rowSize; ++j) {
											switch (modObj.getInfo().getFieldSpec().getFieldType( j )) {
												case 1:
													f.getDatum2I( j );
													break;
												case 3:
													f.getDatum2D( j );
													break;
												case 2:
													f.getDatum2F( j );
													break;
												default:
													break;
											}
										}
									}
									// Runs in finally, so trackers hear of a snapshot even after
									// the merge throws.
									if (BlockProvider.isSnapshotMsg( msgId )) {
										BlockProvider.this.notifyTrackers( modObj, ptrObj, "", responseCode );
									}
								}
							}
						} );
					}
				}
				aReturn = 1;
			}
		}
		return aReturn;
	}

	/**
	 * Always sets the label and marks the model pending, then calls each tracker by code: 2
	 * success, 4 failure, 8 timeout, 0x10 reject; any other code calls nothing.
	 */
	private final void notifyTrackers(ChartModel<TimedChartInfo> modObj, WorkingContext aContext, CharSequence sPrompt, int responseCode){
		modObj.setLabelRecursive( sPrompt );
		modObj.setPendingRecursive( true );
		List<Criteria.Tracker> rTrackers = aContext.callbacks;
		if (rTrackers != null) {
			for (Criteria.Tracker q : rTrackers) {
				switch (responseCode) {
					case 0x02:
						q.onSuccess( aContext );
						break;
					case 0x04:
						q.onFailure( aContext, null );
						break;
					case 0x08:
						q.onTimeout( aContext, null );
						break;
					case 0x10:
						q.onReject( aContext, null );
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Patch request body: window byte, range end int, and mapped start byte, 6 bytes in all as
	 * sizeOf gives; other criteria types return 5.
	 */
	private final byte writeRequestHeader(CacheEngine iDataCacheEngine, short msgId, ByteBuffer data, Criteria criteria){
		// 986 & 983
		if (criteria instanceof IntRange) {
			data.put( super.getDefaultWinId() );
			IntRange pack = (IntRange) criteria;
			data.putInt( pack.getEnd() );
			data.put( this.mapIndicatorType( pack.getStart() ) );
			return 1;
		}
		return 5;
	}

	/**
	 * Reads window byte, date int and type byte. Type 0 becomes 2, 1 becomes 0, 2 becomes 1, and 6
	 * and 8 stay; anything else, or a zero date, returns 3. Then for each listed security code,
	 * every key in the id's field list is put into the cache. A read failure returns 0.
	 */
	private final byte handlePatch(CacheEngine iDataCacheEngine, short msgId, ByteBuffer data){
		try {
			byte winId;
			int mid = 2;
			int indType = 0;
			int dayDate = 0;
			byte dbRv = 0;
			winId = data.get();
			dayDate = data.getInt();
			dbRv = data.get();

			if (dbRv != 0) {
				if (dbRv == 1) {
					mid = 0;
				}
				else if (dbRv == 2) {
					mid = 1;
				}
				else if (dbRv == 6) {
					mid = 6;
				}
				else if (dbRv == 8) {
					mid = 8;
				}
				else {
					mid = -1;
				}
			}
			if (mid == -1) { // safe code
				return 3;
			}
			else {
				logTagged( "PATCH DATE", dayDate + " Market ID:" + mid + " Win ID:" + (int) winId );
			}
			if (dayDate == 0) {
				return 3;
			}
			Calendar calendar = DateUtils2.parseDate( dayDate );
			// The logged and stored date is the day after the received one, and the calendar rolls
			// over month ends.
			calendar.add( Calendar.DATE, 1 );
			dayDate = DateUtils2.toDateKey( calendar );

			String logKey = "";
			byte[] fields = null;
			if (msgId == 986) {
				fields = ChartErrorKeys.codesFirst;
				logKey = "Market_";

			}
			else if (msgId == 983) {
				fields = ChartErrorKeys.codesSecond;
				logKey = "Indicator_";
			}
			else {
				return 3;
			}

			iDataCacheEngine.logEvent( logKey, mid, dayDate );

			int securityCodeSize = data.getInt();
			int fieldsLen = fields.length;
			int securityCode;
			for (int i = 0; i < securityCodeSize; i++) {
				securityCode = data.getInt();
				if (msgId == 986) {
					indType = 0;
				}
				else {
					// Only 983 bodies carry an indicator int after each code; 986 always uses 0,
					// which is stored as a null key.
					indType = data.getInt();
				}

				super.logWorkingSet( "ADD_PATCH", "", msgId, (byte) 0, securityCode, indType == 0 ? null : Integer.valueOf( indType ),
						 null );

				for (int q = 0; q < fieldsLen; q++) {
					iDataCacheEngine.put( fields[q], securityCode, indType == 0 ? null : Integer.valueOf( indType ) );
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * Bit 0x08 only logs. Bit 0x04 adds flag 2, or 4 when the context is ready. The full flag
	 * short always becomes the kind, e.g. 0x0C both logs and adds a flag.
	 */
	final void applyResponseFlags(TimedChartInfo iObj, WorkingContext pointerObj, short cptr){
		if (BitUtils.hasFlags( cptr, 0x08 )) {
			super.logTagged( "NOTAVAIL", "Data not available in server - sid: " + pointerObj.securityCode );
		}
		if (BitUtils.hasFlags( cptr, 0x04 )) {
			iObj.addFlag( !pointerObj.isReady() ? (byte) 2 : (byte) 4 );
		}
		iObj.setKind( cptr );
	}

	/**
	 * Start becomes the minimum of lowValue and the frame's first date, and end the maximum of
	 * highValue and the last row's date. With lowValue 5 and first date 3, start is 3. Short
	 * frames or periods outside the range leave the MAX/MIN sentinels, so the bounds alone decide.
	 */
	final void updateChartRange(TimedChartInfo iObj, WorkingContext rPtrObj, ObservableDataSet<?> aChartFrame, int rowSize){
		final int maxLow = rPtrObj.lowValue;
		final int maxHigh = rPtrObj.highValue;
		int minIdx = Integer.MAX_VALUE;
		int maxIdx = Integer.MIN_VALUE;
		int datLen = aChartFrame.getLength();
		if (datLen != 0 && datLen >= rowSize) {
			int firstValue = aChartFrame.getDatum2I( 0 );
			// Index of the last row's first value, e.g. 15 values of rowSize 5 give 10.
			int lastValue = aChartFrame.getDatum2I( Math.max( 0, datLen - rowSize ) );
			// Update Data Start Time
			if (PeriodCodes.isInRange50to95( iObj.getPeriod() )) {
				minIdx = DateUtils2.toDateOnly( firstValue );
				maxIdx = DateUtils2.toDateOnly( lastValue );
			}
		}
		iObj.updateStartTime( Math.min( maxLow, minIdx ) );
		iObj.updateEndTime( Math.max( maxHigh, maxIdx ) );
		// Update Group Start Time, Group End Time
		iObj.updateGroupStartTime( maxLow );
		iObj.updateGroupEndTime( maxHigh );
		if (iObj instanceof com.valletro.struc.idata2.StockChartInfo) {
			((com.valletro.struc.idata2.StockChartInfo) iObj).setDateTimeText( MarketCodes.now().getTimeInMillis() );
		}
	}

	/**
	 * Trackers hear only when the superclass reports 1, with the timeout label and code 4; the
	 * superclass code is returned unchanged.
	 */
	@Override
	public byte onTimeout(IMDFClient dataManager, CacheEngine cacheEngine, short msgId, int securityCode, Object indType, byte winId, Object aContext){
		byte pResponse = super.onTimeout( dataManager, cacheEngine, msgId, securityCode, indType, winId, aContext );
		if (pResponse == 1) {
			WorkingContext ptrObj = (WorkingContext) aContext;
			ChartModel<TimedChartInfo> modObj = (ChartModel<TimedChartInfo>) cacheEngine.get( ptrObj.winId, securityCode,
																							  ptrObj.owner );
			this.notifyTrackers( modObj, ptrObj, ChartErrorKeys.timeoutError, 4 );
		}

		return pResponse;
	}

	/**
	 * Builds a cancel body of 2 + 4 + 4 = 10 bytes only when an entry is released under window 0;
	 * otherwise 5 and nothing is written. 26929 always uses indicator 7, matching encodeRecord's
	 * mapping.
	 */
	@Override
	public byte decodeHeader(IMDFClient dataManager, CacheEngine cacheEngine, short msgId, ByteBuffer body, Criteria criteria){

		String sq = criteria.names()[0];
		int securityCode;

		securityCode = MarketCodes.parseCode( sq ); // Parse code
		int indType = criteria.indexOf( sq, 0, "req.indicator", 0 );

		if (msgId == 26929)
			indType = 7;

		if (super.releaseEntryWithParam( msgId, (byte) 0, securityCode, indType == 0 ? null : Integer.valueOf( indType ) )) {
			body.putShort( msgId ); // msgId
			body.putInt( securityCode );
			body.putInt( indType );
			logWinEventParam( "CANCEL", "", msgId, (byte) 0, securityCode, indType == 0 ? null : Integer.valueOf( indType ) );
		}
		else {
			return 5;
		}

		FeedListener cListener = dataManager.getSession();
		if (cListener.accepts( FeedListener.FEED_PARSED )) {
			Object[] data = new Object[] {msgId, securityCode, indType};
			cListener.onNotice( msgId, new CharSequence[] {"MSGID", "securityCode", "indType"}, data );
		}
		return 1;

	}

	@Override
	public int indexOf(short msgId, Criteria criteria){
		// 0 when the criteria carries a value, otherwise 10.
		return (criteria.getValue() != null) ? 0 : 10;
	}

	@Override
	public short[] getFields(){
		return SUPPORTED_MSG_IDS;
	}

	@Override
	public boolean isSupported(short msgId){
		return false;
	}

	@Override
	public boolean isRequired(short msgId){
		return false;
	}

	@Override
	public int getIndex(short msgId){
		// 11 and 15 match the header bytes encodeRecord reads: 1 + 4 + 4 + 2, plus 4 for the
		// indicator int.
		if (msgId == 986)
			return 0;
		else if (IndicatorChartHelper.isTypeTwoCode( msgId ))
			return 15;
		return 11;
	}

	@Override
	public short getLength(short msgId){
		return 0x3E5;
	}

	@Override
	public int sizeOf(short msgId, Criteria criteria){
		// Request body sizes written by writeRequestHeader and decodeBody; ids with no request
		// body give -1.
		if (msgId == 986)
			return 6;
		else if (msgId == 983)
			return 6;
		else if (BlockProvider.isSnapshotMsg( msgId ))
			return 25;
		else if (BlockProvider.isLiveUpdateMsg( msgId ))
			return 9;

		return -1;
	}

	/**
	 * Inverse of handlePatch's type mapping: 2 gives 0, 0 gives 1, 1 gives 2, 6 and 8 stay, and
	 * any other value gives -1.
	 */
	final byte mapIndicatorType(int x){
		if (x == 2)
			return (byte) 0;
		else if (x == 0)
			return (byte) 1;
		else if (x == 1)
			return (byte) 2;
		else if (x == 6)
			return (byte) 6;
		else if (x == 8)
			return (byte) 8;
		else
			return -1;
	}

	@Override
	public long getAccessTime(IMDFClient dataManager, CacheEngine cacheEngine, short msgId, int securityCode, Object indType, byte winId){

		// A live context reports its creation time; otherwise the superclass decides.
		WorkingContext p = (WorkingContext) super.getFirstValue( msgId, winId, indType, securityCode );
		if (p == null) {
			return super.getAccessTime( dataManager, cacheEngine, msgId, securityCode, indType, winId );
		}
		else {
			return p.timestamp;
		}
	}

}
