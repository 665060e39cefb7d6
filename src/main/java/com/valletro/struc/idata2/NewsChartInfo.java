/*
 * Holds news records in a byte-addressed 138-byte layout, where a field's index equals its byte
 * offset, plus a 378-byte header describing up to 20 news sources. read checks the header's
 * version and security code, loads the sources, lets the base class read its own header and data,
 * then rebuilds the hash-to-row index. writeTo emits the same header before the base write.
 * Derived views (daily time and its unique values) are built lazily and dropped through clearViews
 * or clearCaches, and combine and deriveView reset this cached state on the info they return.
 */
package com.valletro.struc.idata2;

import com.valletro.calculator.Functions;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.UnsupportedDatumReader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.MessageFormat;
import java.util.List;

import app.filter.FieldFilter;
import gnu.trove.TIntIntHashMap;
import app.data2.DataSeries;

public class NewsChartInfo extends TimedChartInfo {

  public static short[] fieldsA = new short[]{19, 20, 21};

  public static short[] fieldsB = new short[]{22, 23, 24};

  public static short[] fieldsC = new short[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};


  public static final StringBuilder sharedBuffer = new StringBuilder();
  private static final ChartDescriptor LAYOUT = new NewsLayout();

  /**
   * One source slot of the header: an id, a start and an end date/time pair, and a status whose
   * flag 4 isReady checks; status is not part of the serialized header.
   */
  public static class NewsSource {

    public short sourceId;
    public int startDate;
    public int startTime;
    public int endDate;
    public int endTime;
    public short status = 0;

    public NewsSource() {}

    @Override
    public String toString() {
      return "" + MessageFormat.format(
          "[SrcID: {0}][SDate: {1}][STime: {2}][EDate: {3}][ETime: {4}]\n", sourceId, startDate,
          startTime, endDate, endTime);
    }

  }

  /**
   * Byte layout of a news record: getOffset(index) returns the index, so each switch here is keyed
   * by a byte offset, and only offsets where a field starts get a name, width or type.
   */
  private static final class NewsLayout  implements ChartDescriptor {
    @Override
    public String getFieldName(int index) {
      String name = "";

      switch(getOffset(index)) {
        case 0:
          name = "Source ID";
          break;
        case 2:
          name = "Date";
          break;
        case 6:
          name = "Time";
          break;
        case 10:
          name = "Update Date";
          break;
        case 14:
          name = "Update Time";
          break;
        case 18:
          name = "Adj. Data";
          break;
        case 22:
          name = "Adj. Time";
          break;
        case 26:
          name = "Title Start Pos";
          break;
        case 30:
          name = "Title End Pos";
          break;
        case 34:
          name = "Related Sec Start Pos";
          break;
        case 38:
          name = "Related Sec End Pos";
          break;
        case 42:
          name = "News ID Len";
          break;
        case 43:
          name = "News ID";
          break;
        case 123:
          name = "News Provider ID";
          break;
        case 124:
          name = "Content Display Type";
          break;
        case 125:
          name = "Content Start Pos";
          break;
        case 129:
          name = "Content End Pos";
          break;
        case 133:
          name = "Deleted Field";
          break;
        case 134:
          name = "News Hash";
          break;
        case 138:
          name = "Reserved Field";
          break;

      }
      return name;
    }

    @Override
    public int getFieldCount() {
      // 138 byte positions, one per unit, since the datum type is 0 (1 byte).
      return 138;
    }

    @Override
    public int getGroupSize(int index) {
      // Widths in bytes for each field start; positions inside a field give 0.
      switch(index) {
        case 0: return 2;
        case 2: 
        case 6:
        case 10:
        case 14:
        case 18:
        case 22:
        case 26:
        case 30:
        case 34:
        case 38:
        case 125:
        case 129:
        case 134: return 4;
        case 42: 
        case 123: 
        case 124:
        case 133: return 1;
        case 43: return 80;
      }
      return 0;
    }

    @Override
    public byte getDataType() {
      return 0;
    }

    @Override
    public int getOffset(int index) {
      return index;
    }

