/*
 * Stores chart records as fixed-length rows in a segmented data-set collection, and finds each
 * field at record index times record length plus the field's leading offset, all counted in datum
 * units from the field spec. The collection is built once by init. After that, add, set, addSet
 * and insertSet write into it and mark the data dirty, while changes to offset, limit or storage
 * first clear the cached views. Per-field views are derived from the collection and cached by
 * field index in a lazily created view container. A separate weak container holds data sets that
 * callers register. A nested helper writes an 8-byte header of masks and item count followed by
 * the raw segment buffers, and reads them back by calling init with the stored count. deriveNew,
 * deriveFilterInfo and filter make shallow clones that keep the field spec and replace the storage
 * with a new or a filtered collection.
 */
package com.valletro.struc.impl;

import com.valletro.io.INIOSerializable;
import com.valletro.struc.DataSet;
import com.valletro.struc.DataSetContainer;
import com.valletro.struc.IChartInfo;
import com.valletro.struc.IDataSet;
import com.valletro.struc.IDataSetCollection;
import com.valletro.struc.IDataSetContainer;
import com.valletro.struc.IDataSetDatumResolver;
import com.valletro.struc.IIndexResolver;
import com.valletro.struc.WeakDataSetContainer;
import com.valletro.struc.filter.IDataSetFilter;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Abstract base for record-oriented chart data. It acts as chart info, as a keyed container of
 * data sets and as a channel-serializable object, and clone is overridden so the derive methods
 * can copy it.
 */
