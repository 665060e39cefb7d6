/*
 * Keeps one security's news as fixed-width 138-byte records in the inherited TimedChartInfo store,
 * laid out by NewsInfoFullSpec, with two side stores addressed by byte positions held in each
 * record: an in-memory buffer of titles and related-security codes, and a content file at the
 * cache path. A source table of MAX_SOURCE slots records, per source ID, the date/time range
 * covered and a flag; writeTo puts it into a 378-byte header before the records, and read takes it
 * back in the same order and then rebuilds the hash-to-index map. Lookups by source and news ID go
 * through that map. Date searches use derived views that join the date and time fields into
 * YYYYMMDDHHMMSS longs. vacuum compacts records and the title buffer.
 */
package com.valletro.struc.idata2;

import app.filter.FieldFilter;

import app.data2.DataSeries;

import com.valletro.calculator.Functions;
import com.valletro.io.StreamUtilities;
import com.valletro.struc.DataSetDatumResolverAdaptor;
import com.valletro.struc.DatumReader;
import com.valletro.struc.IndexResolver;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.IDataSet;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.IDataSetCollection;
import com.valletro.struc.filter.IDataSetFilter;
import com.valletro.struc.impl.DataSetChartInfo;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;
import com.google.common.primitives.Ints;

import gnu.trove.TIntIntHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsTimedInfo
extends TimedChartInfo
{
    private static final byte DATUM_UNIT = 0;

    // ==========================
    // Stock News
    // ==========================

    public static final int SOURCEID_FIELD_OFFSET_KEY = 0;
    /**
     * Each key is both the field's identifier and its byte offset inside a record, because
     * NewsInfoFullSpec.getLeadingOffset returns its argument. Fields are packed without alignment:
     * the 2-byte source ID sits at 0, the 4-byte ints follow from 2, the length byte is at 42, the
     * 80-byte news ID runs from 43 to 122, and then come the single bytes, the content positions
     * and the hash.
     */
    public static final int DATE_FIELD_OFFSET_KEY = 2;	
    public static final int TIME_FIELD_OFFSET_KEY = 6;
    public static final int UPDATE_DATE_FIELD_OFFSET_KEY = 10;
    public static final int UPDATE_TIME_FIELD_OFFSET_KEY = 14;
    public static final int ADJ_DATE_FIELD_OFFSET_KEY = 18;
    public static final int ADJ_TIME_FIELD_OFFSET_KEY = 22;
    public static final int TITLE_START_POS_FIELD_OFFSET_KEY 		= 26;
    public static final int TITLE_END_POS_FIELD_OFFSET_KEY 			= 30;
    public static final int RELATED_SEC_START_POS_FIELD_OFFSET_KEY 	= 34;
    public static final int RELATED_SEC_END_POS_FIELD_OFFSET_KEY 	= 38;
    public static final int NEWS_ID_LEN_FIELD_OFFSET_KEY 		= 42;
    public static final int NEWS_ID_FIELD_OFFSET_KEY 			= 43;
    public static final int NEWS_PROVIDER_ID_FIELD_OFFSET_KEY	= 123;
    public static final int CONTENT_DISPLAY_TYPE_FIELD_OFFSET_KEY = 124;    
    public static final int CONTENT_START_POS_FIELD_OFFSET_KEY	= 125;
    public static final int CONTENT_END_POS_FIELD_OFFSET_KEY	= 129;
    public static final int DELETED_FIELD_OFFSET_KEY 			= 133;
    public static final int NEWS_ID_HASH_OFFSET_KEY 			= 134;
    public static final int RESERVED_FIELD_OFFSET_KEY 			= 138;
    
    
    /**
     * The news ID field is 80 bytes and is read and written as 40 characters, two bytes per
     * character.
     */
    public static final int NEWS_ID_LEN = 80;
    public static final int NEWS_ID_LEN_CHAR = NEWS_ID_LEN / 2;
    /**
     * Both branches give 0, so the reserved field has no width and a record ends at byte 138.
     */
    public static final int RESERVED_LEN = DATUM_UNIT == 0 ? 0 : 0;
    public static final int RESERVED_LEN_CHAR = DATUM_UNIT == 0 ? 0 : 0;

    /** length of the serialized header in bytes */
    protected static final int HEADER_LENGTH = 378;

    /**
     * Sentinel for "no category yet"; setCategoryID only accepts a new value while the field still
     * holds it.
     */
    public static final byte UNDEFINED_CATEGORY = -100;

    // Constants categorization

    private static final byte MAX_SOURCE = 20;

    /**
     * Source IDs that isAAMM matches. isNews treats every ID in neither this list nor
     * CORP_EVENT_SRC_ID as news.
     */
    public static short[] AAMM_SRC_ID = {
        19,
        20,
        21
	};

	/**
	 * Source IDs that isCorpEvent matches by linear search.
	 */
	public static short[] CORP_EVENT_SRC_ID = {
		22,
		23,
		24
	};
	
	public static short[] NON_AAMM_SRC_ID = {
	 	1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
		16,
		17,
		18
	};
	
	// MemberVariables
    /** version number of the news time info */
    protected static final byte VERSION = 3;

    /**
     * Filled in the static block with RESERVED_LEN_CHAR spaces. Since that count is 0, the builder
     * stays empty.
     */
    public static final StringBuilder CS_RESERVED = new StringBuilder();

    static
    {
        for (int iN = 0; iN < RESERVED_LEN_CHAR; iN++)
        {
            CS_RESERVED.append((char) 0x20);
        }
    }

    /**
     * Shared by all instances and handed to the superclass constructor, so every instance uses the
     * same 138-byte record layout.
     */
    private static final TimedChartInfo.ITimedFieldSpec FULL_FIELD_SPEC = new NewsInfoFullSpec();
    /**
     * Stateless, so one instance serves both full-format timestamp views.
     */
    private static final NewsDatumResolver NEWS_DATUM_RESOLVER = new NewsDatumResolver();

    int m_iMasks = 63;

    private String m_sSecName = "";
    /**
     * Holds titles and related-security blocks at positions recorded in each row.
     * m_iNewsTitleBufUsed counts the bytes in use and is the limit serializeNewsTitle writes up
     * to.
     */
    private ByteBuffer m_bbfNewsTitle = null;
    private int m_iNewsTitleBufUsed = 0;
    private RandomAccessFile m_rafNewsTitle = null;
    /**
     * Maps idHash values to record indices. It is filled one entry at a time by updNewsIDmap and
     * rebuilt from the stored hash field after read and vacuum.
     */
    private TIntIntHashMap m_hNewsIDmap = new TIntIntHashMap(100, 0.75f);
    /**
     * Path of the on-disk content file. Both content writers append to it, and
     * getUnderlyingNewsContent reads from it.
     */
    private String m_sCachePath = null;
    /**
     * Content waiting to be appended to the file by writeUnderlyingNewsContent. Only the first
     * m_iNewsContentBufUsed bytes are real data.
     */
    private ByteBuffer m_bbfNewsContent = null;
    private int m_iNewsContentBufUsed = 0;
    public int  m_iLastRelatedSecEndPos = 0;

    /**
     * Computed in the constructor and written into the header. read skips this value rather than
     * checking it.
     */
    int m_iCacheCheckSum = -1;
    /**
     * Set to one past the last content byte written, which equals the content file's length after
     * each append.
     */
    int m_iContentCheckSum = 0;
    byte m_bCategoryID = UNDEFINED_CATEGORY;
    int m_iNumOfSource = 0;

    /** cached dataset */
    private IDataSet<?> m_dsDateTimestamp, m_dsFullFmtAdjustTimestamp;
    private IDataSet<?> m_dsDailyTimestamp;
    private IDataSet<?> m_dsDailyUniqueTimestamp;
    private IDataSet<?> m_dsIntradayTs;
    private IDataSet<?> m_dsIntradayUniqueTs;
    /**
     * Growth step for the content buffer, 10240 bytes.
     */
    private static final int NEWSCONTENT_BUFFER_INC_SIZE = 1024 * 10;
    
    /**
     * Marks an unused source slot. Every getter that builds a list skips slots holding it.
     */
    private static final int EMPTY_SOURCE_ID = -1;
    // inner class members
    private class SourceHeader
    {
    	/**
    	 * One slot of the source table: the source ID, the start and end of its covered range (a
    	 * date plus a time each), and a per-source flag that setSourceIDState and setFlag set.
    	 */
    	short m_sHeaderSourceID; // source ID
		int m_iStartDate; // start date
    	int m_iStartTime; // start time
    	int m_iEndDate; // end date
    	int endTime; // end time
    	short m_bFlag = 0;
    	
		/**
		 * True when this source's range covers the given range. Dates are compared first, and
		 * times only break ties on equal dates. Example: a source from date 5 time 930 to date 9
		 * time 1600 covers date 5 time 1000 to date 9 time 1200, but not date 5 time 900, because
		 * the dates match and 930 > 900.
		 */
		boolean isInside(int iStartDate, int iStartTime, int iEndDate, int iEndTime)
		{
			return m_iStartDate <= iStartDate &&
	        (m_iStartDate != iStartDate || m_iStartTime <= iStartTime) &&
	        m_iEndDate >= iEndDate &&
	        (m_iEndDate != iEndDate || endTime >= iEndTime);
		}
		
		public String toString()
	    {
	        return "" + String.format("[SrcID: %d][SDate: %d][STime: %d][EDate: %d][ETime: %d]\n", 
	        		m_sHeaderSourceID, m_iStartDate, m_iStartTime, m_iEndDate, endTime);
	    }
	}
    
    // inner class end
    
	byte m_bVersion;
	/**
	 * Parsed from the stock ID by convStockIDtoIntCode, so a non-numeric ID gives 0. read rejects
	 * a header whose code differs.
	 */
	int m_iSecurityCode;
	/**
	 * Always MAX_SOURCE slots once constructed. Methods that take lists index it by position, so
	 * list element i maps to slot i.
	 */
	SourceHeader[] m_aSourceHeader;

	/**
	 * Cached view over the news-ID hash field, built on first NEWSIDHASH call and nulled by
	 * zeroAllView.
	 */
	private IDataSet<?> m_dsNewsIDHashcode = null;
    // constructor
    public NewsTimedInfo()
    {
        // This constructor does not allocate the source table or set m_bVersion. Methods that walk
        // m_aSourceHeader, and read's version check, rely on an instance built by the
        // three-argument constructor.
        super("", FULL_FIELD_SPEC, (byte) 0);
    }

    // constructor
    public NewsTimedInfo(String sStockId,
        String sSecName, String sCachePath)
    {
        super(sStockId, FULL_FIELD_SPEC, (byte) 0);
        m_sSecName = sSecName;
        m_sCachePath = sCachePath;
        m_iCacheCheckSum = computeCacheCheckSum();
        
        m_bVersion = VERSION;
		m_iSecurityCode = convStockIDtoIntCode(sStockId);
        m_iNumOfSource = 0;
        // Every slot is filled with an empty header here, so later loops can read any slot without
        // a null check.
        m_aSourceHeader = new SourceHeader[MAX_SOURCE];
        // init end
    	
    	// do loop for each source ID & flag
        for(int i = 0; i < MAX_SOURCE; i++)
		{
        	SourceHeader sh = new SourceHeader();
        	sh.m_sHeaderSourceID = EMPTY_SOURCE_ID;
        	sh.m_iStartDate =  0;
        	sh.m_iStartTime =  0;
        	sh.m_iEndDate =  0;
        	sh.endTime =  0;
            m_aSourceHeader[i] = sh;
        }
    }

    public void setSecName(String sSecName)
    {
    	m_sSecName = sSecName;
    }

    /**
     * Assumes the superclass returns a NewsTimedInfo. The cached views on the result are dropped,
     * so its getters build fresh views on its own data.
     */
    public DataSeries deriveView(FieldFilter oFilter)
    {
        DataSeries oInfo = super.deriveView(oFilter);
        if (oInfo != null)
        {
            ((NewsTimedInfo) oInfo).zeroAllView();
        }

        return oInfo;
    }

	/**
	 * ANDs hasFlag4 over the used slots only. Example: slots 0 and 1 in use, with only slot 0
	 * flagged, gives false. When no slot is in use, the result is forced to false.
	 */
	public boolean isBackwardEndOfStorage()
	{		
		boolean bResult = true;
		
		boolean bAllSourceEmpty = true;
		
		for(int i = 0, iLen = m_aSourceHeader.length; i < iLen; i ++)
		{
			SourceHeader oSrcHd = m_aSourceHeader[i];
			
			if(oSrcHd.m_sHeaderSourceID != EMPTY_SOURCE_ID)
			{
				bResult &= hasFlag4(oSrcHd.m_bFlag);
				bAllSourceEmpty = false;			
			}
		}
		
		// if all source empty, return false for forward consider
		// false means forward not end of file
		if(bAllSourceEmpty)
			bResult = false;
		
		return bResult;
	}
	
	public final int getSecurityCode()
	{
		return m_iSecurityCode;
	}
	
	public final int getContentCheckSum()
	{
		return m_iContentCheckSum;
	}
	
	public final void setContentCheckSum(int iContentCheckSum)
	{
		m_iContentCheckSum = iContentCheckSum;
	}

	public final byte getCategoryID()
	{
		return m_bCategoryID;
	}
	
	// one time init
	public final void setCategoryID(byte bCategoryID)
	{
		// One-time setter. Any value other than UNDEFINED_CATEGORY locks the category, and a second call goes to
		// ExceptionUtilities.throwIGS. Setting UNDEFINED_CATEGORY leaves it settable.
		if(m_bCategoryID != UNDEFINED_CATEGORY)
			ExceptionUtilities.throwIGS("NewsTimedInfo#setCategoryID - can't update category ID");
		
		m_bCategoryID = bCategoryID;
	}

	public final int getNumOfSource()
	{
		return m_iNumOfSource;
	}
	
	public final void setNumOfSource(int iNumOfSource)
	{
		m_iNumOfSource = iNumOfSource;
	}

	// extract source from header table
	public ArrayList<Short> getSourceIDList()
	{
		// Walks the slots in order and skips empty ones. The start/end date and time list getters
		// skip the same slots, so element i of each list describes the same source.
		ArrayList<Short> aSourceIDList = new ArrayList<Short>();
					
		for(int i =0; i < m_aSourceHeader.length; i++)
		{
			short sSrcID = m_aSourceHeader[i].m_sHeaderSourceID;
			
			if(sSrcID != EMPTY_SOURCE_ID)
			{
				aSourceIDList.add(sSrcID);
			}
		}
				
		return aSourceIDList;
	}
	
	// init or insert source IDs into the source header
	public void setSourceIDList(List<Short> vSrcIDs)
	{
		// reset all first
		for(int i = 0; i < m_aSourceHeader.length; i++)
		{
			// Only the IDs are cleared. Dates, times and flags left in a slot stay there and
			// attach to whatever ID is written into it next.
			m_aSourceHeader[i].m_sHeaderSourceID = EMPTY_SOURCE_ID;
		}
		
		// Fills slots from 0 upward. More than MAX_SOURCE IDs overruns the array.
		for(int i = 0; i < vSrcIDs.size(); i++)
		{
			m_aSourceHeader[i].m_sHeaderSourceID = vSrcIDs.get(i);
		}
	}
	
	// the source IDs of a news request, as the request carries them
	public void setSourceIDList(short[] abSrcIDs)
	{
		// A null array becomes an empty list, which leaves every slot empty.
		final List<Short> vSrcIDs = new java.util.ArrayList<Short>(abSrcIDs == null ? 0 : abSrcIDs.length);
		if (abSrcIDs != null)
		{
			for (short sSrcID : abSrcIDs)
			{
				vSrcIDs.add(sSrcID);
			}
		}
		setSourceIDList(vSrcIDs);
	}
	
	/**
	 * Every slot carrying this ID gets the state, so duplicate IDs all change together.
	 */
	public void setSourceIDState(short bSRCID, short bState)
	{		
		 for(int i = 0, iLen = m_aSourceHeader.length; i < iLen; i ++)
		 {		 
			 if(bSRCID == m_aSourceHeader[i].m_sHeaderSourceID)
			 {		 
				 m_aSourceHeader[i].m_bFlag = bState;
			 }
		 }
	}

	/**
	 * Merges incoming ranges into the slots by position and only ever widens them. Each time list
	 * must be at least as long as its date list. Example: a slot starting at date 5 time 930 that
	 * receives date 5 time 900 moves to 900, and receiving date 7 leaves it unchanged.
	 */
	public void setSrcIDStartEndDateTimeList(ArrayList<Short> aSourceIDList,
			List<Integer> aSourceStartDateList, List<Integer> aSourceStartTimeList,
			List<Integer> aSourceEndDateList, List<Integer> aSourceEndTimeList)
	{
		
		
		if(aSourceIDList != null)
		{
			for (int i = 0; i < aSourceIDList.size(); i++)
			{
				m_aSourceHeader[i].m_sHeaderSourceID = aSourceIDList.get(i);
			}
		}
		
		if(aSourceStartDateList != null)
		{
			for (int i = 0; i < aSourceStartDateList.size(); i++)
			{
				int iSourceStartDate = aSourceStartDateList.get(i);
				int iSourceStartTime = aSourceStartTimeList.get(i);
				
				// only update start date/time for source with MIN date/time
				// this is for later forward merge store the last known data	
				if(m_aSourceHeader[i].m_iStartDate == 0 ||
				   m_aSourceHeader[i].m_iStartDate > iSourceStartDate)
				{
					// A start date of 0 means "unset", so the first value is always taken. The new
					// date is also passed to updateStartTime.
					m_aSourceHeader[i].m_iStartDate = iSourceStartDate;
					m_aSourceHeader[i].m_iStartTime = iSourceStartTime;
					updateStartTime(iSourceStartDate);
				}
				
				// same date: keep the earlier time
				else if (m_aSourceHeader[i].m_iStartDate == iSourceStartDate)
				{
					if(m_aSourceHeader[i].m_iStartTime > iSourceStartTime)
					{
						m_aSourceHeader[i].m_iStartTime = iSourceStartTime;
					}
				}
			}
		}
		
		if(aSourceEndDateList != null)
		{
			for (int i = 0; i < aSourceEndDateList.size(); i++)
			{
				int iSourceEndDate = aSourceEndDateList.get(i);
				int iSourceEndTime = aSourceEndTimeList.get(i);
				
				// only update end date/time for source with MAX date/time
				// this is for later forward merge store the last known data	
				if(m_aSourceHeader[i].m_iEndDate == 0 ||
				   m_aSourceHeader[i].m_iEndDate < iSourceEndDate)
				{
					// Mirrors the start branch: an end date of 0 counts as unset, and only a later
					// date, or a later time on the same date, replaces the stored end.
					m_aSourceHeader[i].m_iEndDate = iSourceEndDate;
					m_aSourceHeader[i].endTime = iSourceEndTime;
					updateEndTime(iSourceEndDate);
				}
				
				// same date: keep the later time
				else if (m_aSourceHeader[i].m_iEndDate == iSourceEndDate)
				{
					if(m_aSourceHeader[i].endTime < iSourceEndTime)
					{
						m_aSourceHeader[i].endTime = iSourceEndTime;
					}
				}

			}
		}

		// able to detect backward eow if all source is backward eow
		if(isBackwardEndOfStorage() == true)
		{
			// Kind 4 and flag 4 are set only when every used source is flagged; otherwise the kind
			// is 1.
			setKind((short) 4);
			addFlag((byte) 4);
		}
		else
			setKind((short) 1);
	}
	
	/**
	 * Slot 0 holds the primary source. The instance-level isAAMM, isCorpEvent and isNews classify
	 * by it, and an empty slot 0 returns -1, which isNews counts as news.
	 */
	public final short getPrimarySourceID()
	{
		return m_aSourceHeader[0].m_sHeaderSourceID;
	}
	
	// return true if all news is inside time period
	public boolean isAllSourcesInPeriod(int iStartDate, int iEndDate)
	{
		// Compares dates only, ignoring times, and skips flagged sources. Example: a source
		// spanning dates 5 to 9 passes a 6 to 8 query but fails a 4 to 8 query. With no slot in
		// use, the result is forced to false.
		boolean bResult = true;
		
		boolean bAllSourceEmpty = true;
		
		for(int i = 0; i < m_aSourceHeader.length; i++)
		{
			if(m_aSourceHeader[i].m_sHeaderSourceID != EMPTY_SOURCE_ID)
			{
				bAllSourceEmpty = false;
				
				if(hasFlag4(m_aSourceHeader[i].m_bFlag))
				{
					continue;
				}
				
				if(iStartDate < m_aSourceHeader[i].m_iStartDate ||
				   iEndDate > m_aSourceHeader[i].m_iEndDate)
				{
					bResult = false;
					break;
				}
			}
		}
		
		// if all source empty, return false for forward consider
		// false means forward not end of file
		if(bAllSourceEmpty)
			bResult = false;

		
		return bResult;
	}
	
	/**
	 * Checks only the first slot carrying the ID. An ID not present gives false.
	 */
	public boolean isSourcesInPeriod(short bSrcID, int iStartDate, int iStartTime,
				  					  int iEndDate,int iEndTime)
	{
		int iLen = m_aSourceHeader.length;
		for(int i = 0; i < iLen; i++)
		{
			short sSrcID = m_aSourceHeader[i].m_sHeaderSourceID;

			if(sSrcID == bSrcID)
			{
				return m_aSourceHeader[i].isInside(iStartDate, iStartTime, 
												 iEndDate, iEndTime);
			}
		}
			
		return false;
	}

	// return source start date in YYYYMMDD
	public ArrayList<Integer> getSourceStartDateList()
	{
		ArrayList<Integer> aSourceStartDateList = new ArrayList<Integer>();
		for (int i = 0; i < m_aSourceHeader.length; i++)
		{
			if(m_aSourceHeader[i].m_sHeaderSourceID != EMPTY_SOURCE_ID)
			{
				aSourceStartDateList.add(m_aSourceHeader[i].m_iStartDate);
			}
		}
		
		return aSourceStartDateList;
	}
	
	/**
	 * Returns the first matching slot's start date, or 0 when the ID is absent or equals
	 * EMPTY_SOURCE_ID.
	 */
	public int getSourceStartDate(short sSrcID)
	{
		for (int i = 0; i < m_aSourceHeader.length ; i++)
		{
			if(sSrcID != EMPTY_SOURCE_ID)
			{
				if(sSrcID == m_aSourceHeader[i].m_sHeaderSourceID)
				{
					return m_aSourceHeader[i].m_iStartDate;
				}
			}
		}
		
		return 0;
	}

	/**
	 * Overwrites by position without the widening rule of setSrcIDStartEndDateTimeList, and does
	 * not check whether the slot is in use.
	 */
	public void setSourceStartDateList(ArrayList<Integer> aSourceStartDateList)
	{
		for (int i = 0; i < aSourceStartDateList.size(); i++)
		{
			int iSourceStartDate = aSourceStartDateList.get(i);
			m_aSourceHeader[i].m_iStartDate = iSourceStartDate;
			updateStartTime(iSourceStartDate);
		}
	}

	// return source start time in HHMMSS
	public ArrayList<Integer> getSourceStartTimeList()
	{
		ArrayList<Integer> aSourceStartTimeList = new ArrayList<Integer>();
		for (int i = 0; i < m_aSourceHeader.length; i++)
		{
			if(m_aSourceHeader[i].m_sHeaderSourceID != EMPTY_SOURCE_ID)
			{
				aSourceStartTimeList.add(m_aSourceHeader[i].m_iStartTime);
			}
		}
		
		return aSourceStartTimeList;
	}
	
	public int getSourceStartTime(short sSrcID)
	{
		for (int i = 0; i < m_aSourceHeader.length ; i++)
		{
			if(sSrcID != EMPTY_SOURCE_ID)
			{
				if(sSrcID == m_aSourceHeader[i].m_sHeaderSourceID)
				{
					return m_aSourceHeader[i].m_iStartTime;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Positional overwrite, paired with setSourceStartDateList.
	 */
	public void setSourceStartTimeList(ArrayList<Integer> aSourceStartTimeList)
	{
		for (int i = 0; i < aSourceStartTimeList.size(); i++)
		{
			m_aSourceHeader[i].m_iStartTime = aSourceStartTimeList.get(i);
		}
	}

	public ArrayList<Integer> getSourceEndDateList()
	{
		ArrayList<Integer> aSourceEndDateList = new ArrayList<Integer>();
		for (int i = 0; i < m_aSourceHeader.length; i++)
		{
			if(m_aSourceHeader[i].m_sHeaderSourceID != EMPTY_SOURCE_ID)
			{
				aSourceEndDateList.add(m_aSourceHeader[i].m_iEndDate);
			}
		}
		return aSourceEndDateList;
	}

	/**
	 * Returns 0 when no slot carries the ID.
	 */
	public int getSourceEndDate(short sSrcID)
	{
		for (int i = 0; i < m_aSourceHeader.length ; i++)
		{
			if(sSrcID != EMPTY_SOURCE_ID)
			{
				if(sSrcID == m_aSourceHeader[i].m_sHeaderSourceID)
				{
					return m_aSourceHeader[i].m_iEndDate;
				}
			}
		}
		
		return 0;
	}

	/**
	 * Positional overwrite. Each date is also passed to updateEndTime.
	 */
	public void setSourceEndDateList(ArrayList<Integer> aSourceEndDateList)
	{
		for (int i = 0; i < aSourceEndDateList.size(); i++)
		{
			int iSourceEndDate = aSourceEndDateList.get(i);
			m_aSourceHeader[i].m_iEndDate = iSourceEndDate;
			updateEndTime(iSourceEndDate);
		}
	}
	
	/**
	 * Returns the first match's end time, or 0 when absent.
	 */
	public int getSourceEndTime(short sSrcID)
	{
		for (int i = 0; i < m_aSourceHeader.length ; i++)
		{
			if(sSrcID != EMPTY_SOURCE_ID)
			{
				if(sSrcID == m_aSourceHeader[i].m_sHeaderSourceID)
				{
					return m_aSourceHeader[i].endTime;
				}
			}
		}
		
		return 0;
	}

	public ArrayList<Integer> getSourceEndTimeList()
	{
		ArrayList<Integer> aSourceEndTimeList = new ArrayList<Integer>();
		for (int i = 0; i < m_aSourceHeader.length; i++)
		{
			if(m_aSourceHeader[i].m_sHeaderSourceID != EMPTY_SOURCE_ID)
			{
				aSourceEndTimeList.add(m_aSourceHeader[i].endTime);
			}
		}
		return aSourceEndTimeList;
	}

	/**
	 * Positional overwrite of end times; a list longer than MAX_SOURCE overruns the array.
	 */
	public void setSourceEndTimeList(ArrayList<Integer> aSourceEndTimeList)
	{
		for (int i = 0; i < aSourceEndTimeList.size(); i++)
		{
			m_aSourceHeader[i].endTime = aSourceEndTimeList.get(i);
		}
	}

	/**
	 * Unlike the other list getters, this includes empty slots, so the list always has MAX_SOURCE
	 * entries and setFlag can restore it slot for slot.
	 */
	public ArrayList<Short> getFlags()
	{	
		ArrayList<Short> vFlag = new ArrayList<Short>();
		for (int i = 0; i < m_aSourceHeader.length; i++)
		{
			vFlag.add(m_aSourceHeader[i].m_bFlag);
		}
		return vFlag;
	}

	/**
	 * Positional. A list longer than MAX_SOURCE overruns the array.
	 */
	public void setFlag(List<Short> vFlag)
	{
		int iLen = vFlag.size();
		for (int i = 0; i < iLen; i++)
		{
			m_aSourceHeader[i].m_bFlag = vFlag.get(i);
		}
	}

    //----------
    // Accessor
    //----------

    public final short getSourceID(int iIdx)
    {
        return super.getShort(
            NewsTimedInfo.SOURCEID_FIELD_OFFSET_KEY, iIdx);
    }
    
    /**
     * Reads from the store directly at the row index times the spec's row size plus the source
     * field's offset, passing the unsorted switch through.
     */
    public final short getSourceID(int iIdx, boolean bUnsorted)
    {
        return super.getStore().getDatum2S(
            iIdx * super.getFieldSpec().getRowSize() + super.getFieldSpec().getOffset(NewsTimedInfo.SOURCEID_FIELD_OFFSET_KEY), bUnsorted);
    }

    public final int getDate(int iIdx)
    {
        return super.getInt(
            NewsTimedInfo.DATE_FIELD_OFFSET_KEY, iIdx);
    }

    public final int getTime(int iIdx)
    {
        return super.getInt(
            NewsTimedInfo.TIME_FIELD_OFFSET_KEY, iIdx);
    }

    public final int getUpdateDate(int iIdx)
    {
    	return super.getInt(NewsTimedInfo.UPDATE_DATE_FIELD_OFFSET_KEY, iIdx);
    }
    
    public final int getUpdateTime(int iIdx)
    {
    	return super.getInt(NewsTimedInfo.UPDATE_TIME_FIELD_OFFSET_KEY, iIdx);
    }

    public final int getAdjDate(int iIdx)
    {
        return super.getInt(
            NewsTimedInfo.ADJ_DATE_FIELD_OFFSET_KEY, iIdx);
    }

    public final int getAdjTime(int iIdx)
    {
        return super.getInt(
            NewsTimedInfo.ADJ_TIME_FIELD_OFFSET_KEY, iIdx);
    }
    
	public final int getTitleStartPos(int iIdx)
	{
		return super.getInt(
			NewsTimedInfo.TITLE_START_POS_FIELD_OFFSET_KEY, iIdx);
	}

	public final int getTitleEndPos(int iIdx)
	{
		return super.getInt(
			NewsTimedInfo.TITLE_END_POS_FIELD_OFFSET_KEY, iIdx);
	}

	public final int getRelatedSecStartPos(int iIdx)
	{
		return super.getInt(
			NewsTimedInfo.RELATED_SEC_START_POS_FIELD_OFFSET_KEY, iIdx);
	}

	public final int getRelatedSecEndPos(int iIdx)
	{
		return super.getInt(
			NewsTimedInfo.RELATED_SEC_END_POS_FIELD_OFFSET_KEY, iIdx);
	}

	public final byte getNewsIDLen(int iIdx)
	{
		return super.getByte(
			NewsTimedInfo.NEWS_ID_LEN_FIELD_OFFSET_KEY, iIdx);
	}

	public final CharSequence getNewsID(int iIdx)
	{
    	return getNewsID(iIdx, false);
	}

	/**
	 * Reads the full 40-character field and trims it, so padding on either side is removed before
	 * comparison or hashing.
	 */
	public final CharSequence getNewsID(int iIdx, boolean bUnsorted)
	{
		CharSequence csNewsID = super.getString(
			NewsTimedInfo.NEWS_ID_FIELD_OFFSET_KEY, iIdx, NEWS_ID_LEN_CHAR, bUnsorted).toString();
		return csNewsID.toString().trim();
	}

	public final int getNewsIDHash(int iIdx, boolean bUnsorted)
	{
		return super.getInt(NEWS_ID_HASH_OFFSET_KEY, iIdx, bUnsorted);
	}
	
	public final byte getNewsProviderID(int iIdx)
	{
		return super.getByte(
			NewsTimedInfo.NEWS_PROVIDER_ID_FIELD_OFFSET_KEY, iIdx);
	}
	
	public final byte getContentDisplayType(int iIdx)
	{
		return super.getByte(
			NewsTimedInfo.CONTENT_DISPLAY_TYPE_FIELD_OFFSET_KEY, iIdx);
	}
	
	public final int getContentStartPos(int iIdx)
	{
		return super.getInt(
			NewsTimedInfo.CONTENT_START_POS_FIELD_OFFSET_KEY, iIdx);
	}

	public final int getContentEndPos(int iIdx)
	{
		return super.getInt(
			NewsTimedInfo.CONTENT_END_POS_FIELD_OFFSET_KEY, iIdx);
	}
	
	public final void setContentStartPos(int iIdx, int iContentStartPos)
	{
		super.setInt(NewsTimedInfo.CONTENT_START_POS_FIELD_OFFSET_KEY,
			iIdx, iContentStartPos);
	}
	
	public final void setContentEndPos(int iIdx, int iContentEndPos)
	{
		super.setInt(NewsTimedInfo.CONTENT_END_POS_FIELD_OFFSET_KEY,
			iIdx, iContentEndPos);
	}
	
    public final byte getDeleted(int iIdx)
    {
    	return super.getByte(NewsTimedInfo.DELETED_FIELD_OFFSET_KEY, iIdx);
    }
    
    public final void setDeleted(int iIdx, boolean bDeleted)
    {
        super.setByte(NewsTimedInfo.DELETED_FIELD_OFFSET_KEY, iIdx, (byte)(bDeleted ? 1 : 0));
    }
    
    /**
     * Example: source 7 with news ID "A1" gives "7_A1".
     */
    public final CharSequence getUniqueNewsID(int iIdx, boolean bUnsorted) 
    {
    	
    	return getSourceID(iIdx, bUnsorted) + "_" + getNewsID(iIdx, bUnsorted);
    }
    
    
    /**
     * Character reads on this view resolve to the title decoded from the title buffer, using the
     * view index as the record index. The view is cached under the news ID field's key.
     */
    public IDataSet<?> getTitleView()
    {
         return getOrCreateDerivedViewFromTick(
        	 NewsTimedInfo.NEWS_ID_FIELD_OFFSET_KEY, 
        	 1, 
             (byte) 9, 
             "NewsTitleView", 
             null,  
             new DataSetDatumResolverAdaptor()
             {
                 public CharSequence resolveGetDataum2C(
                     IDataSet<?> dsTarget,
                     int iViewIndex, 
                     int iLen,
                     boolean bUnsorted)
                 {
                	 return getUnderlyingNewsTitle(iViewIndex);
                 }
             });
    }
    
    /**
     * The view of one field across all records. It is made once and then kept under its field
     * index, so later calls return the same view whatever type, key or reader they pass. Without
     * a key the view is named after the storage key and the field index.
     */
    private IDataSet<?> getOrCreateDerivedViewFromTick(final int iFieldIdx, final int iPaddingGroupSize,
            final byte bDataType, final String sViewKey, final IndexResolver oCustomIR, final DatumReader oCustomDR)
    {
        // The superclass map, keyed by field index, holds the view, so a second call with
        // different arguments returns the view created first.
        ObservableDataSet<?> dsView = super.get(iFieldIdx);
        if (dsView == null)
        {
            // Without a key the name is the storage key plus "-Field-" plus the index; for
            // example, key X and field 2 give "X-Field-2".
            dsView = super.createView(iFieldIdx, iPaddingGroupSize, bDataType, Double.MIN_VALUE, Double.MAX_VALUE,
                    sViewKey != null ? sViewKey : super.getKey() + "-Field-" + iFieldIdx, oCustomIR, oCustomDR);
            super.put(iFieldIdx, dsView);
        }
        return (IDataSet<?>) dsView;
    }

    private IDataSet<?> getOrCreateDerivedViewFromTick(final int iFieldIdx, final int iPaddingGroupSize,
            final byte bDataType, final String sViewKey)
    {
        return getOrCreateDerivedViewFromTick(iFieldIdx, iPaddingGroupSize, bDataType, sViewKey, null, null);
    }

    /**
     * Same as getDailyTimestamp: the de-duplicated per-record dates.
     */
    public IDataSet<?> getTimestamp()
    {
        return getDailyTimestamp();
    }

    private IDataSet<?> getFullFormattedTimestamp()
    {
        if (m_dsDateTimestamp == null)
        {
            // Long reads on this view come from NEWS_DATUM_RESOLVER, which combines each record's
            // date and time into one value. searchNewsLongDate uses it for floorIndex and
            // ceilingIndex.
            m_dsDateTimestamp = (IDataSet<?>) super.createView(
                DATE_FIELD_OFFSET_KEY, 
                1, 
                (byte) 6, 
                (double) Long.MIN_VALUE, 
                (double) Long.MAX_VALUE,
                "NewsDateTime-" + super.getKey(), 
                null, 
                NEWS_DATUM_RESOLVER);
        }

        return m_dsDateTimestamp;
    }

    private IDataSet<?> getFullFormattedAdjustedTimestamp()
    {
        if (m_dsFullFmtAdjustTimestamp == null)
        {
            // Same as the unadjusted view, but built over the adjusted date field, whose adjusted
            // time sits 4 bytes later.
            m_dsFullFmtAdjustTimestamp = (IDataSet<?>) super.createView(
                ADJ_DATE_FIELD_OFFSET_KEY, 
                1, 
                (byte) 6, 
                (double) Long.MIN_VALUE, 
                (double) Long.MAX_VALUE,
                "NewsDateTime-" + super.getKey(), 
                null, 
                NEWS_DATUM_RESOLVER);
        }

        return m_dsFullFmtAdjustTimestamp;
    }

    /**
     * Plain int view of the date field, kept in the superclass view map. It is separate from the
     * m_dsDailyTimestamp view.
     */
    public IDataSet<?> getDateTimestamp()
    {
        return getOrCreateDerivedViewFromTick(
            NewsTimedInfo.DATE_FIELD_OFFSET_KEY, 
            1, 
            (byte) 1,
            null);
    }

    public IDataSet<?> getIntradayTimestamp()
    {
        if (m_dsIntradayTs == null)
        {
            // Int reads on this view come from IntradayTimestampDatumResolver; the result is then
            // passed through Functions.UNIQUE and cached.
            m_dsIntradayTs = (IDataSet<?>) super.createView(
                ADJ_DATE_FIELD_OFFSET_KEY, 
                1, 
                (byte) 1, 
                0.0, 
                0.0,
                "NewsIntradayTime-" + super.getKey(), 
                null, 
                new IntradayTimestampDatumResolver());
        }

        if (m_dsIntradayUniqueTs == null)
        {
            m_dsIntradayUniqueTs = (IDataSet<?>) Functions.UNIQUE(m_dsIntradayTs, true);
        }

        return m_dsIntradayUniqueTs;
    }

    public IDataSet<?> getDailyTimestamp()
    {
        if (m_dsDailyTimestamp == null)
        {
            // Named view over the date field. Functions.UNIQUE is applied to it below, and both
            // results are cached until clearViews or zeroAllView.
            m_dsDailyTimestamp = (IDataSet<?>) super.createNamedView(
            	NewsTimedInfo.DATE_FIELD_OFFSET_KEY, 
                1, 
                (byte) 1,
                "NewsDailyTime-" + super.getKey());
        }
		
		if (m_dsDailyUniqueTimestamp == null)
		{
			m_dsDailyUniqueTimestamp = (IDataSet<?>) Functions.UNIQUE(m_dsDailyTimestamp, true);
		}

        return m_dsDailyUniqueTimestamp;
    }
    
    // This function is called when you want to add News Title
	public synchronized void addNewsTitle(CharSequence csNewsTitle, int iRelatedSecLen,
			int[] aiRelatedSecCode,
			int iTitleStartPos, int iRelatedSecStartPos)
	{
		// A null or empty title, or an encoding failure, passes null bytes, so only the
		// related-security block is written.
		byte[] abTitle = null;
		if(csNewsTitle != null && csNewsTitle.length() > 0){
			try {
				abTitle = csNewsTitle.toString().getBytes("UTF-8");
			} catch (Exception e) {
		    }
		}
		addNewsTitle(abTitle, iRelatedSecLen, aiRelatedSecCode,
				iTitleStartPos, iRelatedSecStartPos);

	}
    
    // Params:
    // abNewsTitleInUTF8: News Title in UTF-8 bytes
    // iRelatedSecLen: how many related securities here?
    // aiRelatedSecCode: the related security codes
    // iTitleStartPos: Start Pos in ByteBuffer for writing the title
    // iRelatedSecStartPos: Related Sec Start Pos in ByteBuffer
	public synchronized void addNewsTitle(byte[] abNewsTitleInUTF8, int iRelatedSecLen,
			int[] aiRelatedSecCode,
			int iTitleStartPos, int iRelatedSecStartPos)
	{
	    // The caller chooses both positions. The title goes at iTitleStartPos, then a count and
	    // that many 4-byte codes go at iRelatedSecStartPos. Example: a 12-byte title with 3
	    // related codes needs 12 + 4 + 12 = 28 bytes.
	    int iBufSizeNeeded = 0;
	    
        if (abNewsTitleInUTF8 == null || abNewsTitleInUTF8.length == 0)
        {
        	iBufSizeNeeded = 4 + (iRelatedSecLen * 4); // for empty title, only put length & related sec
        }
        else
        	iBufSizeNeeded = abNewsTitleInUTF8.length + 4 + (iRelatedSecLen * 4);

	    // Space is measured from the buffer's current position, and the buffer grows once by
	    // 102400 bytes when that space is short.
	    if (m_bbfNewsTitle == null || 
	        m_bbfNewsTitle.remaining() < iBufSizeNeeded)
	    {
			// add 100KB at one time
			System.err.println("Expanding news title buffer: "
				+ (m_bbfNewsTitle == null ? 0 : m_bbfNewsTitle.capacity()) + " " + iBufSizeNeeded);
			
			expandNewsTitleBuffer(1024 * 100);
	    }

        if(abNewsTitleInUTF8 != null)
        {
        	// Absolute positioning. After the related codes are written, the position sits just
        	// past them, and the next call's space check measures from there.
        	m_bbfNewsTitle.position(iTitleStartPos);
           	m_bbfNewsTitle.put(abNewsTitleInUTF8);
        }
	        
        // Add related securities       
        m_bbfNewsTitle.position(iRelatedSecStartPos);
        m_bbfNewsTitle.putInt(iRelatedSecLen);
        for (int iN = 0; iN < iRelatedSecLen; iN++)
        {
        	m_bbfNewsTitle.putInt(aiRelatedSecCode[iN]);
        }
        // The counter adds entry sizes rather than tracking positions. serializeNewsTitle writes
        // bytes 0 to this count, so entries must be placed back to back from 0 to be included.
        m_iNewsTitleBufUsed += iBufSizeNeeded;
	}

    /**
     * Title positions are inclusive, so start 100 and end 111 give 12 bytes. An end of 0 or less
     * means no title, and null is returned. The position is restored because appends continue from
     * it.
     */
    public synchronized String getUnderlyingNewsTitle(int iIdx)
    {
    	String sNewsTitle = null;
    	int iBuffPos = m_bbfNewsTitle.position();
    	int iTitleStart = getTitleStartPos(iIdx);
    	int iTitleEnd = getTitleEndPos(iIdx);
    	
    	if(iTitleEnd > 0)  // News Title found, then retrieve it
    	{
    		int iTitleLen = iTitleEnd - iTitleStart + 1;
    	
	    	if(iTitleLen > 0)
	    	{
	            byte[] aBufTitle = new byte[iTitleLen];
	        	m_bbfNewsTitle.position(iTitleStart);
	        	m_bbfNewsTitle.get(aBufTitle);
	        	
	        	sNewsTitle = convertByteArrayToString(aBufTitle);
	
	        	m_bbfNewsTitle.position(iBuffPos); // reset position for follow-up appending
	    	}
    	}
    	
        return sNewsTitle;
    }
    
    public synchronized int getUnderlyingNumOfRelatedSec(int iIdx)
    {
    	int iBuffPos = m_bbfNewsTitle.position();
    	int iRelatedSecStart = getRelatedSecStartPos(iIdx);

		m_bbfNewsTitle.position(iRelatedSecStart);
		m_bbfNewsTitle.getInt();

   		m_bbfNewsTitle.position(iBuffPos); // reset position for follow-up appending

   		return 0;
    }
    
    /**
     * The block is a count followed by that many ints. Example: stored 2, 101, 205 gives [101,
     * 205]. Returns null when the end position is 0 or less, and restores the buffer position
     * after reading.
     */
    public synchronized ArrayList<Integer> getUnderlyingRelatedSecCode(int iIdx)
    {
    	int iBuffPos = m_bbfNewsTitle.position();
    	int iRelatedSecStart = getRelatedSecStartPos(iIdx);
    	int iRelatedSecEnd = getRelatedSecEndPos(iIdx);
    	
    	if(iRelatedSecEnd > 0)
    	{
    		ArrayList<Integer> aiRelatedSecCode = new ArrayList<Integer>();
    		
        	m_bbfNewsTitle.position(iRelatedSecStart);
    		
    		int iNumOfRelatedSec = m_bbfNewsTitle.getInt();
    		for (int i = 0; i < iNumOfRelatedSec; i++)
    		{
    			int iTmp = m_bbfNewsTitle.getInt();
    			aiRelatedSecCode.add(iTmp);
    		}
    			
       		m_bbfNewsTitle.position(iBuffPos); // reset position for follow-up appending

       		return aiRelatedSecCode;
    	}
    	else
    		return null;
    }

    
	/**
	 * Code i is at start + (i + 1) * 4, just after the count. With the start at 200, codes are
	 * read at 204, 208 and so on. Returns on the first code found in aiSecurityCodes.
	 */
	public boolean containRelatedSecurities(int iIdx, int[] aiSecurityCodes)
	{
		boolean bResult = false;
		int iRelatedSecStart = getRelatedSecStartPos(iIdx);
		int iRelatedSecEnd = getRelatedSecEndPos(iIdx);
			    	    	
		if(iRelatedSecEnd > 0)
		{
	    	// absolute reads, the buffer position is not touched
			int iNumOfRelatedSec = m_bbfNewsTitle.getInt(iRelatedSecStart);
		
	    	for(int i = 0; i < iNumOfRelatedSec; i++)
	    	{
	    		int iRelatedSecurity =
	    		 m_bbfNewsTitle.getInt(iRelatedSecStart + (i+1)*4);
	    		
	    		if(Ints.contains(aiSecurityCodes, iRelatedSecurity))
	    		{
	    			return true;
	    		}
	    	}
		}

    	return bResult;
	}

    /**
     * Content lives in the file at the inclusive byte range stored in the record. Returns null
     * when the end is 0 or less, the cache path is empty, the file is missing or unreadable, or
     * the read is short. Bytes are decoded as UTF-8.
     */
    public synchronized String getUnderlyingNewsContent(int iIdx)
    {
    	String sNewsContent = null;
        int iContentStartPos = getContentStartPos(iIdx);
        int iContentEndPos = getContentEndPos(iIdx);
        
        if(iContentEndPos > 0)
        {
	        int iBufLen = iContentEndPos - iContentStartPos + 1;
	        if(iBufLen > 0)
	        {
		        ByteBuffer bbf = ByteBuffer.allocate(iBufLen);					
		        
		        String sNewsContentCachePath = m_sCachePath;
		       	if(StringUtilities.isEmpty(sNewsContentCachePath))
		       	{
		        	System.out.println("News content path is null");
		        	return null;
		       	}
		       	
		        File oNewsContentFile = new File(sNewsContentCachePath);
		        if(!oNewsContentFile.exists() || !oNewsContentFile.canRead())
		        {
		        	return null;
		        }	        
		        
		        FileChannel oFChan = null;
		        try
		        {
		            // The positional read leaves the channel's own position alone and fills bbf
		            // from iContentStartPos onward.
		            oFChan = new FileInputStream(oNewsContentFile).getChannel();
		            int iBytesRead = 
		            	oFChan.read(bbf, iContentStartPos);
		            if (iBytesRead != iBufLen)
		            {
		            	StreamUtilities.closeSafe(oFChan);
		                return null;
		            }
		        }
		    	catch (Throwable t) 
		    	{
		    		t.printStackTrace();
		    		return null;
		    	}
		        finally 
		        {
		        	StreamUtilities.closeSafe(oFChan);
		        }
	
		        // convert bytes array encode back to "UTF-8"
		        try {
		            byte[] aBuf = new byte[iBufLen];
		            
		            // The read left bbf's position at its end, so it is rewound before copying
		            // out.
		            bbf.rewind();
		            bbf.get(aBuf);
		            sNewsContent = new String(aBuf, "UTF-8");
		        } catch (Exception e) {
		        }				        
	        }
        }
        return sNewsContent;
    }
    
    
    public synchronized boolean setUnderlyingNewsContent(short bSrcID, String csNewsID, CharSequence csNewsContent)
    {
    	boolean bResult = false;
    	
		if(!StringUtilities.isEmpty(csNewsID))
		{
	    	// Resolves the record through the hash map via indexOf. An unknown ID logs the map
	    	// size and returns false.
	    	int iIdx = indexOf(bSrcID, csNewsID);
	    	if(iIdx == -1)
	    		System.err.println("Unable to find assoicated news ID :" + csNewsID + " Indexing: " + m_hNewsIDmap.size());
	    	else
	    		bResult = setUnderlyingNewsContent(iIdx, csNewsContent);
		}
		
		return bResult;
    }
    
    
    /**
     * Appends straight to the content file. Example: a 500-byte file and 20 bytes of content give
     * start 500, end 519 and a checksum of 520. A null content throws inside the first try, which
     * returns false.
     */
    public synchronized boolean setUnderlyingNewsContent(int iIdx, CharSequence csNewsContent)
    {	    	
        boolean bSuccess = false;
        byte[] aBuf = null;
        // convert string encode to "UTF-8" for encoding uniformality
        try
        {
            aBuf = csNewsContent.toString().getBytes("UTF-8");
        }
        catch (Exception e)
        {
            System.out.println(">sam>...setUnderlyingNewsContent getBytes error");
            return false;
        }
        
        int iBufLen = aBuf.length;    	                
        ByteBuffer bbf = ByteBuffer.allocate(iBufLen);
        bbf.put(aBuf);
        bbf.rewind();

        String sNewsContentCachePath = m_sCachePath;
        File oNewsContentFile = new File(sNewsContentCachePath);

        // Creates the parent directories before the first write. Failures are swallowed, and the
        // open below then fails inside the try.
        if(!oNewsContentFile.exists())
        {
            File oDir = oNewsContentFile.getParentFile();

            try
            {
                oDir.mkdirs();
            }
            catch (Throwable e) 
            {
            }
        }

        FileChannel oFChan = null;
        try 
        {
            // append the content to the end of the content file
            oFChan = new FileOutputStream(oNewsContentFile, true).getChannel();
            
            long iCurSize = oFChan.size();
            // In append mode the bytes land at the current file size, so that size is the new
            // content's start offset.
            int iContentStartPos = iCurSize == 0 ? 0 : (int)iCurSize;
            int iContentEndPos = iContentStartPos + iBufLen - 1;
            int iBytesWritten = oFChan.write(bbf);
            if (iBytesWritten != iBufLen)
            {
                throw new IOException("Write News Content error");
            }
            setContentStartPos(iIdx, iContentStartPos); 
            setContentEndPos(iIdx, iContentEndPos);
            
            // One past the inclusive end, which is the file's new length.
            setContentCheckSum(iContentEndPos + 1);
            bSuccess = true;
        }
    	catch (Throwable t) 
    	{
    		t.printStackTrace();
    	}
        finally 
        {
            StreamUtilities.closeSafe(oFChan);
        }

        return bSuccess;
    }
    
    /**
     * Unlike setUnderlyingNewsContent, nothing reaches the file until writeUnderlyingNewsContent.
     * Offsets are computed as if the pending bytes were already appended: a 500-byte file, 30
     * pending bytes and 20 new bytes give start 530, end 549 and a checksum of 550. Appending
     * directly to the file while bytes are pending shifts those offsets.
     */
    public synchronized void setUnderlyingNewsContentToBuffer(int iIdx, CharSequence csNewsContent)
    {	    	
        byte[] buf = null;
        // convert string encode to "UTF-8" for encoding uniformality
        try
        {
            buf = csNewsContent.toString().getBytes("UTF-8");
        }
        catch (Exception e)
        {
            System.out.println(">sam>...setUnderlyingNewsContentToBuffer getBytes error");
            return;
        }
        
        int iBufLen = buf.length;    	                
        ByteBuffer bbfTmpNewsContent = ByteBuffer.allocate(iBufLen);
        bbfTmpNewsContent.put(buf);
        bbfTmpNewsContent.rewind();
        int iBufSizeNeeded = bbfTmpNewsContent.capacity();
        
        // Positions here are offsets in the content file, past its current data and the pending
        // buffer.
        int iContentStartPos = (m_sCachePath == null ? 0 : (int) new File(m_sCachePath).length())
            + m_iNewsContentBufUsed;
        int iContentEndPos  = iContentStartPos + iBufLen - 1;
        
        // The buffer is positioned at the used count before the space check, so remaining()
        // measures free space after the pending bytes.
        if(m_bbfNewsContent != null)
        	m_bbfNewsContent.position(m_iNewsContentBufUsed);
        
	    // Grows in 10240-byte steps until the content fits. Example: capacity 10240 with 10000
	    // used and 5000 needed takes one step, to 20480.
	    while (m_bbfNewsContent == null || m_bbfNewsContent.remaining() < iBufSizeNeeded)
	    {
	    	expandNewsContentBuffer();
	    }
	    
        if(bbfTmpNewsContent != null)
        {
           	bbfTmpNewsContent.rewind();
           	m_bbfNewsContent.put(bbfTmpNewsContent);
        }
        m_iNewsContentBufUsed += iBufSizeNeeded;
        
        setContentStartPos(iIdx, iContentStartPos); 
        setContentEndPos(iIdx, iContentEndPos);
        setContentCheckSum(iContentEndPos + 1);
    }
    
    /**
     * Appends bytes 0 to the used count to the end of the content file, which matches the offsets
     * the buffered setter assigned. On a failure, the exception skips the reset, so the buffer is
     * kept.
     */
    public synchronized void writeUnderlyingNewsContent()
    {	    	
        // Nothing to write if no content was buffered
        if(m_bbfNewsContent != null)
        {
            String sNewsContentCachePath = m_sCachePath;
            File oNewsContentFile = new File(sNewsContentCachePath);
    
            if(!oNewsContentFile.exists())
            {
                File oDir = oNewsContentFile.getParentFile();
    
                try
                {
                    oDir.mkdirs();
                }
                catch (Throwable e) 
                {
                }
            }
    
            FileChannel oFChan = null;
            try 
            {
                // Append mode: the buffer is written to the end of the content file
                oFChan = new FileOutputStream(oNewsContentFile, true).getChannel();
                // Remember to reset rewind
                m_bbfNewsContent.rewind(); 
                m_bbfNewsContent.limit(m_iNewsContentBufUsed); // DON'T MISS this, it cause write over-size buffer
                int iBytesWritten = oFChan.write(m_bbfNewsContent);
                if (iBytesWritten != m_iNewsContentBufUsed)
                {
                    throw new IOException("Write News Content from Buffer error");
                }
                // With the buffer gone and the count at 0, the next buffered call computes offsets
                // from the file's new length.
                m_bbfNewsContent = null; // update this buffer to null after write
                m_iNewsContentBufUsed = 0;
            }
        	catch (Throwable t) 
        	{
        		t.printStackTrace();
        	}
            finally 
            {
                StreamUtilities.closeSafe(oFChan);
            }
        }
    }

    /**
     * gets the news ID hash field view
     * 
     * @return column field
     */
	public IDataSet<?> NEWSIDHASH()
	{
	      if (m_dsNewsIDHashcode == null)
	      {
	          // The view is derived from the store directly, starting at the hash field's offset
	          // plus the store offset capped at its limit. Its key is set and its reference count
	          // raised once, when it is created.
	          int iLeadingOffset = getFieldSpec().getOffset(NEWS_ID_HASH_OFFSET_KEY);
	          
	          int iPadding = getFieldCount();
	          int iLimit = store.getLimit();
	          int iOffset = Math.min(store.getOffset(), iLimit);
	          m_dsNewsIDHashcode = store.deriveView(iLeadingOffset + iOffset,
	              0, iPadding, 1, iLimit, (byte) 1,
	              Integer.MAX_VALUE, Integer.MIN_VALUE, null, null);
	          m_dsNewsIDHashcode.setKey("NEWSIDHASH");
	          m_dsNewsIDHashcode.incrementRefCount();
	      }
	      return m_dsNewsIDHashcode;
	}
	
    public synchronized void insertSet(IDataSet<?> ds)
    {
    	// Inserts ds at the front of the store, raises the limit by ds's length and notifies
    	// listeners.
    	int iOldLimit = store.getLimit();
		store.insertAll(ds, 0, false);
    	int iNewLimit = ds.getLength() +  iOldLimit;
    	store.setLimit(iNewLimit);
		store.fireDataInserted(store, 0, ds.getLimit(),
				store.getCapacity());
    }

    @Override
    public void clearViews()
    {
        // Each cached view releases its resources and is then nulled by zeroAllView, so the next
        // getter builds a new one.
        super.clearViews();

        if (m_dsDateTimestamp != null)
        {
            m_dsDateTimestamp.clearResource();
        }

        if (m_dsFullFmtAdjustTimestamp != null)
        {
            m_dsFullFmtAdjustTimestamp.clearResource();
        }
        
        if (m_dsDailyTimestamp != null)
        {
            m_dsDailyTimestamp.clearResource();
        }
        
        if (m_dsDailyUniqueTimestamp != null)
        {
        	m_dsDailyUniqueTimestamp.clearResource();
        }

        if (m_dsIntradayTs != null)
        {
            m_dsIntradayTs.clearResource();
        }

        if (m_dsIntradayUniqueTs != null)
        {
            m_dsIntradayUniqueTs.clearResource();
        }
        
        if(m_dsNewsIDHashcode != null)
        {
        	m_dsNewsIDHashcode.clearResource();
        }

        zeroAllView();
    }

    /**
     * Only nulls the references without releasing anything; clearViews releases first.
     */
    public void zeroAllView()
    {
    	m_dsDateTimestamp = null;
    	m_dsFullFmtAdjustTimestamp = null;
        m_dsIntradayTs = null;
        m_dsDailyUniqueTimestamp = null;
        m_dsDailyTimestamp = null;
        m_dsIntradayUniqueTs = null;
        m_dsNewsIDHashcode = null;
    }

    public int[] searchNews(Date dtStartDate, Date dtEndDate, boolean bAdjustedSearch)
    {
        // Uses the deprecated Date getters, so fields are in the default time zone. Each Date
        // becomes year*10^10 + month*10^8 + day*10^6 + hour*10^4 + minute*100 + second; for
        // example, 14:30:05 contributes 143005.
        int iYear = dtStartDate.getYear() + 1900;
        int iMonth = dtStartDate.getMonth() + 1;
        int iDay = dtStartDate.getDate();
        int iHour = dtStartDate.getHours();
        int iMin = dtStartDate.getMinutes();
        int iSec = dtStartDate.getSeconds();
        // YYYYMMDDHHMMSS
        long lStartDateTime = iYear * 10000000000L + iMonth * 100000000L + iDay * 1000000L
            + iHour * 10000 + iMin * 100 + iSec;

        iYear = dtEndDate.getYear() + 1900;
        iMonth = dtEndDate.getMonth() + 1;
        iDay = dtEndDate.getDate();
        iHour = dtEndDate.getHours();
        iMin = dtEndDate.getMinutes();
        iSec = dtEndDate.getSeconds();
        long lEndDateTime = iYear * 10000000000L + iMonth * 100000000L + iDay * 1000000L
            + iHour * 10000 + iMin * 100 + iSec;

        return searchNewsLongDate(lStartDateTime, lEndDateTime, bAdjustedSearch);
    }

    public int[] searchNewsSingleDay(Date date, boolean bAdjustedSearch)
    {
        int iYear = date.getYear() + 1900;
        int iMonth = date.getMonth() + 1;
        int iDay = date.getDate();
        // The day's start is at time 000000; adding 235959 gives the last second of the same day.
        long lStartDateTime = iYear * 10000000000L + iMonth * 100000000L + iDay * 1000000L;
        long lEndDateTime = lStartDateTime + 235959L;

        return searchNewsLongDate(lStartDateTime, lEndDateTime, bAdjustedSearch);
    }

    // returns {start index, end index}, or {-1, -1} if nothing is in range
    private int[] searchNewsLongDate(long lStartDateTime, long lEndDateTime, boolean bAdjustedSearch)
    {
        int[] aiIdx = new int[2];
        IDataSet<?> dsTimestamp;
        if (bAdjustedSearch)
        {
            dsTimestamp = getFullFormattedAdjustedTimestamp();
        }
        else
        {
            dsTimestamp = getFullFormattedTimestamp();
        }

        // The two checks below correct the found indices: the start moves forward one record if
        // its record is earlier than the start, and the end moves back one if its record is later
        // than the end. Example: records at times 900, 1000 and 1100 on one date, with a query
        // from 930 to 1030, end up as the 1000 record for both.
        int iStartIdx = dsTimestamp.floorIndex(lStartDateTime);
        int iEndIdx = dsTimestamp.ceilingIndex(lEndDateTime);

        int iChkStartDate = bAdjustedSearch ? getAdjDate(iStartIdx) : getDate(iStartIdx);
        int iChkStartTime = bAdjustedSearch ? getAdjTime(iStartIdx) : getTime(iStartIdx);
        // Same layout as the search bounds, date*1000000 + time, so the two compare directly.
        long lChkStartDateTime = iChkStartDate * 1000000L + iChkStartTime;
        if (lChkStartDateTime < lStartDateTime)
        {
            iStartIdx++;
        }

        int iChkEndDate = bAdjustedSearch ? getAdjDate(iEndIdx) : getDate(iEndIdx);
        int iChkEndTime = bAdjustedSearch ? getAdjTime(iEndIdx) : getTime(iEndIdx);
        long lChkEndDateTime = iChkEndDate * 1000000L + iChkEndTime;
        if (lChkEndDateTime > lEndDateTime)
        {
            iEndIdx--;
        }

        // When no record lies between the bounds, the corrected end falls before the start and
        // both become -1.
        if (iEndIdx < iStartIdx)
        {
            iStartIdx = -1;
            iEndIdx = -1;
        }

        aiIdx[0] = iStartIdx;
        aiIdx[1] = iEndIdx;
        return aiIdx;
    }

    @Override
    public String toString()
    {
        StringBuilder osb = new StringBuilder();
        osb.append(" Key: ").append(store.getKey());
        return osb.toString();
    }

    @Override
    public synchronized void read(ReadableByteChannel oRbChannel) throws IOException
    {
        // The header is 18 bytes of fixed fields plus 20 slots of 18 bytes each (a short and four
        // ints): 18 + 360 = 378. Fields are read in exactly the order writeTo puts them.
        ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);
        int iRead = readFully(oRbChannel, bbfHeader);
        if (iRead < HEADER_LENGTH)
        {
            throw new IOException("Unable to de-serialize red box News info header, read count < 0");
        }
        bbfHeader.flip();

        byte bVersion = bbfHeader.get();
        // A version or security-code mismatch throws before any record is read, so the store is
        // left as it was.
        if (m_bVersion != bVersion)
        {
            throw new IOException("Bad news info version found: expected version : " + m_bVersion
                + " actual version:" + bVersion + " Ignore Incompatible Cache.");
        }

        int iSecCode = bbfHeader.getInt();
        if (m_iSecurityCode != iSecCode)
        {
            throw new IOException("Invalid security code: expected value : " + m_iSecurityCode
                + " actual value:" + iSecCode + " Ignore Cache.");
        }

        // cache check sum, not used
        bbfHeader.getInt();
        m_iContentCheckSum = bbfHeader.getInt();
        m_bCategoryID = bbfHeader.get();
        m_iNumOfSource = bbfHeader.getInt();
        // The count is only checked against the limit. All MAX_SOURCE slots are read regardless,
        // and flags are not part of the header.
        if (m_iNumOfSource > MAX_SOURCE)
        {
            throw new IOException("Number of source exceed maximum of 20 : actual no.:" + m_iNumOfSource
                + " Ignore Cache.");
        }

        for (int i = 0; i < MAX_SOURCE; i++)
        {
            m_aSourceHeader[i].m_sHeaderSourceID = bbfHeader.getShort();
            m_aSourceHeader[i].m_iStartDate = bbfHeader.getInt();
            m_aSourceHeader[i].m_iStartTime = bbfHeader.getInt();
            m_aSourceHeader[i].m_iEndDate = bbfHeader.getInt();
            m_aSourceHeader[i].endTime = bbfHeader.getInt();
        }

        super.read(oRbChannel);
        // The hash map is rebuilt from the loaded records so indexOf works right after
        // deserializing.
        rebuildKeyIndexing();
    }

    /**
     * Only keeps the file handle and sets the used count and last related end from its length; no
     * title bytes are loaded into the buffer.
     */
    public synchronized void deserializeNewsTitle(RandomAccessFile f) throws IOException
    {
        m_rafNewsTitle = f;
        m_iNewsTitleBufUsed = (int) f.length();
        m_iLastRelatedSecEndPos = (int) (f.length() - 1L);
    }

    /**
     * Loads the whole file into a fresh buffer. After the read the position sits at the end, so
     * the next addNewsTitle sees no room and expands. Example: a 5000-byte file gives a used count
     * of 5000 and a last position of 4999. An empty file changes nothing.
     */
    public synchronized void deserializeNewsTitle(FileChannel oFChan) throws IOException
    {
        long lStart = System.currentTimeMillis();
        int iFileSize = (int) oFChan.size();
        if (iFileSize > 0)
        {
            m_bbfNewsTitle = ByteBuffer.allocate(iFileSize);
            int iRead = oFChan.read(m_bbfNewsTitle);
            if (iRead != iFileSize)
            {
                m_bbfNewsTitle = null;
                throw new IOException("Unable to de-serialize News Title");
            }
            m_iNewsTitleBufUsed = iRead;
            m_iLastRelatedSecEndPos = iRead - 1;

            long lEnd = System.currentTimeMillis();
            System.err.println("Rebuild news title:" + ((double) lEnd - lStart) / 1000.0);
        }
    }

    @Override
    public synchronized void writeTo(WritableByteChannel oWbChannel) throws IOException
    {
        ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);
        // Order must stay in step with read: version, security code, cache checksum, content
        // checksum, category, source count, then 20 source slots. The fields fill all 378 bytes.
        bbfHeader.put(VERSION);
        bbfHeader.putInt(m_iSecurityCode);
        bbfHeader.putInt(m_iCacheCheckSum);
        bbfHeader.putInt(m_iContentCheckSum);
        bbfHeader.put(m_bCategoryID);
        bbfHeader.putInt(m_iNumOfSource);

        for (int i = 0; i < MAX_SOURCE; i++)
        {
            bbfHeader.putShort(m_aSourceHeader[i].m_sHeaderSourceID);
            bbfHeader.putInt(m_aSourceHeader[i].m_iStartDate);
            bbfHeader.putInt(m_aSourceHeader[i].m_iStartTime);
            bbfHeader.putInt(m_aSourceHeader[i].m_iEndDate);
            bbfHeader.putInt(m_aSourceHeader[i].endTime);
        }

        bbfHeader.flip();
        oWbChannel.write(bbfHeader);
        // The inherited records follow the header on the same channel.
        super.writeTo(oWbChannel);
    }

    public synchronized void serializeNewsTitle(WritableByteChannel oFChan) throws IOException
    {
        if (m_bbfNewsTitle != null)
        {
            // Writes bytes 0 to the used count, then restores the position and limit, so later
            // appends and reads behave as before.
            int iOldPos = m_bbfNewsTitle.position();
            int iOldLimit = m_bbfNewsTitle.limit();
            m_bbfNewsTitle.rewind();
            m_bbfNewsTitle.limit(m_iNewsTitleBufUsed);
            oFChan.write(m_bbfNewsTitle);
            m_bbfNewsTitle.limit(iOldLimit);
            m_bbfNewsTitle.position(iOldPos);
        }
    }

    public void printTo(PrintStream ps)
    {
        // The four printf calls emit no newline, so each record's labelled values run together on
        // one line, ended by println.
        for (int i = 0; i < getLength(); i++)
        {
            ps.printf("Date              : %d", getDate(i));
            ps.printf("Time              : %d", getTime(i));
            ps.printf("AdjDate           : %d", getAdjDate(i));
            ps.printf("AdjTime           : %d", getAdjTime(i));
            ps.println();
        }
        ps.println("====================================================");
    }

    /**
     * Copies the old buffer from 0 to its limit into a larger one and restores the old position,
     * so stored offsets stay valid and appends resume where they were.
     */
    public synchronized void expandNewsTitleBuffer(int iBytes)
    {
        int iCurPos = 0;
        int iNewCapacity;
        if (m_bbfNewsTitle == null)
        {
            iNewCapacity = iBytes;
        }
        else
        {
            iCurPos = m_bbfNewsTitle.position();
            iNewCapacity = m_bbfNewsTitle.capacity() + iBytes;
        }

        ByteBuffer bbfNew = ByteBuffer.allocate(iNewCapacity);
        if (bbfNew.capacity() != iNewCapacity)
        {
            System.out.println("expandNewsTitleBuffer fail");
        }
        bbfNew.rewind();

        // copy the old content into the new buffer
        if (m_bbfNewsTitle != null)
        {
            m_bbfNewsTitle.rewind();
            bbfNew.put(m_bbfNewsTitle);
        }

        m_bbfNewsTitle = bbfNew;
        m_bbfNewsTitle.position(iCurPos);
    }

    /**
     * Same growth pattern for the content buffer, one NEWSCONTENT_BUFFER_INC_SIZE step per call.
     */
    public synchronized void expandNewsContentBuffer()
    {
        int iCurPos = 0;
        int iNewCapacity;
        if (m_bbfNewsContent == null)
        {
            iNewCapacity = NEWSCONTENT_BUFFER_INC_SIZE;
        }
        else
        {
            iCurPos = m_bbfNewsContent.position();
            iNewCapacity = m_bbfNewsContent.capacity() + NEWSCONTENT_BUFFER_INC_SIZE;
        }

        ByteBuffer bbfNew = ByteBuffer.allocate(iNewCapacity);
        bbfNew.rewind();

        // copy the old content into the new buffer
        if (m_bbfNewsContent != null)
        {
            m_bbfNewsContent.rewind();
            bbfNew.put(m_bbfNewsContent);
        }

        m_bbfNewsContent = bbfNew;
        m_bbfNewsContent.position(iCurPos);
    }

    /**
     * Returns an empty string when decoding throws.
     */
    public String convertByteArrayToString(byte[] aBuf)
    {
        String str = "";
        try
        {
            str = new String(aBuf, "UTF-8");
        }
        catch (Exception e)
        {
        }
        return str;
    }
    
    /**
     * Reads the date int at the record's physical index and the time int 4 bytes later, matching
     * the date field at 2 and the time field at 6. The result is date*1000000 + time; for example,
     * time 143005 adds 143005 to date*1000000. Every read is printed.
     */
    private static class NewsDatumResolver
    extends DataSetDatumResolverAdaptor
    {
        @Override
        public long resolveGetDatum2L(IDataSet<?> dsTarget, int iViewIndex, boolean bUnsorted)
        {
            int i = dsTarget.mapToGetIndex(iViewIndex);
            int iD1 = dsTarget.getDatum2IAbs(i);
            int iD2 = dsTarget.getDatum2IAbs(i + 4);

            long lResult = iD1 * 1000000L + iD2; 
            System.out.println("NewsDatumResolver " + iViewIndex + "," + i + "," + iD1 + "," 
            		+ iD2 + "," + lResult);
            
            return lResult;
        }
    }

    /**
     * Keeps the last four digits of the date and drops the seconds from the time: date ending 1234
     * with time 101530 gives 1234*10000 + 1015 = 12341015. Errors are printed and yield 0.
     */
    private static class IntradayTimestampDatumResolver
    extends DataSetDatumResolverAdaptor
    {
        @Override
        public int resolveGetDatum2I(IDataSet<?> dsTarget, int iViewIndex, boolean bUnsorted)
        {
            int oResult = 0;

            try
            {
                int iPhysicalIndex = dsTarget.mapToGetIndex(iViewIndex);
                int iDate = dsTarget.getDatum2IAbs(iPhysicalIndex);
                int iTime = dsTarget.getDatum2IAbs(iPhysicalIndex + 4);

                oResult = (iDate % 10000) * 10000 + iTime / 100 ;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            return oResult;
        }
    }

    /**
     * Record layout where every field index is also its byte offset. Widths are 2 for the source
     * ID, 4 for the thirteen int fields, 1 for the four byte fields, 80 for the news ID and 0 for
     * the reserved field, which sum to 138 bytes per record.
     */
    private static final class NewsInfoFullSpec
    implements TimedChartInfo.ITimedFieldSpec
    {
        public NewsInfoFullSpec()
        {
        }

        @Override
        public int getNumberOfFieldPerRecord()
        {
            // Because keys are byte offsets, the field count equals the record's byte length, 138.
            return RESERVED_FIELD_OFFSET_KEY + RESERVED_LEN;
        }

        @Override
        public byte getDataType(int iFieldIdx)
        {
            // Groups the keys into the source ID, the 4-byte ints, the single bytes and the two
            // character fields, each group with its own type code. Any other index, such as a byte
            // inside a wider field, gets -127.
            return iFieldIdx == SOURCEID_FIELD_OFFSET_KEY ?
                (byte) 4 :
                iFieldIdx == DATE_FIELD_OFFSET_KEY ||
                iFieldIdx == TIME_FIELD_OFFSET_KEY ||
                iFieldIdx == UPDATE_DATE_FIELD_OFFSET_KEY ||
                iFieldIdx == UPDATE_TIME_FIELD_OFFSET_KEY ||
                iFieldIdx == ADJ_DATE_FIELD_OFFSET_KEY ||
                iFieldIdx == ADJ_TIME_FIELD_OFFSET_KEY ||
                iFieldIdx == TITLE_START_POS_FIELD_OFFSET_KEY ||
                iFieldIdx == TITLE_END_POS_FIELD_OFFSET_KEY ||
                iFieldIdx == RELATED_SEC_START_POS_FIELD_OFFSET_KEY ||
                iFieldIdx == RELATED_SEC_END_POS_FIELD_OFFSET_KEY ||
                iFieldIdx == CONTENT_START_POS_FIELD_OFFSET_KEY ||
                iFieldIdx == CONTENT_END_POS_FIELD_OFFSET_KEY || 
                iFieldIdx == NEWS_ID_HASH_OFFSET_KEY ?
                	(byte) 1 :
	                iFieldIdx == NEWS_ID_LEN_FIELD_OFFSET_KEY ||
	                iFieldIdx == NEWS_PROVIDER_ID_FIELD_OFFSET_KEY ||
	                iFieldIdx == CONTENT_DISPLAY_TYPE_FIELD_OFFSET_KEY ||
	                iFieldIdx == DELETED_FIELD_OFFSET_KEY ?
					(byte) 0 :
					iFieldIdx == NEWS_ID_FIELD_OFFSET_KEY ||
					iFieldIdx == RESERVED_FIELD_OFFSET_KEY ?
					(byte) 9 :
					(byte) -127;
        }

        @Override
        public String getFieldName(int iFieldIdx)
        {
            String oResult = "";

            // The leading offset is the index itself. A byte position inside a wider field matches
            // no case and gets an empty name.
            switch (getLeadingOffset(iFieldIdx))
            {
            	case SOURCEID_FIELD_OFFSET_KEY:
            		oResult = "Source ID";
            		break;
                case DATE_FIELD_OFFSET_KEY:
                    oResult = "Date";
                    break;
                case TIME_FIELD_OFFSET_KEY:
                    oResult = "Time";
                    break;
                case UPDATE_DATE_FIELD_OFFSET_KEY:
                	oResult = "Update Date";
                	break;
                case UPDATE_TIME_FIELD_OFFSET_KEY:
                	oResult = "Update Time";
                	break;
                case ADJ_DATE_FIELD_OFFSET_KEY:
                    oResult = "Adj. Data";
                    break;
                case ADJ_TIME_FIELD_OFFSET_KEY:
                    oResult = "Adj. Time";
                    break;
                case TITLE_START_POS_FIELD_OFFSET_KEY:
                    oResult = "Title Start Pos";
                    break;
                case TITLE_END_POS_FIELD_OFFSET_KEY:
                    oResult = "Title End Pos";
                    break;
                case RELATED_SEC_START_POS_FIELD_OFFSET_KEY:
                    oResult = "Related Sec Start Pos";
                    break;
                case RELATED_SEC_END_POS_FIELD_OFFSET_KEY:
                    oResult = "Related Sec End Pos";
                    break;
                case NEWS_ID_LEN_FIELD_OFFSET_KEY:
                    oResult = "News ID Len";
                    break;
                case NEWS_ID_FIELD_OFFSET_KEY:
                    oResult = "News ID";
                    break;
                case NEWS_PROVIDER_ID_FIELD_OFFSET_KEY:
                    oResult = "News Provider ID";
                    break;
                case CONTENT_DISPLAY_TYPE_FIELD_OFFSET_KEY:
                	oResult = "Content Display Type";
                	break;
                case CONTENT_START_POS_FIELD_OFFSET_KEY:
                	oResult = "Content Start Pos";
                	break;
                case CONTENT_END_POS_FIELD_OFFSET_KEY:
                	oResult = "Content End Pos";
                	break;
                case DELETED_FIELD_OFFSET_KEY:
                	oResult = "Deleted Field";
                	break;
                case NEWS_ID_HASH_OFFSET_KEY:
                	oResult = "News Hash";
                	break;
                case RESERVED_FIELD_OFFSET_KEY:
                    oResult = "Reserved Field";
                    break;
                default:
                    break;
            }

            return oResult;
        }

        @Override
        public int getLeadingOffset(int iFieldIdx)
        {
        	// return offset, not datum unit
            return iFieldIdx;
        }

        @Override
        public int getTimeLeadingOffset()
        {
            return DATE_FIELD_OFFSET_KEY;
        }

        @Override
        public int getLogicalFieldLen(int iFieldIdx)
        {
            // The widths here must agree with the key gaps: 2 + 13*4 + 4*1 + 80 + 0 = 138, which
            // is the record length reported below.
            return 
            	iFieldIdx == SOURCEID_FIELD_OFFSET_KEY ?
            		2 :
                    iFieldIdx == DATE_FIELD_OFFSET_KEY ||
                    iFieldIdx == TIME_FIELD_OFFSET_KEY ||
                    iFieldIdx == UPDATE_DATE_FIELD_OFFSET_KEY ||
                    iFieldIdx == UPDATE_TIME_FIELD_OFFSET_KEY ||
                    iFieldIdx == ADJ_DATE_FIELD_OFFSET_KEY ||
                    iFieldIdx == ADJ_TIME_FIELD_OFFSET_KEY ||
                    iFieldIdx == TITLE_START_POS_FIELD_OFFSET_KEY ||
                    iFieldIdx == TITLE_END_POS_FIELD_OFFSET_KEY ||
                    iFieldIdx == RELATED_SEC_START_POS_FIELD_OFFSET_KEY ||
                    iFieldIdx == RELATED_SEC_END_POS_FIELD_OFFSET_KEY ||
    	            iFieldIdx == CONTENT_START_POS_FIELD_OFFSET_KEY ||
    	            iFieldIdx == CONTENT_END_POS_FIELD_OFFSET_KEY || 
    	            iFieldIdx == NEWS_ID_HASH_OFFSET_KEY ?
                    	4 :
                	            iFieldIdx == NEWS_ID_LEN_FIELD_OFFSET_KEY ||
                	            iFieldIdx == NEWS_PROVIDER_ID_FIELD_OFFSET_KEY ||
                	            iFieldIdx == CONTENT_DISPLAY_TYPE_FIELD_OFFSET_KEY ||
                	            iFieldIdx == DELETED_FIELD_OFFSET_KEY ? 
									1 :
									iFieldIdx == NEWS_ID_FIELD_OFFSET_KEY ?
										NEWS_ID_LEN :
				                    iFieldIdx == RESERVED_FIELD_OFFSET_KEY ?
				                        RESERVED_LEN :
				                        0;
        }

        @Override
        public byte getDatumUnit()
        {
            // BYTE/SHORT prevent int from 4 byte align
            return DATUM_UNIT;
        }

        /**
         * With no alignment, the length in datum units is the byte length.
         */
        @Override
        public int getRecordLengthInDatumUnit()
        {
            // Not Aligned
            return getRecordLengthInBytes();
        }

        @Override
        public int getRecordLengthInBytes()
        {
            // fields are packed without alignment, the reserved field is the last one
            return RESERVED_FIELD_OFFSET_KEY + RESERVED_LEN;
        }
    }

    // ---------------------------
    // IDataSet implementation
    // ---------------------------
    public <T extends DataSeries> T combine(boolean bSync, T... oOther)
    {
        System.out.println("...NewsTimedInfo merge: oOther count " + oOther.length);
        
        // The superclass merge builds the combined object. Its title buffer, file handle, cache
        // path and related-security end are cleared and its views dropped, so none refer to this
        // instance's side storage. Resetting the category lets setCategoryID run again on the
        // merged object.
        NewsTimedInfo oMergedInfo = (NewsTimedInfo)
            super.combine(bSync, oOther);

        oMergedInfo.m_bbfNewsTitle = null;
        oMergedInfo.m_rafNewsTitle = null;
        oMergedInfo.m_iNewsTitleBufUsed = 0;
        oMergedInfo.m_sCachePath = null;
        oMergedInfo.m_iLastRelatedSecEndPos = 0;
        oMergedInfo.zeroAllView();
        
        oMergedInfo.m_bCategoryID = UNDEFINED_CATEGORY;
		
		// copy the source header table
		SourceHeader[] m_aOldSourceHeader = m_aSourceHeader;
		
		// This instance's table is replaced by new SourceHeader objects holding the same values as
		// before.
		m_aSourceHeader = new SourceHeader[MAX_SOURCE];
		
        for(int i = 0; i < MAX_SOURCE; i++)
		{
        	SourceHeader sh = new SourceHeader();
        	sh.m_sHeaderSourceID = m_aOldSourceHeader[i].m_sHeaderSourceID;
        	sh.m_iStartDate =  m_aOldSourceHeader[i].m_iStartDate;
        	sh.m_iStartTime =  m_aOldSourceHeader[i].m_iStartTime;
        	sh.m_iEndDate =  m_aOldSourceHeader[i].m_iEndDate;
        	sh.endTime =  m_aOldSourceHeader[i].endTime;
        	sh.m_bFlag = m_aOldSourceHeader[i].m_bFlag;
            m_aSourceHeader[i] = sh;
        }
		
        return (T) oMergedInfo;
    }

    public void viewSort()
    {
        // Sorts the store by the spec's time leading offset, the date field at 2, using the same
        // type code as the full-format timestamp views.
        CompositeDataSet dsColl = getStore();
        ITimedFieldSpec oFieldSpec = (ITimedFieldSpec)getFieldSpec();
        int iOffset = oFieldSpec.getTimeLeadingOffset();

        dsColl.viewSort(iOffset, (byte) 6, 0);
    }

    public void updNewsIDmap(short bSrcID, CharSequence csNewID, int iUniqueHash, int iIdx)
    {
    	// The first index stored for a hash wins. A later record with the same hash is logged and
    	// not mapped. Callers pass a hash computed by idHash.
    	if (m_hNewsIDmap.containsKey(iUniqueHash))
    	{
            System.err.println("updNewsIDmap duplicate key " + bSrcID + ", " + csNewID);
    	}
    	else
    	{
        	m_hNewsIDmap.put(iUniqueHash, iIdx);
    	}
    }
    
    // This method should be called ONLY AFTER data is de-serialized
    public final void rebuildKeyIndexing()
    {
    	long lStart = System.currentTimeMillis();
    	// An empty store leaves the map as it is. Otherwise it is cleared and refilled from each
    	// record's stored hash field, and a later record with a repeated hash overwrites the
    	// earlier one.
    	int iLen = getLength();
		if (iLen != 0)
		{
			// Remap news ID hash to record index    			
			m_hNewsIDmap.clear();
			m_hNewsIDmap.ensureCapacity(iLen);
			for (int i = 0; i < iLen; i++)
			{
				int iH2 = getNewsIDHash(i, false);
				m_hNewsIDmap.put(iH2, i);
			}
		}
		long lEnd = System.currentTimeMillis();
		System.err.println("Rebuild indexing:" + ((double) lEnd - lStart) / 1000.0);
    }
    
	public final boolean hasNew(short bSrcID, CharSequence csNewID) 
	{
		return indexOf(bSrcID, csNewID) != -1;
	}
	
    public int indexOf(short bSrcID, CharSequence csNewID)
    {
    	int iHash = idHash(bSrcID, csNewID);
    	// A miss gives -1. A hit is kept only if the mapped record's source ID matches, so a hash
    	// shared across sources does not return a record of another source.
    	int iIdx = m_hNewsIDmap.containsKey(iHash) ? m_hNewsIDmap.get(iHash) : -1;
    	// the hash may collide, check the source ID of the record
    	if(iIdx != -1)
    	{
    		short bActualSrcID = getSourceID(iIdx);
    		if(bActualSrcID != bSrcID)
    		{
    			iIdx = -1;
    		}
    	}
    	return iIdx;
    }

    public int computeCacheCheckSum()
    {
        // String concatenation of the code and the name. Example: code 5 and name "ABC" hash the
        // string "5ABC".
        String sVal = m_iSecurityCode + m_sSecName;
    	
        return sVal.hashCode();
    }

    public static int idHash(short bSrcID, CharSequence csNewID)
    {
    	// Multiplication binds before XOR. Source 2 gives 62, and for the String ID "A" (hash 65),
    	// 62 ^ 65 = 127.
    	return bSrcID * 31 ^ csNewID.hashCode(); 
    }

    private int convStockIDtoIntCode(String sStockID)
    {
    	int iSecCode = 0;
		try{
			// A non-numeric stock ID is logged and gives security code 0.
			iSecCode = Integer.parseInt(sStockID);
		} catch (Exception e) {
            System.out.println("NewsTimedInfo invalid stockID");
		}
		
		return iSecCode;
    }
    
    public static boolean isAAMM(short sSrcID)
    {
    	boolean z = false;
    	
    	// Linear search over the three IDs in AAMM_SRC_ID.
    	for(int i = 0; i < AAMM_SRC_ID.length; i++)
    	{
    		if(sSrcID == AAMM_SRC_ID[i])
    		{
    			z = true;
    			break;
    		}
    	}
    	
    	return z;
    }
    
    public boolean isAAMM()
    {
    	short sSrcID = getPrimarySourceID();
    	
    	return isAAMM(sSrcID);
    }
    
    public static boolean isCorpEvent(short sSrcID)
    {
    	boolean zRet = false;
    	
    	for(int i = 0; i < CORP_EVENT_SRC_ID.length; i++)
    	{
    		if(sSrcID == CORP_EVENT_SRC_ID[i])
    		{
    			zRet = true;
    			break;
    		}
    	}
    	
    	return zRet;
    }
    
    public boolean isCorpEvent()
    {
    	short sSrcID = getPrimarySourceID();
    	
    	return isCorpEvent(sSrcID);
    }
    
    public static boolean isNews(short sSrcID)
    {
    	// Anything neither AAMM nor corporate-event counts as news, including EMPTY_SOURCE_ID.
    	return !isAAMM(sSrcID) && !isCorpEvent(sSrcID);
    }
    
    public boolean isNews()
    {
    	short sSrcID = getPrimarySourceID();
    	
    	return isNews(sSrcID);
    }
    
    public void clearResource()
    {
    	super.clearResource();
    	
    	// Content still pending in the buffer is dropped, so writeUnderlyingNewsContent must run
    	// first to keep it.
    	m_bbfNewsTitle = null;
    	m_bbfNewsContent = null;
    }
    
    private synchronized void cleanupContentPos()
    {
    	for (int i = 0; i < getLength(); i++)
    	{
    		// An end position of -1 makes getUnderlyingNewsContent return null for the record.
    		setContentStartPos(i, -1);
    		setContentEndPos(i, -1);
    	}
    }
    
   // Removes deleted records and records dated before iVacuumDate,
   // compacting the records and the title buffer in place.
   public synchronized void vacuum(int iVacuumDate)
	{		   
	   // The first pass only counts survivors (not deleted, dated on or after iVacuumDate) and
	   // returns early when all survive. The second pass writes survivor i into slot j, with j
	   // never greater than i, so no unread record is overwritten. Titles and related blocks are
	   // packed back to back in a new buffer.
	   long lStart = System.currentTimeMillis();
	   
	   int iNumItems = getLength();

	   // variables use in vacuum()
	   int iLastTitleBufPos = 0;
	   int iLastContBufPos = 0;
  	   // Title and related securities
	   ByteBuffer bbfNewsTitleNew = ByteBuffer.allocate((m_bbfNewsTitle == null ? 0 : m_bbfNewsTitle.limit() +1));
	   int iVacuumedItems = 0;
	   
	   // check requirements for vacuuming
	   for (int i = 0; i < iNumItems; i++)
	   {
		   int iDate = getDate(i);
		   if(getDeleted(i) == 0 && iDate >= iVacuumDate)
			   ++iVacuumedItems;
	   }
	   
	   if(iVacuumedItems == iNumItems)
	   {  
		   System.err.println("No need vaccum: " + getKey());
		   return;
	   }
	  
	   // vacuum in place
	   CompositeDataSet ds =  getStore();

	   // raw record offset for storage pattern which is NOT in 4 bytes align
	   int iRLen = getFieldSpec().getRowSize();
	   for (int i = 0,j = 0; i < iNumItems; i++)
	   {
		   int iDate = getDate(i);
		   if(getDeleted(i) == 0 && iDate >= iVacuumDate)
		   {
			   int iTitleLen = 0;
			   int iTSPos = getTitleStartPos(i); 	// begin of title
			   int iTEPos = getTitleEndPos(i);		// end of title
			   if(iTSPos < 0)	// empty title
			   {
				   iTitleLen = 0;
			   }
			   else
			   {
				   // Positions are inclusive, so start 100 and end 109 give a 10-byte title. A
				   // negative start marks an empty title.
				   iTitleLen = iTEPos - iTSPos  + 1;
			   }		   	   			   			   
			   // where we get related sec. len
			   int iRSEPos = getRelatedSecEndPos(i); 	// end of related securities
			   int iRSSPos = getRelatedSecStartPos(i); 	// begin of related securities
			   
			   // Inclusive range covering the count int and the codes; a block with one code spans
			   // 8 bytes.
			   int iRelatedSecLenNew = iRSEPos - iRSSPos + 1;
			   
			   int iCSPos = getContentStartPos(i);  	// begin of content
			   int iCEPos = getContentEndPos(i);		// end of content
			   int iContentLen = 0;
			   if(iCSPos < 0)	// empty content
			   {
				   iContentLen = 0;
			   }
			   else
			   {
				   iContentLen = iCEPos - iCSPos  + 1;
			   }
			
			// +++ pre calcuated before put to buffer +++
			int iTitleStartNew;
			int iTitleEndNew;
			int iRelatedSecStartNew;
			int iRelatedSecEndNew;
			int iContentStartNew;
			int iContentEndNew;
			
			if(iTitleLen <= 0) // empty title
			{
				iTitleStartNew = -1;
				iTitleEndNew = -1;
			}
			else
			{
				// The first packed title starts at 0. Later ones start one byte past the previous
				// related block's end. Example: a 10-byte title with an 8-byte block takes 0 to 9
				// and 10 to 17, so the next title starts at 18.
				if(iLastTitleBufPos == 0)
					iTitleStartNew = 0; // init start pos from zero if not processed before 
				else
					iTitleStartNew = iLastTitleBufPos + 1;

				iTitleEndNew = iTitleStartNew + iTitleLen - 1;
			}

			// Related sec. need placed here (right after title buffer)
			if(iTitleEndNew == -1)
				iRelatedSecStartNew = bbfNewsTitleNew.position();
			else
				iRelatedSecStartNew = iTitleEndNew + 1;
			
			// copy related sec. len
			iRelatedSecEndNew = iRelatedSecStartNew + iRelatedSecLenNew - 1;

			// Content offsets are computed here, but the moved-record branch below stores -1 for
			// content positions instead.
			if(iContentLen != 0)
			{
				if(iLastContBufPos == 0)
					iContentStartNew = 0; // init start pos from zero if not processed before 
				else
					iContentStartNew = iLastContBufPos + 1;
				
				iContentEndNew = iContentStartNew + iContentLen - 1;
			}

			// raw record offset for storage pattern which is NOT in 4 bytes align
			int iLimit = j * iRLen;
			// direct set datum into dataset raw buffer if index changed
			if(j != i)
			{
				// Only a record that moves is rewritten, getting the new title and related
				// positions, content positions of -1 and a cleared deleted flag. A record whose
				// index is unchanged keeps its stored positions.
				ds.setDatum2S(iLimit, getSourceID(i), false);
				ds.setDatum2I(iLimit + DATE_FIELD_OFFSET_KEY, getDate(i), false);
				ds.setDatum2I(iLimit + DATE_FIELD_OFFSET_KEY + 4,   getTime(i), false);
				ds.setDatum2I(iLimit + TIME_FIELD_OFFSET_KEY + 4,   getUpdateDate(i), false);
				ds.setDatum2I(iLimit + UPDATE_DATE_FIELD_OFFSET_KEY + 4,   getUpdateTime(i), false);
				ds.setDatum2I(iLimit + UPDATE_TIME_FIELD_OFFSET_KEY + 4,   getAdjDate(i), false);
				ds.setDatum2I(iLimit + ADJ_DATE_FIELD_OFFSET_KEY + 4,   getAdjTime(i), false);
				ds.setDatum2I(iLimit + ADJ_TIME_FIELD_OFFSET_KEY + 4,   iTitleStartNew, false);
				ds.setDatum2I(iLimit + TITLE_START_POS_FIELD_OFFSET_KEY + 4,   iTitleEndNew, false);
				ds.setDatum2I(iLimit + TITLE_END_POS_FIELD_OFFSET_KEY + 4,   iRelatedSecStartNew, false);
				ds.setDatum2I(iLimit + RELATED_SEC_START_POS_FIELD_OFFSET_KEY + 4,   iRelatedSecEndNew, false);
				ds.setDatum2B(iLimit + RELATED_SEC_END_POS_FIELD_OFFSET_KEY + 4, getNewsIDLen(i), false);
				ds.setDatum2C(iLimit + NEWS_ID_LEN_FIELD_OFFSET_KEY + 1, getNewsID(i), NEWS_ID_LEN_CHAR, NEWS_ID_LEN_CHAR, false);
				ds.setDatum2B(iLimit + NEWS_ID_FIELD_OFFSET_KEY + NEWS_ID_LEN, getNewsProviderID(i), false);
				ds.setDatum2B(iLimit + CONTENT_DISPLAY_TYPE_FIELD_OFFSET_KEY, getContentDisplayType(i), false);
				ds.setDatum2I(iLimit + CONTENT_START_POS_FIELD_OFFSET_KEY, -1, false);	// Content Start Pos
				ds.setDatum2I(iLimit + CONTENT_END_POS_FIELD_OFFSET_KEY, -1, false);	// Content End Pos
				ds.setDatum2B(iLimit + DELETED_FIELD_OFFSET_KEY, (byte)0, false);	// Deleted
				ds.setDatum2I(iLimit + NEWS_ID_HASH_OFFSET_KEY, getNewsIDHash(i, false), false);	// News ID HashCode
			}
	           
			// copy existed title data into new buffer
			copyTitleBuffer(m_bbfNewsTitle, iTSPos, iTEPos, iRSSPos, iRSEPos, bbfNewsTitleNew);

			// copyTitleBuffer appends sequentially, so the new buffer's position tracks this
			// running end, and an empty title's related block starts at that position.
			iLastTitleBufPos = iRelatedSecEndNew;

			// always >= 0
			iLastContBufPos += iContentLen; 

			++j; // always expand in record unit
		}
	 }

       setDirty(true);
       // The limit drops to survivors times the row size; for example, 2 survivors keep 2 rows.
       // The hash map is then rebuilt from the compacted records.
       ds.setLimit(iVacuumedItems * iRLen); // finalize all modifications
       m_hNewsIDmap.clear();
       rebuildKeyIndexing();
       
       m_bbfNewsTitle = null;
       
       // replace original title buffer
       m_bbfNewsTitle = bbfNewsTitleNew;
       // Used count and last related end follow the packed buffer: a last end at 17 gives a used
       // count of 18.
       m_iNewsTitleBufUsed = iLastTitleBufPos + 1;
       m_iLastRelatedSecEndPos = iLastTitleBufPos;

       long lEnd = System.currentTimeMillis();
       System.err.printf("Vacumm %s: Time: %4f [n %d-> n %d]\n", 
    		   getKey(), (double)(lEnd - lStart) / 1000.0, iNumItems, iVacuumedItems);
	}
 
	// return bytes copied
	// This function is for buffer copy
	private int copyTitleBuffer(ByteBuffer bbfOld, int iTitleStart, int iTitleEnd, int iSecStart, int iSecEnd,
			ByteBuffer bbfNew)
	{
		// Absolute gets from the old buffer and relative puts into the new one, so entries land in
		// the order vacuum computed. The title is skipped when its start is negative, and the
		// related block is always copied.
		int iCount = 0;
		
		if(iTitleStart >= 0)
		{
			// copy title to new buffer pos pre-calculated
			for(int i=iTitleStart; i<=iTitleEnd; i++)
			{ 
				bbfNew.put(bbfOld.get(i));
				++iCount;
			}
		}
		// append related securities even title is blank
		for(int i=iSecStart; i<=iSecEnd; i++)
		{ 
			bbfNew.put(bbfOld.get(i));
			++iCount;
		}
		
		return iCount;
	}

	// return bytes copied
	// This function is for buffer copy, not for file copy
	private synchronized int copyContentBuffer(CharSequence csNewsContent, ByteBuffer bbfNew)
	{		
		// convert string encode to "UTF-8" for encoding uniformality
		byte[] buf = null;
		// Null or empty content, or an encoding failure, copies nothing and returns 0.
		int iBufLen = 0; // 0 bytes copied by default

		if(csNewsContent == null || csNewsContent.length() == 0)
		{
			return iBufLen; // zero bytes copied for empty string
		}
		else
		{
			try
			{
				buf = csNewsContent.toString().getBytes("UTF-8"); 
			}
			catch (Exception e)
			{
				return iBufLen; // zero bytes copied on error
			}	
		}
		
        iBufLen = buf.length;    	                
        ByteBuffer bbfTmpNewsContent = ByteBuffer.allocate(iBufLen);
        bbfTmpNewsContent.put(buf);
        bbfTmpNewsContent.rewind();
        int iBufSizeNeeded = 
        	bbfTmpNewsContent.capacity();
        
	    // When the content does not fit, a buffer one NEWSCONTENT_BUFFER_INC_SIZE step larger is
	    // allocated, the old bytes are copied in and the write position is kept.
	    if (bbfNew.remaining() < iBufSizeNeeded)
	    {
	    	int iCurPos = bbfNew.position();
	    	int iCurCapacity = bbfNew.capacity();
        	int iNewCapacity = iCurCapacity + NEWSCONTENT_BUFFER_INC_SIZE;
	    	ByteBuffer bbfExpand = 
        		ByteBuffer.allocate(iNewCapacity);
	       
	        // copy back to new expanding buffer
        	bbfNew.rewind();
        	bbfExpand.put(bbfNew);
        	bbfNew = bbfExpand;
        	// set new position for proper assignment
        	bbfNew.position(iCurPos);        	
	    }
	    
        if(bbfTmpNewsContent != null)
        {
           	bbfTmpNewsContent.rewind();
           	bbfNew.put(bbfTmpNewsContent);
        }
        
	    return iBufLen;
	}
    
}
