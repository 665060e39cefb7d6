package com.valletro.struc.tx;

import com.valletro.calculator.Functions;
import com.valletro.struc.IDataSet;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A data structure of transaction information which used to store and perform
 * query upon a set of intra-day or daily transaction data. A bundle of
 * transaction data is composed with several fields, and each field specifies
 * its data type and its logical organization in view of other fields, please
 * refer to {@link TransactionChartFullSpec} for details.
 * <p>
 * Each derived view is cached in the getter method exposed in this
 * data structure, following access of getter would return the same instance
 * of data structure.
 * 
 */
public class TransactionChartInfo extends TimedChartInfo
{

    //***********************************************************************
    //  Static Fields
    //***********************************************************************
    public static final int SEQNUM_FIELD_OFFSET_KEY = 0;
    
    /**
     * Field keys double as slot positions within a record, since
     * TransactionChartFullSpec.getLeadingOffset returns the key unchanged. Renumbering them shifts
     * where every field is read.
     */
    public static final int TIME_FIELD_OFFSET_KEY = 1;
    
    public static final int VOLUME_FIELD_OFFSET_KEY = 2;
    
    public static final int MODE_FIELD_OFFSET_KEY = 3;
    
    public static final int PRICE_FIELD_OFFSET_KEY = 4;
    
    public static final int TYPE_FIELD_OFFSET_KEY = 5;
    
    public static final int BIDPRICE_FIELD_OFFSET_KEY = 6;
    
    public static final int ASKPRICE_FIELD_OFFSET_KEY = 7;
    
    public static final int TOTALDEAL_FIELD_OFFSET_KEY = 8;

    /**
     * Number of fields per record. It must match the nine keys above and the 36-byte record length
     * in the spec.
     */
    public static final int NUMBER_OF_DATA_KEY = 9;

    /**
     * Two ints, the first and last sequence numbers, written ahead of the inherited data by
     * serialize and read back in the same order by deserialize.
     */
    protected static final int HEADER_LENGTH = 8;

    private static final TimedChartInfo.ITimedFieldSpec TX_FULL_SPEC =
            new TransactionChartFullSpec();
    
    //***********************************************************************
    //  Fields
    //***********************************************************************
    private transient int m_iFirstSeqNum = Integer.MAX_VALUE;
    
    /**
     * Starting at the extremes lets the first real value passed to either setter always take
     * effect.
     */
    private transient int m_iLastSeqNum = Integer.MIN_VALUE;
    
    private transient double m_dPrevClose;
    
    /**
     * Lot Size
     */
    private transient int m_iLotSize;
    
    private transient String m_sName="";
    
    /**
     * Volume updated at last update timestamp
     */
    private transient long m_lVolume;

    private IDataSet<?> m_dsSeqNum;
    
    private IDataSet<?> m_dsTimestamp;
    
    private IDataSet<?> m_dsTimeIndex;
    
    private IDataSet<?> m_dsVol;
    
    private IDataSet<?> m_dsMode;
    
    private IDataSet<?> m_dsPrice;
    
    private IDataSet<?> m_dsPriceFluctuation;
    
    private IDataSet<?> m_dsType;

    private IDataSet<?> m_dsBidPrice;

    private IDataSet<?> m_dsAskPrice;
    
    private IDataSet<?> m_dsTotalDeal;
    
    private IDataSet<?> m_dsTurnover;

    //***********************************************************************
    //  Constructors
    //***********************************************************************
    public TransactionChartInfo()
    {
        super( "", TX_FULL_SPEC );
    }

    public TransactionChartInfo( String sStockId )
    {
        super( sStockId, TX_FULL_SPEC );
    }

    public void setName(String sName)
    {
        m_sName = sName;
    }
    
    public String getName()
    {
        return ((StringUtilities.isEmpty(m_sName))?getStockId():m_sName);
    }
    
    public double getPreviousClose()
    {
        return m_dPrevClose;
    }
    
    public void setPreviousClose(double dPreviousClose)
    {
        m_dPrevClose = dPreviousClose;
    }
    
    public int getLotSize()
    {
        return m_iLotSize;
    }
    
