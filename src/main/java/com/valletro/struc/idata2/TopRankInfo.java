/*
 * Stores a ranked list of stocks as rows of three fields: an int stock code, then a float nominal
 * and a float custom value, kept in DataSetChartInfo storage. The anonymous field spec describes
 * those three fields to the parent. Each typed getter and setter maps a field key and a row index
 * onto the parent's int or float datum accessors, and addRecord appends a whole row at once.
 * Serialization writes a 4-byte rank-type header before the parent's data, and deserialization
 * reads that header first so the rest of the stream lines up with the parent's format.
 */
package com.valletro.struc.idata2;

import com.valletro.struc.IDataSetCollection;
import com.valletro.struc.impl.DataSetChartInfo;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class TopRankInfo extends DataSetChartInfo
{
  private static final int FIELDS_COUNT = 3;

  private static final int FIELD_LEN = 4;

  private static final int HEADER_LENGTH = 4;

  private static final int STOCK_CODE_FIELD_KEY = 0;

  private static final int STOCK_NOMINAL_FIELD_KEY = 1;

  private static final int STOCK_CUSTOM_FIELD_KEY = 2;

  /**
   * Field spec shared by every instance; field keys 0, 1 and 2 are also the field indices it
   * answers for.
   */
  private static final IFieldSpec TopRankInfoFieldSpec = new IFieldSpec()
  {
    @Override
    public int getRecordLengthInBytes()
    {
      return 0;
    }

    @Override
    public int getRecordLengthInDatumUnit()
    {
      return 0;
    }

    @Override
    public byte getDatumUnit()
    {
      return 2;
    }

    @Override
    public int getNumberOfFieldPerRecord()
    {
      return FIELDS_COUNT;
    }

    @Override
    public int getLeadingOffset(int iFieldIdx)
    {
      // The leading offset equals the field index, so fields 0, 1 and 2 sit at offsets 0, 1 and 2.
      return iFieldIdx;
    }

    @Override
    public byte getDataType(int iFieldIdx)
    {
      // Field 0 (stock code) keeps type 1 and is read through the int accessor; fields 1 and 2 get
      // type 2 and are read through the float accessors.
      int iDataType = 1;
      switch (iFieldIdx)
      {
        case STOCK_NOMINAL_FIELD_KEY:
        case STOCK_CUSTOM_FIELD_KEY:
          iDataType = 2;
          break;

      }
      return (byte) iDataType;
    }

    @Override
    public int getLogicalFieldLen(int iFieldIdx)
    {
      return FIELD_LEN;
    }

    @Override
    public String getFieldName(int iFieldIdx)
    {
      String sFieldName;
      switch (iFieldIdx)
      {
        case STOCK_CODE_FIELD_KEY:
          sFieldName = "Top Rank Stock Code";
          break;
        case STOCK_NOMINAL_FIELD_KEY:
          sFieldName = "Top Rank Nominal";
          break;
        case STOCK_CUSTOM_FIELD_KEY:
          sFieldName = "Top Rank Custom Field";
          break;
        // Any index outside 0 to 2 falls back to a generic name instead of returning null.
        default:
          sFieldName = "Top Rank";
      }
      return sFieldName;
    }
  };

  /**
   * Starts at -1, but the constructor always overwrites it with the given type.
   */
  private int m_iRankType = -1;

  private String m_sProfileKey;

  public TopRankInfo(int iType, String sProfileKey)
  {
    super(TopRankInfoFieldSpec);
    m_iRankType = iType;
    m_sProfileKey = sProfileKey;
  }

  /* ------------------------------------------------------------------------ */
  public String getProfileKey()
  {
    return m_sProfileKey;
  }

  /* ---------------------------------------------- */
  public void setProfileKey(String sProfileKey)
  {
    m_sProfileKey = sProfileKey;
  }

  /* ------------------------------------------------------------------------ */
  public int getType()
  {
    return m_iRankType;
  }

  /* ------------------------------------------------------------------------ */
  public void setType(int iRankType)
  {
    m_iRankType = iRankType;
  }

  /* -------------------------------------------------------------------- */
  public int getStockCode(int iIdx)
  {
    // Row iIdx of field 0, read as an int.
    return super.getDatum2I(STOCK_CODE_FIELD_KEY, iIdx);
  }

  /* -------------------------------------------------------------------- */
  public void setStockCode(int iIdx, int iStockCode)
  {
    super.setDatum2I(STOCK_CODE_FIELD_KEY, iIdx, iStockCode);
  }

  /* --------------------------------------------- */
  public float getNominal(int iIdx)
  {
    return super.getDatum2F(STOCK_NOMINAL_FIELD_KEY, iIdx);
  }

  /* --------------------------------------------- */
  public void setNominal(int iIdx, float fNominal)
  {
    super.setDatum2F(STOCK_NOMINAL_FIELD_KEY, iIdx, fNominal);
  }

  /* --------------------------------------------- */
  public float getCustomField(int iIdx)
  {
    return super.getDatum2F(STOCK_CUSTOM_FIELD_KEY, iIdx);
  }

  /* --------------------------------------------- */
  public void setCustomField(int iIdx, float fCustomField)
  {
    super.setDatum2F(STOCK_CUSTOM_FIELD_KEY, iIdx, fCustomField);
  }

  /* ------------------------------------------------------------------------ */
  public void addRecord(int iCode, float fNominal, float fCustomTypeField)
  {
    // Values are appended in field-key order (code, nominal, custom), so a full row is added
    // before the data is marked dirty.
    IDataSetCollection dsColl = getStorage();
    dsColl.addDatum2I(iCode, false);
    dsColl.addDatum2F(fNominal, false);
    dsColl.addDatum2F(fCustomTypeField, false);
    setDataDirty(true);
  }

  /* ---------------------------------------------------- */
  @Override
  public synchronized void serialize(WritableByteChannel oWbChannel) throws IOException
  {
    // The header holds only the rank type, written as 4 bytes in ByteBuffer's default big-endian
    // order; the profile key is not part of it.
    ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);
    bbfHeader.putInt(m_iRankType);
    ((Buffer) bbfHeader).flip();
    oWbChannel.write(bbfHeader);
    super.serialize(oWbChannel);
  }

  /* ---------------------------------------------------- */
  @Override
  public synchronized void deserialize(ReadableByteChannel oRbChannel) throws IOException
  {
    ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);
    // A single read fills the 4-byte header, which must be consumed before super.deserialize so
    // the parent starts at its own data.
    oRbChannel.read(bbfHeader);
    ((Buffer) bbfHeader).clear();
    m_iRankType = bbfHeader.getInt();
    super.deserialize(oRbChannel);
  }

}
