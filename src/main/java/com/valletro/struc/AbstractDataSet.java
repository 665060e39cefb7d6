/*
 * Holds the shared state and behaviour of a typed data set: a movable offset..limit window inside
 * a fixed capacity, with view indices mapped to storage positions by a replaceable IndexResolver.
 * Adds move the limit forward, and typed reads and writes go through dispatchers keyed by a
 * data-type code. Each change can fire events to observers held in a two-tier ObserverNotifier,
 * where primary observers are told before final ones. Derived sets register as observers of their
 * source and follow its offset, limit and capacity according to sync-mode flags, or pass events to
 * an attached SetSynchronizingObserver. Subclasses supply allocation, release, shifting, resizing
 * and derivation through the abstract hooks.
 */
package com.valletro.struc;

import com.valletro.calculator.Functions;
import com.valletro.util.BitUtils;
import com.valletro.util.GenericProvider;
import com.valletro.util.IArrayPool;
import com.valletro.util.ListenerSet;
import app.core.Clearable;
import app.filter.FieldFilter;
import aggregate.DatumEvaluator.DoubleEvaluator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the data sets in this package; besides holding data it implements the observer callbacks
 * such as dataAdded and limitChanged, so one set can observe another.
 */
abstract class AbstractDataSet<E> implements IDataSet<E> {
   /**
    * Derived-type tag for a set that owns its data; clearResource calls clearDataImpl only for
    * sets with this tag.
    */
   private static final byte ORINDARY_SET = 1;
   /**
    * Tag set by derviveSynchronizedSet; sets carrying it skip clearDataImpl in clearResource and
    * are the only ones isDerivedSet accepts.
    */
   private static final byte DERIVED_SYNCHRONIZED_SET = 4;
   /**
    * Suffix and process-wide counter that give each synchronized copy a distinct key, e.g. key
    * "price" gives "price_SYNC_0", then "price_SYNC_1".
    */
   private static final String SYNC_SUFFIX = "_SYNC_";
   private static final AtomicInteger SYNC_ID = new AtomicInteger();

   /**
    * Offset and limit saved by mark() and read back by reset(); clone copies it, so a later mark
    * on a copy leaves the original's mark alone.
    */
   private static class MarkState implements Cloneable {
      int markedOffset;
      int markedLimit;

      @Override
      protected Object clone() {
         try {
            // Cannot fail because the class implements Cloneable; the null return only satisfies
            // the checked exception.
            return super.clone();
         } catch (CloneNotSupportedException e) {
            return null;
         }
      }
   }

   /**
    * Two-tier listener set: each notify method walks the primary array first and then the
    * secondary array that addFinalObserver fills, so final observers hear an event after the
    * regular ones. Being an inner class, each instance belongs to one data set.
    */
   class ObserverNotifier extends ListenerSet<DataObserver> {
      // bType: 0 = inserted, 1 = updated, 2 = added
      void notifyDataEvent(final ObservableDataSet<?> dsSet1, final int iStart, final int iEnd, final int iCapacity, final byte bType) {
         final DataObserver[] aoDataObserver1 = super.getPrimaryArray();
         dispatchDataEvent(dsSet1, iStart, iEnd, iCapacity, bType, aoDataObserver1);
         final DataObserver[] aoDataObserver2 = super.getSecondaryArray();
         dispatchDataEvent(dsSet1, iStart, iEnd, iCapacity, bType, aoDataObserver2);
      }

