/*
 * Extends a data series with a time-range header: start and end times, group start and end times,
 * period, kind and source count. read and writeTo handle this 22-byte header before the base data,
 * and subclasses put their own headers in front before calling them. The time field offset from
 * the ChartDescriptor is copied into offset at construction and used by the first, last and
 * indexed value getters. The update methods only widen the range from its MAX_VALUE/MIN_VALUE
 * sentinels, and resetRange or clear puts the sentinels back.
 */
package com.valletro.struc.idata2;

import java.io.PrintStream;

import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.ProductType;
import com.valletro.util.BitUtils;
import com.valletro.util.Strings;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.NumberFormat;

import app.trading.TradingProfile;
import app.data2.DataSeries;

/**
 * Timed chart info.
 * 
 */
public class TimedChartInfo extends DataSeries {

  /**
   * Adds the index of the field that holds the time, which each constructor copies into offset.
   */
  public interface ChartDescriptor  extends DataSeries.FieldSpec {
    int getOffset();
  }
  
  /**
   * The record layout of a binary chart cache file: fields per record, each field's name, type,
   * leading offset and length, where the time field starts, and the record length in datum units
   * and in bytes.
   */
  public interface ITimedFieldSpec extends ChartDescriptor {
    // The ChartDescriptor view of this layout, so a timed chart info is built on it.
    @Override
    default byte getDataType() {
      return getDatumUnit();
    }

    @Override
    default int getFieldCount() {
      return getNumberOfFieldPerRecord();
    }

    @Override
    default byte getFieldType(int index) {
      return getDataType(index);
    }

    @Override
    default int getGroupSize(int index) {
      return getLogicalFieldLen(index);
    }

    @Override
    default int getOffset(int index) {
      return getLeadingOffset(index);
    }

    @Override
    default int getRowSize() {
      return getRecordLengthInDatumUnit();
    }

    @Override
    default int getTotalSize() {
      return getRecordLengthInBytes();
    }

    @Override
    default int getOffset() {
      return getTimeLeadingOffset();
    }

    int getNumberOfFieldPerRecord();

    String getFieldName(int iFieldIdx);

    int getLeadingOffset(int iFieldIdx);

    byte getDataType(int iFieldIdx);

    int getLogicalFieldLen(int iFieldIdx);

    int getTimeLeadingOffset();

    byte getDatumUnit();

    int getRecordLengthInDatumUnit();

    int getRecordLengthInBytes();
  }

  private ProductType dataType2;
  private CharSequence description;

  private ObservableDataSet<?> cachedData;

  private ObservableDataSet<?> cachedValues = null;

  private ObservableDataSet<?> cachedTimestamp = null;
  /**
   * Both formats are shared by all instances; setPeriodAndFormat points numberFormat at one of
   * them.
   */
  private static InterdayTimeFormat alternateFormat = new InterdayTimeFormat();

  private static IntradayTimeFormat defaultFormat = new IntradayTimeFormat();
  /**
   * Sentinels: any real time replaces them on the first update, e.g. updateStartTime(930) on
   * MAX_VALUE sets 930.
   */
  protected int startTime = Integer.MAX_VALUE;
  protected int endTime = Integer.MIN_VALUE;
  protected int groupStartTime = Integer.MAX_VALUE;
  protected int groupEndTime = Integer.MIN_VALUE;
  /**
   * Holds the flags that isReady tests for flag 4; addFlag treats the value 1 as holding no flags
   * yet.
   */
  protected short flags;
  protected short kind;
  protected int period;
  protected int indicatorType = 0;
  protected int sourceCount = 0;

  protected TradingProfile chartKey;

  protected transient int offset;
  protected transient NumberFormat numberFormat = defaultFormat;

  protected boolean useAltFormat = false;
  protected String stockId;

  //******************************** PUBLIC ************************************/
  public TimedChartInfo(final String stockId, final ChartDescriptor fieldSpec) {
    super( fieldSpec);
    // A null or empty stockId is rejected with NullPointerException before either field is set.
    if(Strings.isNullOrEmptyString(stockId)) {
      throw new NullPointerException("Missing 'stockId' in the arguments");
    }
    this.offset = fieldSpec.getOffset();
    this.stockId = stockId;
  }

  public static final boolean hasFlag4(short value) {
    return BitUtils.hasFlags( value, 4);
  }