    public void setLotSize(int iLotSize)
    {
        // Negative lot sizes are ignored and the previous value is kept.
        if (iLotSize >= 0)
        {
            m_iLotSize = iLotSize;
        }
    }

    /**
     * Get volume updated at last update timestamp
     * 
     * @return volume till last update timestamp
     */
    public long getLastUpdateVolume()
    {
        return m_lVolume;
    }

    /**
     * Set volume updated at last update timestamp
     * 
     * @param lVolume
     *                long
     */
    public void setLastUpdateVolume( long lVolume )
    {
        // Negative volumes are ignored and the previous value is kept.
        if ( lVolume >= 0 )
        {
            m_lVolume = lVolume;
        }
    }

    public int getFirstSeqNum()
    {
        return m_iFirstSeqNum;
    }

    public int getLastSeqNum()
    {
        return m_iLastSeqNum;
    }

    public void setFirstSeqNum( int iFirstSeqNum )
    {
        // Only ever lowers the first sequence number. A larger or equal value leaves both the
        // number and the storage state unchanged.
        if ( m_iFirstSeqNum > iFirstSeqNum )
        {
            m_iFirstSeqNum = iFirstSeqNum;
            
            setKind( (short) 1 );
        }
    }

    public void setLastSeqNum( int iLastSeqNum )
    {
        // Only ever raises the last sequence number, so out-of-order updates cannot move it back.
        if ( m_iLastSeqNum < iLastSeqNum )
        {
            m_iLastSeqNum = iLastSeqNum;
        }
    }

    public void clear()
    {
        super.clear();

        // Restored to the extremes so the next setters accept any value, as on a fresh instance.
        m_iFirstSeqNum = Integer.MAX_VALUE;
        m_iLastSeqNum = Integer.MIN_VALUE;
    }

    /**
     * Return sequence number of TX of typed slot index
     * 
     * @param iIdx
     *                int
     * @return int
     */
    public int getSeqNum( int iIdx )
    {
        return super.getInt( SEQNUM_FIELD_OFFSET_KEY, iIdx );
    }

    /**
     * Return timestamp of TX of typed slot index
     * 
     * @param iIdx
     *                int
     * @return int
     */
    public int getTimestamp(int iIdx)
    {
        return super.getInt( TIME_FIELD_OFFSET_KEY, iIdx );
    }
    
    /**
     * Return mode of TX of typed slot index
     * 
     * @param iIdx , zero based index
     * @return char
     */
    public char getMode(int iIdx)
    {
        return (char)super.getInt( MODE_FIELD_OFFSET_KEY, iIdx );
    }

    /**
     * Return price of TX of typed slot index
     * 
     * @param iIdx , zero based index
     * @return float
     */
    public float getPrice( int iIdx )
    {
        return super.getFloat( PRICE_FIELD_OFFSET_KEY, iIdx );

    }
    
    /**
     * Return price fluctuation of tx by comparing to last tx. 
     * @param iIdx , zero based index
     * @return float
     */
    public float getPriceFluctuation(int iIdx)
    {
        IDataSet<?> dsPriceFlucutation = getPriceFluctuation();
        
        // iIdx is an absolute index, so the view's offset is subtracted before the view-relative
        // lookup.
        return dsPriceFlucutation.getDatum2F( iIdx - dsPriceFlucutation.getOffset() );
    }

    /**
     * Return volume of TX of typed slot index
     * 
     * @param iIdx
     *                int
     * @return float
     */
    public float getVolume( int iIdx )
    {
        return super.getFloat( VOLUME_FIELD_OFFSET_KEY, iIdx );

    }

    /**
     * Return type of TX of typed slot index
     * 
     * @param iIdx
     *                int
     * @return char
     */
    public char getType(int iIdx)
    {
        return (char)super.getInt( TYPE_FIELD_OFFSET_KEY, iIdx);
    }
    
    /**
     * Return bid price of TX of typed slot index.
     * @param iIdx , zero based index.
     * @return float , 
     */
    public float getBidPrice(int iIdx)
    {
        return super.getFloat( BIDPRICE_FIELD_OFFSET_KEY, iIdx);
    }
    