      /**
       * Runs two passes over the same array. First every observer gets its own callback, so
       * derived sets adjust offset, limit and capacity. Only then are observers that are data sets
       * or synchronizers asked to re-fire the event to their own observers, so a child has updated
       * itself before its observers hear of it. A throw from one observer is printed and the loop
       * goes on with the next.
       */
      void dispatchDataEvent(final ObservableDataSet<?> dsSet1, final int iStart, final int iEnd, final int iCapacity, final byte bType, final DataObserver[] aoDataObserver) {
         if (aoDataObserver != null) {
            final int size1 = aoDataObserver.length;
            for (int index = 0; index < size1; index++) {
               try {
                  // Type codes other than 0, 1 and 2 match no case and notify nothing.
                  switch (bType) {
                     case 0:
                        aoDataObserver[index].dataInserted(dsSet1, iStart, iEnd, iCapacity);
                        break;
                     case 2:
                        aoDataObserver[index].dataAdded(dsSet1, iStart, iEnd, iCapacity);
                        break;
                     case 1:
                        aoDataObserver[index].dataUpdated(dsSet1, iStart, iEnd, iCapacity);
                        break;
                  }
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }

            for (int index = 0; index < size1; index++) {
               try {
                  final DataObserver oObserver = aoDataObserver[index];
                  // A data set relays the event with itself as the new source, a synchronizer
                  // relays it its own way, and plain observers get no second call.
                  if (oObserver instanceof ObservableDataSet<?>) {
                     final ObservableDataSet<?> oDataSet = (ObservableDataSet<?>) oObserver;
                     switch (bType) {
                        case 0:
                           oDataSet.fireDataInsertedFromObserved(dsSet1, iStart, iEnd, iCapacity);
                           break;
                        case 2:
                           oDataSet.fireDataAddedFromObserved(dsSet1, iStart, iEnd, iCapacity);
                           break;
                        case 1:
                           oDataSet.fireDataUpdatedFromObserved(dsSet1, iStart, iEnd, iCapacity);
                           break;
                     }
                  } else if (oObserver instanceof SetSynchronizingObserver) {
                     final SetSynchronizingObserver oSynchronizer = (SetSynchronizingObserver) oObserver;
                     switch (bType) {
                        case 0:
                           oSynchronizer.fireDataInsertedFromObserved(dsSet1, iStart, iEnd, iCapacity);
                           break;
                        case 2:
                           oSynchronizer.fireDataAddedFromObserved(dsSet1, iStart, iEnd, iCapacity);
                           break;
                        case 1:
                           oSynchronizer.fireDataUpdatedFromObserved(dsSet1, iStart, iEnd, iCapacity);
                           break;
                     }
                  }
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }
         }
      }

      /**
       * Single-value counterpart of notifyDataEvent, carrying the index and value of one added
       * datum.
       */
      void notifyDatumAdded(final ObservableDataSet<?> dsSet1, final int iIndex, final double dVal, final int iCapacity) {
         final DataObserver[] aoDataObserver1 = super.getPrimaryArray();
         dispatchDatumAdded(dsSet1, iIndex, dVal, iCapacity, aoDataObserver1);
         final DataObserver[] aoDataObserver2 = super.getSecondaryArray();
         dispatchDatumAdded(dsSet1, iIndex, dVal, iCapacity, aoDataObserver2);
      }

      void dispatchDatumAdded(final ObservableDataSet<?> dsSet1, final int iIndex, final double dVal, final int iCapacity, final DataObserver[] aoDataObserver) {
         if (aoDataObserver != null) {
            final int iDataObserverSize = aoDataObserver.length;
            for (int index = 0; index < iDataObserverSize; index++) {
               try {
                  aoDataObserver[index].datumAdded(dsSet1, iIndex, dVal, iCapacity);
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }

            for (int index = 0; index < iDataObserverSize; index++) {
               try {
                  final DataObserver oObserver = aoDataObserver[index];
                  if (oObserver instanceof ObservableDataSet<?>) {
                     ((ObservableDataSet<?>) oObserver).fireDatumAddedFromObserved(dsSet1, iIndex, dVal, iCapacity);
                  } else if (oObserver instanceof SetSynchronizingObserver) {
                     ((SetSynchronizingObserver) oObserver).fireDatumAddedFromObserved(dsSet1, iIndex, dVal, iCapacity);
                  }
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }
         }
      }

      /**
       * Single-value update counterpart of notifyDataEvent, dispatched primary tier first.
       */
      void notifyDatumUpdated(final ObservableDataSet<?> dsSet1, final int iIndex, final double dVal, final int iCapacity) {
         final DataObserver[] aoDataObserver1 = super.getPrimaryArray();
         dispatchDatumUpdated(dsSet1, iIndex, dVal, iCapacity, aoDataObserver1);
         final DataObserver[] aoDataObserver2 = super.getSecondaryArray();
         dispatchDatumUpdated(dsSet1, iIndex, dVal, iCapacity, aoDataObserver2);
      }

      void dispatchDatumUpdated(final ObservableDataSet<?> dsSet1, final int iIndex, final double dVal, final int iCapacity, final DataObserver[] aoDataObserver) {
         if (aoDataObserver != null) {
            final int size1 = aoDataObserver.length;
            for (int index = 0; index < size1; index++) {
               try {
                  // datumUpdated takes no capacity, so only the relay pass below passes it on.
                  aoDataObserver[index].datumUpdated(dsSet1, iIndex, dVal);
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }

            for (int index = 0; index < size1; index++) {
               try {
                  final DataObserver oObserver = aoDataObserver[index];
                  if (oObserver instanceof ObservableDataSet<?>) {
                     ((ObservableDataSet<?>) oObserver).fireDatumUpdatedFromObserved(dsSet1, iIndex, dVal, iCapacity);
                  } else if (oObserver instanceof SetSynchronizingObserver) {
                     ((SetSynchronizingObserver) oObserver).fireDatumUpdatedFromObserved(dsSet1, iIndex, dVal, iCapacity);
                  }
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }
         }
      }

      /**
       * Dispatches a limit change to both tiers, primary first.
       */
      void notifyLimitChanged(final ObservableDataSet<?> dsSet1, final int oiOldLimit, final int iLimit) {
         final DataObserver[] aoDataObserver1 = super.getPrimaryArray();
         dispatchLimitChanged(dsSet1, oiOldLimit, iLimit, aoDataObserver1);
         final DataObserver[] aoDataObserver2 = super.getSecondaryArray();
         dispatchLimitChanged(dsSet1, oiOldLimit, iLimit, aoDataObserver2);
      }

      void dispatchLimitChanged(final ObservableDataSet<?> dsSet1, final int oiOldLimit, final int iLimit, final DataObserver[] aoDataObserver) {
         if (aoDataObserver != null) {
            final int size1 = aoDataObserver.length;
            for (int index = 0; index < size1; index++) {
               try {
                  // Observers receive only the new limit; the old limit handed to
                  // notifyLimitChanged is not forwarded.
                  aoDataObserver[index].limitChanged(dsSet1, iLimit);
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }

            // This relay pass reaches data-set observers only; synchronizers get no second call
            // for limit changes.
            for (int index = 0; index < size1; index++) {
               try {
                  final DataObserver oObserver = aoDataObserver[index];
                  if (oObserver instanceof ObservableDataSet<?>) {
                     ((ObservableDataSet<?>) oObserver).fireLimitChangedFromObserved(dsSet1, iLimit);
                  }
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }
         }
      }

      void notifyOffsetChanged(final ObservableDataSet<?> dsSet1, final int iOffset) {
         final DataObserver[] aoDataObserver1 = super.getPrimaryArray();
         dispatchOffsetChanged(dsSet1, iOffset, aoDataObserver1);
         final DataObserver[] aoDataObserver2 = super.getSecondaryArray();
         dispatchOffsetChanged(dsSet1, iOffset, aoDataObserver2);
      }

      /**
       * Offset changes have a single pass: observers are told, but no relay is started here, so
       * this method does not carry the change further down a chain of derived sets.
       */
      void dispatchOffsetChanged(final ObservableDataSet<?> dsSet1, final int iOffset, final DataObserver[] aoDataObserver1) {
         if (aoDataObserver1 != null) {
            final int iObserserCount2 = aoDataObserver1.length;
            for (int index = 0; index < iObserserCount2; index++) {
               try {
                  aoDataObserver1[index].offsetChanged(dsSet1, iOffset);
               } catch (final Throwable t) {
                  t.printStackTrace();
               }
            }
         }
      }

      @Override
      protected DataObserver[] newArray(final int iSize) {
         return new DataObserver[iSize];
      }
   }

   /**
    * Leading offset multiplied by the padding unit in the constructor, so it is in padding units
    * rather than values.
    */
   protected int m_iLdOffset;
   /**
    * Per-padding-group data-type overrides, created on the first setPaddingGroupDataType call;
    * -127 marks a group with no override.
    */
   private byte[] m_abPaddingGroupTypeHint;
   /**
    * -1 until set; the setters check only that the index is below the padding group size.
    */
   private int m_iMaxPaddingGroupIdx = -1;
   private int m_iMinPaddingGroupIdx = -1;
   private int m_iPrimaryPaddingGroupIdx = 0;
   /**
    * Dirty bits: 1 after an offset change, 2 after a limit change, 4 from setMax, 8 from setMin;
    * calculateMaxAndMin reacts to bits 1 and 2 only.
    */
   private int m_bDirtyMasks = 0;
   /**
    * Created on the first mark(); null means no mark, and reset() then falls back to 0..0.
    */
   private MarkState m_oState;
   /**
    * True while m_oIdxResolver is the sorting resolver installed by viewSort.
    */
   boolean m_bSortedView = false;
   /**
    * -5 fires every event; -2 batches events by the padding group size using m_iEventAccumCount.
    */
   private byte m_bEventFiringMode = -5;
   /**
    * Running count shared by all five batching fire methods, kept modulo the padding group size.
    */
   private int m_iEventAccumCount = 0;
   /**
    * Counts addObserver registrations minus removals; isEmptyRefCount treats any value at or below
    * 0 as empty.
    */
   private int m_iRefCount = 0;
   /**
    * View window, kept as 0 <= offset <= limit <= capacity by setOffset and setLimit; the sync
    * handlers dataAdded and dataInserted assign these fields directly.
    */
   protected int m_iOffset;
   protected int m_iLimit;
   protected int m_iCapacity;
   /**
    * Maps view indices to storage positions and computes length, remaining room and window ends in
    * padding units; swapped while a view is sorted.
    */
   protected IndexResolver m_oIdxResolver;
   private Object m_oKey;
   private DoubleEvaluator m_oSearchClause;
   private Object m_oUsrObject = null;
   protected boolean m_bIsCleared = false;
   private boolean m_bIsClearing = false;
   /**
    * Index set returned by the sort in viewSort; mapToSortedIndex looks positions up in it.
    */
   protected ObservableDataSet<?> m_dsIndexing = null;
   /**
    * Set by the observed set's addObserver; clearResource uses it to unregister this set.
    */
   private ObservableDataSet<?> m_dsObserving;
   /**
    * Created on the first addObserver or addFinalObserver; null means no observers, and each fire
    * method then does nothing.
    */
   AbstractDataSet<E>.ObserverNotifier m_oObsCtrl;
   /**
    * Either ORINDARY_SET or DERIVED_SYNCHRONIZED_SET.
    */
   private byte m_bDerivedType = 1;
   /**
    * Bit flags read by the sync handlers: 1 follows offset, 2 follows limit, 4 follows capacity. 8
    * is set when a synchronizer is attached, and 16 is the default; the handlers here test neither
    * of these.
    */
   protected byte m_bSyncMode = 16;
   protected SetSynchronizingObserver m_dsSynchronizer = null;
   /**
    * Storage provider; getPool exposes it only when it is an IArrayPool.
    */
   private GenericProvider<E> m_oPool;
   private int m_iMaxIndex;
   private int m_iMinIndex;
   /**
    * Padding and group size in values; the PU twins hold them multiplied by the padding unit,
    * possibly adjusted by DataSetUtil.classifyMapping.
    */
   protected int m_iPadding;
   protected int m_iPaddingGroupSize;
   protected int m_iPaddingInPU;
   protected int m_iPaddingGroupSizeInPU;
   /**
    * Resolver stored by saveIndexResolver for resetViewSort to put back.
    */
   private IndexResolver m_oSavedIdxResolver;

   protected AbstractDataSet(final int iOffset, final int iLimit, final int iCapacity) {
      // Padding 1, no pool; the delegated group size of 1 then passes the group-size check.
      this(iOffset, 1, iLimit, iCapacity, null);
   }

   protected AbstractDataSet(final int iOffset, final int iPadding, final int iLimit, final int iCapacity, final GenericProvider<E> oPool) {
      // Leading offset 0, group size 1, no user object and no resolver, so a resolver is
      // classified from the layout.
      this(0, iOffset, iPadding, 1, iLimit, iCapacity, null, null, oPool);
   }

   protected AbstractDataSet(final int iLeadingOffset, final int iOffset, int iPadding, final int iPaddingGroupSize, final int iLimit, final int iCapacity, final Object oUsrObject,
         final IndexResolver oIdxResolver, final GenericProvider<E> oPool) {
      // Validates the layout, converts padding values to padding units, picks or accepts a
      // resolver, then sets the window.
      if (iLeadingOffset < 0) {
         throw new IllegalArgumentException("Invalid leading offset: " + iLeadingOffset + " < 0");
      }
      if (iCapacity < 0) {
         throw new IllegalArgumentException("Invalid capacity: " + iCapacity + " <= 0");
      }
      // Checked before padding is corrected, so group size 1 with padding 0 passes and padding
      // becomes 1, while group size 2 with padding 0 throws here.
      if (iPaddingGroupSize > iPadding) {
         throw new IllegalArgumentException("Invalid padding group size: " + iPaddingGroupSize + " > Padding: " + iPadding);
      }
      // Non-positive padding is logged and replaced by 1 rather than rejected.
      if (iPadding <= 0) {
         dumpInvalidPadding(iPadding);
         iPadding = 1;
      }

      // Runs before any layout field below is set; instance field initializers of this class have
      // run, but those of a subclass have not, as usual for Java constructors.
      this.beforeConstructor(oUsrObject);

      // Called during construction, so an override must not rely on subclass fields. E.g. padding
      // 3, group size 1, unit 4 give padding 12 and group size 4 in padding units.
      final int pu = this.getPaddingUnit();
      int pGroupSizeInPU = iPaddingGroupSize * pu;
      int padding = iPadding * pu;
      if (oIdxResolver == null) {
         // The array is both input and output: classifyMapping may rewrite padding (slot 1) and
         // group size (slot 2), which are read back below; slots 0 and 3 carry the leading offset
         // in padding units and the unit.
         final int[] param = new int[] { iLeadingOffset * pu, padding, pGroupSizeInPU, pu };
         this.m_oIdxResolver = DataSetUtil.classifyMapping(param);
         padding = param[1];
         pGroupSizeInPU = param[2];
      }
      else {
         // A supplied resolver is used as is, and padding values keep their plain product with the
         // unit.
         this.m_oIdxResolver = oIdxResolver;
      }

      this.m_iPadding = iPadding;
      this.m_iPaddingGroupSize = iPaddingGroupSize;
      this.m_iPaddingInPU = padding;
      this.m_iPaddingGroupSizeInPU = pGroupSizeInPU;
      this.m_iCapacity = iCapacity;
      this.m_oPool = oPool;
      this.m_iLdOffset = iLeadingOffset * pu;
      // Limit goes first: offset is still 0, so any limit within capacity passes, and the offset
      // is then checked against that limit. E.g. offset 5, limit 10, capacity 20 passes, while
      // setting offset 5 first would fail against limit 0.
      this.setLimit(iLimit);
      this.setOffset(iOffset);
   }

   /**
    * Constructor hook called before the layout is set; empty by default.
    */
   protected void beforeConstructor(final Object oUsrObject) {
      // Empty method
   }

   static void log(final String sMsg) {
      // Writes one diagnostic line prefixed with "[DS]: " to standard error.
      System.err.println("[DS]: " + sMsg);
   }

   @Override
   public void addAll(final ObservableDataSet<?> dsSet, final boolean bFireEvent) {
      // Appends the source's view after this set's limit and fires one data-added event for the
      // whole range, e.g. limit 10 and 5 source values give 10..15. Two fast paths copy storage in
      // bulk when both sets share data type, leading offset, padding and group size and are both
      // IntArrayData or both ByteBufferDataSet; otherwise values are added one by one without
      // events. A null source does nothing.
      if (dsSet != null) {
         final int iLength = dsSet.getLength();
         final int iStartIndex = this.getLimit();
         final int iEndIndex = iLength + iStartIndex;
         // Capacity is grown to old limit plus source length before anything is written.
         this.ensureCapacity(iEndIndex, (byte) 0);
         // Sorting is lifted so writes land in storage order, and put back at the end.
         final boolean bViewSorted = this.m_bSortedView;
         if (bViewSorted) {
            this.markAndClearViewSort();
         }
         if (this.getDataType() == dsSet.getDataType() && this.m_iLdOffset == dsSet.getLeadingOffset() && this.m_iPaddingGroupSize == dsSet.getPaddingGroupSize()
               && this.m_iPadding == dsSet.getPadding() && this instanceof IntArrayData && dsSet instanceof IntArrayData) {
            final int[] aiData1 = (int[]) this.getData();
            final int[] aiData2 = (int[]) dsSet.getData();

            // Source storage span covers view indices 0 to its length; the destination starts at
            // the storage position of this set's old limit.
            final int iSourceStartIndex = dsSet.mapToGetIndex(0);
            final int iSourceEndIndex = dsSet.mapToGetIndex(dsSet.getLimit() - dsSet.getOffset());
            final int iDestIndex = this.mapToGetIndex(iStartIndex - this.getOffset());
            // Limit is raised before the copy, so the view already covers the new values.
            this.setLimit(dsSet.getLength() + iStartIndex);
            System.arraycopy(aiData2, iSourceStartIndex, aiData1, iDestIndex, iSourceEndIndex - iSourceStartIndex);
         }
         else if (this.getDataType() == dsSet.getDataType() && this.m_iLdOffset == dsSet.getLeadingOffset() && this.m_iPaddingGroupSize == dsSet.getPaddingGroupSize()
               && this.m_iPadding == dsSet.getPadding() && this instanceof ByteBufferDataSet && dsSet instanceof ByteBufferDataSet) {
            final ByteBuffer buffer1 = (ByteBuffer) this.getData();
            final ByteBuffer buffer2 = (ByteBuffer) dsSet.getData();
            final int iDestIndex = this.mapToGetIndex(iStartIndex - this.getOffset());
            // slice() covers the source buffer from its current position to its limit, so the copy
            // starts where that buffer's position stands.
            final ByteBuffer source = buffer2.slice();
            try {
               // A failing limit update is printed and the copy still goes ahead.
               this.setLimit(dsSet.getLength() + iStartIndex);
            } catch (final Exception e) {
               e.printStackTrace();
            }
            // The destination's position is saved and restored so put() moves it only for the
            // copy; the casts call Buffer.position.
            final int iPos = buffer1.position();
            ((Buffer) buffer1).position(iDestIndex);
            buffer1.put(source);
            ((Buffer) buffer1).position(iPos);
         }
         else {
            // Each addDatum call appends at the current limit; index - iStartIndex walks the
            // source's view indices from 0.
            for (int index = iStartIndex; index < iEndIndex; index++) {
               this.addDatum(dsSet.getDatum(index - iStartIndex), false);
            }
         }
         if (bFireEvent) {
            this.fireDataAdded(this, iStartIndex, iEndIndex, this.m_iCapacity);
         }
         if (bViewSorted) {
            this.resetViewSort();
         }
      }
   }

   @Override
   public void addDatum(final double dVal, final boolean bFireEvent) {
      this.addDatum(dVal, this.getDataType(), bFireEvent);
   }

   @Override
   public final void addDatum(final double dVal, final byte bType, final boolean bFireEvent) {
      // Chooses the typed add by code: 0 byte, 1 int, 3 double, 6 long, any other code float.
      // Values narrow by Java casts, e.g. 300.7 with code 0 becomes (byte) 300 = 44.
      switch (bType) {
         case 0:
            this.addDatum2B((byte) dVal, bFireEvent);
            break;
         case 1:
            this.addDatum2I((int) dVal, bFireEvent);
            break;
         case 3:
            this.addDatum2D(dVal, bFireEvent);
            break;
         case 6:
            this.addDatum2L((long) dVal, bFireEvent);
            break;
         default:
            this.addDatum2F((float) dVal, bFireEvent);
            break;
      }
   }

   @Override
   public boolean addDatum2B(final byte bVal, final boolean bFireEvent) {
      // Room is tested only for being nonzero; the step is determineSize's result, 1 by default.
      final int iNewByte = this.determineSize(Byte.SIZE / Byte.SIZE);
      if (this.getRemaining() != 0) {
         final int iIndex = this.getLimit();
         this.setLimit(iIndex + iNewByte);
         this.setDatum2B(iIndex, bVal);
         if (bFireEvent) {
            this.fireDatumAdded(this, iIndex, bVal, this.m_iCapacity);
         }
         return true;
      }
      return false;
   }

   public int addDatum2C(final CharSequence oVal, final int iPadLen, final int iMaxLen) {
      // Adds text without firing an event.
      return this.addDatum2C(oVal, iPadLen, iMaxLen, false);
   }

   @Override
   public int addDatum2C(final CharSequence oVal, final int iPadLen, final int iMaxLen, final boolean bFireEvent) {
      // A non-positive maximum is reported through DataSetUtil.throwIllegalArgument.
      if (iMaxLen <= 0) {
         DataSetUtil.throwIllegalArgument(this, "Unable to #addDatum2C for iMaxLen < 0");
      }
      final int intTextDataStartIndex = getLimit();
      // Null or empty text adds nothing and returns the current limit.
      if (oVal == null || oVal.length() == 0) {
         return intTextDataStartIndex;
      }

      final byte bDataType = getDataType();
      // Length is the text length raised to the pad length and capped at the maximum, e.g. "abc"
      // with pad 5 and max 4 gives min(max(5, 3), 4) = 4.
      final int iLen = Math.min(Math.max(iPadLen, oVal.length()), iMaxLen);
      // byte-typed sets store each char in two bytes
      final int iEdgeCtrlSize = bDataType == 0 ? iLen * Character.SIZE / Byte.SIZE : iLen;
      final int iRemaining = this.getRemaining() - iEdgeCtrlSize;
      // Text that does not fit is dropped whole: the limit stays and the start index is returned.
      if (iRemaining < 0) {
         return intTextDataStartIndex;
      }
      else {
         // Limit is advanced before writing so setDatum2C writes inside the view; its return
         // value, not the new limit, becomes both the event's end and the result.
         this.setLimit(intTextDataStartIndex + iEdgeCtrlSize);
         final int iRet = setDatum2C(intTextDataStartIndex, oVal, iPadLen, iMaxLen);
         if (bFireEvent) {
            this.fireDataAdded(this, intTextDataStartIndex, iRet, this.m_iCapacity);
         }
         return iRet;
      }
   }

   @Override
   public boolean addDatum2D(final double dVal) {
      // Fires an event by default.
      return this.addDatum2D(dVal, true);
   }

   @Override
   public boolean addDatum2D(final double dVal, final boolean bFireEvent) {
      // The slot count is determineSize(8), which is 1 unless overridden, so limit 7 becomes 8 and
      // the value lands at index 7.
      final int iNewByte = this.determineSize(Double.SIZE / Byte.SIZE);
      final int iRemaining = this.getRemaining() - iNewByte;
      if (iRemaining >= 0) {
         final int iIndex = this.getLimit();
         this.setLimit(iIndex + iNewByte);
         this.setDatum2D(iIndex, dVal);
         if (bFireEvent) {
            this.fireDatumAdded(this, iIndex, dVal, this.m_iCapacity);
         }
         return true;
      }
      return false;
   }

   @Override
   public boolean addDatum2F(final float fVal) {
      return this.addDatum2F(fVal, true);
   }

   @Override
   public boolean addDatum2F(final float fVal, final boolean bFireEvent) {
      final int iNewByte = this.determineSize(Float.SIZE / Byte.SIZE);
      final int iRemaining = this.getRemaining() - iNewByte;
      if (iRemaining >= 0) {
         final int iIndex = this.getLimit();
         this.setLimit(iIndex + iNewByte);
         this.setDatum2F(iIndex, fVal);
         if (bFireEvent) {
            this.fireDatumAdded(this, iIndex, fVal, this.m_iCapacity);
         }
         return true;
      }
      return false;
   }

   @Override
   public boolean addDatum2I(final int iVal) {
      return this.addDatum2I(iVal, true);
   }

   @Override
   public boolean addDatum2I(final int iVal, final boolean bFireEvent) {
      final int iNewByte = this.determineSize(Integer.SIZE / Byte.SIZE);
      final int iRemaining = this.getRemaining() - iNewByte;
      if (iRemaining >= 0) {
         final int iIndex = this.getLimit();
         this.setLimit(iIndex + iNewByte);
         this.setDatum2I(iIndex, iVal);
         if (bFireEvent) {
            this.fireDatumAdded(this, iIndex, iVal, this.m_iCapacity);
         }
         return true;
      }
      return false;
   }

   public boolean addDatum2L(final long lVal) {
      // Unlike the one-argument double, float and int adds, this fires no event.
      return this.addDatum2L(lVal, false);
   }

   public boolean addDatum2L(final long lVal, final boolean bFireEvent) {
      final int iNewByte = this.determineSize(Long.SIZE / Byte.SIZE);
      final int iRemaining = this.getRemaining() - iNewByte;
      if (iRemaining >= 0) {
         final int iIndex = this.getLimit();
         this.setLimit(iIndex + iNewByte);
         this.setDatum2L(iIndex, lVal);
         if (bFireEvent) {
            this.fireDatumAdded(this, iIndex, lVal, this.m_iCapacity);
         }
         return true;
      }
      return false;
   }

   public boolean addDatum2S(final short sVal) {
      // Fires no event, like the long variant.
      return this.addDatum2S(sVal, false);
   }

   @Override
   public boolean addDatum2S(final short sVal, final boolean bFireEvent) {
      final int iNewByte = this.determineSize(Short.SIZE / Byte.SIZE);
      final int iRemaining = this.getRemaining() - iNewByte;
      if (iRemaining >= 0) {
         final int iIndex = this.getLimit();
         this.setLimit(iIndex + iNewByte);
         this.setDatum2S(iIndex, sVal);
         if (bFireEvent) {
            this.fireDatumAdded(this, iIndex, sVal, this.m_iCapacity);
         }
         return true;
      }
      return false;
   }

   @Override
   public void addFinalObserver(final DataObserver oObserver) {
      // Puts the observer in the secondary tier, told after all primary observers. Unlike
      // addObserver, it neither raises the ref count nor sets the child's observed-set link.
      if (this.m_oObsCtrl == null) {
         this.m_oObsCtrl = new ObserverNotifier();
      }
      this.m_oObsCtrl.addSecondaryObserver(oObserver);
   }

   @Override
   public void addObserver(final DataObserver oObserver) {
      // Registers in the primary tier, links a data-set child back to this set so its
      // clearResource can unregister itself, and counts the registration.
      if (this.m_oObsCtrl == null) {
         this.m_oObsCtrl = new ObserverNotifier();
      }
      this.m_oObsCtrl.addObserver(oObserver);
      if (oObserver instanceof AbstractDataSet<?>) {
         final AbstractDataSet<?> dsChild = (AbstractDataSet<?>) oObserver;
         dsChild.m_dsObserving = this;
      }
      this.incrementRefCount();
   }

   @Override
   public int binarySearch(final double dVal) {
      // Binary search over this set's values through Functions.BSEARCH.
      return Functions.BSEARCH(this, dVal);
   }

   /**
    * Recalculates the max and min values only when the offset or limit dirty
    * mask is set.
    */
   @Override
   public void calculateMaxAndMin() {
      // Only offset or limit changes (bits 1 and 2) trigger a rescan; a setMax or setMin call
      // alone does not.
      if (BitUtils.hasFlags(this.m_bDirtyMasks, 2) || BitUtils.hasFlags(this.m_bDirtyMasks, 1)) {
         this.calculateMaxAndMinSpi();
         BitUtils.andNot(this.m_bDirtyMasks, 0);
      }
   }

   protected void calculateMaxAndMinSpi() {
      // MIN_MAX's result is read as min, max, min index and max index, the indices cast down from
      // double.
      final double[] adMinMax = Functions.MIN_MAX(this);
      this.setMin(adMinMax[0]);
      this.setMax(adMinMax[1]);
      this.setMinIndex((int) adMinMax[2]);
      this.setMaxIndex((int) adMinMax[3]);
   }

   @Override
   public int ceilingIndex(final double dTarget) {
      // Adjusted search with the current search clause, which stays null until setSearchClause is
      // called.
      return Functions.CEILINGSEARCH(this, dTarget, m_oSearchClause);
   }

   public int ceilingIndex(final double dTarget, final boolean bAdjusted) {
      if (bAdjusted) {
         return Functions.CEILINGSEARCH(this, dTarget, m_oSearchClause);
      }
      // The unadjusted search takes no search clause.
      return Functions.UNADJUSTEDCEILINGEARCH(this, dTarget);
   }

   @Override
   public void clearAllView() {
      // Walks every observer from getAllArray: resampled and reference sets are released, other
      // data-set observers fall back to sync mode 16, under which no offset, limit or capacity
      // flag applies. Each observer runs in its own try, so one failure is printed and the rest
      // still run.
      final ListenerSet<DataObserver> oLevel1Ctrl = this.m_oObsCtrl;
      if (oLevel1Ctrl != null && oLevel1Ctrl.size2() > 0) {
         final DataObserver[] aoLevel1Observer = oLevel1Ctrl.getAllArray();
         final int iLevel1Size = aoLevel1Observer.length;
         for (int iLevel1Index = 0; iLevel1Index < iLevel1Size; iLevel1Index++) {
            try {
               final DataObserver oObserver = aoLevel1Observer[iLevel1Index];
               if (oObserver instanceof ResampledDataSet || oObserver instanceof ReferenceDataSet) {
                  // clear level 1 derived set
                  ((ObservableDataSet<?>) oObserver).clearResource();
               }
               else if (oObserver instanceof AbstractDataSet<?>) {
                  ((AbstractDataSet<?>) oObserver).m_bSyncMode = 16;
               }
            } catch (final Throwable e) {
               e.printStackTrace();
            }
         }
      }
   }

   @Override
   public void clearResource() {
      // Tears down in order: mark, synchronizer, link to the observed set, storage (once),
      // resampled and reference views, then observers and their ref counts. Later calls skip the
      // storage release because m_bIsCleared stays true.
      if (this.m_oState != null) {
         this.m_oState = null;
      }
      if (this.m_dsSynchronizer != null) {
         final SetSynchronizingObserver dsSync = this.m_dsSynchronizer;
         // The field is nulled before the synchronizer is cleared, so a call back into this set
         // finds no synchronizer.
         this.m_dsSynchronizer = null;
         if (dsSync instanceof Clearable) {
            ((Clearable) dsSync).clearResource();
         }
      }
      if (this.m_dsObserving != null) {
         if (this.m_dsObserving.deleteObserver(this)) {
            this.m_dsObserving.isEmptyRefCount();
         }
      }
      if (!this.m_bIsCleared) {
         // isClearing() reports true only while clearDataImpl runs.
         this.m_bIsClearing = true;
         // Only ordinary sets free storage; copies from derviveSynchronizedSet skip clearDataImpl.
         if (this.m_bDerivedType == ORINDARY_SET) {
            this.clearDataImpl();
         }
         this.m_bIsCleared = true;
         this.m_bIsClearing = false;
      }
      // Must run before the controller is dropped below, since clearAllView reads it.
      this.clearAllView();
      if (this.m_oObsCtrl != null) {
         // Ref count drops by the observer count, clamped at 0.
         this.decrementRefCount(this.m_oObsCtrl.size2());
         this.m_oObsCtrl.clear2();
         this.m_oObsCtrl = null;
      }
   }

   public void clearViewSort() {
      // Leaves the sorted view without saving the sorting resolver, so resetViewSort can only
      // reinstate one stored by an earlier saveIndexResolver.
      this.restoreSortedIndexResolver();
   }

   @SuppressWarnings({ "rawtypes" })
   @Override
   protected Object clone() {
      try {
         // Object.clone copies fields shallowly, so the copy shares the resolver, pool, key and
         // indexing set; the type-hint array and mark are copied so they change independently, and
         // the controller is cleared so the copy starts with no observers. Ref count and event
         // counter are copied as they stand.
         final AbstractDataSet oSet = (AbstractDataSet) super.clone();
         if (this.m_abPaddingGroupTypeHint != null) {
            final int iSize = this.m_abPaddingGroupTypeHint.length;
            oSet.m_abPaddingGroupTypeHint = new byte[iSize];
            System.arraycopy(this.m_abPaddingGroupTypeHint, 0, oSet.m_abPaddingGroupTypeHint, 0, iSize);
         }
         if (this.m_oState != null) {
            oSet.m_oState = (MarkState) this.m_oState.clone();
         }
         oSet.m_oObsCtrl = null;
         return oSet;
      } catch (final CloneNotSupportedException e) {
         return null;
      }
   }

   void correctOffsetAndLimit(final int iNewCap) {
      // Fits the window to a new capacity. Below the offset: offset becomes capacity minus one
      // padding (not below 0) and limit the capacity, e.g. 10..20, padding 4, capacity 8 gives
      // 4..8. Between offset and limit: only the limit is cut, e.g. capacity 15 gives 10..15. At
      // or above the limit nothing changes.
      int iNewLimit = iNewCap;
      final int iNewOffset;
      if (iNewCap < this.getOffset()) {
         iNewOffset = Math.max(iNewCap - this.m_iPadding, 0);
      }
      else if (iNewCap >= this.getOffset() && iNewCap < this.getLimit()) {
         iNewOffset = this.getOffset();
      }
      else {
         iNewOffset = this.getOffset();
         iNewLimit = this.getLimit();
      }
      // In both cutting cases the new offset is at or below the old limit and the new limit at
      // least the new offset, so this order passes both checks. setLimit compares against
      // m_iCapacity at call time; the sync handlers assign it just before calling.
      this.setOffset(iNewOffset);
      this.setLimit(iNewLimit);
   }

   public int countObservers() {
      // Returns the controller's size2() count, or 0 when no observer was added or after
      // clearResource.
      int iObserversCount = 0;
      if (this.m_oObsCtrl != null) {
         iObserversCount = this.m_oObsCtrl.size2();
      }
      return iObserversCount;
   }

   static void dumpInvalidPadding(final int iPadding) {
      // Warning only; the constructor then uses padding 1.
      System.err.println("Warning: creating data-set with invalid padding: " + iPadding
            + " < 0. Padding is required to be at least 1 value, correction performed automatically.");
   }

   static void checkSyncMask(final byte bMask) {
      // Accepts a mask when BitUtils.hasFlags finds any of 16, 1, 2 or 4 in it.
      if (!BitUtils.hasFlags(bMask, 16) && !BitUtils.hasFlags(bMask, 1) && !BitUtils.hasFlags(bMask, 2) && !BitUtils.hasFlags(bMask, 4)) {
         throw new IllegalArgumentException("Invalid synchronize set mode, see IDataSet#SYNC_XXXX constants for detail!.");
      }
   }

   /**
    * Creates compatible data for the given capacity, scaled into padding
    * units.
    */
   protected E createCompatibleDataInPGPU(final int iNewCapacity) {
      // DataSetUtil.scaledSize turns a capacity in values into a size in padding units from
      // padding, group size and unit.
      final int size2 = DataSetUtil.scaledSize(iNewCapacity, this.m_iPadding, this.m_iPaddingGroupSize, this.getPaddingUnit());
      return createCompatibleDataInPU(size2);
   }

   /**
    * Creates compatible data of the given size in padding units.
    */
   protected E createCompatibleDataInPU(final int iSize) {
      // Default delegates straight to createOrphanData.
      return createOrphanData(iSize);
   }

   /**
    * Allocates storage of the given size in padding units.
    */
   protected abstract E createOrphanData(final int iSize);

   @Override
   public void dataAdded(final ObservableDataSet<?> dsSet, final int iStartIndex, final int iEndIndex, final int iCapacity) {
      // Follows the source after an append. With a synchronizer the event goes there only;
      // otherwise flag 4 copies capacity and refits the window, flag 1 copies the source's offset
      // and flag 2 its limit. Offset and limit are assigned directly, with no range check or
      // event, e.g. mode 3 after the source moves to 4..12 sets this set to 4..12.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.dataAdded(dsSet, iStartIndex, iEndIndex, iCapacity);
      }
      else {
         if (BitUtils.hasFlags(this.m_bSyncMode, 4)) {
            // Capacity is assigned before refitting so setLimit checks against the new value.
            this.m_iCapacity = iCapacity;
            this.correctOffsetAndLimit(iCapacity);
         }
         if (BitUtils.hasFlags(this.m_bSyncMode, 1)) {
            this.m_iOffset = dsSet.getOffset();
         }
         if (BitUtils.hasFlags(this.m_bSyncMode, 2)) {
            this.m_iLimit = dsSet.getLimit();
         }
      }
   }

   public boolean dataEqual(final ObservableDataSet<?> dsCompared) {
      // Compares view values pairwise with != after a length check, reading both through getDatum
      // so each side's type, offset and sorting apply. The same instance is equal, null is not.
      if (dsCompared != null) {
         if (dsCompared == this) {
            return true;
         }
         if (dsCompared.getLength() == this.getLength()) {
            final int iLength = dsCompared.getLength();
            for (int i = 0; i < iLength; i++) {
               if (dsCompared.getDatum(i) != this.getDatum(i)) {
                  return false;
               }
            }
            return true;
         }
      }
      return false;
   }

   @Override
   public void dataInserted(final ObservableDataSet<?> dsSet, final int iOldLimit, final int iNewLimit, final int iCapacity) {
      // Flag 1 sets the offset to the old limit and flag 2 the limit to the new limit, so mode 3
      // ends up viewing exactly the inserted range, e.g. old 10, new 15 gives 10..15.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.dataInserted(dsSet, iOldLimit, iNewLimit, iCapacity);
      }
      else {
         if (BitUtils.hasFlags(this.m_bSyncMode, 4)) {
            this.m_iCapacity = iCapacity;
            this.correctOffsetAndLimit(iCapacity);
         }
         if (BitUtils.hasFlags(this.m_bSyncMode, 1)) {
            this.m_iOffset = iOldLimit;
         }
         if (BitUtils.hasFlags(this.m_bSyncMode, 2)) {
            this.m_iLimit = iNewLimit;
         }
      }
   }

   @Override
   public void dataUpdated(final ObservableDataSet<?> dsSet, final int iStartIndex, final int iEndIndex, final int iCapacity) {
      // Updates change no window state, so without a synchronizer they are ignored here;
      // ObserverNotifier's relay pass still passes them on.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.dataUpdated(dsSet, iStartIndex, iEndIndex, iCapacity);
      }
   }

   @Override
   public void datumAdded(final ObservableDataSet<?> dsSet, final int iIndex, final double dVal, final int iCapacity) {
      // A single add can change only the capacity here; offset and limit flags are not applied.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.datumAdded(dsSet, iIndex, dVal, iCapacity);
      }
      else {
         if (BitUtils.hasFlags(this.m_bSyncMode, 4)) {
            this.m_iCapacity = iCapacity;
            this.correctOffsetAndLimit(iCapacity);
         }
      }
   }

   @Override
   public void datumUpdated(final ObservableDataSet<?> dsSet, final int iIndex, final double dVal) {
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.datumUpdated(dsSet, iIndex, dVal);
      }
   }

   @Override
   public void decrementRefCount() {
      this.m_iRefCount--;
   }

   void decrementRefCount(final int iCount) {
      // Bulk decrement clamped at 0, used by clearResource.
      if ((this.m_iRefCount -= iCount) < 0) {
         this.m_iRefCount = 0;
      }
   }

   public void deleteAllObserver() {
      // Empties the tiers without touching the ref count or children's links back to this set.
      if (this.m_oObsCtrl != null) {
         this.m_oObsCtrl.clear2();
      }
   }

   @Override
   public boolean deleteObserver(final DataObserver oObserver) {
      if (this.m_oObsCtrl != null) {
         // The ref count drops only when the controller reports a removal.
         final boolean bDeleteSuccess = this.m_oObsCtrl.deleteObserver(oObserver);
         if (bDeleteSuccess) {
            this.decrementRefCount();
         }
         return bDeleteSuccess;
      }
      return false;
   }

   @Override
   public IDataSet<E> derive(final int iLeadingOffset, final int iOffset, final int iCapacity) {
      // deriveImpl returns an ObservableDataSet; the cast requires it to implement IDataSet.
      return (IDataSet<E>) this.deriveImpl(iLeadingOffset, iOffset, iCapacity);
   }

   @Override
   public CursorDataSet<E> deriveCursor(final int iDesiredCapacity, final int iDesiredHistCap, final int iDesiredPadding, final int iDesiredPaddingGroupSize, final int iDesiredOffset,
         final double dLimitRatio, final double dOffsetRatio) {
      // Ratios relate the requested layout to this one. E.g. padding 2 and group 1 here, with
      // padding 4 and group 1 requested: group ratio 1, padding ratio 2, so capacity 100 gives
      // limit 50 and history 40 gives 20.
      final double dPaddingGroupSizeRatio = iDesiredPaddingGroupSize / (double) this.m_iPaddingGroupSize;
      final double dPaddingRatio = (iDesiredPadding / (double) this.m_iPadding) / dPaddingGroupSizeRatio;
      final int iLimit = (int) (this.m_iCapacity / dPaddingRatio);
      return new ScalableDataSet<>(this, iDesiredCapacity, (int) (iDesiredHistCap / dPaddingRatio), iDesiredPadding, iDesiredPaddingGroupSize, iLimit, iLimit);
   }

   /**
    * Derives a view with the same layout, data type, max and min as the
    * current set.
    */
   public IDataSet<E> deriveView() {
      // Passes the leading offset as stored, already in padding units.
      return this.deriveView(this.m_iLdOffset, this.m_iOffset, this.m_iPadding, this.m_iPaddingGroupSize, this.m_iLimit, this.getDataType(), this.getMax(), this.getMin());
   }

   @Override
   public IDataSet<E> deriveView(final int iLeadingOffset, final int iOffset, final int iPadding, final int iPaddingGroupSize, final int iLimit, final byte bType, final double dMax,
         final double dMin) {
      return this.deriveView(iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit, bType, dMax, dMin, null, null);
   }

   @Override
   public IDataSet<E> deriveView(final int iLeadingOffset, final int iOffset, final int iPadding, final int iPaddingGroupSize, final int iLimit, final byte bType, final double dMax,
         final double dMin, final IndexResolver oIdxResol, final DatumReader oReader) {
      // resolveSymbolicOffset returns its argument; resolveSymbolicLimit turns LAST_DATUM into the
      // current limit.
      final int iResolvedOffset = this.resolveSymbolicOffset(iOffset);
      final int iResolvedLimit = this.resolveSymbolicLimit(iLimit);
      // dScale relates the requested layout to this one via DataSetUtil.ratio; offset, limit and
      // capacity are divided by it and the scaled leading offset is taken off limit and capacity.
      // E.g. dScale 2, leading 4, offset 10, limit 30, m_iLimit 40 give offset 5, limit 13,
      // capacity 18.
      final double dScale = DataSetUtil.ratio(iPadding, iPaddingGroupSize, this.m_iPadding, this.m_iPaddingGroupSize);
      final int iScaledLdOffset = (int) (iLeadingOffset / dScale);
      // The view's capacity comes from this set's current limit, not its capacity.
      final IDataSet<E> oView = this.deriveViewImpl(iLeadingOffset, (int) (iResolvedOffset / dScale), iPadding, iPaddingGroupSize, (int) (iResolvedLimit / dScale) - iScaledLdOffset,
            (int) (this.m_iLimit / dScale) - iScaledLdOffset, bType, dMax, dMin, oIdxResol, oReader);
      // Primary registration also raises the ref count and, for an AbstractDataSet view, links it
      // back to this set.
      this.addObserver(oView);
      return oView;
   }

   @Override
   public IDataSet<E> deriveView(final FieldFilter oFilter) {
      // Both paths leave the view in the final tier. A plain view is first registered as primary
      // by deriveView and then moved; deleteObserver undoes the ref-count increment when removal
      // succeeds, while the view's link back to this set stays.
      if (oFilter == null) {
         final IDataSet<E> oDS = this.deriveView();
         this.deleteObserver(oDS);
         this.addFinalObserver(oDS);
         return oDS;
      }
      else {
         final FilteredView<E> oFilteredView = new FilteredView<E>(this, oFilter);
         this.addFinalObserver(oFilteredView);
         return oFilteredView;
      }
   }

   protected IDataSet<E> deriveViewImpl(final int iLeadingOffset, final int iOffset, final int iPadding, final int iPaddingGroupSize, final int iLimit, final int iCapacity, final byte bType,
         final double dMax, final double dMin, final IndexResolver oIdxResol, final DatumReader oReader) {
      // Default view is a ResampledDataSet over this set.
      return new ResampledDataSet<E>(this, iLeadingOffset, iOffset, iPadding, iPaddingGroupSize, iLimit, iCapacity, bType, dMax, dMin, oIdxResol, oReader);
   }

   @SuppressWarnings({ "rawtypes", "unchecked" })
   @Override
   public IDataSet<?> derviveSynchronizedSet(final byte bOpts) {
      // Makes a shallow copy that follows this set under the given sync flags, with ref count
      // reset and a unique key. bOpts is stored without checkSyncMask.
      final AbstractDataSet oDerived = (AbstractDataSet) this.duplicate();
      oDerived.m_iRefCount = 0;
      oDerived.m_bSyncMode = bOpts;
      // E.g. key "price" gives "price_SYNC_0"; a null key gives "null_SYNC_0" by string
      // concatenation.
      oDerived.setKey(this.m_oKey + SYNC_SUFFIX + SYNC_ID.getAndIncrement());
      // A resampled copy is attached to the set it resamples; any other copy is attached to this
      // set.
      if (oDerived instanceof ResampledDataSet<?>) {
         ((ResampledDataSet) oDerived).getObservingSet().addObserver(oDerived);
      }
      else {
         this.addObserver(oDerived);
      }
      // Set last, so clearResource on the copy skips clearDataImpl.
      oDerived.m_bDerivedType = DERIVED_SYNCHRONIZED_SET;
      return oDerived;

   }

   @Override
   public int determineSize(final int datumSize) {
      // Every add advances the limit by this many slots, whatever the datum size.
      return 1;
   }

   @SuppressWarnings("unchecked")
   @Override
   public IDataSet<E> duplicate() {
      // Shallow copy via clone, starting with no observers.
      return (IDataSet<E>) this.clone();
   }

   public IDataSet<E> duplicateDeep() {
      // Builds a set through derive with leading offset 0, offset 0 and this capacity, then fills
      // it from this view with addAll, firing nothing.
      final IDataSet<E> dsCloned = this.derive(0, 0, this.getCapacity());
      dsCloned.addAll(this, false);
      return dsCloned;
   }

   @Override
   public void ensureCapacity(final int iMinCapacity) {
      this.ensureCapacity(iMinCapacity, (byte) 0);
   }

   @Override
   public void ensureCapacity(final int iMinCapacity, final byte bMode) {
      // Grows only: a larger request refits the window, resizes storage through sizeChanged in
      // padding units and then records the capacity. Mode 2 goes on as 0, other modes unchanged. A
      // request at or below the capacity never shrinks storage. Negative requests are reported
      // through DataSetUtil.throwIllegalArgument.
      if (iMinCapacity < 0) {
         DataSetUtil.throwIllegalArgument(this, "Illegal Capacity when #ensureCapacity: " + iMinCapacity);
      }
      final int iCapacity = this.getCapacity();
      if (iCapacity < iMinCapacity) {
         final byte bSizeMode = bMode == 2 ? (byte) 0 : bMode;
         this.correctOffsetAndLimit(iMinCapacity);
         this.sizeChanged(DataSetUtil.scaledSize(iMinCapacity, this.m_iPadding, this.m_iPaddingGroupSize, this.getPaddingUnit()), bSizeMode);
         // Assigned after sizeChanged, so the subclass still sees the old capacity during the
         // resize.
         this.m_iCapacity = iMinCapacity;
      }
      else if (iCapacity > iMinCapacity) {
         this.correctOffsetAndLimit(iCapacity);
      }
   }

   @Override
   public void fireDataAdded(final ObservableDataSet<?> dsSet, final int iStartIndex, final int iEndIndex, final int iCapacity) {
      // Nothing fires without observers. Mode -5 fires every range; mode -2 fires only ranges at
      // least one group long and folds the length into the shared counter. E.g. group size 4:
      // 10..12 is dropped, 10..14 fires.
      if (this.m_oObsCtrl != null) {
         boolean bFire = false;
         switch (this.m_bEventFiringMode) {
            case -5:
               bFire = true;
               break;
            case -2:
               this.m_iEventAccumCount += iEndIndex - iStartIndex;
               this.m_iEventAccumCount %= this.m_iPaddingGroupSize;
               if (iEndIndex - iStartIndex >= this.m_iPaddingGroupSize) {
                  bFire = true;
               }
               break;
         }
         if (bFire) {
            // Code 2 selects dataAdded in the dispatch.
            this.m_oObsCtrl.notifyDataEvent(dsSet, iStartIndex, iEndIndex, iCapacity, (byte) 2);
         }
      }
   }

   @Override
   public void fireDataAddedFromObserved(final ObservableDataSet<?> dsSet, final int iStartIndex, final int iEndIndex, final int iCapacity) {
      // Relay entry called by the observed set's notifier: an attached synchronizer takes over;
      // otherwise the event is re-fired to this set's observers with this set as source and range
      // and capacity unchanged.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireDataAddedFromObserved(dsSet, iStartIndex, iEndIndex, iCapacity);
      }
      else {
         this.fireDataAdded(this, iStartIndex, iEndIndex, iCapacity);
      }
   }

   @Override
   public void fireDataInserted(final ObservableDataSet<?> dsSet, final int iOldLimit, final int iNewLimit, final int iCapacity) {
      // Same batching as fireDataAdded, measured by new limit minus old limit and dispatched with
      // code 0.
      if (this.m_oObsCtrl != null) {
         boolean bFire = false;
         switch (this.m_bEventFiringMode) {
            case -5:
               bFire = true;
               break;
            case -2:
               this.m_iEventAccumCount += iNewLimit - iOldLimit;
               this.m_iEventAccumCount %= this.m_iPaddingGroupSize;
               if (iNewLimit - iOldLimit >= this.m_iPaddingGroupSize) {
                  bFire = true;
               }
               break;
         }
         if (bFire) {
            this.m_oObsCtrl.notifyDataEvent(dsSet, iOldLimit, iNewLimit, iCapacity, (byte) 0);
         }
      }
   }

   @Override
   public void fireDataInsertedFromObserved(final ObservableDataSet<?> dsSet, final int iOldLimit, final int iNewLimit, final int iCapacity) {
      // Relays an insert like fireDataAddedFromObserved.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireDataInsertedFromObserved(dsSet, iOldLimit, iNewLimit, iCapacity);
      }
      else {
         this.fireDataInserted(this, iOldLimit, iNewLimit, iCapacity);
      }
   }