    @Override
    public int getTotalSize() {
      return 138;
    }

    @Override
    public int getRowSize() {
      return 138;
    }

    @Override
    public byte getFieldType(int index) {
      // Index 0 is caught first and returns 4; any offset not listed falls to -127.
      if(index == 0) return 4;
      switch(getOffset(index)) {
        default:
        case 0: return -127;
        case 2: 
        case 6:
        case 10:
        case 14:
        case 18:
        case 22:
        case 26:
        case 30:
        case 34:
        case 38:
        case 125:
        case 129:
        case 134: return 1;
        case 42: 
        case 123: 
        case 124:
        case 133: return 0;
        case 43: 
        case 138: return 9;
      }
    }

    @Override
    public int getOffset() {
      // The time-related views start at byte 2, where the Date field begins.
      return 2;
    }

  }
  /**
   * Reads a combined timestamp from a record: the int at the position returned by mapToGetIndex is
   * the date, and the int 4 bytes later is the time.
   */
  private static class NewsDatumResolver extends  UnsupportedDatumReader {

    @Override
    public long readLong(ObservableDataSet<?> source, int index, boolean isAbsolute) {
      int mappedIndex = source.mapToGetIndex(index);
      int date = source.getDatum2IAbs(mappedIndex);
      int time = source.getDatum2IAbs(mappedIndex + 4);
      // The date fills the digits above the six time digits, e.g. date 123 and time 45 give
      // 123000045.
      long tstamp = date * 1000000L + time;
      
      //*******************************Debug**********************/
      System.out.println("NewsDatumResolver " + index + "," + mappedIndex + ","+date + "," + time +"," +  (tstamp));
      //*******************************Debug**********************/
      
      return tstamp;
    }

  }

  private static final NewsDatumResolver RESOLVER = new NewsDatumResolver(); 

  /**
   * Expected header version; read rejects any other leading byte.
   */
  byte version = 3;
  /**
   * Compared with the stored code on read; a mismatch rejects the cache.
   */
  int securityCode;
  NewsSource[] sources;
  private String label = "";
  private ByteBuffer cacheBuffer = null;
  private int bufferOffset = 0;
  private RandomAccessFile cacheFile = null;
  /**
   * Maps each record's news hash to its row; filled by rebuildIndex.
   */
  private TIntIntHashMap indexMap = new TIntIntHashMap(100, 0.75f);
  private String lastKey = null;
  private ByteBuffer hashBuffer = null;
  private int hashOffset = 0;
  public int dirtyCount = 0;
  int recordSeq = -1;
  int recordCount = 0;
  int sourceMask2 = 63;
  /**
   * State byte carried through the header; combine resets it to -100 on the merged info.
   */
  byte state = -100;
  int sourceCount2 = 0;
  private ObservableDataSet<?> cachedX;
  private ObservableDataSet<?> cachedY;
  private ObservableDataSet<?> cachedZ;
  private ObservableDataSet<?> cachedA;
  private ObservableDataSet<?> dailyTimeSeries;
  private ObservableDataSet<?> uniqueDailyTime;
  private ObservableDataSet<?> cachedHash = null;

  public NewsChartInfo() {
    super("", LAYOUT, (byte) 0);
    // All 20 slots are filled, so read, writeTo and isReady can index any of them without null
    // checks.
    sources = new NewsSource[20];
    for(int i = 0; i < 20; i++) {
      sources[i] = new NewsSource();
    }
  }

