/*
 * Timed chart info over a four-field indicator layout that puts a two-byte version number in front
 * of the base header. read checks that the leading short equals 6 before handing the channel to
 * the base read. writeTo emits that same short before the base write, so data must come from
 * writeTo to be read back. The timestamp view is built on first request and dropped by clearViews.
 */
package com.valletro.struc.idata2;

import com.valletro.struc.ObservableDataSet;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class IndicatorChartInfo extends TimedChartInfo {


  private static final ChartDescriptor LAYOUT = new IndicatorLayout(); 
  
  private static final class IndicatorLayout extends ChartLayout {

    public IndicatorLayout() {
      // Type codes 2, 1, 1 and 2 are all 4 bytes and datum code 2 is 4 bytes, so each field, like
      // the time field, is one unit wide: offsets 0 to 4, and a row of 20 bytes or 5 units.
      super( new String[] { "Leading Indicator", "Advance", 
          "Decline", "Index_BBI"}, new int[] {2,     
          1, 
          1,
          2}, (byte) 2);
      
    }
    
  }
  
  private ObservableDataSet<?> cachedTimestamp2;
  private ObservableDataSet<?> cachedIndicatorA;

  private ObservableDataSet<?> cachedIndicatorB;

  private ObservableDataSet<?> cachedIndicatorC;

  private ObservableDataSet<?> cachedIndicatorD;

  /**
   * An indicator info on the default four-field indicator layout.
   */
  public IndicatorChartInfo(final String stockId) {
    this(stockId, LAYOUT);
  }

  public IndicatorChartInfo(final String stockId, final ChartDescriptor fieldSpec) {
    super(stockId, fieldSpec);
  }

  @Override
  public void read(ReadableByteChannel channel) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(2);
    int count = readFully(channel, buffer);
    if(count < buffer.capacity()) {
      throw new IOException("Unable to de-serialize stock chart info header, read count < 0");
    }
    ((Buffer) buffer).flip();
    final short dataversion = buffer.getShort();
    // Any other version means the layout of the rest of the stream is unknown, so nothing after it
    // is read.
    if(dataversion != 6) {
      throw new IOException("Bad indicator chart info version found: expected version : "
          + 6 + " actual version:" + dataversion + " Ignored Incompatible Cache.");
    }
    super.read(channel);
  }

  @Override
  public ObservableDataSet<?> getTimestampIndicator() {
    if(this.cachedTimestamp2 == null) {
      // Reads the time field at unit offset 0, one unit wide, as type 1 (int).
      this.cachedTimestamp2 = super.createNamedView( 0 , 1, (byte)1, "IndicatorTimestamp");    
    }

    return this.cachedTimestamp2;
  }

  @Override
  public synchronized void assignData(ObservableDataSet<?> data) {
    // The old limit plus the new data's length gives the new limit, e.g. 40 rows plus 10 gives 50;
    // the event fires after the limit changes, and then the info is marked dirty.
    int destination = store.getLimit();
    store.setChild(0, data );
    store.setLimit(destination + data.getLength());
    store.fireDataInserted(store, 0, data.getLimit(), store.getCapacity());
    super.setDirty(true);
  }

  @Override
  public void clearViews() {
    // Each view is released before its field is nulled, so the next getter builds a fresh one.
    super.clearViews(); 
    if(cachedIndicatorA != null) {
      this.cachedIndicatorA.clearResource();
      this.cachedIndicatorA = null;
    }
    if(cachedIndicatorC != null) {
      this.cachedIndicatorC.clearResource();
      this.cachedIndicatorC = null;
    }
    if(cachedIndicatorB != null) {
      this.cachedIndicatorB.clearResource();
      this.cachedIndicatorB = null;
    }
    if(cachedIndicatorD != null) {
      this.cachedIndicatorD.clearResource();
      this.cachedIndicatorD = null;
    }
    if(cachedTimestamp2 != null) {
      this.cachedTimestamp2.clearResource();
      this.cachedTimestamp2 = null;
    }
  }

  @Override
  public void writeTo(WritableByteChannel channel) throws IOException {

    ByteBuffer buffer = ByteBuffer.allocate(2);
    buffer.putShort((short) 6);
    ((Buffer) buffer).flip();
    channel.write(buffer);
    super.writeTo(channel);
  }
  

}