   @Override
   public void fireDataUpdated(final ObservableDataSet<?> dsSet, final int iStartIndex, final int iEndIndex, final int iCapacity) {
      if (this.m_oObsCtrl != null) {
         boolean bFire = false;
         switch (this.m_bEventFiringMode) {
            case -5:
               bFire = true;
               break;
            case -2:
               this.m_iEventAccumCount += iEndIndex - iStartIndex;
               this.m_iEventAccumCount %= this.m_iPaddingGroupSize;
               // In mode -2 an update spanning 0..0 always fires, besides ranges at least one
               // group long.
               if ((iEndIndex == 0 && iStartIndex == 0) || iEndIndex - iStartIndex >= this.m_iPaddingGroupSize) {
                  bFire = true;
               }
               break;
         }
         if (bFire) {
            this.m_oObsCtrl.notifyDataEvent(dsSet, iStartIndex, iEndIndex, iCapacity, (byte) 1);
         }
      }
   }

   @Override
   public void fireDataUpdatedFromObserved(final ObservableDataSet<?> dsSet, final int iStartIndex, final int iEndIndex, final int iCapacity) {
      // Relays an update like fireDataAddedFromObserved.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireDataUpdatedFromObserved(dsSet, iStartIndex, iEndIndex, iCapacity);
      }
      else {
         this.fireDataUpdated(this, iStartIndex, iEndIndex, iCapacity);
      }
   }