    /**
     * Return ask price of TX of typed slot index.
     * @param iIdx , zero based index.
     * @return float
     */
    public float getAskPrice(int iIdx)
    {
        return super.getFloat( ASKPRICE_FIELD_OFFSET_KEY, iIdx);
    }
    
    /**
     * Return total deal of TX of typed slot index.
     * @param iIdx , zero based index.
     * @return float , as defined in {@link #TOTALDEAL_FIELD_OFFSET_KEY}
     */
    public float getTotalDeal(int iIdx)
    {
        // Total deal is an integer field, per getDataType, returned widened to float.
        return super.getInt( TOTALDEAL_FIELD_OFFSET_KEY, iIdx);
    }
    
    public synchronized void insertSet( IDataSet<?> ds )
    {
        // The limit is captured before insertion, so the new limit is the old one plus the
        // inserted length.
        int iOldLimit = store.getLimit();
        
        // The set is inserted at position 0, ahead of existing data, and the insert event covers 0
        // up to its limit.
        store.insertAll( ds, 0, false );

        int iNewLimit = ds.getLength() + iOldLimit;

        store.setLimit( iNewLimit );

        store.fireDataInserted( store, 0, ds.getLimit(), store.getCapacity() );
    }

    private void clearDataSetAndSetItToNull(IDataSet<?> ds)
    {
        if (ds != null)
        {
            ds.clearResource();
        }
    }
    
    /**
     * Each cached view has its resources released and is set to null, so the next getter call
     * derives it again from current data.
     */
    public void clearViews()
    {
        super.clearViews();

        clearDataSetAndSetItToNull(m_dsSeqNum);
        m_dsSeqNum = null;

        clearDataSetAndSetItToNull(m_dsTimestamp);
        m_dsTimestamp = null;
        
        clearDataSetAndSetItToNull(m_dsTimeIndex);
        m_dsTimeIndex = null;

        clearDataSetAndSetItToNull(m_dsVol);
        m_dsVol = null;
        
        clearDataSetAndSetItToNull(m_dsMode);
        m_dsMode = null;
        
        clearDataSetAndSetItToNull(m_dsPrice);
        m_dsPrice = null;
        
        clearDataSetAndSetItToNull(m_dsType);
        m_dsType = null;
        
        clearDataSetAndSetItToNull(m_dsBidPrice);
        m_dsBidPrice = null;
        
        clearDataSetAndSetItToNull(m_dsAskPrice);
        m_dsAskPrice = null;
        
        clearDataSetAndSetItToNull(m_dsTotalDeal);
        m_dsTotalDeal = null;
        
        clearDataSetAndSetItToNull(m_dsPriceFluctuation);
        m_dsPriceFluctuation = null;
        
        clearDataSetAndSetItToNull(m_dsTurnover);
        m_dsTurnover = null;
    }
    
