package com.valletro.dataManager;

import com.valletro.comp.model.ChartInfoModel;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.struc.IDataSet;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.IDataSetCollection;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.trading.TradingProfile;
import com.valletro.util.DatetimeUtilities;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.Log;
import com.valletro.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Calendar;

/**
 * The framework used for the creation of chart info model cache resolvers.
 * Cached chart data read back from a channel can be pruned through a {@link Control}.
 *
 * @param <I> the type of chart info
 * @param <T> the type of chart info model
 * @param <M> the type of service request
 */
abstract class MDFChartInfoModelDirectoryLookupCacheResolver<I extends TimedChartInfo, T extends ChartInfoModel<I>, M extends IServiceRequest> 
		extends MDFDirectoryLookupCacheResolver<T, M> {
	/**
	 * This is the default value to the compact threshold.
	 */
	public static final int DEFAULT_COMPACT_THRESHOLD = 5;
	
	private boolean				m_bCachable = true;
	private int					m_iCompactThreshold = DEFAULT_COMPACT_THRESHOLD;
	private Control<I,T>		m_oCacheControl = (Control<I,T>) Control.noBound();
	
	/**
	 * Subclasses may inherit the no-bound control set at the field, so cached charts keep their
	 * full history unless a control is supplied.
	 */
	public MDFChartInfoModelDirectoryLookupCacheResolver(String sName, File sDir, String sExtension, 
			CachePathLookupBuilder oPathBuilder) {
		super(sName, sDir, sExtension, oPathBuilder);
	}
	
	/**
	 * Construct the cache resolver with a user specified cache control
	 * 
	 * @param sName
	 * @param sDir
	 * @param sExtension
	 * @param oPathBuilder
	 * @param oCacheControl the cache control
	 */
	public MDFChartInfoModelDirectoryLookupCacheResolver(String sName, File sDir, String sExtension, 
			CachePathLookupBuilder oPathBuilder, Control<I,T> oCacheControl) {
		// A null control is accepted; readCacheFromChannel then skips pruning.
		super(sName, sDir, sExtension, oPathBuilder);
		m_oCacheControl = oCacheControl;
	}
	
	/**
	 * The code resovler
	 * 
	 * @param sName the name of the cache resolver
	 * @param sPath the path to store the cache
	 * @param sExtension the extension name to separate the chart info
	 */
	public MDFChartInfoModelDirectoryLookupCacheResolver(String sName, String sPath, String sExtension) {
		// The path-string constructors always pass a null path builder.
		this(sName, new File(sPath), sExtension, null);
	}
	
	/**
	 * The code resovler
	 * 
	 * @param sName the name of the cache resolver
	 * @param sPath the path to store the cache
	 * @param sExtension the extension name to separate the chart info
	 * @param oCacheControl the cache control
	 */
	public MDFChartInfoModelDirectoryLookupCacheResolver(String sName, String sPath, String sExtension, 
			Control<I,T> oCacheControl) {
		this(sName, new File(sPath), sExtension, null, oCacheControl);
	}
		
	public int getCompactThreshold() {
		return m_iCompactThreshold;
	}
	
	public boolean isCacheable() {
		return m_bCachable;
	}

	public void setCacheable(boolean bCachable) {
		m_bCachable = bCachable;
	}	
	
	/////////////////////////////////////////////////////////////
	// Specialized Interface
	/////////////////////////////////////////////////////////////
	public abstract T createChartInfoModel(TimedChartInfo oChartInfo);
	public abstract TimedChartInfo createChartInfo(String sName, Object oParam);
	protected abstract boolean isExpired(int iCacheObjUID, T oCacheObj);
	
	@Override
	public T readCacheFromChannel(int iCacheObjUID, Object oParam,
			ReadableByteChannel oRbChannel, String sKeyHint) throws IOException {
		// The chart info is built first so that deserialize can fill it; the trading profile is
		// set afterwards.
		TimedChartInfo oCInfo = createChartInfo(String.valueOf(iCacheObjUID), oParam);
		
		oCInfo.read(oRbChannel);
		
		oCInfo.setChartKey(MarketCodes.getMarketAt(iCacheObjUID, oParam)); 
		
		// The storage key is "<name>-<uid>", with "-<hint>" appended only for a non-empty hint.
		// For example, name "chart", uid 700 and hint "hk" give "chart-700-hk".
		String sKey = getName() + "-" + iCacheObjUID + 
			(StringUtilities.isEmpty(sKeyHint) ? "" : ("-" + sKeyHint));
		
		CompositeDataSet dsColl = oCInfo.getStore();
		
		dsColl.setKey(sKey);
		dsColl.removeChildAt(2);
		
		T oCInfoMdl = createChartInfoModel(oCInfo);
		
		// A freshly loaded chart is marked clean so that shouldPersist does not write it straight
		// back. It becomes dirty again only if it changes or is pruned.
		oCInfoMdl.getChartInfo().setDirty(false);
		oCInfoMdl.setParameter(oParam);
		oCInfoMdl.setCode(MDFUtilities.transformToFormattedStockId(iCacheObjUID));
		
		boolean bExpired = isExpired(iCacheObjUID, oCInfoMdl);
		
		if (bExpired) {
			super.log("EXPIRED", iCacheObjUID);
			// An expired cache is reported as null and is never passed to the control.
			oCInfoMdl = null;
		} else {
			// Pruning may set the dirty flag, so a trimmed chart is persisted again later.
			if (m_oCacheControl != null)	m_oCacheControl.apply(iCacheObjUID, oParam, oCInfoMdl);
		}
		
		return oCInfoMdl;
	}
	
	@Override
	protected boolean shouldPersist(int iCacheObjUID, T oCacheObj) {
		// Data is persisted only when caching is on, the chart is dirty, the end time is not
		// negative and the item count is not zero.
		boolean	bPersist = false;
		
		if (m_bCachable) {
			TimedChartInfo	oInfo = oCacheObj.getChartInfo();
			
			if (oInfo != null && oInfo.isDirty()) {
	        	int iLiveTime = oCacheObj.getChartInfo().getEndTime();
	        	// only persist those cached data is:
	        	// 1. Get updated
	        	// 2. having at least 1 item
	            if (iLiveTime >= 0) {
	            	
	            	int iNumItem = oCacheObj.getChartInfo().getLength();
	            	if (iNumItem != 0) {
	            		bPersist = true;
	            	}
	                
	            }
			}	
		}
		
		return bPersist;
	}	
	
	@Override
	public boolean validateCache(int hQuote, Object oParam, T oCacheObj) {
		return oCacheObj.isValid();
	}
	
	@Override
	public int incrementRef(int HQuote, Object oParam, T oCacheObj) {
		return oCacheObj.incrementRefCount();
	}
	
	@Override
	public int decrementRef(int iCacheObjUID, Object oParam, T oCacheObj) {
		return oCacheObj.decrementRefCount();
	}

	@Override
	public boolean isReleasable(int iCacheObjUID, T oCacheObj) {
		return oCacheObj.isEmptyRef();
	}
	
	@Override
	public void writeCacheToChannel(int hQuote,
			WritableByteChannel oWbChannel, T oCacheObj) throws IOException {
		if (oCacheObj.getChartInfo() != null) {
			oCacheObj.getChartInfo().writeTo(oWbChannel);
		}
	}

	@Override
	public abstract T[] createCacheArray(int iLength);

	@Override
	public T createEmptyCache(int iKey, Object oParam, String sKeyHint) {
		TimedChartInfo oCInfo = createChartInfo(String.valueOf(iKey),oParam);
		
		// An empty cache starts with no items. Unlike a read-back cache, it uses the configurable
		// compact threshold and has no stock code set.
		oCInfo.init(0);
		
		oCInfo.setChartKey(MarketCodes.getMarketAt(iKey, oParam)); 
		
		String sKey = getName() + "-" + iKey + 
			(StringUtilities.isEmpty(sKeyHint) ? "" : ("-" + sKeyHint));
		
		CompositeDataSet dsColl = oCInfo.getStore();
		
		dsColl.setKey(sKey);
		dsColl.removeChildAt(getCompactThreshold());
		
		T oCInfoMdl = createChartInfoModel(oCInfo);
		
		oCInfoMdl.getChartInfo().setDirty(false);
		oCInfoMdl.setParameter(oParam);
		
		return oCInfoMdl;
	}
	
	@Override
	public void releaseResource(int iQuote, T oCacheObj) {
		oCacheObj.clearResource();
	}
	
	@Override
	public boolean isReferencing(int iQuote, Object oParam, T oCacheObj) {
		// A null cache object counts as not referencing.
		return oCacheObj != null && oCacheObj.getDerivedModelsCount() > 0;
	}
	
	@Override
	public boolean resetCache(int iQuote, Object oParam, T oCacheObj) {
		oCacheObj.getChartInfo().clear();
		return true;
	}

	
	//===========================================================================
	// CacheControl
	//===========================================================================
	public static class Control<I extends TimedChartInfo, T extends ChartInfoModel<I>> {
		private static Log 			L = Log.createLogger(Control.class.getSimpleName());
		
		private static final Control<?,?>	NOBOUND	= new Control<TimedChartInfo, ChartInfoModel<TimedChartInfo>>();
		
		/**
		 * Return a control that includes the full historical data
		 * @return
		 */
		static Control<?,?>	noBound() {
			// The shared no-bound instance has max blocks of -1, so getMaxTickSize returns
			// Integer.MAX_VALUE for it.
			return NOBOUND;
		}
		
		private final int m_iBlockUnit;
		private final int m_iMaxBlocks;
		private final int m_iMinBlocks;
		
		private final int m_iIntervalUnit;
		private final int m_iMaxInterval;
		private final int m_iMinInterval;
		private final int m_iExtraTickSize;
		
		private Control() {
			this(5, -1, -1, 12, -1, -1, -1);
		}
		
		Control(
				int iBlockUnit,
				int iMaxBlocks,
				int iMinBlocks,
				int iIntervalUnit,
				int iMaxInterval,
				int iMinInterval,
				int iExtraTickSize
		) {
			m_iBlockUnit = iBlockUnit;
			m_iMaxBlocks = iMaxBlocks;
			m_iMinBlocks = iMinBlocks;
			
			m_iIntervalUnit = iIntervalUnit;
			m_iMaxInterval = iMaxInterval;
			m_iMinInterval = iMinInterval;
			m_iExtraTickSize = iExtraTickSize;
		}
		
		int getExtraTickSize() {
			return m_iExtraTickSize;
		}
		
		int getMinBlocks() {
			return m_iMinBlocks;
		}
		
		int getMaxBlocks() {
			return 	m_iMaxBlocks;
		}
		
		int getBlockUnit() {
			return m_iBlockUnit;
		}
		
		int getMinInterval() {
			return m_iMinInterval;
		}
		
		int getMaxInterval() {
			return m_iMaxInterval;
		}
		
		int getIntervalUnit() {
			return m_iIntervalUnit;
		}
		
		/**
		 * Calculate the number of tick bounding to this configuration
		 * 
		 * @param iCacheObjUID
		 * @param oTProfile
		 * @return
		 */
		int getMaxTickSize(int iCacheObjUID, TradingProfile oTProfile) {
			int i;
			
			// Max blocks of -1 means unbounded.
			if (m_iMaxBlocks == -1) {
				i = Integer.MAX_VALUE;
			} else {
				int iTickPerBlock = getTickPerBlock(iCacheObjUID, oTProfile);
				int iMaxTickSize = iTickPerBlock * m_iMaxBlocks;
				
				
 				int iExtraTickSizeByInterval = 0;
				if (m_iExtraTickSize != -1) {
					// The extra ticks scale with how many minimum intervals fit in the maximum
					// interval, and are rounded up to whole blocks. For example, with 66 ticks per
					// block, 3 max blocks, max interval 60, min interval 5 and 10 extra ticks: the
					// ratio is 12 and the extra is 120, which rounds up to 2 blocks, or 132. The
					// result is 198 + 132 = 330.
					int iMaxMinRatio = (int) Math.ceil((double) m_iMaxInterval / m_iMinInterval);
					iExtraTickSizeByInterval =  iMaxMinRatio * m_iExtraTickSize;
				}
				
				iMaxTickSize += (int) (Math.ceil((double) iExtraTickSizeByInterval / iTickPerBlock) * iTickPerBlock);
				
				i = iMaxTickSize;
			}
			
			return i;
		}
		
		/**
		 * Calcualte the number of tick to a block.
		 * For minute blocks it is the total trading minutes divided by the
		 * minimum interval; otherwise a fixed number of ticks is used.
		 * 
		 * @param iCacheObjUID
		 * @param oTProfile
		 * @return
		 */
		int getTickPerBlock(int iCacheObjUID, TradingProfile oTProfile) {
			int iTickPerBlock;
			switch (m_iBlockUnit) {
				case 5:
					int iTotalMins = oTProfile.getTotalTradingTimeInMinutes();
					// Integer division, so a partial interval at the end of the session is not
					// counted.
					iTickPerBlock = iTotalMins / m_iMinInterval;
					break;
					
				default:
					iTickPerBlock = 23;
					break;
			}
			
			return iTickPerBlock;
		}
		
		/**
		 * Apply the constraint to the chart.
		 * Items beyond the maximum tick size derived from the block and interval
		 * settings are dropped once the chart exceeds it by more than one block.
		 * 
		 * @param iCacheObjUID
		 * @param oCacheObj
		 */
		T apply(int iCacheObjUID, Object oParam, T oCacheObj) {
			I oInfo = oCacheObj.getChartInfo();
			TradingProfile oTProfile = oInfo.getChartKey();
			int iMaxTickSize = getMaxTickSize(iCacheObjUID, oTProfile);
			int iTickPerBlock = getTickPerBlock(iCacheObjUID, oTProfile); 
			
			// Because the threshold is the bound plus one block, nothing is dropped until the
			// count passes it. With 330 max ticks and 66 per block, charts of up to 396 items are
			// left alone.
			return vacuumByTick(iCacheObjUID, oParam, oCacheObj, iMaxTickSize + iTickPerBlock, oInfo.getLength() - iMaxTickSize);
		}
		
		/**
		 * Vacuum the daily chart around the specified date.
		 * Intraday caches are not supported.
		 * 
		 * @param iCacheObjUID
		 * @param oCacheObj
		 * @param oCal can be considered as the begin/end date to remove the data
		 * @param iDirection must be -1 (prune data after oCal) or 1 (prune data before oCal)
		 * @return
		 */
		T vacuumByTime(int iCacheObjUID, Object oParam, T oCacheObj, int iThreshold, Calendar oCal, int iDirection) {
			I oInfo = oCacheObj.getChartInfo();
			int iNumItems = oInfo.getLength();
			
			switch (m_iBlockUnit) {
				// INTRADAY
				case 5:
					DatetimeUtilities.convertDateToMMDDhhmm(oCal);
					ExceptionUtilities.throwUnsupportedOp("Does not supported vaccum intraday cache"); 
					
					break;

				// DAILY
				default:
					int iTs = DatetimeUtilities.convertDateToYYYYMMDD(oCal);
					int iVaccumIdx;
					
					// The offset and limit are changed on a duplicate, so the chart's own
					// timestamp view is not altered.
					IDataSet<?> ds = (IDataSet<?>) oInfo.getTimestampIndicator().duplicate();
					ds.setOffsetAndLimit(0, IDataSet.LAST_DATUM);
					
					if (iDirection == -1) {
						// For direction -1, the index is counted back from the last item. For
						// example, with 100 items and a floor index of 89, it is 10, and it
						// becomes -10 below.
						iVaccumIdx = iNumItems - 1 - ds.floorIndex(iTs);
					} else {
						iVaccumIdx = ds.ceilingIndex(iTs);
					}
					
					// Threshold 0 makes any non-empty chart eligible. A computed index of 0 prunes
					// nothing.
					oCacheObj = vacuumByTick(iCacheObjUID, oParam, oCacheObj, 0, iDirection * iVaccumIdx);
					
					break;
			}
			
			return oCacheObj;
		}
		
		/**
		 * Vacuum the chart to the specified number of tick
		 * 
		 * @param iCacheObjUID
		 * @param oCacheObj
		 * @param iTickCount positive drops the items before that index, negative drops
		 *        that many items from the end 
		 * @return
		 */
		T vacuumByTick(int iCacheObjUID, Object oParam, T oCacheObj, int iThreshold, int iTickCount) {
			if (iTickCount != 0) {
				I oInfo = oCacheObj.getChartInfo();
				int iNumItems = oInfo.getLength();

				// Charts at or below the threshold are left unchanged.
				if (iNumItems > iThreshold) {
					int iIdx;
					if (iTickCount > 0) {
						// The index is clamped to the last item, and to 0 when counting back from
						// the end.
						iIdx = Math.min(iTickCount, (iNumItems-1));
					} else {
						iIdx = Math.max((iNumItems-1) + iTickCount, 0);
					}
					
					int iTS = oInfo.getValueAt(iIdx);
					

					switch (m_iBlockUnit) {
						// INTRADAY
						case 5:

							if (iTickCount > 0) {
								// A positive count moves the start offset, dropping earlier items;
								// a negative count shortens the chart to end at iIdx.
								oInfo.setOffset(iIdx);
							} else {
								oInfo.setLength(iIdx+1);	
							}
							
							oInfo.setDirty(true);
							break;

						// DATE RANGE
						default:
							Calendar oCal = DatetimeUtilities.convertDateYYYYMMDDToCal(iTS);
							
							IDataSet<?> ds = (IDataSet<?>) oInfo.getTimestampIndicator().duplicate();
							ds.setOffsetAndLimit(0, IDataSet.LAST_DATUM);
							
							// prune by whole months
							int iST, iET;
							if (iTickCount > 0) {
								// The cut is widened to the end of that month, so the first kept
								// item is the first one on or after the last day of the month.
								oCal.set(Calendar.DATE, oCal.getActualMaximum(Calendar.DATE));
								int iTS2 = DatetimeUtilities.convertDateToYYYYMMDD(oCal);
								
								iIdx = ds.ceilingIndex(iTS2);
								iTS2 = oInfo.getValueAt(iIdx);
								
								oInfo.setOffset(iIdx);
								
								iST = DatetimeUtilities.trimDateYYYYMMDDToYYYYMM(iTS2);
								iET = oInfo.getEndTime();
							} else {
								// The cut is widened to the start of that month, keeping items up
								// to the floor of its first day.
								oCal.set(Calendar.DATE, oCal.getActualMinimum(Calendar.DATE));
								int iTS2 = DatetimeUtilities.convertDateToYYYYMMDD(oCal);
								
								iIdx = ds.floorIndex(iTS2);
								iTS2 = oInfo.getValueAt(iIdx);
								
								// If the floor is the first item, the count becomes 0 and the
								// chart is cleared below.
								if (iIdx != 0) iIdx ++;
								
								oInfo.setLength(iIdx);
								
								iST = oInfo.getStartTime();
								iET = DatetimeUtilities.trimDateYYYYMMDDToYYYYMM(iTS2);
							}

							// No item left after pruning
							if (oInfo.getLength() == 0) {
								oInfo.clear();
							} else {
								// The time header is rebuilt with the pruned side trimmed to year
								// and month, and the guessed times follow the real ones.
								oInfo.resetRange();
								oInfo.updateStartTime(iST);
								oInfo.updateEndTime(iET);
								oInfo.updateGroupStartTime(iST);
								oInfo.updateGroupEndTime(iET);
							}
							
							break;
					}
					
					oInfo.setDirty(true);
					
					L.i("CDROP", "DROP cache: " + oCacheObj + " offset/date:[" + iIdx + "," + iTS + "]");
				}
			}
			
			return oCacheObj; 
		}
	}
}