   @Override
   public void fireDatumAdded(final ObservableDataSet<?> oDs, final int iIndex, final double dVal, final int iCapacity) {
      // Mode -2 fires every group-size-th datum: the counter steps and wraps modulo the group
      // size, firing at 0, e.g. with group size 3 the third and sixth adds fire, each carrying
      // only its own index and value. The counter is shared with range events, so a range event
      // can shift when the next datum fires.
      if (this.m_oObsCtrl != null) {
         boolean bFire = false;
         switch (this.m_bEventFiringMode) {
            case -5:
               bFire = true;
               break;
            case -2:
               this.m_iEventAccumCount++;
               this.m_iEventAccumCount %= this.m_iPaddingGroupSize;
               if (this.m_iEventAccumCount == 0) {
                  bFire = true;
               }
               break;
         }
         if (bFire) {
            this.m_oObsCtrl.notifyDatumAdded(oDs, iIndex, dVal, iCapacity);
         }
      }
   }

   @Override
   public void fireDatumAddedFromObserved(final ObservableDataSet<?> dsSet, final int iIndex, final double dVal, final int iCapacity) {
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireDatumAddedFromObserved(dsSet, iIndex, dVal, iCapacity);
      }
      else {
         this.fireDatumAdded(this, iIndex, dVal, iCapacity);
      }
   }

   @Override
   public void fireDatumUpdated(final ObservableDataSet<?> oDs, final int iIndex, final double dVal, final int iCapacity) {
      // Same counting as fireDatumAdded, on the same shared counter.
      if (this.m_oObsCtrl != null) {
         boolean bFire = false;
         switch (this.m_bEventFiringMode) {
            case -5:
               bFire = true;
               break;
            case -2:
               this.m_iEventAccumCount++;
               this.m_iEventAccumCount %= this.m_iPaddingGroupSize;
               if (this.m_iEventAccumCount == 0) {
                  bFire = true;
               }
               break;
         }
         if (bFire) {
            this.m_oObsCtrl.notifyDatumUpdated(oDs, iIndex, dVal, iCapacity);
         }
      }
   }

   @Override
   public void fireDatumUpdatedFromObserved(final ObservableDataSet<?> dsSet, final int iIndex, final double dVal, final int iCapacity) {
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireDatumUpdatedFromObserved(dsSet, iIndex, dVal, iCapacity);
      }
      else {
         this.fireDatumUpdated(this, iIndex, dVal, iCapacity);
      }
   }

   @Override
   public void fireLimitChanged(final int oiOldLimit, final int iNewLimit) {
      // Limit and offset changes ignore the firing mode and go out whenever observers exist.
      if (this.m_oObsCtrl != null) {
         this.m_oObsCtrl.notifyLimitChanged(this, oiOldLimit, iNewLimit);
      }
   }

   @Override
   public void fireLimitChangedFromObserved(final ObservableDataSet<?> oDs, final int iNewLimit) {
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireLimitChangedFromObserved(oDs, iNewLimit);
      }
      else {
         // The relayed event reports this set's own current limit, not the source's.
         this.fireLimitChanged(this.getLimit(), this.getLimit());
      }
   }

   @Override
   public void fireOffsetChanged(final int iNewOffset) {
      if (this.m_oObsCtrl != null) {
         this.m_oObsCtrl.notifyOffsetChanged(this, iNewOffset);
      }
   }

   @Override
   public void fireOffsetChangedFromObserved(final ObservableDataSet<?> dsSet, final int iNewOffset) {
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.fireOffsetChangedFromObserved(dsSet, iNewOffset);
      }
      else {
         // The relayed event reports this set's own offset, not the source's.
         this.fireOffsetChanged(this.getOffset());
      }
   }

   @Override
   public int floorIndex(final double dTarget) {
      // Adjusted floor search with the current search clause.
      return Functions.FLOORSEARCH(this, dTarget, m_oSearchClause);
   }

   public int floorIndex(final double dTarget, final boolean bAdjusted) {
      if (bAdjusted) {
         return Functions.FLOORSEARCH(this, dTarget, m_oSearchClause);
      }
      // The unadjusted search takes no search clause.
      return Functions.UNADJUSTEDFLOORSEARCH(this, dTarget);
   }

   @Override
   public int getCapacity() {
      return this.m_iCapacity;
   }

   /**
    * Gets the capacity in padding units.
    */
   final int getCapacityInPU() {
      return this.m_oIdxResolver.getCapacityIndex(this);
   }

   public SetSynchronizingObserver getDataSetSynchronizer() {
      return this.m_dsSynchronizer;
   }

   /**
    * Reads the datum using the data type of this set.
    */
   @Override
   public double getDatum(final int iIndex) {
      return this.getDatum(iIndex, this.getDataType());
   }

   final double getDatum(final int iIndex, final byte bType) {
      // Symbolic indices are resolved first, so LAST_DATUM reads just below the limit. Codes: 0
      // byte, 1 int, 3 double, 4 short, 6 long, others float, each widened to double.
      final int iResolvedIndex = this.resolveSymbolicIndex(iIndex);
      switch (bType) {
         case 0:
            return this.getDatum2B(iResolvedIndex);
         case 1:
            return this.getDatum2I(iResolvedIndex);
         case 3:
            return this.getDatum2D(iResolvedIndex);
         case 4:
            return this.getDatum2S(iResolvedIndex);
         case 6:
            return this.getDatum2L(iResolvedIndex);
         default:
            return this.getDatum2F(iResolvedIndex);
      }
   }

   public byte getDatum2BLAbs(final int iIndex) {
      // Subtracts the offset to reach a view index, e.g. offset 5 and index 8 read view index 3;
      // the other LAbs readers do the same.
      return this.getDatum2B(iIndex - this.getOffset());
   }

   public CharSequence getDatum2CPD(final int iLAbsIndex) {
      // Reads half the padding group size in chars, e.g. group size 8 reads 4.
      return this.getDatum2C(iLAbsIndex, this.getPaddingGroupSize() / 2);
   }

   @Override
   public double getDatum2DLAbs(final int iIndex) {
      return this.getDatum2D(iIndex - this.getOffset());
   }

   @Override
   public float getDatum2FLAbs(final int iIndex) {
      return this.getDatum2F(iIndex - this.getOffset());
   }

   @Override
   public int getDatum2ILAbs(final int iIndex) {
      return this.getDatum2I(iIndex - this.getOffset());
   }

   public long getDatum2LLAbs(final int iIndex) {
      return this.getDatum2L(iIndex - this.getOffset());
   }

   public short getDatum2SLAbs(final int iIndex) {
      return this.getDatum2S(iIndex - this.getOffset());
   }

   @Override
   public double getDatumLAbs(final int iIndex) {
      return this.getDatum(iIndex - this.getOffset());
   }

   /**
    * Gets a key for debugging; falls back to the class name and hash code
    * when no key is set.
    */
   final String getDebugKey() {
      Object key = this.getKey();
      if (key == null) {
         key = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
      }
      return key.toString();
   }

   public byte getEventFiringMode() {
      return this.m_bEventFiringMode;
   }

   IndexResolver getIndexResolver() {
      return this.m_oIdxResolver;
   }

   @Override
   public Object getKey() {
      return this.m_oKey;
   }

   @Override
   public final int getLeadingOffset() {
      return this.m_iLdOffset;
   }

   /**
    * Length is the number of available values inside the DataSet between
    * current {@link #getOffset()} and {@link #getLimit()}.
    */
   @Override
   public int getLength() {
      return this.m_oIdxResolver.getViewLength(this);
   }

   @Override
   public int getLimit() {
      return this.m_iLimit;
   }

   /**
    * Gets the limit in padding units.
    */
   final int getLimitInPU() {
      return this.m_oIdxResolver.getEndIndex(this);
   }

   public int getMarkedLimit() {
      // -1 when no mark exists, for this and getMarkedOffset.
      return this.m_oState == null ? -1 : this.m_oState.markedLimit;
   }

   public int getMarkedOffset() {
      return this.m_oState == null ? -1 : this.m_oState.markedOffset;
   }

   @Override
   public int getMaxIndex() {
      return this.m_iMaxIndex;
   }

   @Override
   public int getMaxPaddingGroupIndex() {
      return this.m_iMaxPaddingGroupIdx;
   }

   @Override
   public int getMinIndex() {
      return this.m_iMinIndex;
   }

   @Override
   public int getMinPaddingGroupIndex() {
      return this.m_iMinPaddingGroupIdx;
   }

   public DataObserver getObserver(final int iIndex) {
      // Null when no observer was ever added.
      return this.m_oObsCtrl != null ? this.m_oObsCtrl.getObserver2(iIndex) : null;
   }

   @Override
   public Iterator<DataObserver> getObserverIterator() {
      // Null, not an empty iterator, without a controller; isObserver allows for that.
      return this.m_oObsCtrl != null ? this.m_oObsCtrl.iterator() : null;
   }

   @Override
   public ObservableDataSet<?> getObservingSet() {
      return this.m_dsObserving;
   }

   @Override
   public int getOffset() {
      return this.m_iOffset;
   }

   /**
    * Gets the offset in padding units.
    */
   final int getOffsetInPU() {
      return this.m_oIdxResolver.getStartIndex(this);
   }

   @Override
   public final int getPadding() {
      return this.m_iPadding;
   }

   /**
    * Returns the hinted data type of the padding group, or
    * {@link AbstractDataSet#getDataType()} when no hint is set for it.
    */
   @Override
   public byte getPaddingGroupDataType(final int iPaddingGroupIdx) {
      if (this.m_abPaddingGroupTypeHint == null) {
         return this.getDataType();
      }
      else {
         final byte bType = this.m_abPaddingGroupTypeHint[iPaddingGroupIdx];
         // -127 is the unset marker written by setPaddingGroupDataType; an index outside the array
         // throws from the array access.
         if (bType == -127) {
            return this.getDataType();
         }
         return bType;
      }
   }

   @Override
   public final int getPaddingGroupSize() {
      return this.m_iPaddingGroupSize;
   }

   /**
    * The pool new backing storage is taken from, or null when the set allocates its own.
    */
   IArrayPool<E> getPool() {
      // The cast is unchecked; only the IArrayPool type is tested.
      return this.m_oPool instanceof IArrayPool<?> ? (IArrayPool<E>) this.m_oPool : null;
   }

   public int getPrimaryPaddingGroupIndex() {
      return this.m_iPrimaryPaddingGroupIdx;
   }

   @Override
   public int getRefCount() {
      return this.m_iRefCount;
   }

   @Override
   public final int getRemaining() {
      // Room left as the resolver counts it; the typed adds compare their slot count with it.
      return this.m_oIdxResolver.getRemaining(this);
   }

   /**
    * Gets the clause passed to the ceiling and floor searches.
    */
   public DoubleEvaluator getSearchValueClause() {
      return this.m_oSearchClause;
   }

   @Override
   public Object getUserObject() {
      return this.m_oUsrObject;
   }

   public boolean identical(final ObservableDataSet<?> oSet) {
      // Cheap layout and statistic comparisons come first and the value-by-value dataEqual last;
      // null is never identical.
      return oSet == null ? false
            : this.m_iLdOffset == oSet.getLeadingOffset() && this.m_iOffset == oSet.getOffset() && this.m_iPaddingGroupSize == oSet.getPaddingGroupSize() && this.m_iPadding == oSet.getPadding()
                  && this.m_iLimit == oSet.getLimit() && this.m_iMaxIndex == oSet.getMaxIndex() && this.m_iMinIndex == oSet.getMinIndex() && this.getMax() == oSet.getMax()
                  && this.getMin() == oSet.getMin() && this.dataEqual(oSet);
   }

   @Override
   public void incrementRefCount() {
      this.m_iRefCount++;
   }

   @Override
   public int indexOf(final double dTarget) {
      // Linear search through Functions.LSEARCH, passing 4 as its last argument.
      return Functions.LSEARCH(this, dTarget, 4);
   }

   public void insertAll(final ObservableDataSet<?> dsSet, final boolean bFireEvent) {
      // Inserts at position 0.
      this.insertAll(dsSet, 0, bFireEvent);
   }

   public void insertAll(final ObservableDataSet<?> dsSet, final int index, final boolean bFireEvent) {
      // Grows capacity by the source length, writes the source view into consecutive positions
      // from index with setDatum, which fires nothing per value, and fires one inserted event for
      // index..index+length. Mode 1 goes to ensureCapacity for an insert at 0, mode 0 otherwise.
      if (dsSet != null) {
         // index must be below the current capacity.
         if (index >= m_iCapacity) {
            DataSetUtil.throwIllegalArgument(this, "#insertAll: " + index + "> cap: " + m_iCapacity);
         }
         final int iLengthToCopy = dsSet.getLength();
         // Target is current capacity plus source length, e.g. capacity 20 and 5 values request
         // 25.
         final int iEndIndex = this.getCapacity() + iLengthToCopy;
         if (index == 0) {
            this.ensureCapacity(iEndIndex, (byte) 1);
         }
         else {
            this.ensureCapacity(iEndIndex, (byte) 0);
         }

         final boolean bViewSorted = this.m_bSortedView;
         if (bViewSorted) {
            this.markAndClearViewSort();
         }
         for (int iDestIndex = index, iSourceIndex = 0; iDestIndex < index + iLengthToCopy; iDestIndex++, iSourceIndex++) {
            this.setDatum(iDestIndex, dsSet.getDatum(iSourceIndex));
         }
         if (bFireEvent) {
            this.fireDataInserted(this, index, index + iLengthToCopy, this.m_iCapacity);
         }
         if (bViewSorted) {
            this.resetViewSort();
         }
      }
   }

   @Override
   public boolean isCleared() {
      return this.m_bIsCleared;
   }

   @Override
   public boolean isClearing() {
      return this.m_bIsClearing;
   }

   public boolean isDerivedSet(final ObservableDataSet<?> oDs) {
      // A resampled set is replaced by the set it observes, matching where derviveSynchronizedSet
      // attaches resampled copies; true only if this set is registered there and is a synchronized
      // copy.
      final ObservableDataSet<?> oObserving = oDs instanceof ResampledDataSet ? oDs.getObservingSet() : oDs;
      return this.isObserver(oObserving) && this.m_bDerivedType == DERIVED_SYNCHRONIZED_SET;
   }

   @Override
   public boolean isEmptyRefCount() {
      return this.m_iRefCount <= 0;
   }

   public boolean isObserver(final ObservableDataSet<?> oObserving) {
      // Identity scan over the observing set's observers; false when it has none.
      final Iterator<DataObserver> oIterator = oObserving.getObserverIterator();
      if (oIterator != null) {
         while (oIterator.hasNext()) {
            final DataObserver oDataObserver = oIterator.next();
            if (oDataObserver == this) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public boolean isViewSorting() {
      return this.m_bSortedView;
   }

   @Override
   public int leftShift(final int iSteps) {
      // Shifts the whole view, from the storage position of view index 0 to that of the last view
      // index. The move is forced negative, e.g. 3 steps with unit 4 give -12 whatever the sign of
      // iSteps.
      final int iStartIndex = this.mapToGetIndex(0);
      final int iEndIndex = this.mapToGetIndex(this.m_iLimit - this.m_iOffset - 1);
      final int iMoveUnit = -Math.abs(iSteps * this.getPaddingUnit());
      return this.shiftImpl(iStartIndex, iEndIndex, iMoveUnit);
   }

   @Override
   public void limitChanged(final ObservableDataSet<?> oDs, final int iNewLimit) {
      // Unlike dataAdded, flag 2 goes through setLimit with events on, so the limit is
      // range-checked and passed to this set's own observers.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.limitChanged(oDs, iNewLimit);
      }
      else {
         if (BitUtils.hasFlags(this.m_bSyncMode, 2)) {
            this.setLimit(iNewLimit, true);
         }
      }
   }

   /**
    * Maps the !!Padding Index!! to view index.
    */
   int mapPhysicalToViewIndex(final int iPhyIdx) {
      // Passes 0 as the resolver's second argument.
      return this.m_oIdxResolver.toViewIndex(this, 0, iPhyIdx);
   }

   /**
    * Returns the necessary index in order of to get the value in the dataSet
    * with respect to the index based on the current dataSet. The target index
    * maybe a result of sorting that would change the original ordering of the
    * dataSet logically, without changing the original data on physically.
    */
   @Override
   public int mapToGetIndex(final int iTargetIndex) {
      return this.m_oIdxResolver.toPhysicalIndex(this, iTargetIndex);
   }

   @Override
   public int mapToGetIndex(final int iTargetIndex, final boolean bUnsorted) {
      // bUnsorted maps relative to the owner set, bypassing any sorting resolver.
      if (bUnsorted) {
         return this.mapToUnsortedGetIndex(iTargetIndex);
      }
      return this.mapToGetIndex(iTargetIndex);
   }

   public int mapToSetIndex(final int iTargetIndex) {
      return this.m_oIdxResolver.toSetIndex(this, iTargetIndex);
   }

   /**
    * Maps the index through the sorting index set when the view is sorted.
    */
   @Override
   public int mapToSortedIndex(int iTargetIndex) {
      // Outside a sorted view, or without an index set, the index comes back unchanged.
      if (this.m_bSortedView && this.m_dsIndexing != null) {
         iTargetIndex = this.m_dsIndexing.indexOf(iTargetIndex);
      }
      return iTargetIndex;
   }

   /**
    * Returns the necessary index in order of to get the value in the dataSet
    * with respect to the index based on the owner dataSet.
    */
   @Override
   public int mapToUnsortedGetIndex(final int iTargetIndex) {
      return this.m_oIdxResolver.toGetIndex(this, iTargetIndex);
   }

   /**
    * Mark to current {@link #getOffset()} and {@link #getLimit()} for latter
    * recalling.
    */
   @Override
   public void mark() {
      // One MarkState is reused, so a second mark overwrites the first.
      if (this.m_oState == null) {
         this.m_oState = new MarkState();
      }
      this.m_oState.markedOffset = this.getOffset();
      this.m_oState.markedLimit = this.getLimit();
   }

   /**
    * Saves the current index resolver and leaves the sorted view.
    */
   @Override
   @Deprecated
   public void markAndClearViewSort() {
      // Saves the sorting resolver before unwrapping it, so resetViewSort can reinstate it after a
      // bulk write; an unsorted view is left alone.
      if (this.m_bSortedView) {
         this.saveIndexResolver();
         this.restoreSortedIndexResolver();
      }
   }

   @Override
   public void offsetChanged(final ObservableDataSet<?> dsSet, final int iNewOffset) {
      // Flag 1 goes through setOffset with events on, so the offset is checked against this set's
      // limit and passed on.
      if (this.m_dsSynchronizer != null) {
         this.m_dsSynchronizer.offsetChanged(dsSet, iNewOffset);
      }
      else {
         if (BitUtils.hasFlags(this.m_bSyncMode, 1)) {
            this.setOffset(iNewOffset, true);
         }
      }
   }

   @Override
   public int rightShift(final int iSteps) {
      final int iStartIndex = this.mapToGetIndex(0);
      final int iEndIndex = this.mapToGetIndex(this.m_iLimit - this.m_iOffset - 1);
      // The move is forced positive, e.g. 3 steps with unit 4 give 12.
      final int iMoveUnit = Math.abs(iSteps * this.getPaddingUnit());
      return this.shiftImpl(iStartIndex, iEndIndex, iMoveUnit);
   }

   @Override
   public int rightShift(final int iOffset, final int iSteps) {
      // Shifts from view index iOffset to the end of the view.
      final int iStartIndex = this.mapToGetIndex(iOffset);
      final int iEndIndex = this.mapToGetIndex(this.m_iLimit - this.m_iOffset - 1);
      final int iMoveUnit = Math.abs(iSteps * this.getPaddingUnit());
      return this.shiftImpl(iStartIndex, iEndIndex, iMoveUnit);
   }

   @Override
   public void rollOffset(final int iDelta) {
      this.rollOffset(iDelta, false);
   }

   @Override
   public int leftShift(final int iOffset, final int iLength, final int iSteps) {
      // Zero length returns 0 without calling shiftImpl.
      if (iLength == 0) {
         return 0;
      }
      final int iStartIndex = this.mapToGetIndex(iOffset);
      // The range ends at the storage position of its last view index, iOffset + iLength - 1.
      final int iEndIndex = this.mapToGetIndex(iOffset + iLength - 1);
      final int iMoveUnit = -Math.abs(iSteps * this.getPaddingUnit());
      return this.shiftImpl(iStartIndex, iEndIndex, iMoveUnit);
   }

   @Override
   public int rightShift(final int iOffset, final int iLength, final int iSteps) {
      if (iLength == 0) {
         return 0;
      }
      final int iStartIndex = this.mapToGetIndex(iOffset);
      final int iEndIndex = this.mapToGetIndex(iOffset + iLength - 1);
      final int iMoveUnit = Math.abs(iSteps * this.getPaddingUnit());
      return this.shiftImpl(iStartIndex, iEndIndex, iMoveUnit);
   }

   /**
    * Shifts the data between the given physical indices by the given number
    * of padding units.
    */
   protected abstract int shiftImpl(final int iStartIndex, final int iEndIndex, final int iMoveUnit);

   /**
    * Resizes storage to a size in padding units; ensureCapacity calls it before updating the
    * capacity field, with mode 2 already turned into 0.
    */
   protected abstract void sizeChanged(final int iNewSize, final byte bMode);

   /**
    * Creates the set that derive and duplicateDeep return.
    */
   public abstract ObservableDataSet<E> deriveImpl(final int iLeadingOffset, final int iOffset, final int iCapacity);

   void releaseData() {
      // Frees storage without the bookkeeping clearResource does.
      this.clearDataImpl();
   }

   /**
    * Releases the underlying data of this set.
    */
   protected abstract void clearDataImpl();

   @Override
   public void reset() {
      // With a mark, the window returns to the marked offset and limit and the mark is dropped;
      // without one it becomes 0..0. No events fire.
      int iOffset = 0;
      int iLimit = 0;
      if (this.m_oState != null) {
         iOffset = this.getMarkedOffset();
         iLimit = this.getMarkedLimit();
         this.m_oState = null;
      }
      this.setOffsetAndLimit(iOffset, iLimit, false, false);
   }

   @Override
   @Deprecated
   public void resetViewSort() {
      // Reinstates the saved resolver only on an unsorted view, and restoreSavedIndexResolver
      // marks the view sorted again if that resolver delegates.
      if (!this.m_bSortedView) {
         this.restoreSavedIndexResolver();
      }
   }

   /**
    * LAST_DATUM resolves to getLimit() - 1 and FINAL_DATUM to getCapacity() - 1. Every other index
    * passes through unchanged.
    */
   final int resolveSymbolicIndex(final int iIndex) {
      int iRet = iIndex;
      switch (iIndex) {
         case IDataSet.FIRST_DATUM:
            // FIRST_DATUM maps to 0.
            iRet = 0;
            break;
         case IDataSet.LAST_DATUM:
            // E.g. limit 10 makes LAST_DATUM 9; capacity 16 makes FINAL_DATUM 15.
            iRet = this.getLimit() - 1;
            break;
         case IDataSet.FINAL_DATUM:
            iRet = this.getCapacity() - 1;
            break;
      }
      return iRet;
   }

   final int resolveSymbolicLimit(final int iLimit) {
      // Unlike setLimit, which maps LAST_DATUM to the capacity, this maps it to the current limit.
      return iLimit == IDataSet.LAST_DATUM ? this.getLimit() : iLimit;
   }

   final int resolveSymbolicOffset(final int iOffset) {
      return iOffset == 0 ? 0 : iOffset;
   }

   public void restoreSavedIndexResolver() {
      // Nothing happens without a saved resolver or when it is already active.
      if (m_oSavedIdxResolver != null) {
         if (this.m_oIdxResolver != m_oSavedIdxResolver) {
            this.m_oIdxResolver = m_oSavedIdxResolver;
            if (this.m_oIdxResolver instanceof IndexResolver.DelegatingIndexResolver) {
               this.m_bSortedView = true;
            }
         }
      }
   }

   public void restoreSortedIndexResolver() {
      // Unwraps one delegating layer; a sorted flag over any other resolver is reported as an
      // illegal state.
      if (this.m_bSortedView) {
         if (this.m_oIdxResolver instanceof IndexResolver.DelegatingIndexResolver) {
            this.m_oIdxResolver = ((IndexResolver.DelegatingIndexResolver) this.m_oIdxResolver).getDelegate();
         }
         else {
            DataSetUtil.throwIllegalState(this, "Inconsistent index resolver for sorted view, unable to restore to normal situation");
         }
         this.m_bSortedView = false;
      }
   }

   public void rollOffset(final int iDelta, final boolean bFire) {
      // Relative move checked by setOffset, e.g. offset 4 with delta -2 gives 2, while delta -5
      // gives -1 and is rejected.
      final int iNewOffset = this.m_iOffset + iDelta;
      this.setOffset(iNewOffset, bFire);
   }

   public void saveIndexResolver() {
      // Stores whichever resolver is active, sorted or not.
      m_oSavedIdxResolver = this.m_oIdxResolver;
   }

   public int setAll(final ObservableDataSet<?> dsSet, final int index, final boolean bFireEvent) {
      // Overwrites from index without moving the limit, stopping at this view's limit or the
      // source's end, and returns the count copied. E.g. limit 10, index 7 and 5 values copy 3,
      // return 3 and fire an update for 7..10. A null source returns 0.
      if (dsSet == null) {
         return 0;
      }
      final int iLength = dsSet.getLength();
      int iCopiedIndex = 0;
      final int iLimit = this.getLimit();
      if (index >= iLimit) {
         DataSetUtil.throwIllegalArgument(this, "#setAll: " + index + "> limit: " + m_iLimit);
      }
      final boolean bViewSorted = this.m_bSortedView;
      if (bViewSorted) {
         this.markAndClearViewSort();
      }
      int iDestIndex = index;
      for (; iDestIndex < iLimit && iCopiedIndex < iLength; iDestIndex++, iCopiedIndex++) {
         this.setDatum(iDestIndex, dsSet.getDatum(iCopiedIndex));
      }
      if (bFireEvent) {
         this.fireDataUpdated(this, index, iDestIndex, this.getCapacity());
      }
      if (bViewSorted) {
         this.resetViewSort();
      }
      return iCopiedIndex;
   }

   @Override
   public void setDataSynchronizer(final SetSynchronizingObserver dsSynchronizer) {
      // A null argument changes nothing. Mode 8 is set, but with a synchronizer present every
      // handler passes events to it before looking at the mode.
      if (dsSynchronizer != null) {
         this.m_dsSynchronizer = dsSynchronizer;
         // The back-link gives the synchronizer this set.
         dsSynchronizer.setSynchronizingSet(this);
         this.m_bSyncMode = 8;
      }
   }

   /**
    * An unified a way of setting data for the
    * {@link ObservableDataSet#setDatum(int, double)} method, the double value
    * type is automatically cast according to the {@link ObservableDataSet}
    * defined type.
    */
   @Override
   public void setDatum(final int iIndex, final double dVal) {
      this.setDatum(iIndex, dVal, false);
   }

   @Override
   public void setDatum(final int iIndex, final double dVal, final boolean bFireEvent) {
      this.setDatum(iIndex, dVal, this.getDataType(), bFireEvent);
   }

   public void setDatum2B(final int iIndex, final byte bVal, final boolean bFireEvent) {
      this.setDatum2B(iIndex, bVal);
      if (bFireEvent) {
         this.fireDatumUpdated(this, iIndex, bVal, this.m_iCapacity);
      }
   }

   public int setDatum2C(final int iIndex, final CharSequence oVal, final int iPadLen, final int iMaxLen, final boolean bFireEvent) {
      final int iPosEnd = this.setDatum2C(iIndex, oVal, iPadLen, iMaxLen);
      if (bFireEvent && iPosEnd != -1) {
         this.fireDataUpdated(this, iIndex, iPosEnd, this.m_iCapacity);
      }
      return iPosEnd;
   }

   @Override
   public void setDatum2D(final int iIndex, final double dVal, final boolean bFireEvent) {
      this.setDatum2D(iIndex, dVal);
      if (bFireEvent) {
         this.fireDatumUpdated(this, iIndex, dVal, this.m_iCapacity);
      }
   }

   public void setDatum2F(final int iIndex, final float fVal, final boolean bFireEvent) {
      this.setDatum2F(iIndex, fVal);
      if (bFireEvent) {
         this.fireDatumUpdated(this, iIndex, fVal, this.m_iCapacity);
      }
   }

   public void setDatum2I(final int iIndex, final int iVal, final boolean bFireEvent) {
      this.setDatum2I(iIndex, iVal);
      if (bFireEvent) {
         this.fireDatumUpdated(this, iIndex, iVal, this.m_iCapacity);
      }
   }

   public void setDatum2L(final int iIndex, final long lVal, final boolean bFireEvent) {
      this.setDatum2L(iIndex, lVal);
      if (bFireEvent) {
         this.fireDatumUpdated(this, iIndex, lVal, this.m_iCapacity);
      }
   }

   public void setDatum2S(final int iIndex, final short sVal, final boolean bFireEvent) {
      this.setDatum2S(iIndex, sVal);
      if (bFireEvent) {
         this.fireDatumUpdated(this, iIndex, sVal, this.m_iCapacity);
      }
   }

   final void setDatum(final int iIndex, final double dVal, final byte bType, final boolean bFireEvent) {
      // Same codes as getDatum, including 4 for short; values narrow by Java casts, e.g. 2.9
      // stored as int becomes 2.
      switch (bType) {
         case 0:
            this.setDatum2B(iIndex, (byte) dVal, bFireEvent);
            break;
         case 1:
            this.setDatum2I(iIndex, (int) dVal, bFireEvent);
            break;
         case 3:
            this.setDatum2D(iIndex, dVal, bFireEvent);
            break;
         case 4:
            this.setDatum2S(iIndex, (short) dVal, bFireEvent);
            break;
         case 6:
            this.setDatum2L(iIndex, (long) dVal, bFireEvent);
            break;
         default:
            this.setDatum2F(iIndex, (float) dVal, bFireEvent);
            break;
      }
   }

   @Override
   public void setEventFiringMode(final byte bFiringMode) {
      // Only -5 and -2 are stored; other values leave the mode as it was. The fall-through into
      // default only reaches the break.
      switch (bFiringMode) {
         case -5:
         case -2:
            this.m_bEventFiringMode = bFiringMode;
         default:
            // Unknown
            break;
      }
   }

   @Override
   public void setKey(final Object key) {
      this.m_oKey = key;
   }

   @Override
   public void setLimit(final int iNewLimit) {
      setLimit(iNewLimit, false);
   }

   @Override
   public void setLimit(int iNewLimit, final boolean bFireEvent) {
      // Here LAST_DATUM means the full capacity.
      if (iNewLimit == IDataSet.LAST_DATUM) {
         iNewLimit = this.getCapacity();
      }
      if (iNewLimit < this.getOffset()) {
         DataSetUtil.throwIllegalArgument(this, "Invalid limit mark: " + iNewLimit + "< offset:" + this.getOffset());
      }
      else if (iNewLimit > this.getCapacity()) {
         DataSetUtil.throwIllegalArgument(this, "Invalid limit mark: " + iNewLimit + "> capacity:" + this.getCapacity());
      }
      else {
         final int iOldLimit = this.m_iLimit;
         // An unchanged limit sets no dirty bit and fires nothing.
         if (iOldLimit != iNewLimit) {
            this.m_iLimit = iNewLimit;
            this.m_bDirtyMasks = BitUtils.combine(this.m_bDirtyMasks, 2);
            if (bFireEvent) {
               this.fireLimitChanged(iOldLimit, iNewLimit);
            }
         }
      }
   }

   @Override
   public void setMax(final double dVal) {
      this.m_bDirtyMasks = BitUtils.combine(this.m_bDirtyMasks, 4);
   }

   public void setMaxIndex(final int iMaxIndex) {
      this.m_iMaxIndex = iMaxIndex;
   }

   public void setMaxPaddingGroupIndex(int iMaxPaddingGroupIdx) {
      // Only an upper bound is checked, for this and the min and primary setters.
      if (iMaxPaddingGroupIdx >= this.m_iPaddingGroupSize) {
         throw new IllegalArgumentException("Max padding group index is too large: " + iMaxPaddingGroupIdx);
      }
      this.m_iMaxPaddingGroupIdx = iMaxPaddingGroupIdx;
   }

   @Override
   public void setMin(final double dVal) {
      this.m_bDirtyMasks = BitUtils.combine(this.m_bDirtyMasks, 8);
   }

   public void setMinIndex(final int iMinIndex) {
      this.m_iMinIndex = iMinIndex;
   }

   public void setMinPaddingGroupIndex(final int iMinPaddingGroupIdx) {
      if (iMinPaddingGroupIdx >= this.m_iPaddingGroupSize) {
         throw new IllegalArgumentException("Max padding group index is too large: " + iMinPaddingGroupIdx);
      }
      this.m_iMinPaddingGroupIdx = iMinPaddingGroupIdx;
   }

   @Override
   public void setOffset(final int iNewOffset) {
      this.setOffset(iNewOffset, false);
   }

   @Override
   public void setOffset(final int iNewOffset, final boolean bFireEvent) {
      // LAST_DATUM is ignored and the offset stays.
      if (iNewOffset == IDataSet.LAST_DATUM) {
         return;
      }
      if (iNewOffset < 0) {
         DataSetUtil.throwIllegalArgument(this, "Invalid offset mark: " + iNewOffset + "< 0");
      }
      else if (iNewOffset > this.getLimit()) {
         DataSetUtil.throwIllegalArgument(this, "Invalid offset mark: " + iNewOffset + ">= limit:" + this.getLimit());
      }
      else {
         if (this.m_iOffset != iNewOffset) {
            this.m_iOffset = iNewOffset;
            this.m_bDirtyMasks = BitUtils.combine(this.m_bDirtyMasks, 1);
            if (bFireEvent) {
               this.fireOffsetChanged(iNewOffset);
            }
         }
      }
   }

   @Override
   public void setOffsetAndLimit(final int iNewOffset, final int iNewLimit) {
      this.setOffsetAndLimit(iNewOffset, iNewLimit, false, false);
   }

   @Override
   public void setOffsetAndLimit(final int iNewOffset, final int iNewLimit, final boolean bFireOffset, final boolean bFireLimit) {
      // LAST_DATUM skips this order check because setLimit turns it into the capacity.
      if (iNewLimit < iNewOffset && iNewLimit != IDataSet.LAST_DATUM) {
         DataSetUtil.throwIllegalArgument(this, "Invalid limit/offset, offset > limit: " + iNewOffset + "," + iNewLimit);
      }
      // order the updates so the offset never passes the limit
      if (iNewOffset < this.getLimit()) {
         // E.g. from 10..20 to 2..5: offset 2 first, then limit 5; limit first would fail because
         // 5 is below offset 10.
         this.setOffset(iNewOffset, bFireOffset);
         this.setLimit(iNewLimit, bFireLimit);
      }
      else {
         // E.g. from 0..10 to 15..20: limit 20 first, then offset 15; offset first would fail
         // because 15 exceeds limit 10.
         this.setLimit(iNewLimit, bFireLimit);
         this.setOffset(iNewOffset, bFireOffset);
      }
   }

   @Override
   public void setPaddingGroupDataType(final int iPaddingGroupIdx, final byte bType) {
      if (iPaddingGroupIdx >= this.m_iPaddingGroupSize) {
         throw new IllegalArgumentException("Invalid 'iPaddingGroupIdx' >= paddingGroupSize:" + this.m_iPaddingGroupSize);
      }
      // Created on first use and filled with -127, so groups without a hint keep reading the set's
      // own type.
      if (this.m_abPaddingGroupTypeHint == null) {
         this.m_abPaddingGroupTypeHint = new byte[this.m_iPaddingGroupSize];
         for (int i = 0; i < this.m_iPaddingGroupSize; i++) {
            this.m_abPaddingGroupTypeHint[i] = -127;
         }
      }
      this.m_abPaddingGroupTypeHint[iPaddingGroupIdx] = bType;
   }

   public void setPrimaryPaddingGroupIndex(int iPrimaryPaddingGroupIdx) {
      if (iPrimaryPaddingGroupIdx >= this.m_iPaddingGroupSize) {
         throw new IllegalArgumentException("Primary padding group index is too large: " + iPrimaryPaddingGroupIdx);
      }
      this.m_iPrimaryPaddingGroupIdx = iPrimaryPaddingGroupIdx;
   }

   public void setSearchClause(final DoubleEvaluator oClause) {
      this.m_oSearchClause = oClause;
   }

   @Override
   public void setUserObject(final Object oUsrObject) {
      this.m_oUsrObject = oUsrObject;
   }

   @Override
   public Object swap(final int iSrcIndexStart, final int iSrcIndexEnd, final int iDestIndexStart, final int iDestIndexEnd, final Object oTmp) {
      // Identical ranges do nothing and return the caller's buffer unchanged.
      if (iSrcIndexStart == iDestIndexStart && iSrcIndexEnd == iDestIndexEnd) {
         return oTmp;
      }

      final String sMsg;
      // Checks run in order, equal lengths first and then each range's direction; the first
      // failure's message is reported.
      if (iSrcIndexEnd - iSrcIndexStart != iDestIndexEnd - iDestIndexStart) {
         sMsg = "#swap DEST region does not equal to SRC region";
      }
      else if (iSrcIndexEnd < iSrcIndexStart) {
         sMsg = "#swap SRC endIndex < startIndex";
      }
      else if (iDestIndexEnd < iDestIndexStart) {
         sMsg = "#swap DEST endIndex < startIndex";
      }
      else {
         // Both ends of each range are mapped to storage positions; the length in padding units
         // comes from the source range only.
         final int iSrcIndexStartInPU = this.mapToGetIndex(iSrcIndexStart);
         final int iSrcIndexEndInPU = this.mapToGetIndex(iSrcIndexEnd);
         return swapImpl(iSrcIndexStart, iSrcIndexEnd, iDestIndexStart, iDestIndexEnd, iSrcIndexStartInPU, iSrcIndexEndInPU, this.mapToGetIndex(iDestIndexStart),
               this.mapToGetIndex(iDestIndexEnd), iSrcIndexEndInPU - iSrcIndexStartInPU, oTmp);
      }

      DataSetUtil.throwIllegalArgument(this, sMsg);
      return null;
   }

   /**
    * Swaps the elements of the source range with the destination range of the
    * same size. Returns null by default.
    */
   Object swapImpl(final int iSrcIndexStart, final int iSrcIndexEnd, final int iDestIndexStart, final int iDestIndexEnd, final int iSrcIndexStartInPU, final int iSrcIndexEndInPU,
         final int iDestIndexStartInPU, final int iDestIndexEndInPU, final int iPULength, final Object oTmp) {
      // Default does no swap.
      return null;
   }

   @Override
   public String toString() {
      final StringBuilder oBuild = new StringBuilder();
      // Delegates the text to StructDumper.dump, passing 0.
      StructDumper.dump(this, 0, oBuild);
      return oBuild.toString();
   }

   public void viewSort() {
      // Passes column -1, order -1 and length 5 to the full overload.
      this.viewSort(-1, (byte) -1, 5);
   }

   public void viewSort(final int iColumnIndex, final byte bSortSeq, final int iLength) {
      this.viewSort(iColumnIndex, bSortSeq, iLength, null);
   }

   public void viewSort(final int iColumnIndex, final byte bSortSeq, final int iLength, final ObservableDataSet<?> dsReference) {
      // QSORT builds an index set over this set, optionally using dsReference;
      // DataSetUtil.createMapping wraps the current resolver with it, told whether the column
      // index is -1. Keeping the index set and the sorted flag lets mapToSortedIndex use the order
      // and the bulk writers lift it.
      final ObservableDataSet<?> oDelegate = Functions.QSORT(this, dsReference, iColumnIndex, bSortSeq, true, iLength);
      this.m_oIdxResolver = DataSetUtil.createMapping(this, oDelegate, m_oIdxResolver, iColumnIndex == -1);
      this.m_dsIndexing = oDelegate;
      this.m_bSortedView = true;
   }
}