    /**
     * Get Sequence Number of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getSeqNum()
    {
        // Views are derived lazily and cached. Repeated calls return the same instance until
        // invalidateAllView runs.
        if ( m_dsSeqNum == null )
        {
            m_dsSeqNum = (IDataSet<?>) createNamedView( SEQNUM_FIELD_OFFSET_KEY, 1,
                    (byte) 1, "TxSeqNum" );
        }

        return m_dsSeqNum;
    }

    /**
     * Get timestamp of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getTimestamp()
    {
        if ( m_dsTimestamp == null )
        {
            m_dsTimestamp = (IDataSet<?>) createNamedView( TIME_FIELD_OFFSET_KEY, 1,
                    (byte) 1, "TxTime" );
        }

        return m_dsTimestamp;
    }
    
    /**
     * Get time indices of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getTimeIndex()
    {
        if ( m_dsTimeIndex == null )
        {
            // Built on getTimestamp, so it also creates the timestamp view if that view is not yet
            // cached.
            m_dsTimeIndex = (IDataSet<?>) Functions.BuildSynchronizedConsecutiveGEIndex(
                    getTimestamp(), 1);
        }

        return m_dsTimeIndex;
    }

    /**
     * Get Volume of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getVolume()
    {
        if ( m_dsVol == null )
        {
            m_dsVol = (IDataSet<?>) createView( VOLUME_FIELD_OFFSET_KEY, 1,
                    (byte) 2, 0.0, 0.0, "TxVol", null, null);
        }

        return m_dsVol;
    }

    /**
     * Get Mode of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getMode()
    {
        if ( m_dsMode == null )
        {
            m_dsMode = (IDataSet<?>) createNamedView( MODE_FIELD_OFFSET_KEY, 1,
                    (byte) 1, "TxMode" );
        }

        return m_dsMode;
    }

    /**
     * Get Price of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getPrice()
    {
        if ( m_dsPrice == null )
        {
            m_dsPrice = (IDataSet<?>) createNamedView( PRICE_FIELD_OFFSET_KEY, 1,
                    (byte) 2, "TxPrice" );
        }

        return m_dsPrice;
    }
    
    

    public IDataSet<?> getPriceFluctuation()
    {
        if ( m_dsPriceFluctuation == null )
        {
            // Uses the price field with a fluctuation resolver, so each entry is derived from the
            // price data rather than stored as a field of its own.
            m_dsPriceFluctuation = (IDataSet<?>) super.createView( PRICE_FIELD_OFFSET_KEY,
                    1, (byte) 2, Double.MAX_VALUE, Double.MIN_VALUE,
                    "TxPriceFluctuation", null, com.valletro.struc.impl.DataSetChartInfo.FLUCTUATION_DATUM_RESOLVER );
        }

        return m_dsPriceFluctuation;
    }

    /**
     * Get Type of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getType()
    {
        if ( m_dsType == null )
        {
            m_dsType = (IDataSet<?>) createNamedView( TYPE_FIELD_OFFSET_KEY, 1,
                    (byte) 1, "TxType" );
        }

        return m_dsType;
    }
    
    /**
     * Get Bid Price of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getBidPrice()
    {
        if ( m_dsBidPrice == null )
        {
            m_dsBidPrice = (IDataSet<?>) createNamedView( BIDPRICE_FIELD_OFFSET_KEY, 1,
                    (byte) 2, "TxBidPrice" );
        }

        return m_dsBidPrice;
    }
    
    /**
     * Get Ask Price of Transactions
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getAskPrice()
    {
        if ( m_dsAskPrice == null )
        {
            m_dsAskPrice = (IDataSet<?>) createNamedView( ASKPRICE_FIELD_OFFSET_KEY, 1,
                    (byte) 2, "TxAskPrice" );
        }

        return m_dsAskPrice;
    }
    
    /**
     * Get Total Deal of Today
     * 
     * @return int IDataSet
     */
    public IDataSet<?> getTotalDeal()
    {
        if ( m_dsTotalDeal == null )
        {
            m_dsTotalDeal = (IDataSet<?>) createNamedView( TOTALDEAL_FIELD_OFFSET_KEY, 1,
                    (byte) 1, "TxTotalDeal" );
        }

        return m_dsTotalDeal;
    }
    
    public int getLastUpdTime()
    {
        // The end time is narrowed to int.
        return (int)getEndTime();
    }
    
    public void setLastUpdTime(int iLastUpdTime)
    {
        updateEndTime(iLastUpdTime);
    }
    
    public String toString()
    {
        StringBuilder osb = new StringBuilder();

        osb.append(" FirstSeq: ").append(m_iFirstSeqNum);
        osb.append(" EndSeq:").append(m_iLastSeqNum);
        osb.append(" Key: ").append(store.getKey());
        osb.append(" LiveTime: ").append(endTime);

        return osb.toString();
    }

    public void read( ReadableByteChannel oRbChannel )
            throws IOException
    {
        // The header has a fixed 8 bytes, which holds the first and last sequence numbers.
        ByteBuffer bbfHeader = ByteBuffer.allocate( HEADER_LENGTH );
        
        // A single read is made. A short read of fewer than 8 bytes, including end of stream,
        // throws instead of retrying.
        int iRead = oRbChannel.read( bbfHeader );
        
        if ( iRead < HEADER_LENGTH )
        {
            throw new IOException( "Unable to de-serialize red box TX info header, read count < 0" );
        }
        
        ((Buffer) bbfHeader).flip();
        
        // Read in the order serialize writes them: first sequence number, then last, each
        // big-endian by ByteBuffer default.
        m_iFirstSeqNum = bbfHeader.getInt();
        
        m_iLastSeqNum = bbfHeader.getInt();
        
        // The inherited data follows the header on the same channel, so the header must be
        // consumed first.
        super.read( oRbChannel );
    }