  @Override
  public synchronized void read(ReadableByteChannel channel) throws IOException {

    // Header size: 1 + 4 + 4 + 4 + 1 + 4 = 18 bytes of fields, then 20 sources of a short and four
    // ints (18 bytes each) = 360, for 378 in all.
    ByteBuffer buffer = ByteBuffer.allocate(378);
    int count = readFully(channel, buffer);
    if(count < buffer.capacity()) {
      throw new IOException("Unable to de-serialize red box News info header, read count < 0");
    }
    ((Buffer) buffer).flip();
    byte sourceVersion = buffer.get();
    if(version != sourceVersion) {
      throw new IOException("Bad news info version found: expected version : "
          + version + " actual version:" + sourceVersion + " Ignore Incompatible Cache.");
    }

    int sourceSecurityCode = buffer.getInt();
    if(securityCode != sourceSecurityCode ) {
      throw new IOException("Invalid security code: expected value : " + securityCode +
          " actual value:" + sourceSecurityCode + " Ignore Cache.");
    }

    // the stored record sequence is skipped
    buffer.getInt();
    recordCount = buffer.getInt();
    state = buffer.get();
    sourceCount2 = buffer.getInt();

    // The count is limited to the 20 slots, though all 20 slots are read below whatever the count
    // is.
    if(sourceCount2 > 20) {
      throw new IOException("Number of source exceed maximum of 20" +
          " : actual no.:" + sourceCount2 + " Ignore Cache.");
    }

    for(int k = 0; k < 20; k++) {
      sources[k].sourceId = buffer.getShort();
      sources[k].startDate = buffer.getInt();
      sources[k].startTime = buffer.getInt();
      sources[k].endDate = buffer.getInt();
      sources[k].endTime = buffer.getInt();
    }

    // The base header and data follow this header, and the index is rebuilt only after they are
    // loaded because it reads each record's hash.
    super.read(channel);

    this.rebuildIndex();
  }


  @Override
  public ObservableDataSet<?> getTimestampIndicator() {
    return getNewsSeries();
  }

  @Override 
  public boolean isReady() {
    // allNullStatus stays 1 unless some slot has an id other than -1; a new NewsSource has id 0,
    // so it counts as set until setSourceIds marks unused slots -1. The result is true only when
    // at least one slot is set and every set slot has flag 4 in its status.
    int allNullStatus = 1;
    boolean flag = true;
    for(int i = 0, length = sources.length; i < length; i++) {
      NewsSource source = sources[i];
      if(source.sourceId != -1) {
        flag &= TimedChartInfo.hasFlag4(source.status);
        allNullStatus = 0;
      }
    }
    if(allNullStatus != 0) return false;
    return flag;
  }

  @Override
  public void clearResource() {
    super.clearResource();
    cacheBuffer = null;
    hashBuffer = null; 
  }

  @Override
  public synchronized void assignData(ObservableDataSet<?> data) {
    // The old limit plus the data length becomes the new limit, e.g. 100 + 20 = 120; unlike
    // IndicatorChartInfo, this does not mark the info dirty.
    int destination = store.getLimit();
    store.setChild(0, data );
    int newLimit = destination + data.getLength();
    store.setLimit(newLimit);
    store.fireDataInserted(store, 0, data.getLimit(), store.getCapacity());
  }

  @Override
  public void clearViews() {
    super.clearViews();
    // Each cached view is released here, and clearCaches then drops the references so the getters
    // rebuild them.
    if(this.cachedX != null) this.cachedX.clearResource();
    if(this.cachedY != null) this.cachedY.clearResource();
    if(this.dailyTimeSeries != null ) this.dailyTimeSeries.clearResource();
    if(this.uniqueDailyTime != null )  this.uniqueDailyTime.clearResource();
    if(this.cachedZ != null ) this.cachedZ.clearResource();
    if(this.cachedA != null ) this.cachedA.clearResource();
    if(this.cachedHash != null) this.cachedHash.clearResource();
    this.clearCaches();
  }

  @Override
  public DataSeries deriveView(FieldFilter fieldSpec) {
    // The cast relies on the base returning a NewsChartInfo; its caches are cleared so it does not
    // reuse views built over this info's data.
    DataSeries view = super.deriveView(fieldSpec);
    if(view != null) {
      ((NewsChartInfo) view).clearCaches();
    }

    return view;
  }