public abstract class DataSetChartInfo
        implements IChartInfo, IDataSetContainer, INIOSerializable, Cloneable {

    /**
     * Shared instance of the consecutive-difference resolver, which returns each datum minus the
     * one before it. It can be passed as the custom datum resolver to
     * getOrCreateDerivedViewFromTick.
     */
    public static final FluctuationDatumResolver FLUCTUATION_DATUM_RESOLVER = new FluctuationDatumResolver();

    /**
     * Makes init refuse a second run. deriveNew clears it on its clone so init can build a fresh
     * collection there, and deriveFilterInfo sets it on its clone.
     */
    private transient boolean m_bInfoInitialized; // Indicate instance has run the 'init' method

    /**
     * Created lazily by addOrSet, or replaced by the derive methods. contain, get and remove treat
     * a null container as empty.
     */
    private transient IDataSetContainer m_oContainer = null; // The container which is admit any DataSet instances
    /**
     * Cache of derived per-field views keyed by field index. getOrCreateDerivedViewFromTick fills
     * it, and invalidateAllView clears its resources whenever offset, limit or storage changes.
     */
    private transient IDataSetContainer m_oViewContainer = null;

    /**
     * Set to true by set, add, addSet, insertSet and the merge helper. Only setDataDirty clears
     * it.
     */
    private transient boolean m_bIsDataDirty = false; // The flag use to denote data changed.
    /**
     * Both constructors overwrite this initial 2. The value picks the buffer type in
     * DataSetExpandHandler and the bytes-per-unit factor when deserializing.
     */
    private transient byte m_iDatumUnit = 2; // The datum unit reference, specify for array data storing

    /**
     * Null until init or setStorage runs. Most accessors dereference it without a check, so they
     * throw NullPointerException before either call.
     */
    protected IDataSetCollection m_dsCollection; // The DataSet segment storage, initialize by call 'init' method

    /**
     * Never null, because both constructors reject a null spec.
     */
    private final IFieldSpec m_oFieldSpec;

    /**
     * Written as the first header int by serialize, and passed to init, narrowed to short, by
     * deriveNew.
     */
    int m_iMasks;

    /**
     * Takes the datum unit from the spec itself.
     */
    public DataSetChartInfo(IFieldSpec oSpec) {
        if (oSpec == null) {
            throw new NullPointerException("Missing 'field specification'.");
        }

        m_oFieldSpec = oSpec;
        m_iDatumUnit = oSpec.getDatumUnit();
    }

    /**
     * Uses the given datum unit in place of the spec's own, which changes segment buffer types and
     * deserialization sizing.
     */
    public DataSetChartInfo(IFieldSpec oSpec, byte iDatumUnit) {
        if (oSpec == null) {
            throw new NullPointerException("Missing 'field specification'.");
        }

        m_oFieldSpec = oSpec;
        m_iDatumUnit = iDatumUnit;
    }

    public final byte getDatumUnit() {
        return m_iDatumUnit;
    }

    public final IFieldSpec getSpec() {
        return m_oFieldSpec;
    }

    public final int getNumberOfFieldPerRecord() {
        return m_oFieldSpec.getNumberOfFieldPerRecord();
    }

    public final int getLeadingOffset(int iFieldIdx) {
        return m_oFieldSpec.getLeadingOffset(iFieldIdx);
    }

    /**
     * Same as init with zero fill masks.
     */
    @Override
    public void init(int iSize) {
        init(iSize, (short) 0);
    }

    @Override
    public synchronized void init(int iSize, short bFillMasks) {
        if(m_bInfoInitialized) {
            throw new IllegalStateException("The info has been initialized already, does not support re-initialize");
        }

        // Construct the most basic collection with basic information, should only create once for any instance.
        final int iPadding = m_oFieldSpec.getRecordLengthInDatumUnit();
        // Starts with no segments; the expand handler creates segments sized in multiples of the
        // record length as data grows.
        m_dsCollection = DataSet.Collection.wrap(new IDataSet[0], 0, 0, iPadding, iPadding, 0, Double.MAX_VALUE,
                Double.MIN_VALUE, new DataSetExpandHandler(iPadding, m_iDatumUnit));

        int i = 0, j = 0;
        while (i < iPadding) {
            m_dsCollection.setPaddingGroupDataType(i, m_oFieldSpec.getDataType(j));
            i += m_oFieldSpec.getLogicalFieldLen(j++);
        }

        // Records made of a single datum keep the collection's default firing mode.
        if (iPadding > 1) {
            // Switch the event firing mode for records holding more than one datum
            m_dsCollection.setEventFiringMode((byte) -2);
        }

        // The flag is set only after construction succeeds, so an exception above leaves the
        // instance able to run init again.
        m_bInfoInitialized = true;
    }

    public final IDataSetCollection getStorage() {
        return m_dsCollection;
    }

    public final Object getStorageKey() {
        return m_dsCollection.getKey();
    }

    /**
     * Cached views belong to the old collection, so they are cleared at once. invalidateAllView
     * runs clearAllView on the new collection.
     */
    public final synchronized void setStorage(IDataSetCollection dsColl) {
        m_dsCollection = dsColl;
        invalidateAllView();
    }

    /**
     * Asks the collection's handler for a segment holding iN whole records, for example 4 records
     * of 3 datum units gives a size of 12.
     */
    public final IDataSet<?> createItemBuffer(int iN) {
        return m_dsCollection.getHandler().newDataSet(m_dsCollection,
                getSpec().getRecordLengthInDatumUnit() * iN);
    }

    /**
     * Clears three things in turn: the resources of data sets registered via addOrSet, the views
     * the collection holds, and the cached per-field views. The containers themselves stay in
     * place.
     */
    public void invalidateAllView() {
        if (m_oContainer != null) {
            m_oContainer.clearResource();
        }

        m_dsCollection.clearAllView();
        if(m_oViewContainer != null) {
            m_oViewContainer.clearResource();
        }
    }

    @Override
    public final int getCapacity() {
        // Converts datum-unit capacity to whole records by integer division. For example, 100
        // units with a record length of 3 gives 33, and the leftover unit is not counted.
        return m_dsCollection.getCapacity() / m_oFieldSpec.getRecordLengthInDatumUnit();
    }

    @Override
    public final int getNumberOfItems() {
        return m_dsCollection.getLength() / m_oFieldSpec.getRecordLengthInDatumUnit();
    }

    @Override
    public void setItemOffset(int iOffset) {
        if (iOffset < getCapacity()) {
            final int iRecordLengthInDU = getSpec().getRecordLengthInDatumUnit();
            if (iOffset != m_dsCollection.getOffset() / iRecordLengthInDU) {
                invalidateAllView();
                m_dsCollection.setOffset(iOffset * iRecordLengthInDU, true);
            }
        }
    }

    @Override
    public void setNumberOfItems(int iNumItems) {
        if (iNumItems < getCapacity()) {
            invalidateAllView();
            m_dsCollection.setLimit(m_oFieldSpec.getRecordLengthInDatumUnit() * iNumItems, true);
        }
    }

    /**
     * Shrinks the limit by one record through setNumberOfItems, so the capacity rule applies here
     * too. Does nothing when there are no items.
     */
    public void ignoreLastItem() {
        final int iLen = getNumberOfItems();
        if (iLen != 0) {
            setNumberOfItems(iLen - 1);
        }
    }

    public final boolean isEmptyItems() {
        return getNumberOfItems() == 0;
    }

    /**
     * Sets the dirty state.<br>
     * The flag is also set to 'true' by the method calls:<br>
     * <i><b>add, set, addSet, insertSet</b></i>
     * 
     * @param bDirty the new dirty state
     */
    public final void setDataDirty(boolean bDirty) {
        m_bIsDataDirty = bDirty;
    }

    public final boolean isDataDirty() {
        return m_bIsDataDirty;
    }

    /**
     * Only moves the limit to zero through setNumberOfItems, with the same capacity rule.
     */
    public void clear() {
        setNumberOfItems(0);
    }

    /**
     * Dispatches on the field's declared type and widens the result to double. A type code with no
     * case returns Integer.MIN_VALUE, and character fields throw through ExceptionUtilities. Longs
     * beyond 2^53 lose precision in the widening.
     */
    public final double getDatum(int iFieldIdx, int iIdx) {
        final IFieldSpec oSpec = getSpec();
        double d = Integer.MIN_VALUE;
        switch (oSpec.getDataType(iFieldIdx)) {
        case IDataSet.DATA_TYPE_BYTE:
            d = getDatum2B(iFieldIdx, iIdx);
            break;

        case IDataSet.DATA_TYPE_INTEGER:
            d = getDatum2I(iFieldIdx, iIdx);
            break;

        case IDataSet.DATA_TYPE_FLOAT:
            d = getDatum2F(iFieldIdx, iIdx);
            break;

        case IDataSet.DATA_TYPE_DOUBLE:
            d = getDatum2D(iFieldIdx, iIdx);
            break;

        case IDataSet.DATA_TYPE_SHORT: // 16 - bit
            d = getDatum2S(iFieldIdx, iIdx);
            break;

        case IDataSet.DATA_TYPE_LONG: // 64 - bit
            d = getDatum2L(iFieldIdx, iIdx);
            break;

        case IDataSet.DATA_TYPE_CHARACTER_SEQUENCE:
            ExceptionUtilities.throwUnsupportedOp("Unsupported Operation: GETDATUM2CS");
            break;
        }

        return d;
    }

    /**
     * All typed accessors below use the same address: item index times record length plus the
     * field's leading offset. For example, with a record length of 5 and a field offset of 2, item
     * 3 is read at datum 17.
     */
    public final float getDatum2F(int iFieldIdx, int iIdx) {
        return m_dsCollection.getDatum2F(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx));
    }

    public final void setDatum2F(int iFieldIdx, int iIdx, float fVal) {
        m_dsCollection.setDatum2F(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), fVal);
    }

    public final double getDatum2D(int iFieldIdx, int iIdx) {
        return m_dsCollection.getDatum2D(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx));
    }

    public final void setDatum2D(int iFieldIdx, int iIdx, double dVal) {
        m_dsCollection.setDatum2D(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), dVal);
    }

    public final int getDatum2I(int iFieldIdx, int iIdx) {
        return getDatum2I(iFieldIdx, iIdx, false);
    }

    /**
     * bUnsorted is passed through to the collection unchanged, and the collection decides its
     * meaning.
     */
    public final int getDatum2I(int iFieldIdx, int iIdx, boolean bUnsorted) {
        return m_dsCollection.getDatum2I(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), bUnsorted);
    }

    public final void setDatum2I(int iFieldIdx, int iIdx, int iVal) {
        m_dsCollection.setDatum2I(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), iVal);
    }

    public final short getDatum2S(int iFieldIdx, int iIdx) {
        return m_dsCollection.getDatum2S(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx));
    }

    public final short getDatum2S(int iFieldIdx, int iIdx, boolean bUnsorted) {
        return m_dsCollection.getDatum2S(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), bUnsorted);
    }

    public final void setDatum2S(int iFieldIdx, int iIdx, short iVal) {
        m_dsCollection.setDatum2S(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), iVal);
    }

    public final long getDatum2L(int iFieldIdx, int iIdx) {
        return m_dsCollection.getDatum2L(iIdx * m_oFieldSpec.getRecordLengthInDatumUnit()
                + m_oFieldSpec.getLeadingOffset(iFieldIdx));
    }

    public final void setDatum2L(int iFieldIdx, int iIdx, short iVal) {
        m_dsCollection.setDatum2L(iIdx * m_oFieldSpec.getRecordLengthInDatumUnit()
                + m_oFieldSpec.getLeadingOffset(iFieldIdx), iVal);
    }

    public final byte getDatum2B(int iFieldIdx, int iIdx) {
        return m_dsCollection.getDatum2B(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx));
    }

    public final void setDatum2B(int iFieldIdx, int iIdx, byte bVal) {
        m_dsCollection.setDatum2B(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), bVal);
    }

    /**
     * iMaxLen caps how many characters are read from the field.
     */
    public final CharSequence getDatum2C(int iFieldIdx, int iIdx, int iMaxLen) {
        return getDatum2C(iFieldIdx, iIdx, iMaxLen, false);
    }

    public final CharSequence getDatum2C(int iFieldIdx, int iIdx, int iMaxLen, boolean bUnsorted) {
        return m_dsCollection.getDatum2C(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), iMaxLen, bUnsorted);
    }

    /**
     * iMaxLen is passed as both length arguments, just as set and add pass the field's logical
     * length twice.
     */
    public final void setDatum2C(int iFieldIdx, int iIdx, CharSequence csVal, int iMaxLen) {
        m_dsCollection.setDatum2C(
                iIdx * m_oFieldSpec.getRecordLengthInDatumUnit() + m_oFieldSpec
                        .getLeadingOffset(iFieldIdx), csVal, iMaxLen, iMaxLen);
    }

    /**
     * Builds an empty sibling with deriveNew and sets its free and firing modes. It then adds this
     * collection as one segment with events, and every other collection as a further segment
     * without events. The cast of deriveNew's result to T only holds when T matches this object's
     * runtime class.
     */
    public <T extends DataSetChartInfo> T merge(boolean bSync, T... oOther) {
        T oMergedInfo = (T) deriveNew();

        oMergedInfo.getStorage().setInternalDataSetResourceFreeMode((byte) 1);
        oMergedInfo.getStorage().setEventFiringMode((byte) -2);

        oMergedInfo.addSet(m_dsCollection);
        for (T oInfo : oOther) {
            ((DataSetChartInfo)oMergedInfo).addSetWithoutFireEvent(oInfo.m_dsCollection);
        }

        return oMergedInfo;
    }

    public final synchronized void set(int iRecordIdx, IDataSet<?> ds) {
        set(iRecordIdx, ds, null);
    }

    /**
     * Overwrites fields of an existing record only. An index at or beyond the item count leaves
     * the data, events and dirty flag untouched. Values are read from ds at each field's leading
     * offset, so ds must be laid out as one full record. A non-empty aiDirtyIdx limits the copy to
     * the listed field indexes.
     */
    public final synchronized void set(final int iRecordIdx, IDataSet<?> ds,
            final int... aiDirtyIdx) {
        if (iRecordIdx < getNumberOfItems()) {
            final int iNumField = m_oFieldSpec.getNumberOfFieldPerRecord();
            int iDirtyFieldLen;
            int iAccumFieldIdx = 0;
            final int iRecordLen = m_oFieldSpec.getRecordLengthInDatumUnit();

            boolean bUpdateFull = true;
            if (aiDirtyIdx == null || aiDirtyIdx.length == 0) {
                iDirtyFieldLen = iNumField;
            } else {
                iDirtyFieldLen = aiDirtyIdx.length;
                bUpdateFull = false;
            }
            // The field count is capped by the datum length of ds. For example, 4 fields with a
            // 2-datum ds copies only the first two entries.
            iDirtyFieldLen = Math.min(iDirtyFieldLen, ds.getLength());

            for (int i = 0; i < iDirtyFieldLen; i++) {
                final int iDirtyFieldIdx = bUpdateFull ? i : aiDirtyIdx[i];
                // Recomputed from the spec for every field, so both the target and the source
                // position follow the field layout, not the loop counter.
                iAccumFieldIdx = m_oFieldSpec.getLeadingOffset(iDirtyFieldIdx);
                final int iFieldLen;
                switch (m_oFieldSpec.getDataType(iDirtyFieldIdx)) {
                case IDataSet.DATA_TYPE_BYTE: // [1B] byte
                    m_dsCollection.setDatum2B(iRecordIdx * iRecordLen + iAccumFieldIdx, ds
                            .getDatum2B(iAccumFieldIdx));
                    break;

                case IDataSet.DATA_TYPE_SHORT: // [2 Bytes] short
                    m_dsCollection.setDatum2S(iRecordIdx * iRecordLen + iAccumFieldIdx, ds
                            .getDatum2S(iAccumFieldIdx));
                    break;

                case IDataSet.DATA_TYPE_INTEGER: // [4 Bytes] int
                    m_dsCollection.setDatum2I(iRecordIdx * iRecordLen + iAccumFieldIdx, ds
                            .getDatum2I(iAccumFieldIdx));
                    break;

                case IDataSet.DATA_TYPE_FLOAT: // [4 Bytes] float
                    m_dsCollection.setDatum2F(iRecordIdx * iRecordLen + iAccumFieldIdx, ds
                            .getDatum2F(iAccumFieldIdx));
                    break;

                case IDataSet.DATA_TYPE_DOUBLE: // [8 Bytes] double
                    m_dsCollection.setDatum2D(iRecordIdx * iRecordLen + iAccumFieldIdx, ds
                            .getDatum2D(iAccumFieldIdx));
                    break;

                // Character fields copy exactly their logical length, both when reading and when
                // writing.
                case IDataSet.DATA_TYPE_CHARACTER_SEQUENCE:
                    iFieldLen = m_oFieldSpec.getLogicalFieldLen(iDirtyFieldIdx);
                    m_dsCollection.setDatum2C(iRecordIdx * iRecordLen + iAccumFieldIdx, ds
                            .getDatum2C(iAccumFieldIdx, iFieldLen), iFieldLen, iFieldLen);
                    break;
                }

                iAccumFieldIdx += m_oFieldSpec.getLogicalFieldLen(iDirtyFieldIdx);
            }

            // Fire data-set updated-changes
            final int iOffset = (iRecordIdx+1) * iRecordLen - iRecordLen;
            final int iLimit = (iRecordIdx+1) * iRecordLen;
            // Only the range of the one updated record is reported to listeners.
            m_dsCollection.fireDataUpdated(m_dsCollection, iOffset, iLimit, m_dsCollection.getCapacity());

            // Mark dirty
            m_bIsDataDirty = true;
        }
    }

    public final synchronized void add(IDataSet<?> ds) {
        add(ds, null);
    }

    /**
     * Appends one record, field by field, at the collection's end with per-datum events turned
     * off, then fires a single added event covering the whole record. Fields not supplied repeat
     * the value of the current last record, or 0 or an empty string when there are no records. In
     * full mode, field i is read from ds datum i, not from its leading offset as set does.
     */
    public final synchronized void add(IDataSet<?> ds, final int... aiDirtyIdx) {
        final int iNumField = m_oFieldSpec.getNumberOfFieldPerRecord();
        final int iBeforeLimit = m_dsCollection.getLimit();
        final int iItemLen = getNumberOfItems();
        boolean bAddFull = true;
        int iDirtyCounter = 0;

        if (aiDirtyIdx == null || aiDirtyIdx.length == 0) {
            bAddFull = true;
        } else {
            bAddFull = false;
        }

        for (int i = 0; i < iNumField; i++) {
            final int iDirtyFieldIdx;

            if (bAddFull) {
                iDirtyFieldIdx = i;
            } else if (iDirtyCounter < aiDirtyIdx.length && i == aiDirtyIdx[iDirtyCounter]) {
                iDirtyFieldIdx = iDirtyCounter++;
            } else {
                iDirtyFieldIdx = -1; // Default padding
            }
            final int iFieldLen;
            switch (m_oFieldSpec.getDataType(i)) {
            case IDataSet.DATA_TYPE_BYTE: // [1B] byte
                final byte bValToAdd;
                if (iDirtyFieldIdx == -1) {
                    if (iItemLen > 0) {
                        // iItemLen was read before anything was appended, so this still names the
                        // last record that existed before this call.
                        bValToAdd = getDatum2B(i, iItemLen - 1);
                    } else {
                        bValToAdd = 0;
                    }
                } else {
                    bValToAdd = ds.getDatum2B(iDirtyFieldIdx);
                }
                m_dsCollection.addDatum2B(bValToAdd, false);
                break;

            case IDataSet.DATA_TYPE_SHORT: // [2 Bytes] short
                final short sValToAdd;
                if (iDirtyFieldIdx == -1) {
                    if (iItemLen > 0) {
                        sValToAdd = getDatum2S(i, iItemLen - 1);
                    } else {
                        sValToAdd = 0;
                    }
                } else {
                    sValToAdd = ds.getDatum2S(iDirtyFieldIdx);
                }
                m_dsCollection.addDatum2S(sValToAdd, false);
                break;

            case IDataSet.DATA_TYPE_INTEGER: // [4 Bytes] int
                final int iValToAdd;
                if (iDirtyFieldIdx == -1) {
                    if (iItemLen > 0) {
                        iValToAdd = getDatum2I(i, iItemLen - 1);
                    } else {
                        iValToAdd = 0;
                    }
                } else {
                    iValToAdd = ds.getDatum2I(iDirtyFieldIdx);
                }
                m_dsCollection.addDatum2I(iValToAdd, false);
                break;

            case IDataSet.DATA_TYPE_FLOAT: // [4 Bytes] float
                final float fValToAdd;
                if (iDirtyFieldIdx == -1) {
                    if (iItemLen > 0) {
                        fValToAdd = getDatum2F(i, iItemLen - 1);
                    } else {
                        fValToAdd = 0;
                    }
                } else {
                    fValToAdd = ds.getDatum2F(iDirtyFieldIdx);
                }
                m_dsCollection.addDatum2F(fValToAdd, false);
                break;

            case IDataSet.DATA_TYPE_DOUBLE: // [8 Bytes] double
                final double dValToAdd;
                if (iDirtyFieldIdx == -1) {
                    if (iItemLen > 0) {
                        dValToAdd = getDatum2D(i, iItemLen - 1);
                    } else {
                        dValToAdd = 0;
                    }
                } else {
                    dValToAdd = ds.getDatum2D(iDirtyFieldIdx);
                }
                m_dsCollection.addDatum2D(dValToAdd, false);
                break;

            case IDataSet.DATA_TYPE_CHARACTER_SEQUENCE:
                iFieldLen = m_oFieldSpec.getLogicalFieldLen(i);
                final CharSequence csValToAdd;
                if (iDirtyFieldIdx == -1) {
                    if (iItemLen > 0) {
                        csValToAdd = getDatum2C(i, iItemLen - 1, iFieldLen);
                    } else {
                        csValToAdd = "";
                    }
                } else {
                    csValToAdd = ds.getDatum2C(iDirtyFieldIdx, iFieldLen);
                }
                m_dsCollection.addDatum2C(csValToAdd, iFieldLen, iFieldLen, false);
                break;
            }
        }

        // Fire data-set added-changes
        final int iAfterLimit = m_dsCollection.getLimit();
        m_dsCollection.fireDataAdded(m_dsCollection, iBeforeLimit, iAfterLimit, m_dsCollection.getCapacity());

        // Mark dirty
        m_bIsDataDirty = true;
    }

    /**
     * Puts ds in front as the first segment, with no check on its length against the record
     * layout.
     */
    public synchronized void insertSet(IDataSet<?> ds) {
        m_dsCollection.addDataSet(0, ds);
        m_bIsDataDirty = true;
    }

    public synchronized void addSet(IDataSet<?> ds) {
        m_dsCollection.addDataSet(ds);
        m_bIsDataDirty = true;
    }

    /**
     * Used by merge for the extra collections so that no event fires for each one. Because it is
     * private, merge has to cast from T to the class to call it.
     */
    private synchronized void addSetWithoutFireEvent(IDataSet<?> ds) {
        m_dsCollection.addDataSet(ds, false);
        m_bIsDataDirty = true;
    }

    /**
     * Get or create the derived view of the specified field.
     */
    public final IDataSet<?> getOrCreateDerivedViewFromTick(final int iFieldIdx, final int iPaddingGroupSize,
            final byte bDataType, final String sViewKey) {
        return getOrCreateDerivedViewFromTick(iFieldIdx, iPaddingGroupSize, bDataType, sViewKey, null, null);
    }

    /**
     * Returns the cached view for iFieldIdx when there is one, even if the other arguments differ,
     * because the cache is keyed only by field index. A negative bDataType means the spec's type
     * is used. The key falls back to the field name, then to the storage key plus "-Field-" plus
     * the index, for example "S-Field-2".
     */
    public final IDataSet<?> getOrCreateDerivedViewFromTick(final int iFieldIdx, final int iPaddingGroupSize,
            final byte bDataType, final String sViewKey, final IIndexResolver oCustomIR,
            final IDataSetDatumResolver oCustomDR) {
        IDataSet<?> dsView;
        if (m_oViewContainer != null) {
            dsView = m_oViewContainer.get(iFieldIdx);
            if (dsView != null) {
                return dsView;
            }
        }

        String sViewKeyFinal;

        byte bDataTypeFinal = bDataType;

        // Data Type
        if (bDataTypeFinal < 0) {
            bDataTypeFinal = getSpec().getDataType(iFieldIdx);
        }

        // Key
        if(StringUtilities.isEmpty(sViewKey)) {
            sViewKeyFinal = getSpec().getFieldName(iFieldIdx);
            if(StringUtilities.isEmpty(sViewKeyFinal)) {
                sViewKeyFinal = getStorage().getKey() + "-Field-" + iFieldIdx;
            }
        } else {
            sViewKeyFinal = sViewKey;
        }

        // Passes Double.MIN_VALUE and Double.MAX_VALUE as the range bounds, in the order
        // deriveViewFromTick declares them.
        dsView = deriveViewFromTick(iFieldIdx, iPaddingGroupSize, bDataTypeFinal, Double.MIN_VALUE, Double.MAX_VALUE, sViewKeyFinal, oCustomIR, oCustomDR);
        if(m_oViewContainer == null) {
            // Created on first use, so a cleared or never-used cache costs nothing.
            m_oViewContainer = new DataSetContainer();
        }

        m_oViewContainer.addOrSet(iFieldIdx, dsView);

        return dsView;
    }

    protected final IDataSet<?> deriveViewFromTick(int iFieldIdx, int iPaddingGroupSize, byte bDataType, String sViewKey) {
        return deriveViewFromTick(iFieldIdx, iPaddingGroupSize, bDataType, Double.MIN_VALUE, Double.MAX_VALUE, sViewKey, null, null);
    }

    /**
     * The view starts at the field's leading offset plus the collection offset, which is clamped
     * to the limit, and steps by one record. For example, with a record length of 3, a field
     * offset of 1 and an offset of 6, it reads datums 7, 10, 13 and so on up to the limit.
     */
    protected final IDataSet<?> deriveViewFromTick(final int iFieldIdx, final int iPaddingGroupSize, final byte bDataType,
                                                 double dMax, double dMin, final String sViewKey, final IIndexResolver oCustomIR,
                                                 final IDataSetDatumResolver oCustomDR) {
        final IDataSet<?> dsResult;
        final int iLeadingOffset = m_oFieldSpec.getLeadingOffset(iFieldIdx);
        final int iPadding = m_oFieldSpec.getRecordLengthInDatumUnit();
        final int iLimit = m_dsCollection.getLimit();
        final int iOffset = Math.min(m_dsCollection.getOffset(), iLimit);

        dsResult = m_dsCollection.deriveView(iLeadingOffset + iOffset, 0, iPadding, iPaddingGroupSize, iLimit, bDataType,
                                            dMax, dMin, oCustomIR, oCustomDR);
        dsResult.setKey(sViewKey);

        // Hold an extra reference on the derived view
        dsResult.incrementRefCount();
        return dsResult;
    }

    /**
     * Shallow-clones this object, then gives the clone a fresh weak container, no view cache and
     * its own empty collection built by init. Masks are narrowed to short.
     */
    public DataSetChartInfo deriveNew() {
        final DataSetChartInfo oCloned = (DataSetChartInfo) clone();
        oCloned.m_bInfoInitialized = false;
        oCloned.m_oContainer = new WeakDataSetContainer();
        oCloned.m_oViewContainer = null;

        // Without clearing the flag on the line above, init would throw, since the clone copied
        // this object's true value.
        oCloned.init(0, (short) m_iMasks);
        return oCloned;
    }

    /**
     * The clone's storage is a filtered view of this collection. Marking it initialized stops a
     * later init from replacing that view.
     */
    public DataSetChartInfo deriveFilterInfo(IDataSetFilter oFilter) {
        final DataSetChartInfo oCloned = (DataSetChartInfo) clone();
        oCloned.m_bInfoInitialized = true;

        oCloned.m_dsCollection = (IDataSetCollection) m_dsCollection.deriveView(oFilter);
        oCloned.m_oContainer = new WeakDataSetContainer();

        return oCloned;
    }

    /**
     * Returns, typed as Object, a shallow clone whose storage is the filtered view. Its weak
     * container ends up null, so a later addOrSet creates a new one.
     */
    public Object filter(IDataSetFilter oFilter) {
        final DataSetChartInfo oDataSet;
        final IDataSet<IDataSet<?>[]> oFiltered;

        oDataSet = (DataSetChartInfo) clone();
        oFiltered = m_dsCollection.deriveView(oFilter);

        // Clean up the container resources manually, then replace the storage with the filtered view.
        oDataSet.m_oContainer = new WeakDataSetContainer();
        oDataSet.m_oViewContainer = null;
        oDataSet.m_oContainer.clearResource();
        oDataSet.m_dsCollection = (IDataSetCollection) oFiltered;
        oDataSet.m_oContainer = null;

        return oDataSet;
    }

    @Override
    public void printTo(PrintStream ps) {
    }

    /**
     * The class implements Cloneable, so super.clone succeeds and returns a field-by-field shallow
     * copy.
     */
    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            // Should not happen
            throw new InternalError();
        }
    }

    @Override
    public final void addOrSet(Object oKey, IDataSet<?> ds) {
        if (m_oContainer == null) {
            m_oContainer = new WeakDataSetContainer();
        }

        m_oContainer.addOrSet(oKey, ds);
    }

    @Override
    public final boolean contain(Object oKey) {
        return (m_oContainer != null) ? m_oContainer.contain(oKey) : false;
    }

    @Override
    public final IDataSet<?> get(Object oKey) {
        return (m_oContainer != null) ? m_oContainer.get(oKey) : null;
    }

    @Override
    public final IDataSet<?> remove(Object oKey) {
        return (m_oContainer != null) ? m_oContainer.remove(oKey) : null;
    }

    public final IDataSetContainer getContainer() {
        return m_oContainer;
    }

    /**
     * Releases only the storage. Neither container is touched.
     */
    @Override
    public void clearResource() {
        if (m_dsCollection != null) {
            m_dsCollection.clearResource();
        }
    }

    /**
     * Helper for subclasses that ignores a null data set.
     */
    protected final void clearResource(IDataSet<?> ds) {
        if (ds != null) {
            ds.clearResource();
        }
    }

    @Override
    public void deserialize(ReadableByteChannel oRbChannel) throws IOException {
        SerializationHelper.deserialize(this, oRbChannel);
    }

    @Override
    public void serialize(WritableByteChannel oWbChannel) throws IOException {
        SerializationHelper.serialize(this, oWbChannel);
    }

    /**
     * Static serialization logic for the storage: an 8-byte header followed by the raw segment
     * bytes.
     */
    static class SerializationHelper {

        // Fixed bytes-length for header
        protected static final int HEADER_LENGTH = 8;

        /**
         * The target must not be initialized yet, or init throws IllegalStateException. A single
         * read call must deliver the whole header, and a negative item count is rejected before
         * anything is allocated.
         */
        static void deserialize(DataSetChartInfo sInfo, ReadableByteChannel oRbChannel)
                throws IOException {
            final long lStart = System.currentTimeMillis();
            final ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);

            // Read the header - masks and number of items
            int iRead = oRbChannel.read(bbfHeader);
            if (iRead < HEADER_LENGTH) {
                throw new IOException("Unable to de-serialize header, read count < 0");
            }

            ((Buffer) bbfHeader).flip();
            final int iMasks = bbfHeader.getInt();
            final int iNumItems = bbfHeader.getInt();
            if (iNumItems < 0) {
                throw new IOException("Unable to de-serialize header, invalid number of items: " + iNumItems);
            }

            // Reset the instance
            sInfo.init(iNumItems, (short) iMasks);

            final int iRecordLengthInDU = sInfo.getSpec().getRecordLengthInDatumUnit();
            final long lMemAllocateSize;
            final int iDatumUnit = sInfo.getDatumUnit();
            // Bytes per datum unit by unit code: 1 for 0, 2 for 4, 8 for 3 or 6, and 4 otherwise.
            // For example, a record length of 5 with unit 2 and 10 items needs 200 bytes.
            if (iDatumUnit == 0) {
                lMemAllocateSize = (long) iRecordLengthInDU * iNumItems;
            } else if (iDatumUnit == 4) {
                lMemAllocateSize = (long) iRecordLengthInDU * 2 * iNumItems;
            } else if (iDatumUnit == 3 || iDatumUnit == 6) {
                lMemAllocateSize = (long) iRecordLengthInDU * 8 * iNumItems;
            } else {
                lMemAllocateSize = (long) iRecordLengthInDU * 4 * iNumItems;
            }
            // Computing in long catches overflow from large counts before the value is narrowed to
            // int.
            if (lMemAllocateSize < 0 || lMemAllocateSize > Integer.MAX_VALUE) {
                throw new IOException("Unable to de-serialize data-segment, invalid size: " + lMemAllocateSize);
            }
            final int iMemAllocateSize = (int) lMemAllocateSize;

            final ByteBuffer dbbf = ByteBuffer.allocateDirect(iMemAllocateSize);

            // A single read must fill the whole buffer; if the channel delivers fewer bytes in
            // that call, the read fails.
            iRead = oRbChannel.read(dbbf);
            ((Buffer) dbbf).flip();
            if (iRead != iMemAllocateSize) {
                throw new IOException(
                        "Unable to de-serialize data-segment, checksum not equal: <expected>:" + iMemAllocateSize + " <actual>:"
                                + iRead);
            }

            final long lEnd = System.currentTimeMillis();
            // Prints the elapsed time in seconds to standard error.
            System.err.println("Deserialization:" + ((double)lEnd - lStart)/1000);

            // Unit 0 wraps the bytes as a plain buffer; every other unit uses wrapAsFloat. Either
            // way the result is added as a single segment.
            if(iDatumUnit == 0) {
                sInfo.getStorage().addDataSet(DataSet.Buffer.wrap(dbbf, 0, 0,
                        iRecordLengthInDU, iRecordLengthInDU, IDataSet.LAST_DATUM, Float.MIN_VALUE,
                        Float.MAX_VALUE, null));
            } else {
                sInfo.getStorage().addDataSet(DataSet.Buffer.wrapAsFloat(dbbf, 0, 0, iRecordLengthInDU,
                        iRecordLengthInDU, IDataSet.LAST_DATUM, Float.MIN_VALUE,
                        Float.MAX_VALUE, null));
            }
            sInfo.getStorage().setLimit(IDataSet.LAST_DATUM);  //Correct limit
        }

        /**
         * Writes the masks and the current item count, then the storage bytes as prepared by
         * convertDataSetToByteBuffer.
         */
        static void serialize(DataSetChartInfo sInfo, WritableByteChannel oWbChannel)
                throws IOException {
            final ByteBuffer bbfHeader = ByteBuffer.allocate(HEADER_LENGTH);

            // Write the header - masks and number of items
            bbfHeader.putInt(sInfo.m_iMasks);
            bbfHeader.putInt(sInfo.getNumberOfItems());
            ((Buffer) bbfHeader).flip();

            // Raw serialize
            oWbChannel.write(bbfHeader);

            // Serialize DataSetCollection
            final ByteBuffer[] abbf = convertDataSetToByteBuffer(sInfo.getStorage());

            // Write final results
            if (oWbChannel instanceof GatheringByteChannel) {
                // Gathering channels take the whole buffer array in one call.
                final GatheringByteChannel oGBChannel = (GatheringByteChannel) oWbChannel;
                oGBChannel.write(bbfHeader);
                oGBChannel.write(abbf);
            } else {
                // Other channels receive each segment buffer in order.
                int iLen = abbf.length;
                for (int i = 0; i < iLen; i++) {
                    oWbChannel.write(abbf[i]);
                }
            }
        }

        /**
         * Slices each ByteBuffer-backed segment into an output array. Segments with other data, or
         * shorter than the collection's start index, are skipped. The first kept slice is moved
         * past the start offset, and the last segment's slice is trimmed to the datums that remain
         * before the limit. The array is then shrunk to the count kept.
         */
        static ByteBuffer[] convertDataSetToByteBuffer(final IDataSetCollection dsColl) {
            final int iDSCount = dsColl.getDataSetCount();
            ByteBuffer[] abbf = new ByteBuffer[iDSCount];

            int iAccCap = 0;
            int i = 0, j = 0;
            ByteBuffer bbSliced, bb;
            IDataSet<?> ds;
            final int iPad = dsColl.getPadding();
            // The absolute index behind view position 0, used as the start offset.
            final int iOffset = dsColl.mapToGetIndex(0);
            // The division is done in int before widening, so 5 over 2 gives 2.0.
            final double dPPGU = iPad / dsColl.getPaddingGroupSize();
            for (; i < iDSCount; i++) {
                ds = dsColl.getDataSet(i);
                if (iOffset > ds.getLength()) {
                    continue;
                }

                Object obj = ds.getData();
                if (obj instanceof ByteBuffer) {
                    bb = (ByteBuffer) obj;
                    bbSliced = bb.slice();
                    abbf[j] = bbSliced;
                    if (j == 0) {
                        // Re-position the 'position' point upon the addressed offset
                        bbSliced.position(bbSliced.position() + (ds.getPaddingUnit() * iOffset));
                    }

                    if (i == iDSCount - 1) {
                        // Calculate the final capacity before limit
                        int iRemainingCap = dsColl.getLimit() - dsColl.getOffset() - iAccCap;
                        try {
                            bbSliced.limit((ds.getPaddingUnit() * iRemainingCap) + bbSliced.position());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        // Adds this segment's length divided by the padding ratio to the running
                        // total.
                        iAccCap += ds.getLength() / dPPGU;
                    }
                    j++;
                }
            }

            // Drops the trailing null entries left by skipped segments.
            if (i != j) {
                ByteBuffer[] abbfCopy = new ByteBuffer[j];
                System.arraycopy(abbf, 0, abbfCopy, 0, j);
                abbf = abbfCopy;
            }

            return abbf;
        }
    }

    /**
     * Describes the record layout. Lengths and offsets are used in datum units by every accessor,
     * so getLeadingOffset of a field must equal the sum of the logical lengths before it for the
     * init loop to tag the right positions.
     */
    public interface IFieldSpec {

        /**
         * @return length of record - in bytes
         */
        int getRecordLengthInBytes();

        /**
         * @return the length of a record in specified datum unit
         */
        int getRecordLengthInDatumUnit();

        /**
         * @return number of fields per record
         */
        int getNumberOfFieldPerRecord();

        /**
         * @return length of the field, denoted in specified index
         */
        int getLogicalFieldLen(int iIdx);

        /**
         * Get the exact position the specified index within the record.
         * 
         * @param iIdx position of specified field
         * @return exact position within the record
         */
        int getLeadingOffset(int iIdx);

        /**
         * Get the field identifier
         *
         * @param iFieldIdx for addressing of the field
         * @return field name
         */
        String getFieldName(int iFieldIdx);

        /**
         * Get the data type of target field
         * 
         * @param iFieldIdx addressing of the field
         * @return data type of field
         */
        byte getDataType(int iFieldIdx);

        /**
         * @return the specified datum unit of current field-specification.
         */
        byte getDatumUnit();
    }

    /**
     * Returns each datum minus the one before it, giving the step between consecutive entries.
     */
    public static class FluctuationDatumResolver extends ConsecutiveTwoDatumResolver {

        @Override
        protected double calculateD(double d0, double d1) {
            return d1 - d0;
        }

        @Override
        protected float calculateF(float f0, float f1) {
            return f1 - f0;
        }

        @Override
        protected int calculateI(int i0, int i1) {
            return i1 - i0;
        }

    }

    /**
     * For view index v, maps both v and v-1 to absolute indexes and applies calculate to the
     * previous and the current value. When the previous index maps below zero the result is 0.
     * Short and byte results go through calculateI and are narrowed back, longs are narrowed to
     * int before the subtraction, and character data returns null.
     */
    protected static abstract class ConsecutiveTwoDatumResolver implements IDataSetDatumResolver {

        @Override
        public long resolveGetDatum2L(IDataSet<?> dsTarget, int iViewIndex, boolean bUnsorted) {
            final int i1 = dsTarget.mapToGetIndex(iViewIndex);
            final int i0 = dsTarget.mapToGetIndex(iViewIndex - 1);
            return i0 < 0 ? 0 : calculateI((int)dsTarget.getDatum2LAbs(i0), (int)dsTarget.getDatum2LAbs(i1));
        }

        @Override
        public final double resolveGetDatum2D(IDataSet<?> dsTarget, int iViewIndex) {
            final int i1 = dsTarget.mapToGetIndex(iViewIndex);
            final int i0 = dsTarget.mapToGetIndex(iViewIndex - 1);
            return i0 < 0 ? 0 : calculateD(dsTarget.getDatum2DAbs(i0), dsTarget.getDatum2DAbs(i1));
        }

        @Override
        public final float resolveGetDatum2F(IDataSet<?> dsTarget, int iViewIndex) {
            final int i1 = dsTarget.mapToGetIndex(iViewIndex);
            final int i0 = dsTarget.mapToGetIndex(iViewIndex - 1);
            return i0 < 0 ? 0 : calculateF(dsTarget.getDatum2FAbs(i0), dsTarget.getDatum2FAbs(i1));
        }

        @Override
        public final int resolveGetDatum2I(IDataSet<?> dsTarget, int iViewIndex, boolean bUnsorted) {
            final int i1 = dsTarget.mapToGetIndex(iViewIndex);
            final int i0 = dsTarget.mapToGetIndex(iViewIndex - 1);
            return i0 < 0 ? 0 : calculateI(dsTarget.getDatum2IAbs(i0), dsTarget.getDatum2IAbs(i1));
        }

        @Override
        public short resolveGetDatum2S(IDataSet<?> dsTarget, int iViewIndex, boolean bUnsorted) {
            final int i1 = dsTarget.mapToGetIndex(iViewIndex);
            final int i0 = dsTarget.mapToGetIndex(iViewIndex - 1);
            return i0 < 0 ? (short) 0 : (short) calculateI(dsTarget.getDatum2SAbs(i0), dsTarget.getDatum2SAbs(i1));
        }

        @Override
        public byte resolveGetDatum2B(IDataSet<?> dsTarget, int iViewIndex) {
            final int i1 = dsTarget.mapToGetIndex(iViewIndex);
            final int i0 = dsTarget.mapToGetIndex(iViewIndex - 1);
            return i0 < 0 ? 0 : (byte) calculateI(dsTarget.getDatum2BAbs(i0), dsTarget.getDatum2BAbs(i1));
        }

        @Override
        public CharSequence resolveGetDataum2C(IDataSet<?> dsTarget, int iViewIndex, int iLen, boolean bUnsorted) {
            return null;
        }

        protected abstract double calculateD(double d0, double d1);

        protected abstract float calculateF(float f0, float f1);

        protected abstract int calculateI(int i0, int i1);

    }

    /**
     * Supplies new segments to the collection as it grows, and the growth step.
     */
    private static final class DataSetExpandHandler implements IDataSetCollection.Handler {

        /**
         * Used only by the one-argument constructor.
         */
        private static final int DEFAULT_DATUM_UNIT = 2;

        private int m_iNumDatumInTick;
        private int m_iBasicDatumUnit;

        @Deprecated
        public DataSetExpandHandler(int iNumDatumInTick) {
            this(iNumDatumInTick, DEFAULT_DATUM_UNIT);
        }

        /**
         * iNumDatumInTick is the record length in datum units and becomes the segment padding;
         * iBasicDatumUnit picks the buffer element type.
         */
        public DataSetExpandHandler(int iNumDatumInTick, int iBasicDatumUnit) {
            m_iNumDatumInTick = iNumDatumInTick;
            m_iBasicDatumUnit = iBasicDatumUnit;
        }

        /**
         * Unit 0 gives a plain buffer, 1 an integer buffer, 3 a double buffer, and any other code
         * a float buffer. The segment key is the collection key plus "-BB-" plus the size.
         */
        @Override
        public IDataSet<?> newDataSet(IDataSetCollection dsColl, int iSize) {
            IDataSet<ByteBuffer> dsNew;
            if (m_iBasicDatumUnit == 0) {
                dsNew = DataSet.Buffer.create(0, m_iNumDatumInTick,
                        m_iNumDatumInTick, iSize, null);
            } else if (m_iBasicDatumUnit == 1) {
                dsNew = DataSet.Buffer.createAsInteger(0, m_iNumDatumInTick,
                        m_iNumDatumInTick, iSize, null);
            } else if (m_iBasicDatumUnit == 3) {
                dsNew = DataSet.Buffer.createAsDouble(0, m_iNumDatumInTick,
                        m_iNumDatumInTick, iSize, null);
            } else {
                dsNew = DataSet.Buffer.createAsFloat(0, m_iNumDatumInTick,
                        m_iNumDatumInTick, iSize, null);
            }
            dsNew.setKey(dsColl.getKey() + "-BB-" + iSize);
            return dsNew;
        }

        @Override
        public int incrementSize(IDataSetCollection dsColl) {
            // Grows by ten records' worth of datums: a record length of 3 grows by 30.
            return m_iNumDatumInTick * 10;
        }

    }
}