    public void writeTo( WritableByteChannel oWbChannel )
            throws IOException
    {
        ByteBuffer bbfHeader = ByteBuffer.allocate( HEADER_LENGTH );

        // The header goes first so that deserialize can read it before the inherited data.
        bbfHeader.putInt( m_iFirstSeqNum );
        
        bbfHeader.putInt( m_iLastSeqNum );
        
        ((Buffer) bbfHeader).flip();
        
        // Flip resets the position to 0 so that the 8 bytes just put are written.
        oWbChannel.write( bbfHeader );
        
        super.writeTo( oWbChannel );
    }
    
    /**
     * Get Turnover of transactions
     * 
     * @return IDataSet
     */
    public IDataSet<?> getTurnover()
    {
        if ( m_dsTurnover == null )
        {
            // Turnover is price times volume element by element, built from the cached price and
            // volume views.
            IDataSet<?> aDS[] = new IDataSet[ 2 ];

            aDS[ 0 ] = getPrice();
            aDS[ 1 ] = getVolume();

            m_dsTurnover = (IDataSet<?>) Functions.MULTIPLYV( aDS, true );
        }

        return m_dsTurnover;
    }

    //***********************************************************************
    //  Inner Classes
    //***********************************************************************
    public static final class TransactionChartFullSpec implements
            TimedChartInfo.ITimedFieldSpec
    {
        public int getNumberOfFieldPerRecord()
        {
            return NUMBER_OF_DATA_KEY;
        }

        /**
         * Integer and float fields are told apart by key. A new field must be classified here, or
         * it defaults to float.
         */
        public byte getDataType( int iFieldIdx )
        {
            // 1 for integer fields, 2 for float fields
            return ((( iFieldIdx == SEQNUM_FIELD_OFFSET_KEY ) ||
                ( iFieldIdx == TIME_FIELD_OFFSET_KEY ) ||
                ( iFieldIdx == MODE_FIELD_OFFSET_KEY ) ||
                ( iFieldIdx == TYPE_FIELD_OFFSET_KEY ) ||
                ( iFieldIdx == TOTALDEAL_FIELD_OFFSET_KEY ) )?
                (byte) 1 :
                (byte) 2);
        }

        public String getFieldName( int iFieldIdx )
        {
            String s;
            switch ( iFieldIdx )
            {
                case SEQNUM_FIELD_OFFSET_KEY:
                    s = "Sequence Number";
                    break;
                case TIME_FIELD_OFFSET_KEY:
                    s = "Time";
                    break;
                case VOLUME_FIELD_OFFSET_KEY:
                    s = "Volume";
                    break;
                case MODE_FIELD_OFFSET_KEY:
                    s = "Mode";
                    break;
                case PRICE_FIELD_OFFSET_KEY:
                    s = "Price";
                    break;
                case TYPE_FIELD_OFFSET_KEY:
                    s = "Type";
                    break;
                case BIDPRICE_FIELD_OFFSET_KEY:
                    s = "Bid Price";
                    break;
                case ASKPRICE_FIELD_OFFSET_KEY:
                    s = "Ask Price";
                    break;
                case TOTALDEAL_FIELD_OFFSET_KEY:
                    s = "Total Deal";
                    break;
                default:
                    s = "";
                    break;
            }
            return s;
        }

        public int getLeadingOffset( int iFieldIdx )
        {
            // Fields sit in key order within a record, one slot each.
            return iFieldIdx;
        }

        public int getTimeLeadingOffset()
        {
            return TIME_FIELD_OFFSET_KEY;
        }

        public int getLogicalFieldLen( int iFieldIdx )
        {
            return 1;
        }

        public byte getDatumUnit()
        {
            return 2;
        }

        public int getRecordLengthInBytes()
        {
            // 9 fields of 4 bytes each give 36.
            return 36;
        }

        public int getRecordLengthInDatumUnit()
        {
            // 36 / 4 = 9 units per record, one per field.
            return getRecordLengthInBytes() / 4;
        }
    }
}