  @Override
  public <T extends DataSeries> T combine(boolean byRows, T... others) {
    System.out.println("...NewsTimedInfo merge: oOther count " + others.length);
    NewsChartInfo info = (NewsChartInfo) super.combine(byRows, others);
    // The merged info drops its file, buffer, key, dirty count and view state and takes the
    // initial state -100.
    info.cacheBuffer = null;
    info.cacheFile = null;
    info.bufferOffset = 0;
    info.lastKey = null;
    info.dirtyCount = 0;
    info.clearCaches();
    info.state = -100;
    NewsSource[] oSources = this.sources;
    // this instance gets its own copies of the sources
    this.sources = new NewsSource[20];

    // Each field, status included, is copied, so changes made through the old NewsSource objects
    // no longer reach this instance.
    for(int i = 0; i < 20; i++) {
      NewsSource nSource = new NewsSource();
      NewsSource oSource = oSources[i];
      nSource.sourceId = oSource.sourceId;
      nSource.startDate = oSource.startDate;
      nSource.startTime = oSource.startTime;
      nSource.endDate = oSource.endDate;
      nSource.endTime = oSource.endTime;
      nSource.status = oSource.status;
      this.sources[i] = nSource;
    }
    return (T) info;
  }

  @Override
  public synchronized void writeTo(WritableByteChannel channel) throws IOException {

    // Same 378-byte layout as read, with the version written as the literal 3; the record sequence
    // is written here although read skips it, and source status is not written.
    ByteBuffer buffer = ByteBuffer.allocate(378);
    buffer.put((byte) 3);
    buffer.putInt(securityCode);
    buffer.putInt(recordSeq);
    buffer.putInt(recordCount);
    buffer.put(state);
    buffer.putInt(sourceCount2);
    for(int i = 0; i < 20; i++) {
      buffer.putShort(sources[i].sourceId);
      buffer.putInt(sources[i].startDate);
      buffer.putInt(sources[i].startTime);
      buffer.putInt(sources[i].endDate);
      buffer.putInt(sources[i].endTime);

    }
    ((Buffer) buffer).flip();
    channel.write(buffer);
    super.writeTo(channel);
  } 

  public  ObservableDataSet<?> getNewsSeries() {
    if(dailyTimeSeries == null) {
      // Daily time view over the Date field at byte 2, one datum wide, read as type 1 (int); it
      // must exist before UNIQUE is applied to it.
      dailyTimeSeries = super.createNamedView( 2 , 1, (byte)1, "NewsDailyTime-" + super.getKey());  
    }

    if(uniqueDailyTime == null) {
      uniqueDailyTime = Functions.UNIQUE(dailyTimeSeries, true);
    }
    return uniqueDailyTime;
  }


  public final int getNewsHash(int index, boolean flag) {
    // Reads the int of the News Hash field at byte 134.
    return super.getInt(134, index, flag);
  } 

  public final void rebuildIndex() {

    // elapsed time is measured but not reported
    long begin =  System.currentTimeMillis();

    int total = getLength();
    if(total == 0) return;
    // Duplicate hashes keep the last row, since each put overwrites; with no rows the method
    // returns before this clear, so earlier entries stay.
    indexMap.clear();
    indexMap.ensureCapacity(total);
    for(int index = 0; index < total; index++) {
      int key = getNewsHash( index, false);
      indexMap.put(key, index);
    }

    long elapsed = System.currentTimeMillis() - begin;
  } 


  public void setSourceIds(List<Short> sourceIds) {
    // Every slot is first marked -1 so slots beyond the list count as unused; a list of more than
    // 20 ids throws ArrayIndexOutOfBoundsException.
    for(int i = 0; i < sources.length; i++) {
      sources[i].sourceId = -1;
    }

    for(int i = 0; i < sourceIds.size(); i++) {
      sources[i].sourceId = sourceIds.get(i);
    }
  }

  @Override
  public String toString() {
    return " Key: " + store.getKey();
  }

  /**
   * Only drops references; clearViews releases the views first, while deriveView and combine call
   * this on a new info.
   */
  public void clearCaches() {
    this.cachedX = null;
    this.cachedY = null;
    this.cachedZ = null;
    this.uniqueDailyTime = null;
    this.dailyTimeSeries = null;
    this.cachedA = null;
    this.cachedHash = null;
  }

}