  public final void resetRange() {
    startTime = Integer.MAX_VALUE;
    endTime = Integer.MIN_VALUE;
    groupStartTime = Integer.MAX_VALUE;
    groupEndTime = Integer.MIN_VALUE;
    flags = 1;
  }

  @Override
  public void read(ReadableByteChannel channel) throws IOException {

    // Header layout: four ints (16 bytes) and three shorts (6 bytes) = 22 bytes, in the same order
    // that writeTo writes them.
    ByteBuffer buffer = ByteBuffer.allocate(22);

    int count = readFully(channel, buffer);

    // Reads until the 22 bytes are in; end of stream before that throws.
    if(count < buffer.capacity()) {
      throw new IOException("Unable to de-serialize red box chart info header, read count < 0");
    }
    ((Buffer) buffer).flip(); 
    startTime = buffer.getInt();
    endTime = buffer.getInt();
    groupStartTime = buffer.getInt();
    groupEndTime = buffer.getInt();
    int p = buffer.getShort();
    kind = buffer.getShort();
    sourceCount = buffer.getShort();  
    // The stored period goes through setPeriodFromKind, which also reselects numberFormat from the
    // current useAltFormat.
    setPeriodFromKind(p);
    // The base data follows the header, so this call must come after the header is consumed.
    super.read(channel);
  }

  public final int getEndTime() {
    return endTime;
  }

  public int getFirstValue() {
    // Time value of row 0.
    return super.getInt(offset, 0);
  }

  public final int getGroupEndTime() {
    return groupEndTime;
  }

  public final int getGroupStartTime() {
    return groupStartTime;
  }

  public final int getIndicatorType() {
    return indicatorType;
  }

  public final ProductType getDataType2() {
    return dataType2;
  }

  public int getLastValue() {
    // Clamped to row 0, so an empty series reads index 0 rather than -1.
    return super.getInt(offset, Math.max(0, getLength() - 1)); 
  }

  public final int getPeriod() {
    return period;
  }

  /**
   * The number of source series merged into this info (read from and written to the header).
   */
  public final int getSourceCount() {
    return sourceCount;
  }

  public final int getStartTime() {
    return startTime;
  }

  public String getStockId() {
    return stockId;
  }
  public int getValueAt(final int index) {
    return super.getInt(offset, index);
  }

  public ObservableDataSet<?> getTimestampIndicator() {
    if(this.cachedTimestamp == null) {
      // Built on first call from the descriptor's time offset as one int datum, and kept until
      // clearViews.
      this.cachedTimestamp = super.createNamedView( ((ChartDescriptor) getFieldSpec()).getOffset() , 1, (byte)1, "IndicatorTimestamp");    
    }

    return this.cachedTimestamp;
  }

  final public TradingProfile getChartKey() {
    return chartKey;
  }

  public boolean isReady() {
    // Ready once flag 4 is present in flags, which addFlag can set.
    return BitUtils.hasFlags( flags, 4);
  }

  /**
   * Prints each row on one line, every field under its spec name and read by its type (1 int,
   * 2 float, 3 double, any other a byte), then a closing rule.
   */
  public void printTo(PrintStream ps) {
    FieldSpec spec = getFieldSpec();
    for (int row = 0; row < getLength(); row++) {
      for (int i = 0; i < spec.getFieldCount(); i++) {
        byte type = spec.getFieldType(i);
        Object value;
        if (type == 1) {
          value = getInt(i, row);
        } else if (type == 2) {
          value = getFloat(i, row);
        } else if (type == 3) {
          value = getDouble(i, row);
        } else {
          value = getByte(i, row);
        }
        ps.print(spec.getFieldName(i) + ": " + value + " ");
      }
      ps.println();
    }
    ps.println("====================================================");
  }

  public final boolean hasFlag2(){ 
    return BitUtils.hasFlags( kind, 2);
  }

  public final boolean isKindZero(){ 
    return kind == 0;
  }

  public final void addFlag(byte flag){
    // The first flag added after resetRange replaces the placeholder 1 instead of being ORed with
    // it: flags 1, addFlag(4) gives 4, then addFlag(2) gives 6.
    if(flags == 1) {
      flags = flag;
    }
    else {
      flags |= flag;
    }
  }

  public final void updateEndTime(int time) {
    // Only moves the end later; an earlier time leaves it unchanged.
    if(endTime < time) {
      endTime = time;
    }
  }

  public final void updateGroupEndTime(int time) {
    // Group start and end only widen the group range; a sentinel value passed in never changes it.
    if (groupEndTime < time && time != Integer.MIN_VALUE) {
      groupEndTime = time;
    }
  }

  public final void updateGroupStartTime(int time) {
    if (groupStartTime > time && time != Integer.MAX_VALUE) {
      groupStartTime = time;
    }
  }

  /**
   * Adds a block of records to the store as a segment of its own, after the existing ones.
   */
  public synchronized void addSet(ObservableDataSet<?> segment) {
    // The segment is appended as a new child, and the info is marked dirty.
    store.addChild(segment, true);
    setDirty(true);
  }

  /**
   * Writes an int into the given field of the given record.
   */
  public final void setInt(int cellIndex, int row, int value) {
    // The flat datum index is the row times the row size in datum units plus the field's offset;
    // with a 5-unit row, field offset 2 in row 3 lands at 17.
    store.setDatum2I(row * getFieldSpec().getRowSize() + getOffset(cellIndex), value);
  }

  /**
   * Writes a byte into the given field of the given record.
   */
  public final void setByte(int cellIndex, int row, byte value) {
    store.setDatum2B(row * getFieldSpec().getRowSize() + getOffset(cellIndex), value);
  }

  public final void setIndicatorType(int indicatorType) {
    this.indicatorType = indicatorType;
  }

  @Override
  public void clearViews() {
    // Releases after the base clears its views, then nulls each field so getTimestampIndicator
    // rebuilds.
    super.clearViews();
    super.releaseResource(cachedTimestamp);
    super.releaseResource(cachedValues);
    super.releaseResource(cachedData);
    cachedValues = null;
    cachedData = null;
    cachedTimestamp = null;
  }

  public final void setDataType(ProductType dataType) {
    this.dataType2 = dataType;
  }

  /**
   * The description set last, e.g. the error label a chart model puts on it.
   */
  public final CharSequence getDescription() {
    return description;
  }

  public final void setDescription(CharSequence des) {
    this.description = des;
  }

  public final void setPeriodFromKind(int kind) {
    // Keeps the current format choice and only changes the period.
    setPeriodAndFormat(kind, useAltFormat);

  }
  @Override
  public void clear() {
    super.clear();
    // After the base clears its data, kind returns to 0, and the range returns to its sentinels
    // with flags 1.
    setKind((short)0);
    resetRange();
  }
  public final void setPeriodAndFormat(int kind, boolean useAltFormat) {
    this.period = kind;
    // The flag is stored too, so later setPeriodFromKind calls keep this format.
    this.numberFormat = useAltFormat ? (NumberFormat) alternateFormat : (NumberFormat) defaultFormat;
    this.useAltFormat = useAltFormat;
  }

  public final void updateStartTime(int time) {
    if (startTime > time) {
      startTime = time;
    }
  }

  public final void setKind(short kind) {
    this.kind = kind;
  }

  @Override
  public void writeTo(WritableByteChannel channel) throws IOException {

    ByteBuffer buffer = ByteBuffer.allocate(22);

    buffer.putInt(startTime);
    buffer.putInt(endTime);
    buffer.putInt(groupStartTime);
    buffer.putInt(groupEndTime);
    // period is narrowed to a short, so only values within the short range survive a write and
    // read.
    buffer.putShort((short) period);
    buffer.putShort(kind);
    buffer.putShort((short) sourceCount);
    ((Buffer) buffer).flip();
    channel.write(buffer);
    super.writeTo(channel);
  }

  public final void setChartKey(TradingProfile chartKey) {
    this.chartKey = chartKey;
  }

  @Override
  public String toString() {
    return " Period: " + period + " Key: " + store.getKey() + " NumItem: " + getLength() + " Type: " + dataType2 + " IndType: " + indicatorType + " ST: " + startTime + " ET: " + endTime + " GST: " + groupStartTime + " GET: " + groupEndTime + " DEOSState: " + flags;
  }

  public TimedChartInfo(final String stockId, final ChartDescriptor fieldSpec, byte dataType) {
    // Same as the two-argument constructor, but passes an explicit datum type to the base.
    super( fieldSpec, dataType);
    if(Strings.isNullOrEmptyString(stockId)) {
      throw new NullPointerException("Missing 'stockId' in the arguments");
    }
    this.offset = fieldSpec.getOffset();
    this.stockId = stockId;
  }

}
