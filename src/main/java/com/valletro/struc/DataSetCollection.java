/*
 * Presents an array of child data-sets as one logical data-set: a datum index is turned into a
 * {child, local index} pair by an index resolver, which reads the running totals kept in
 * m_aiAccumulateLength, and each typed get, set and add call is forwarded to that child. Children
 * are appended, inserted, removed or compacted into one new child, and every such change must be
 * followed by rebuildAccumulatedLengthIndex before the next lookup. The collection observes each
 * child; it recalculates its capacity when a child reports a change and re-fires the child's
 * events with collection-wide indices. viewSort wraps the current resolver with a sort-index
 * resolver, and save/restore calls swap resolvers. Lookups write into one two-slot array per
 * thread, so a result must be read before the same thread resolves again.
 */
package com.valletro.struc;

import app.filter.FieldFilter;

import com.valletro.calculator.Functions;
import com.valletro.struc.filter.IDataSetFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * DataSet-Collection support treating multiple DataSet as a single entity.
 */
public class DataSetCollection extends AbstractDataSet<IDataSet<?>[]> implements IDataSetCollection {

	// ------------------ interface of Index-Resolver -----------------------------------------
	/** thread local for external mapping index **/
	private static ThreadLocal<int[]> g_iExternalIndex; 
	/** thread local for mapping index */
	private static ThreadLocal<int[]> g_iIndex; 
	/** empty data-set array, shared when no data-set is wrapped */
	private static final IDataSet<?>[] EMPTY = new IDataSet[0]; 
	
	/**
	 * DataSet handler used by DataSetCollection to delegate creation of concrete data-set instance
	 * and to control the capacity increment size for compact operation. If no instance being
	 * specified in the constructor then a default handler, using last data-set of the
	 * DataSetCollection as a template to create a new data-set and increment size being
	 * {@code 10}, would be assigned to DataSetCollection for control.
	 */
	static Handler DEFAULT_HANDLER = new DefaultHandler(); 
	
	/**
	 * index resolver for no external backing data-set: map:all->{-1,-1}
	 */
	private static final ICollectionIndexResolver NONE_CIR = new CIRNone();
	
	/**
	 * index resolver for single external backing data-set: map:all->{0,index} if
	 * acc[1]>index else {-1,-1}
	 */
	private static final ICollectionIndexResolver SINGLUAR_CIR = new CIRSingular();
	
	/**
	 * index resolver for two external backing data-set: 
	 * 		map:
	 * 			index>=acc[2]? -> {-1,-1}
	 * 			index>=acc[1]? -> {1,index-acc[1]}
	 * 			index < acc[1]? -> {0,index}
	 */
	private static final ICollectionIndexResolver DOUBLE_CIR = new CIRDouble();
	
	/**
	 * index resolver for N(N>=3) external backing data-set: 
	 * 		map:
	 * 			index>=acc[N]? -> {-1,-1}
	 * 			index < acc[x+1]? 	 -> {x, index-acc[x]}
	 * 			index < acc[1]? -> {0,index}
	 */
	private static final ICollectionIndexResolver MULTIPLIE_CIR = new CIRMultiple();
	
	/** saved index resolver */
	private ICollectionIndexResolver m_oSavedCIR;
	// ---------------------------------------------------------------------------------------
	
	
	/** clear mode */
	private byte m_bResourceFreeMode = 0;
	/** data set type */
	private byte m_bDataSetType = -1;
	/** flag for compact mode, <b>-1</b> for compact off */
	private int m_iCompactThreshold = -1; 
	/** compact from index, ceiling by {@link #m_aDs} length from low index */
	private int m_iCompactIndex = 0; 
	
	private final int[] iIndex = new int[2];
	private final int[] aiExternalIndex = new int[2];

	/**
	 * cached accumulated length array, follow the collection model to build
	 * 
	 * <pre>
	 * m_aiAccumlateLen[0] = 0;
	 * m_aiAccumlateLen[1] = DS_0_LENGTH;
	 * m_aiAccumlateLen[2] = DS_0_LENGTH + DS_1_LENGTH;
	 * ...
	 * m_aiAccumlateLen[N] = Sum(DS_0_LENGTH ... DS_N-1_LENGTH); => N is the number of data-sets
	 * </pre>
	 * 
	 * <p>
	 * Volatile: This array is caching for fast getData with index mapping. If
	 * m_aDs changes, this reference is regenerated to avoid multi-thread problem.
	 */
	private volatile int[] m_aiAccumulateLength;

	/** maximum threshold */
	private double m_dMax;
	
	/** minimum threshold */
	private double m_dMin;
	
	/** internal data-sets container */
	private IDataSet<?>[] m_aDs;
	
	/**
	 * Creates new child data-sets and supplies the growth step for the addDatum methods; the
	 * constructor replaces null with DEFAULT_HANDLER, so this is never null afterwards.
	 */
	private final Handler m_oHandle;
	
	/** number of active data set in the DataSetCollection */
	private int m_iNumDs;
	
	/** index of the last active data set */
	private int m_iActiveDsIdx;
	
	/** collection index resolver for internal method call */
	private ICollectionIndexResolver m_oCIR;
	
	/**
	 * Constructs DataSetCollection with all provided parameter.
	 * 
	 * @param aDs data set to be wrapped
	 * @param iLeadingOffset leading offset
	 * @param iOffset offset of the data-set pointer
	 * @param iPadding type padding
	 * @param iPaddingGroupSize padding group size-in-padding
	 * @param iLimit limit of the data stored
	 * @param dMax maximum threshold
	 * @param dMin minimum threshold
	 * @param oHandle data set handler
	 */
	protected DataSetCollection(IDataSet<?>[] aDs, int iLeadingOffset, int iOffset, int iPadding, int iPaddingGroupSize,
			int iLimit, double dMax, double dMin, Handler oHandle) {
		// The limit comes from determineLimit, and the capacity comes from the children's summed
		// capacities converted to padding-group units; recalculateCapacity later uses summed
		// lengths instead.
		super(	iLeadingOffset, iOffset,iPadding,iPaddingGroupSize,
				determineLimit(aDs, iLeadingOffset, iLimit, iPadding, iPaddingGroupSize),
				DataSetUtilities.convertToCapacityInPGPU(iLeadingOffset, DataSetUtilities.calculateCapacitySum(aDs), iPadding, iPaddingGroupSize, 1),
				aDs,null,null	);
		
		m_dMax = dMax;
		m_dMin = dMin;

		// The caller's array is kept as given; later growth replaces it with a new array in
		// resizeAndShiftDataSet.
		m_aDs = aDs;
		m_oHandle = oHandle == null ? DEFAULT_HANDLER : oHandle;
		
		// A null array yields zero children and an active index of -1, so the first expandDataSet
		// grows the array before writing slot 0.
		if (aDs != null) {
			m_iNumDs = m_aDs.length;
			m_iActiveDsIdx = aDs.length - 1;
		} else {
			m_iNumDs = 0;
			m_iActiveDsIdx = -1;
		}

		// The resolver is chosen from the child count (none, one, two, or many), and rebuilding
		// the totals must follow because it sizes its array from m_iNumDs, which was set just
		// above.
		m_oCIR = determineBestPerformedCIR(aDs);
		rebuildAccumulatedLengthIndex();
	}

	/**
	 * Fast snapshotting data-set collection for sorted view with padding group
	 * configured. The view resolver will be replaced to multi-view resolver for
	 * better performance
	 * 
	 * @return fast snapshot instance of data-set
	 */
	public IDataSet<?> fastSnapshot() {
		// Flattens nested collections into leaf data-sets. aiResult[i+1] receives the running
		// count of leaves up to direct child i, and v receives each direct child's sort index, or
		// null when that child is not view-sorted. Example: children A (a collection of two
		// leaves, sorted) and B (a leaf) give three leaves, aiResult {0,2,3} and v {A's index,
		// null}. The new collection wraps the leaves and then gets a resolver that applies each
		// group's sort across its leaves.
		List<IDataSet<?>> v = new ArrayList<>(1);
		// Holds one slot per direct child plus a leading 0.
		int[] aiResult = new int[getDataSetCount()+1];
		aiResult[0] =0;
		IDataSet[] aDsFlatten = flatten0(this,aiResult, v).toArray(new IDataSet[0]);
		
		DataSetCollection dsColl =(DataSetCollection)
			DataSet.Collection.wrap(
					aDsFlatten, 
					0, 
					0, 
					this.getPadding(), 
					this.getPaddingGroupSize(), 
					IDataSet.LAST_DATUM, 0.0, 0.0, this.getHandler());
		
		// Installed after wrap so that it replaces the count-based resolver the constructor picked
		// for the flat collection.
		dsColl.m_oCIR = new CIRSortedMultipleViewPadding(dsColl, aiResult, v.toArray(new IDataSet[0]));
		return dsColl;
	}
	
	/**
	 * Recursive calls pass null for aiResult and vIndex, so only the top-level call records leaf
	 * counts and sort indexes, and only for direct children. A non-collection input returns a
	 * one-element list holding itself.
	 */
	private final List<IDataSet<?>> flatten0(IDataSet<?>ds,int[] aiResult,List<IDataSet<?>> vIndex){
		List<IDataSet<?>>v=new ArrayList<>(1);
		if (ds instanceof IDataSetCollection) {
			IDataSetCollection dsColl = (IDataSetCollection)ds;
			IDataSet<?>[] dsSub = dsColl.getData();
			for (int i=0;i<dsSub.length;i++) {
				List<IDataSet<?>>vTemp =
						flatten0(dsSub[i],null,null);
				v.addAll(vTemp);
				if (aiResult!=null) {
					aiResult[i+1]=aiResult[i]+vTemp.size();
				}
				if (vIndex!=null) {
					// A view-sorting direct child must be a DataSetCollection, because its sort
					// index is read from that class's m_dsIndexing; any other type throws an
					// Error.
					if (dsSub[i].isViewSorting()) {
						if (!(dsSub[i] instanceof DataSetCollection)) {
							throw new Error("die");
						}
						// This is the index data-set that viewSort stored on that child.
						vIndex.add((IDataSet<?>) ((DataSetCollection)dsSub[i]).m_dsIndexing);
					} else {
						vIndex.add(null);	
					}
				}
			}
		} else {
			v.add(ds);
		}
		return v;
	}
	
	
	/**
	 * Empty instance create by default constructor, this provide skeleton instance for some method
	 * access
	 */
	protected DataSetCollection() {
		// Builds an empty skeleton with no children, padding 1, group size 1, limit 0 and the
		// shared default handler.
		this(EMPTY, 0, 0, 1, 1,0, 0, 0, DataSetCollection.DEFAULT_HANDLER);
	}
	
	/**
	 * Construct an instance with default constructor arguments
	 * @param oHandle data set handler
	 */
	protected DataSetCollection(final Handler oHandle) {
		// Same empty skeleton as the no-argument constructor, but with a caller-supplied handler;
		// a null handler is replaced by the default.
		this(EMPTY, 0, 0, 1, 1,0, 0, 0, oHandle);
	}
	
	@Override
	public Handler getHandler() {
		return m_oHandle;
	}
	
	@Override
	public byte getInternalDataSetResourceFreeMode() {
		return m_bResourceFreeMode;
	}

	@Override
	public void setInternalDataSetResourceFreeMode(byte bMode) {
		// Only mode 0 (detach and clear child resources on clear) and mode 1 (detach only) are
		// accepted; mode 1 also stops tryCompactDataSet from ever compacting.
		if (bMode != 0 && bMode != 1) {
			throw (new IllegalArgumentException("Invalid resource free mode:" + bMode));
		}
		this.m_bResourceFreeMode = bMode;
	}

	/**
	 * Indexes past the end are clamped to the last slot, which holds the total length. Example:
	 * totals {0,5,8} and iIdx 7 return 8. A negative index is not clamped.
	 */
	@Override
	public int getAccumulatedLength(int iIdx) {
		int i = iIdx >= m_aiAccumulateLength.length?
				m_aiAccumulateLength.length-1 : iIdx;
		return m_aiAccumulateLength[i];
	}
	
	@Override
	public int getCompactThreshold() {
		return m_iCompactThreshold;
	}
	
	/**
	 * -1 turns threshold compaction off; any other value makes appends compact once the child
	 * count reaches it.
	 */
	@Override
	public void setCompactThreshold(int iThreshold) {
		this.m_iCompactThreshold = iThreshold;
	}
	
	/**
	 * Children before this index are left alone by compaction; compaction always runs from here
	 * through the last child.
	 */
	@Override
	public void setCompactStart(int iIdx) {
		this.m_iCompactIndex = iIdx;
	}
	
	@Override
	public void viewSort(int iPaddingGroupIndex, byte bPaddingGroupDataType,int iParallelLevel) {
		this.viewSort(iPaddingGroupIndex, bPaddingGroupDataType,iParallelLevel, null);
	}
	
	/**
	 * Functions.QSORT yields an index data-set. A padding group index of -1 selects the linear
	 * resolver, which reorders every element, and any other value selects the padding resolver,
	 * which reorders whole groups. The current resolver is wrapped rather than replaced, so
	 * resizeAndShiftDataSet can later swap the inner resolver while the sort is kept.
	 */
	@Override
	public void viewSort(int iPaddingGroupIndex, byte bPaddingGroupDataType,int iParallelLevel, ObservableDataSet<?>dsStability) {
		IDataSet<?>dsSortedIndexing = (IDataSet<?>) Functions.QSORT(this,dsStability,iPaddingGroupIndex, bPaddingGroupDataType,true,iParallelLevel);
		m_oCIR = determineBestPerformedSortedCIR(dsSortedIndexing,m_oCIR, iPaddingGroupIndex == -1);
		this.m_dsIndexing = dsSortedIndexing;
		this.m_bSortedView =true;
	}

	/**
	 * Moves datum by datum through setDatum and getDatum, so the shift crosses child boundaries. A
	 * negative amount copies in ascending order and a positive amount in descending order, so an
	 * overlapping source is read before it is overwritten. Example: shifting [2,5) by +1 writes
	 * 5←4, 4←3, 3←2. It always returns -1.
	 */
	@Override
	protected int shiftImpl(int iShiftStartInPGPU, int iShiftEndInPGPU,int iAmountInPDU) {
		if (iAmountInPDU < 0) {
			for (int i = iShiftStartInPGPU; i < iShiftEndInPGPU; i++) {
				setDatum(i + iAmountInPDU, getDatum(i));
			}
		} else {
			for (int i = iShiftEndInPGPU - 1; i >= iShiftStartInPGPU; i--) {
				setDatum(i + iAmountInPDU, getDatum(i));
			}
		}
		return -1;
	}

	@Override
	public void sizeChanged(int iSize,final byte bCapMode) {
		// The target capacity comes from the children's summed lengths. The delta is an absolute
		// difference, so it is positive whether iSize is above or below that target.
		final int 
			iNewCapacity = DataSetUtilities.convertToCapacityInPGPU(getLeadingOffset(), DataSetUtilities.calculateLengthSum(m_aDs), getPadding(), getPaddingGroupSize(),1),
			iDeltaCapacity = Math.abs(iSize-iNewCapacity);
		if (iDeltaCapacity>0) {
			switch (bCapMode) {
				// Mode 0 appends a new child of delta size at the end without changing the limit
				// or firing an event; mode 1 inserts it at the front. Any other mode does nothing.
				case 0:
					//create additional new data-set with size delta and update current limit by set new limit
					IDataSet<?> dsNew = m_oHandle.newDataSet(this, iDeltaCapacity);
					// LAST_DATUM makes the new child's limit cover its whole capacity, so its full
					// size counts in the collection length.
					dsNew.setLimit(IDataSet.LAST_DATUM);
					expandDataSet(dsNew,false,false,true);
					break;
				case 1:
					dsNew = m_oHandle.newDataSet(this, iDeltaCapacity);
					dsNew.setLimit(IDataSet.LAST_DATUM);
					// On an empty collection the active index is -1, so index 0 takes the plain
					// append path of addDataSet.
					this.addDataSet(0,dsNew);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected IDataSet<?>[] createOrphanData(int iSizeInPU) {
		// The collection never owns raw storage; the return exists only to satisfy the compiler
		// after the throw call.
		DataSetUtilities.throwIllegalStateException(this,"createOrphanData(I)");
		return null;
	}
	
	@Override
	public IDataSet<IDataSet<?>[]> deriveImpl(final int iOffset, final int iLimit,final int iCapacity) {
		IDataSet[] aDsInternal = EMPTY;
		// Converts group units into child units. Example: capacity 10, padding 8 and group size 2
		// give 10*(8/2)=40; integer division applies.
		final int iNewCapacity = iCapacity * (super.getPadding() / super.getPaddingGroupSize()); 
		// With the default handler this derives from child 0, which must exist; with a custom
		// handler the derived collection starts with no children.
		if (m_oHandle == DEFAULT_HANDLER) {
			final IDataSet<?> ds = this.getDataSet(0);
			aDsInternal =  new IDataSet[]{ds.derive(iOffset, iLimit, iNewCapacity)}; 
		}
		final DataSetCollection dsColl = new DataSetCollection(
				aDsInternal, 0,0, this.getPadding(),this.getPaddingGroupSize(),0, 
				Double.MAX_VALUE, Double.MIN_VALUE, m_oHandle);
		dsColl.ensureCapacity(iNewCapacity);
		dsColl.setOffsetAndLimit(iOffset, iLimit);
		// Copies the data type of each padding group so that typed access on the derived
		// collection matches this one.
		for (int i=0;i<getPaddingGroupSize();i++) {
			dsColl.setPaddingGroupDataType(i, this.getPaddingGroupDataType(i));
		}
		return dsColl;
	}
	
	@Override
	protected DataSetViewR<IDataSet<?>[]> deriveViewImpl(
			int iLeadingOffsetInLU, int iOffsetInVU,
			int iPaddingInLU, int iPaddingGroupSizeInLU, int iLimitInVU, 
			final int iCapacityInVU,
			byte bDataType, double dMax, double dMin, 
			IndexResolver oCustomIR, DatumReader oCustomDR
			) {
		// oCustomDR is cast to IDataSetDatumResolver, so any other reader type fails with
		// ClassCastException.
		final DataSetCollectionViewR dsView = 
				new DataSetCollectionViewR(
						this,
						iLeadingOffsetInLU, iOffsetInVU,
						iPaddingInLU, iPaddingGroupSizeInLU,
						iLimitInVU,iCapacityInVU,
						bDataType,dMax,dMin,
						oCustomIR,(IDataSetDatumResolver) oCustomDR); 
		return dsView;
	}

	@Override
	public IDataSetCollection deriveView(FieldFilter oFilter) {
		// A null filter gives a plain view; otherwise the filter view is registered as a final
		// observer so it receives this collection's changes.
		IDataSetCollection dsCollF = null;
		if (oFilter == null) {
			dsCollF = (IDataSetCollection)deriveView();
		} else {
			dsCollF = new DataSetCollectionFilterViewR(this,(IDataSetFilter) oFilter);
			addFinalObserver(dsCollF);
		}
		return dsCollF;
	}
	// ---------------------------------------Section of DataSet array handle----------------------------------------
	/**
	 * This function could resize current data-set array and also shift some source data-set to specified index for
	 * some operation like {@code add(int, DataSet)} and {@code remove()} methods
	 *
	 * @param iNumDS 	new number of data-set
	 * @param iShiftIndex 	shift index
	 * @param iShiftAmount 	shift amount
	 * @param iLength number of entries to copy, {@code -1} for the smaller of old and new count
	 */
	private final void resizeAndShiftDataSet(int iNumDS, int iShiftIndex, int iShiftAmount,final int iLength) {
		// resize
		final IDataSet<?>[] aNewDS = new IDataSet[iNumDS];
		// iLen defaults to min(old, new) count. Inserting (amount +1) reads from iShiftIndex and
		// writes one slot later; removing (amount -1) reads one slot later and writes at
		// iShiftIndex. Example insert at 1 into [A,B,C]: A is copied, then B,C move to slots 2-3,
		// and slot 1 is left null for the caller. Example remove at 1: the new size is 2, A is
		// copied, then C moves from 2 to 1.
		final int 
			iLen = iLength == -1 ? Math.min(m_iNumDs, iNumDS) : iLength,
			iSrcShiftIdx = iShiftIndex - (iShiftAmount > 0 ? 0 : iShiftAmount),
			iDestShiftIdx = iShiftIndex + (iShiftAmount < 0 ? 0 : iShiftAmount);
		// With index 0 there is no untouched prefix, so a single copy suffices; an append (shift
		// 0, amount 0) copies every old entry in place and leaves the new last slot null.
		if (iShiftIndex == 0) {
			System.arraycopy(m_aDs, iSrcShiftIdx, aNewDS, iDestShiftIdx, iLen);
		} else {
			System.arraycopy(m_aDs, 0, aNewDS, 0, iShiftIndex);
			System.arraycopy(m_aDs, iSrcShiftIdx, aNewDS, iDestShiftIdx, iLen - iShiftIndex);
		}
		
		// replace internal with newly resized array
		m_aDs = aNewDS;
		// The count becomes the array length, so it includes a slot the caller has not filled yet;
		// expandDataSet and addDataSet fill it before the totals are rebuilt.
		m_iNumDs= m_aDs.length;
		
		// The resolver follows the new child count. In a sorted view only the inner resolver of
		// the wrapper is swapped, so the sort index stays in effect.
		final ICollectionIndexResolver oCIR = determineBestPerformedCIR(m_aDs);
		if (m_bSortedView) {
			((CIRWrapper )m_oCIR).setWrapper(oCIR);
		} else {
			m_oCIR = oCIR;
		}
	}

	/**
	 * Returns an index array that identifies the lengths of previous children aDs
	 * of this DS. See <code>rebuildAccumulatedLengthIndex()</code> for the algorithm.
	 */
	public int[] getAccumulatedLengthIndex() {
		// Returns the live array. Each rebuild allocates a new one, so a reference held from an
		// earlier call stops changing and does not reflect later edits.
		return m_aiAccumulateLength;
	}

	/**
	 * Rebuilds the index array that identifies the lengths of previous children aDs 
	 * of this DS. The routine should be called once any of the children length changed.
	 */
	final void rebuildAccumulatedLengthIndex() {
		// Entry i+1 adds child i's length to entry i, which needs every one of the m_iNumDs slots
		// to be non-null. Example: lengths 5 and 3 give {0,5,8}.
		final int iLen = m_iNumDs + 1; // Requires one extra slot to store the total length of the aDs
		m_aiAccumulateLength = new int[iLen];
		
		m_aiAccumulateLength[0] = 0;
		for (int i = 1; i < iLen; i++) {
			m_aiAccumulateLength[i]	= m_aiAccumulateLength[i-1] + m_aDs[i - 1].getLength();
		}
	}

	@Override
	public void addDataSet(int iIdx,final IDataSet<?> ds) {
		// An index right after the last active child is treated as an append. Any other index
		// shifts the later children right, bumps the active index and capacity, may compact,
		// rebuilds the totals and starts observing ds; this path fires no event.
		if (iIdx == m_iActiveDsIdx + 1) {
			addDataSet(ds);
		} else {
			//resize and shift right for insertion
			resizeAndShiftDataSet(getDataSetCount() + 1, iIdx, 1,-1);
			//add intended external data-set
			m_aDs[iIdx] = ds;
			//increase internal active-data-set index
			m_iActiveDsIdx++;
			// increase the capacity by the added length
			m_iCapacity+= ds.getLength() / ((super.getPadding()/super.getPaddingGroupSize()));
			//check if threshold was reached for compact
			tryCompactDataSet(false);
			//rebuild length map
			rebuildAccumulatedLengthIndex();
			//observe the added external data-set
			ds.addObserver(this);
		}
	}

	/**
	 * Fires an event by default.
	 */
	@Override
	public void addDataSet(final IDataSet<?> ds) {
		addDataSet(ds, true);
	}
	
	/**
	 * A new child is attached only when no room remains. Otherwise ds is passed to the inherited
	 * addAll instead of being attached, and any event covers the range from the old limit to the
	 * capacity.
	 */
	@Override
	public void addDataSet(IDataSet<?> ds, boolean bFireEvent) {
		if (getRemaining() == 0) {
			expandDataSet(ds, true,bFireEvent,true);
		} else {
			final int iLimit = getLimit();
			super.addAll(ds, false);
			rebuildAccumulatedLengthIndex();
			if (bFireEvent) {
				fireDataAdded(this, iLimit, m_iCapacity, m_iCapacity);
			}
		}
	}

	/**
	 * Always extends the limit and fires an event; bSync decides whether the collection starts
	 * observing ds.
	 */
	@Override
	public void expandDataSet(IDataSet<?> dataSet, boolean bSync) {
		expandDataSet(dataSet, true,true, bSync);
	}
	
	/**
	 * expand DataSetCollection with external data DataSet instance
	 * 
	 * @param ds external data DataSet
	 * @param bExpandLimit flag to expand limit
	 * @param bFireEvent flag to fire event
	 * @param bSyncSet flag to sync internal data-set
	 */
	private void expandDataSet(IDataSet<?> ds, boolean bExpandLimit, boolean bFireEvent, boolean bSyncSet) {
		// Null is rejected before any state changes.
		if (ds == null) {
			throw (new NullPointerException("Missing 'dataSet' to expand"));
		}
		final int iLastCapacity = m_iCapacity, iLenAdded;
		// The child's length is converted to collection units by dividing by padding/group size;
		// padding 0 adds nothing, which avoids that division. Example: length 40, padding 8 and
		// group 2 add 10.
		if (super.getPadding() == 0) {
			iLenAdded = 0;
		} else {
			iLenAdded = ds.getLength()
					/ ((super.getPadding()/super.getPaddingGroupSize()));
		}

		// The array grows only when every slot is in use; a spare slot left by an earlier insert
		// is reused.
		if (m_iActiveDsIdx == m_iNumDs - 1) {
			resizeAndShiftDataSet(getDataSetCount() + 1, 0, 0,-1);
		}

		// Pre-increment places ds directly after the last active child.
		m_aDs[++m_iActiveDsIdx] = ds;
		m_iCapacity+= iLenAdded;
		// Must follow the slot write, because the rebuild reads the length of every slot.
		rebuildAccumulatedLengthIndex();

		if (bSyncSet) {
			ds.addObserver(this);
		}

		// Compaction may replace the tail children with one merged child before the limit is
		// reset.
		tryCompactDataSet(false);
		
		//reset limit as size has changed
		if (bExpandLimit) {
			this.setLimit(IDataSet.LAST_DATUM);
		}
		
		if (bFireEvent) {
			// The added range runs from the capacity before this child to the capacity after it.
			fireDataAdded(this, m_iCapacity - iLenAdded, m_iCapacity,
					m_iCapacity);
		}
	}

	@Override
	public IDataSet<?> removeDataSet(int iIdx) {
		if (iIdx >= m_iNumDs) {
			throw (new IllegalArgumentException("Illegal data set 'iIdx' >= " + m_iNumDs));
		} else if (iIdx < 0) {
			throw (new IllegalArgumentException("Illegal data set 'iIdx' < 0"));
		}

		final IDataSet<?> dsRemoval = m_aDs[iIdx];

		resizeAndShiftDataSet(m_iNumDs-1, iIdx, -1,-1);
		m_iActiveDsIdx--;
		rebuildAccumulatedLengthIndex();
		dsRemoval.deleteObserver(this);
		
		return dsRemoval;
	}
	
	@Override
	public IDataSet<?>[] removeDataSet(int iStartIdx, int iEndIdx) {
		final IDataSet<?>[] aDsRemoval;
		if (iEndIdx==iStartIdx) {
			aDsRemoval = new IDataSet[0];
		} else if (iStartIdx+1 == iEndIdx) {
			aDsRemoval = new IDataSet[]{removeDataSet(iStartIdx)};
		} else {
			if (iEndIdx<iStartIdx) {
				throw (new IllegalArgumentException("Illegal end index < start index : ("+iStartIdx+","+iEndIdx+")"));
			} else if (iStartIdx > m_iNumDs) {
				throw (new IllegalArgumentException("Illegal start data set 'iIdx' " + iStartIdx + " > " + m_iNumDs));
			} else if (iEndIdx > m_iNumDs) {
				throw (new IllegalArgumentException("Illegal end data set 'iIdx' " + iEndIdx + " > " + m_iNumDs));
			} else if (iStartIdx < 0) {
				throw (new IllegalArgumentException("Illegal start data set 'iIdx' " + iStartIdx + " < 0 "));
			} else if (iEndIdx< 0) {
				throw (new IllegalArgumentException("Illegal end data set 'iIdx' " + iEndIdx + " < 0 "));
			}
			final int iLen = iEndIdx-iStartIdx;	
			IDataSet<?>ds;
			aDsRemoval = new IDataSet[iEndIdx-iStartIdx];
			// The children are detached and collected before the array shifts, while they still
			// sit at their old slots.
			for (int i =iStartIdx;i<iEndIdx;i++) {
				ds = m_aDs[i];
				aDsRemoval[i-iStartIdx] = ds;
				ds.deleteObserver(this);
			}
			
			resizeAndShiftDataSet(m_iNumDs-iLen, iStartIdx, -iLen,-1);
			m_iActiveDsIdx-=iLen;
			rebuildAccumulatedLengthIndex();
		}
		return aDsRemoval;
	}

	@Override
	public IDataSet<?> getDataSet(int iIdx) {
		return m_aDs[iIdx];
	}

	@Override
	public void removeAllDataSet() {
		clearDataImpl(true);
	}

	@Override
	public void compact() {
		tryCompactDataSet(true);
	}

	/**
	 * compact attempt
	 * @param bForceCompact force compact ignoring compact threshold
	 */
	private void tryCompactDataSet(boolean bForceCompact) {
		if (m_bResourceFreeMode != 1
				&& ((m_iCompactThreshold != -1 && m_iNumDs >= m_iCompactThreshold) || bForceCompact)) {
			compactDataSet(m_iCompactIndex, m_iNumDs - 1); 
		}
	}

	/**
	 * Merges children iFrom through iTo into one child and then restores the limit, so the visible
	 * length stays the same.
	 */
	private void compactDataSet(int iFrom, int iTo) {
		DataSetUtilities.log("DSColl","Compacting data-set by range [" + iFrom + "," + iTo + "]: compact index [" + m_iCompactIndex + "]",0);		
		int i=0;
		for(i=0;i<m_aDs.length;i++){
			DataSetUtilities.log("DSColl","DataSet-"+i+" size "+m_aDs[i].getCapacity(),0);	
		}
		
		long lStartTime = System.currentTimeMillis();
		
		// The range is clamped to the array bounds before lengths are summed.
		iFrom = Math.max(0, iFrom);
		iTo = Math.min(m_aDs.length - 1, iTo);
		
		final int iLimit = getLimit();

		int iLength = 0;
		for (i = iFrom; i <= iTo; i++) {
			iLength += m_aDs[i].getLength();
		}
		// The merged child is sized from the summed lengths converted to group units.
		int iCap = DataSetUtilities.convertToCapacityInPGPU(m_iLdOffset, iLength, m_iPadding,m_iPaddingGroupSize,1);
		// The new child is created before any child is removed, because the default handler
		// derives it from the current last child.
		IDataSet<?> ds = m_oHandle.newDataSet(this, iCap);
		
		//start from an empty limit and append every data-set in range
		ds.setLimit(0);
		for (i = iFrom; i <= iTo; i++) {
			ds.addAll(m_aDs[i],false);
		}
		
		long lEndTime = System.currentTimeMillis();
		DataSetUtilities.log("DSColl","Compacting data-set Done, taken: " + (((double)(lEndTime-lStartTime)) / 1000),0);
		
		//remove elements to be compacted
		removeDataSet(iFrom, iTo + 1);
		
		//expand using new data set
		expandDataSet(ds,false,false,true);
		// The capacity is recomputed from the actual lengths, since expandDataSet added only the
		// merged child's share.
		this.recalculateCapacity();
		//return old limit
		this.setLimit(iLimit);
		
		lEndTime = System.currentTimeMillis();
		DataSetUtilities.log("DSColl","Complete Compacting data-set Done, taken: " + (((double)(lEndTime-lStartTime)) / 1000),0);
	}
	
	@Override
	public IDataSet<?>[] getData() {
		return m_aDs;
	}

	@Override
	public int getDataSetCount() {
		return m_iNumDs;
	}
	
	//! --------------------- Data access implementation --------------------------
	/**
	 * get double value of an index, using the data type of the backing data-sets
	 */
	@Override
	public final double getDatum(int iIndex) {
		return getDatum(iIndex,getDataSetType());
	}
	
	@Override
	public final void setDatum(int iIndex, double dVal, boolean bNotify) {
		setDatum(iIndex, dVal,this.getDataSetType(), bNotify);
	}
	
	@Override
	public final void addDatum(double dVal, boolean bNotify) {
		addDatum(dVal, this.getDataSetType(), bNotify);
	}
	
	@Override
	public final long getDatum2L(int iIndex) { 
		return getDatum2L(iIndex, false);
	}

	/**
	 * The view index is mapped by the inherited mapToGetIndex and then resolved to {child, local};
	 * -1 in the child slot raises the out-of-scope error. The pair lives in a per-thread array, so
	 * both entries are read here before any other lookup.
	 */
	@Override
	public final long getDatum2L(int iIndex,boolean bUnsorted) { 
		
		final int[] aiIndex = resolveViewIndexToDataSetIndex(super.mapToGetIndex(iIndex), bUnsorted);
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2L(aiIndex[1],bUnsorted);
	}

	/**
	 * Setters pass the index straight to the resolver without mapToGetIndex, unlike the getters
	 * above.
	 */
	@Override
	public void setDatum2L(int iIndex, long lVal) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			m_aDs[aiIndex[0]].setDatum2L(aiIndex[1], lVal);
		}
	}

	@Override
	public double getDatum2D(int iIndex) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(super.mapToGetIndex(iIndex));
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2D(aiIndex[1]);
	}

	@Override
	public void setDatum2D(int iIndex, double dVal) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			m_aDs[aiIndex[0]].setDatum2D(aiIndex[1], dVal);
		}
	}

	/**
	 * determineSize(8) gives the space one 8-byte datum takes in collection units. When that
	 * exceeds the remaining room, capacity grows by the handler's step (10 for the default
	 * handler). The limit moves first so that the write at the old limit is inside the visible
	 * range.
	 */
	@Override
	public boolean addDatum2D(final double dVal, boolean bNotify){
		final int 
		iLenInPGPU = determineSize(8),
		iRemaining = getRemaining();

		//expand if needed
		if (iRemaining - iLenInPGPU < 0) {
			this.ensureCapacity(getCapacity() + m_oHandle.incrementSize(this));
		}
		
		// The old limit is the index of the new datum, which is also the index reported in the
		// event.
		final int iLimit = getLimit();
		setLimit(iLimit + iLenInPGPU);		
		setDatum2D(iLimit, dVal);
		
		if (bNotify){
			fireDatumAdded(this, iLimit, dVal, m_iCapacity);
		}
		
		return true;
	}
	
	@Override
	public float getDatum2F(int iIndex) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(super.mapToGetIndex(iIndex));
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2F(aiIndex[1]);
	}

	/**
	 * Same sequence as addDatum2D, sized for a 4-byte value.
	 */
	@Override
	public boolean addDatum2F(final float fVal, boolean bNotify){
		final int 
			iLenInPGPU = determineSize(4),
			iRemaining = getRemaining();

		//expand if needed
		if (iRemaining - iLenInPGPU < 0) {
			this.ensureCapacity(getCapacity() + m_oHandle.incrementSize(this));
		}
		
		final int iLimit = getLimit();
		setLimit(iLimit + iLenInPGPU);		
		setDatum2F(iLimit, fVal);
		
		if (bNotify){
			fireDatumAdded(this, iLimit, fVal, m_iCapacity);
        }
		return true;
	}
	
	@Override
	public void setDatum2F(int iIndex, float fVal) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			m_aDs[aiIndex[0]].setDatum2F(aiIndex[1], fVal);
		}
	}

	@Override
	public final int getDatum2I(int iIndex) {
		return getDatum2I(iIndex,false);
	}

	@Override
	public final int getDatum2I(int iIndex,boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(super.mapToGetIndex(iIndex, bUnsorted), bUnsorted);
		
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2I(aiIndex[1],bUnsorted);
	}
	
	@Override
	public void setDatum2I(int iIndex, int iVal) {			
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		
		if (aiIndex[0] == -1) {				
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			m_aDs[aiIndex[0]].setDatum2I(aiIndex[1], iVal);
		}
	}

	/**
	 * Sized for a 4-byte value. If setting the limit or writing fails, the stack trace is printed,
	 * the limit is rolled back and false is returned with no event.
	 */
	@Override
	public boolean addDatum2I(final int iVal, boolean bNotify) {
		final int 
			iLenInPGPU = determineSize(4),
			iRemaining = getRemaining();

		if (iRemaining - iLenInPGPU < 0) {
			this.ensureCapacity(getCapacity() + m_oHandle.incrementSize(this));
		}
		final int iLimit = getLimit();	
		final int iNewLimit = iLimit + iLenInPGPU;
		try{
			setLimit (iNewLimit);	
			setDatum2I(iLimit, iVal);
		} catch (final Throwable t) {
			t.printStackTrace();
			setLimit(iLimit);
			return false;
		}
		
		if (bNotify){
			fireDatumAdded(this, iLimit, iVal, m_iCapacity);
		}
		
		return true;
	}
	
	@Override
	public final short getDatum2S(int iIndex) {
		return getDatum2S(iIndex,false);
	}
	
	@Override
	public final short getDatum2S(int iIndex, boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(
				super.mapToGetIndex(iIndex, bUnsorted), bUnsorted
				);
		return aiIndex[0] == -1 ?
				(short)throwOutOfInternalVisibleScope(iIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2S(aiIndex[1],bUnsorted);
	}

	@Override
	public void setDatum2S(int iIndex, short bVal) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			m_aDs[aiIndex[0]].setDatum2S(aiIndex[1], bVal);
		}
	}

	/**
	 * Same sequence as addDatum2D, sized for a 2-byte value; there is no rollback on failure.
	 */
	@Override
	public boolean addDatum2S(final short bVal, boolean bNotify) {
		final int 
			iLenInPGPU = determineSize(2),
			iRemaining = getRemaining();
		//expand if needed
		if (iRemaining - iLenInPGPU < 0) {
			this.ensureCapacity(getCapacity() + m_oHandle.incrementSize(this));
		}
		
		final int iLimit = getLimit();
		setLimit(iLimit + iLenInPGPU);		
		setDatum2S(iLimit, bVal);
				
		if (bNotify){
			fireDatumAdded(this, iLimit, bVal, m_iCapacity);
		}
		
		return true;
	}
	
	/**
	 * Resolves the raw index without mapToGetIndex and returns -1 after the error call when the
	 * index is out of scope.
	 */
	@Override
	public byte getDatum2B(int iIndex) {
		byte b = -1;
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			b = m_aDs[aiIndex[0]].getDatum2B(aiIndex[1]);
		}
		return b;
	}
	
	@Override
	public void setDatum2B(int iIndex, byte bVal) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			m_aDs[aiIndex[0]].setDatum2B(aiIndex[1], bVal);
		}
	}

	/**
	 * Sized for one byte, with the same limit rollback and false return on failure as addDatum2I.
	 */
	@Override
	public boolean addDatum2B(final byte bVal, boolean bNotify) {
		final int 
			iLenInPGPU = determineSize(1),
			iRemaining = getRemaining();
		
		//expand if needed
		if (iRemaining - iLenInPGPU < 0) {
			this.ensureCapacity(getCapacity() + m_oHandle.incrementSize(this));
		}
		
		final int iLimit = getLimit();
		final int iNewLimit = iLimit+iLenInPGPU;
		try{
			setLimit(iNewLimit);
			setDatum2B(iLimit, bVal);
		} catch (final Throwable t) {
			t.printStackTrace();
			setLimit(iLimit);
			return false;
		}
				
		if (bNotify){
			fireDatumAdded(this, iLimit, bVal, m_iCapacity);
		}
		
		return true;
	}

	@Override
	public CharSequence getDatum2C(int iIndex, int iLen) {
		return getDatum2C(iIndex, iLen, false);
	}
	
	/**
	 * Returns null after the error call when the index resolves to no child.
	 */
	@Override
	public CharSequence getDatum2C(int iIndex,int iLen, boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(super.mapToGetIndex(iIndex, bUnsorted), bUnsorted);
		CharSequence sequence;
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
			sequence = null;
		} else {
			sequence = m_aDs[aiIndex[0]].getDatum2C(aiIndex[1],iLen,bUnsorted);
		}
		return sequence;
	}

	@Override
	public int setDatum2C(int iIndex, final CharSequence cs, final int iMinLen, final int iMaxLen) {
		int i = -1;
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iIndex);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iIndex, aiIndex);
		} else {
			i = m_aDs[aiIndex[0]].setDatum2C(aiIndex[1], cs, iMinLen, iMaxLen);
		}
		return i;
	}
	
	/**
	 * A negative iMaxLen is rejected. Null or empty text writes nothing and returns the current
	 * limit.
	 */
	@Override
	public int addDatum2C(final CharSequence cs, final int iMinLen, final int iMaxLen, boolean bNotify) {
		if (iMaxLen< 0) {
			DataSetUtilities.throwIllegalArgumentException(this,"Unable to #addDatum2C for iMaxLen < 0");
		}
		
		//to be failsafe, shall always return a valid index
		int iLimit=getLimit();
		if (cs != null && cs.length() !=0){
			final byte bDataType = getDataSetType();
			// The length is clamped to [iMinLen, iMaxLen] and doubled when the child type is 0.
			// Example: text of length 5, min 8, max 20 and type 0 give 8*2=16.
			final int iLenInPDU =Math.min(Math.max(iMinLen,cs.length()),iMaxLen)
					* (bDataType == 0 ? 2 : 1),
					iRemaining = getRemaining();
			
			//only write when enough room remains
			if (iRemaining - iLenInPDU >= 0) {
				setLimit(iLimit+iLenInPDU);		
				
				final int iEndIndex = setDatum2C(iLimit, cs, iMinLen, iMaxLen);
				if (bNotify){
					fireDataAdded(this, iLimit,iEndIndex, m_iCapacity);	
				}
				// The returned value is the end index reported by the child's write, not the
				// reserved limit.
				iLimit = iEndIndex;
			}
		} 
		
		return iLimit;
	}
	
	@Override
	public long getDatum2LAbs(int iPhysicalIndex){
		return getDatum2LAbs(iPhysicalIndex	,false);
	}
	
	/**
	 * Abs variants take a physical index and skip mapToGetIndex; this one throws
	 * ArrayIndexOutOfBoundsException directly rather than calling the out-of-scope helper.
	 */
	@Override
	public long getDatum2LAbs(int iPhysicalIndex,boolean bUnsorted){
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex, bUnsorted);
		if (aiIndex[0] == -1) {
			throw (new ArrayIndexOutOfBoundsException("out of viewable scope:" + iPhysicalIndex));
		}
		return m_aDs[aiIndex[0]].getDatum2L(aiIndex[1],bUnsorted);
	}
	
	@Override
	public double getDatum2DAbs(int iPhysicalIndex) {
		return getDatum2DAbs(iPhysicalIndex,false);
	}
	
	@Override
	public double getDatum2DAbs(int iPhysicalIndex,boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex, bUnsorted);
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iPhysicalIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2D(aiIndex[1]);
	}
	
	@Override
	public float getDatum2FAbs(int iPhysicalIndex) {
		return getDatum2FAbs(iPhysicalIndex, false);
	}
	
	
	@Override
	public float getDatum2FAbs(int iPhysicalIndex,boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex, bUnsorted);
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iPhysicalIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2F(aiIndex[1]);
	}
	
	@Override
	public int getDatum2IAbs(int iPhysicalIndex) {
		return getDatum2IAbs(iPhysicalIndex, false);
	}
	
	@Override
	public int getDatum2IAbs(int iPhysicalIndex,boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex, bUnsorted);
		return aiIndex[0] == -1 ?
				throwOutOfInternalVisibleScope(iPhysicalIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2I(aiIndex[1],bUnsorted);
	}
	
	@Override
	public short getDatum2SAbs(int iPhysicalIndex) {
		return getDatum2SAbs(iPhysicalIndex,false);
	}
	
	@Override
	public short getDatum2SAbs(int iPhysicalIndex, boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex, bUnsorted);
		return aiIndex[0] == -1 ?
				(short)throwOutOfInternalVisibleScope(iPhysicalIndex, aiIndex) :
				m_aDs[aiIndex[0]].getDatum2S(aiIndex[1],bUnsorted);
	}
	
	/**
	 * Resolves as unsorted, so any sorted view is bypassed.
	 */
	@Override
	public byte getDatum2BAbs(int iPhysicalIndex) {
		byte b = -1;
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex,true);
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iPhysicalIndex, aiIndex);
		} else {
			b = m_aDs[aiIndex[0]].getDatum2B(aiIndex[1]);
		}
		return b;
	}
	
	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex,int iLen) {
		return getDatum2CAbs(iPhysicalIndex, iLen,false);
	}
	
	@Override
	public CharSequence getDatum2CAbs(int iPhysicalIndex, int iLen,boolean bUnsorted) {
		final int[] aiIndex = resolveViewIndexToDataSetIndex(iPhysicalIndex, bUnsorted);
		CharSequence sequence;
		if (aiIndex[0] == -1) {
			throwOutOfInternalVisibleScope(iPhysicalIndex, aiIndex);
			sequence = "";
		} else {
			sequence = m_aDs[aiIndex[0]].getDatum2C(aiIndex[1],iLen,bUnsorted);
		}
		return sequence;
	}
	
	/**
	 * Delegates to child 0, or with no children to a one-unit probe data-set from the handler. The
	 * default handler cannot make a probe without a last child, so that case is reported as
	 * unsupported.
	 */
	@Override
	public int determineSize(int iLenInB) {
		int i = 0;
		AbstractDataSet<?> dsTarget;
		if ((m_aDs == null) || (m_aDs.length == 0)) {
			if (m_oHandle == DEFAULT_HANDLER) {
				DataSetUtilities.throwUnsupportedOperationException(this, "Unable to determine size when using default handler with-out wrapping any data-set");
				return i;
			}
			dsTarget = (AbstractDataSet<?>)m_oHandle.newDataSet(this, 1);
		}  else {
			dsTarget = (AbstractDataSet<?>)m_aDs[0];
		}
		i = dsTarget.determineSize(iLenInB);
		return i;
	}
	
	@Override
	public Object swap(int iSrcStartIndex, int iSrcEndIndex,int iDestStartIndex,int iDestEndIndex, Object oSwapObj) {
		return null;
	}
	
	@Override
	public double getMin() {
		return m_dMin;
	}
	
	/**
	 * The local copy and the inherited value are updated only on an actual change.
	 */
	@Override
	public void setMin(final double dMin) {
		if (m_dMin != dMin) {
			m_dMin = dMin;
			super.setMin(dMin);
		}
	}
	
	@Override
	public double getMax() {
		return m_dMax;
	}
	
	/**
	 * As setMin: the stored and inherited maxima change only when the value differs.
	 */
	@Override
	public void setMax(final double dMax) {
		if (m_dMax != dMax) {
			m_dMax = dMax;
			super.setMax(dMax);
		}
	}
	
	@Override
	protected void clearDataImpl() {
		this.clearDataImpl(true);
	}
	
	/**
	 * Mode 0 detaches every child and clears its resources, sparing the last child when the flag
	 * is false; mode 1 only detaches. Afterwards the collection is empty with the none resolver,
	 * which answers {-1,-1} without reading the totals.
	 */
	private void clearDataImpl(boolean bFreeLastDataSetResource) {
		if (m_aDs != null) {
			
			for (int i = 0; i < m_iNumDs; i++) {
				if (m_aDs[i] != null) {
					switch (m_bResourceFreeMode) {
					case 0:
						m_aDs[i].deleteObserver(this);
						if (bFreeLastDataSetResource || i != m_iNumDs-1) {
							m_aDs[i].clearResource();
						}
						break;
					case 1:
						m_aDs[i].deleteObserver(this);
						break;
					}
				}
			}
			
			setOffset(0);
			setLimit(0);
			m_iCapacity = 0;
			m_aDs = EMPTY;	
			m_iActiveDsIdx = -1;
			m_iNumDs = 0;

			m_bSortedView = false;
			m_oCIR = NONE_CIR;
		}
	}
	
	private void clearDataImpl(int iFrom, int iTo) {
		if (m_aDs != null) {
			for (int i = iFrom; i <= iTo; i++) {
				if (m_aDs[i] != null) {
					switch (m_bResourceFreeMode) {
					case 0:
						m_aDs[i].deleteObserver(this);
						m_aDs[i].clearResource();
						break;
					case 1:
						m_aDs[i].deleteObserver(this);
						break;
					}
				}
			}

			setOffset(0);
			setLimit(0);
			m_iCapacity = 0;
			m_aDs = EMPTY;	
			m_iActiveDsIdx = -1;
			m_iNumDs = 0;

			m_bSortedView = false;
			m_oCIR = NONE_CIR;
		}
	}

	@Override
	public final int getPaddingUnit() {
		return 1;
	}
	
	@Override
	public int getDataSetPadding() {
		// Reports child 0's padding, or the collection's own padding when it has no children.
		return (m_aDs==null || m_aDs.length ==0) ? getPadding() : m_aDs[0].getPadding();
	}
	
	/**
	 * Uses child 0's type, recursing through a nested collection. With no children, the type of a
	 * handler-made probe is cached in m_bDataSetType and reused on later empty calls.
	 */
	@Override
	public byte getDataSetType() {
		final byte bDataType;
		if ((m_aDs != null) && (m_aDs.length != 0)) {
			bDataType = m_aDs[0].getDataType();
			if (bDataType == IDataSet.DATA_TYPE_COLLECTION) {
				return ((IDataSetCollection)m_aDs[0]).getDataSetType();
			}
		} else { //create zero length data set to determine type
			if (m_bDataSetType == -1) {
				if (m_oHandle == null) {
					//no data source available, report the collection type itself
					return getDataType();
				} else {
					m_bDataSetType = m_oHandle.newDataSet(this, 1).getDataType();
				}
			}
			bDataType =m_bDataSetType;
		}
		return bDataType;
	}
	
	@Override
	public final byte getDataType() {
		return 7;
	}
	
	//! ----------------------------- Iterator ------------------------------------------

	@Override
	public Iterator<IDataSet<?>> iterator() {
		return new DataSetCollectionIterator();
	}
	
	//! -------------------------------- Observer ----------------------------------------
	@Override
	public void offsetChanged(ObservableDataSet<?> ds, int iNewOffset) {
		if (!synchronizeCapacityIfInternalSet(ds)) {
			super.offsetChanged(ds, iNewOffset);
		}
	}
	

	@Override
	public void limitChanged(ObservableDataSet<?> ds,int iNewLimit) {
		if (!synchronizeCapacityIfInternalSet(ds)) { 
			super.limitChanged(ds,iNewLimit);
		}
	}
	
	@Override
	public void dataInserted(ObservableDataSet<?> ds,int iOffset, int iLimit, int iCapacity) {
		if (!synchronizeCapacityIfInternalSet(ds)) {
			super.dataInserted(ds, iOffset, iLimit, iCapacity);
		}
	}
	
	/**
	 * For a child, capacity is recalculated and the limit is pushed to LAST_DATUM so the added
	 * data becomes visible.
	 */
	@Override
	public void dataAdded(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		if (this.indexOfInternalDataSet(ds) != -1) {
			getCapacity();
			
			recalculateCapacity();
			setLimit(IDataSet.LAST_DATUM);
		} else {
			super.dataAdded(ds,iOffset,iLimit,iCapacity);
		}
	}
	
	@Override
	public void dataUpdated(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		if (!synchronizeCapacityIfInternalSet(ds)) {
			super.dataUpdated(ds, iOffset, iLimit, iCapacity);
		}
	} 
	
	@Override
	public void datumAdded(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		if (this.indexOfInternalDataSet(ds) !=-1) {
			recalculateCapacity();
			setLimit(IDataSet.LAST_DATUM);
		} else {
			super.datumAdded(ds, iIndex, dVal, iCapacity);
		}
	}
	
	/**
	 * Returns true, after recalculating capacity, only when ds is one of the children.
	 */
	private boolean synchronizeCapacityIfInternalSet(ObservableDataSet<?>ds) {
		boolean b = false;
		if (this.indexOfInternalDataSet(ds) !=-1) {
			recalculateCapacity();
			b=true;
		} 
		return b;
	}
	
	
	// --------------------------- interface IDataSetCollectionObserver ---------------------------------------------
	@Override
	public void fireDatumAddedFromObserved(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		final int iIdx = indexOfInternalDataSet(ds);
		if (iIdx != -1) {
			final int iBaseLength = m_aiAccumulateLength[iIdx]; 
			final int iCollCap = getCapacity();
			if (iIdx == m_iActiveDsIdx) {
				super.fireDatumAdded(this, iBaseLength + iIndex, dVal, iCapacity);
			} else {
				super.fireDatumUpdated(this, iBaseLength + iIndex, dVal, iCapacity);
			}
		}else {
			super.fireDatumAddedFromObserved(ds, iIndex, dVal, iCapacity);
		}
	}
	
	@Override
	public void fireDatumUpdatedFromObserved(ObservableDataSet<?> ds, int iIndex, double dVal, int iCapacity) {
		// Forwarded without index translation.
		fireDatumUpdated(ds, iIndex, dVal, iCapacity);
	}
	
	/**
	 * A change at the very start of child 0 is reported as an insert; other ranges are shifted by
	 * the child's running total and reported as updates.
	 */
	@Override
	public void fireDataInsertedFromObserved(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		final int iIdx = indexOfInternalDataSet(ds);
		if (iIdx != -1) {
			final int iBaseLength = m_aiAccumulateLength[iIdx]; 
			final int iCollCap = getCapacity();
			if (iIdx == 0 && iOffset == 0) {
				super.fireDataInserted(this, iOffset, iLimit, iCollCap);
			} else {
				super.fireDataUpdated(this, iBaseLength + iOffset, iBaseLength + iLimit, iCollCap);
			}
		} else {
			super.fireDataInsertedFromObserved(ds, iOffset, iLimit, iCapacity);
		}
		
	}
	
	/**
	 * Child 0 from offset 0 is reported as an insert; any other child is reported as an add over
	 * its shifted range, and a child that is not the last active one is also printed to stderr.
	 */
	@Override
	public void fireDataAddedFromObserved(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		final int iIdx = indexOfInternalDataSet(ds);
		if (iIdx != -1) {
			final int iBaseLength = m_aiAccumulateLength[iIdx]; 
			final int iCollCap = getCapacity();
			if (iIdx == 0 && iOffset == 0) {
				super.fireDataInserted(this, iOffset, iLimit, iCollCap);
			} else if (iIdx == m_iActiveDsIdx) {
				super.fireDataAdded(this, iBaseLength + iOffset, iBaseLength + iLimit, iCollCap);
			} else {
				System.err.printf("Data Added: %d, %d, %d", iBaseLength,iOffset,iLimit);
				super.fireDataAdded(this, iBaseLength + iOffset, iBaseLength + iLimit, iCollCap);
			}
		} else {
			super.fireDataAddedFromObserved(ds, iOffset, iLimit, iCapacity);
		}
	}
	
	/**
	 * Same translation rule as fireDataInsertedFromObserved.
	 */
	@Override
	public void fireDataUpdatedFromObserved(ObservableDataSet<?> ds, int iOffset, int iLimit, int iCapacity) {
		final int iIdx = indexOfInternalDataSet(ds);
		if (iIdx != -1) { 
			final int iBaseLength = m_aiAccumulateLength[iIdx]; 
			final int iCollCap = getCapacity();
			if (iIdx == 0 && iOffset == 0) {
				super.fireDataInserted(this, iOffset, iLimit, iCollCap);
			} else {
				super.fireDataUpdated(this, iBaseLength + iOffset, iBaseLength + iLimit, iCollCap);
			}
		} else {
			super.fireDataUpdatedFromObserved(ds, iOffset, iLimit, iCapacity);
		}
	}
	
	/**
	 * A child's offset change is re-fired as an update over the whole capacity.
	 */
	@Override
	public void fireOffsetChangedFromObserved(ObservableDataSet<?>ds,int iNewOffset) {
		if (indexOfInternalDataSet(ds) != -1) {
			super.fireDataUpdated(this, 0, this.getCapacity(), this.getCapacity());
		} else {
			fireOffsetChanged(this.getOffset());
		} 
	}

	
	/**
	 * Same rule for limit changes: a child's change becomes a full-range update.
	 */
	@Override
	public void fireLimitChangedFromObserved(ObservableDataSet<?> ds,int iNewLimit) {
		if (indexOfInternalDataSet(ds) != -1) {
			super.fireDataUpdated(this, 0, this.getCapacity(), this.getCapacity());
		} else {
			fireLimitChanged(this.getLimit(), this.getLimit());
		} 
	}

	
	/**
	 * Speed up steps in resolving logical index, caller must handle
	 * index out of bound exception
	 * */ 
	@Override
	public final int[] resolveIndexToDataSetIndex(int iIdx) {
		return resolveIndexToDataSetIndex(iIdx, false);
	}
	
	/**
	 * Uses the external per-thread array, so a result held by an outside caller is not overwritten
	 * by the collection's own datum lookups on that thread.
	 */
	@Override
	public final int[] resolveIndexToDataSetIndex(int iIdx,boolean bUnsorted) {
		return resolveExternalIndexToDataSetIndex(iIdx,bUnsorted);
	}

	/**
	 * Capacity is recomputed from summed child lengths and the offset and limit are corrected to
	 * fit. A limit that sat at the old capacity follows the new one, so a full collection stays
	 * full. Example: old capacity 10 and limit 10; a child grows and the capacity becomes 12, so
	 * the limit becomes 12.
	 */
	private void recalculateCapacity() {
		final int iOldCap = m_iCapacity;
		m_iCapacity = DataSetUtilities.convertToCapacityInPGPU(this.m_iLdOffset, DataSetUtilities.calculateLengthSum(m_aDs), this.m_iPadding,this.m_iPaddingGroupSize,1);
		correctOffsetAndLimit(m_iCapacity);
		if (this.m_iLimit == iOldCap) {
			this.m_iLimit = m_iCapacity;
		}
		rebuildAccumulatedLengthIndex();
	}
	
	/**
	 * Returns the internal index of the given DS within the collection of
	 * children DSs.  
	 * 
	 * @param ds DataSet to find the internal index
	 */
	private int indexOfInternalDataSet(ObservableDataSet<?>ds) {
		// Matches by identity over all array slots.
		for (int i=0,iLen = m_aDs.length;i<iLen;i++) {
			if (m_aDs[i] == ds) {
				return i;
			}
		}
		
		return -1;
	}

	
	/**
	 * Returns the physical index based on the specified logical index in this DS.
	 */
	@Override
	public int mapToUnsortedGetIndex(int iLogicalIndex) {
		// Resolves as unsorted and adds the child's running total to get a flat position; an index
		// that resolves to -1 fails on the array read.
		int[] aiIndex = resolveViewIndexToDataSetIndex(iLogicalIndex,true);
		return m_aiAccumulateLength[aiIndex[0]] + aiIndex[1];
	}
	
	/**
	 * Any throwable from the resolver is logged and turned into {-1,-1}.
	 */
	private final int[] resolveExternalIndexToDataSetIndex(int iViewIndex, boolean bUnsorted){
		int[] aiIndex=getExternalLocalIndex();      
		try{
			aiIndex = m_oCIR.resolveViewIndexToDataSetIndex(this, iViewIndex,aiIndex, m_aiAccumulateLength,bUnsorted);
		} catch (final Throwable e){
			log(getDebugKey(), "Unable to resolve external V2DSIdx: "+iViewIndex);
			aiIndex[0] = -1;
			aiIndex[1] = -1;
		}
		return aiIndex;
	}
	
	private final int[] resolveViewIndexToDataSetIndex(
			final int iViewIndex,final boolean bUnsorted
			) {
		// The result array is reused per thread. If the resolver throws, the failure is logged and
		// {-1, -1} is returned.
		int[] aiIndex=getLocalIndex();      
		try{
			aiIndex = m_oCIR.resolveViewIndexToDataSetIndex(this, iViewIndex,aiIndex, m_aiAccumulateLength,bUnsorted);
		} catch (final Throwable t){
			log(getDebugKey(), "Unable to resolve V2DSIdx: "+iViewIndex);
			t.printStackTrace();
			aiIndex[0] = -1;
			aiIndex[1] = -1;
		}
		return aiIndex;
	}
	
	private final int[] resolveViewIndexToDataSetIndex(final int iViewIndex) {
		int[] aiIndex=getLocalIndex();      
		try{
			aiIndex = m_oCIR.resolveViewIndexToDataSetIndex(this, iViewIndex,aiIndex, m_aiAccumulateLength,false);
		} catch (final Throwable t){
			log(getDebugKey(), "Unable to resolve V2DSIdx: "+iViewIndex);
			t.printStackTrace();
			aiIndex[0] = -1;
			aiIndex[1] = -1;
		}
		return aiIndex;
	}
	
	/**
	 * Lazily creates one two-slot array per thread; every internal lookup on a thread reuses it.
	 */
	private final int[] getLocalIndex() {
		if (g_iIndex == null) {
			g_iIndex = new ThreadLocal<int[]>() {
				@Override
				protected int[] initialValue() {
					return new int[2];
				}
			};
		}
		return g_iIndex.get();
	}
	
	private final int[] getExternalLocalIndex() {
		if (g_iExternalIndex == null) { 
			g_iExternalIndex = new ThreadLocal<int[]>() {
				@Override
				protected int[] initialValue() {
					return new int[2];
				}
			};
		}
		return g_iExternalIndex.get();
	}
	
	/**
	 * DataSetCollection supports two modes of length limiting: 
	 * <ol>
	 * <li> Limiting by requested limit </li>
	 * <li> Limiting by backing DataSet length, this would be done if iLimit  is {@link IDataSet#LAST_DATUM} constant</li>
	 * </ol>
	 * <p>When limiting by backing DataSet length the result is never negative.</p>
	 * 
	 * @param aDs array of data-set
	 * @param iLeadingOffset leading offset
	 * @param iLimit requested limit
	 * @param iPadding 	type padding
	 * @param iPGS 	padding group size
	 * @return calculated limit
	 */
	static int determineLimit(IDataSet<?>[] aDs, int iLeadingOffset,int iLimit,int iPadding,int iPGS) {
		return iLimit == IDataSet.LAST_DATUM ? 
				Math.max(
						0, 
						DataSetUtilities.calculateLengthSum(aDs)-iLeadingOffset
					) / ( iPadding/ iPGS ) : 
				iLimit;
	}

	@Override
	public final void saveIndexResolver() {
		// Records the current resolver so that restoreSavedIndexResolver can return to it.
		this.m_oSavedCIR = m_oCIR;
	}
	
	@Override
	public final void restoreSavedIndexResolver() {
		// Restores only when a resolver is set and differs from the saved one; the sorted flag
		// then follows whether the restored resolver is a wrapper.
		if (m_oCIR != null && m_oCIR!=m_oSavedCIR) {
			m_oCIR = m_oSavedCIR;
			//sorted flag follows whether the restored CIR is a CIRWrapper
			m_bSortedView = m_oCIR instanceof CIRWrapper;
		}
	}
	
	
	@Override
	public final void restoreSortedIndexResolver() {
		// Unwraps the sorted wrapper back to the resolver it wraps; a sorted flag without a
		// wrapper is reported as an illegal state.
		if (m_bSortedView) {
			if (m_oCIR instanceof CIRWrapper) {
				m_oCIR = ((CIRWrapper)m_oCIR).getWrapper();
			} else {
				DataSetUtilities.throwIllegalStateException(this, "Inconsistent collection index resolver for sorted view, unable to restore to normal state");
			}
			m_bSortedView = false;
		}
	}
	
	/**
	 * Reports through DataSetUtilities with the mapped pair and running totals in the message; the
	 * int return lets it sit in the getters' conditional expressions.
	 */
	int throwOutOfInternalVisibleScope(int iIndex,int[]aiResolvedIndex) throws ArrayIndexOutOfBoundsException{
		DataSetUtilities.throwIllegalArgumentException(this,getKey()+"out of viewable scope:"+iIndex+"(map->{"+aiResolvedIndex[0]+","+aiResolvedIndex[1]+"}, accum->{"+Arrays.toString(m_aiAccumulateLength)+"})");
		return -1;
	}
	
	static void log(String sKey,String sMessage) {
		// Joins key and message with a space and logs at level 0.
		DataSetUtilities.log(new StringBuilder(String.valueOf(sKey)).append(" ").append(sMessage).toString(), 0);
	}
	
	/**
	 * Null or empty gives the none resolver, one child the single resolver, two the double
	 * resolver, and three or more the scanning resolver.
	 */
	static ICollectionIndexResolver determineBestPerformedCIR(IDataSet<?>[]ds) {
		final ICollectionIndexResolver resolver;
		if (ds == null || ds.length == 0) {
			resolver = NONE_CIR;
		} else {
			switch (ds.length) {
			case 1:resolver = SINGLUAR_CIR;break;
			case 2:resolver = DOUBLE_CIR;break;
			default: resolver =MULTIPLIE_CIR;
			}
		}
		return resolver;
	}
	
	static ICollectionIndexResolver determineBestPerformedSortedCIR(IDataSet<?>dsSortedIndexing,ICollectionIndexResolver oActiveIR,boolean bMode) {
		//linear sorted view for whole-index sort, padding sorted view otherwise
		return bMode? new CIRSortedViewLinear(oActiveIR,dsSortedIndexing) : new CIRSortedViewPadding(oActiveIR,dsSortedIndexing);
	}
	
	
	//------------------------Inner class for index resolver---------------------------
	static interface ICollectionIndexResolver {
		/**
		 * Fills aiResult with {child index, local index}, or with {-1,-1} when the index lies past
		 * the total length, and returns it.
		 */
		int[] resolveViewIndexToDataSetIndex(final DataSetCollection dsColl, final int iViewIndex,final int[]aiResult, final int[] aiAccumulatedLength,boolean bUnsorted);
	}
	
	private static class CIRNone implements ICollectionIndexResolver {
		@Override
		public int[] resolveViewIndexToDataSetIndex(
				final DataSetCollection dsColl, 
				final int iViewIndex ,
				final int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted
			) {
			aiResult[1]=-1; aiResult[0]=-1; 
			return aiResult;
		}	
	}
	private static class CIRSingular implements ICollectionIndexResolver {
		@Override
		public int[] resolveViewIndexToDataSetIndex(
				final DataSetCollection dsColl, 
				final int iViewIndex ,
				final int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted
			) {
			// acc[1] is the only child's length; anything at or past it is out of scope.
			if (iViewIndex >= aiAccumulatedLength[1]) {
				aiResult[1]=-1; aiResult[0]=-1;
			} else {
				aiResult[0]=0;aiResult[1]=iViewIndex;
			}
			return aiResult;
		}	
	}
	private static class CIRDouble implements ICollectionIndexResolver{
		@Override
		public int[] resolveViewIndexToDataSetIndex(
				final DataSetCollection dsColl, 
				final int iViewIndex ,
				final int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted
			) {
			// Example: totals {0,5,8}; index 6 gives {1,1} and index 8 gives {-1,-1}.
			if (iViewIndex >= aiAccumulatedLength[2]) {
				aiResult[1]=-1; aiResult[0]=-1;
			} else {
				if (iViewIndex >= aiAccumulatedLength[1]) {
					aiResult[0]=1;aiResult[1]=iViewIndex-aiAccumulatedLength[1];
				} else {
					aiResult[0]=0;aiResult[1]=iViewIndex;
				}
			}
			return aiResult;
		}
	}

	static class CIRMultiple implements ICollectionIndexResolver{
		@Override
		public int[] resolveViewIndexToDataSetIndex(
				final DataSetCollection dsColl, 
				final int iViewIndex ,
				final int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted
			) {
			int iBase =0,i=0;
			final int iLen = aiAccumulatedLength.length;
			// Scans for the first running total above the index. Example: totals {0,5,8,12} and
			// index 9 stop at i=2 with local 9-8=1. iBase is 0, which equals acc[0].
			for (;i<iLen - 1;i++) {
				final int iAccumulateLen =aiAccumulatedLength[i+1];
				if (iViewIndex < iAccumulateLen) {
					aiResult[0] = i;
					aiResult[1] = iViewIndex - ((i!=0)? aiAccumulatedLength[i]:iBase);
					return aiResult;
				} 
			}
			aiResult[1] =-1;
			aiResult[0] =-1;
			return aiResult;
		}
	}
	
	private static class CIRSortedViewLinear extends CIRWrapper{
		private final IDataSet<?> m_dsIndexing;
		CIRSortedViewLinear(final ICollectionIndexResolver oWrappedCIR,final IDataSet<?>dsSyncSortedIndex) {
			super(oWrappedCIR);
			m_dsIndexing=dsSyncSortedIndex;
		}
		@Override
		public int[] resolveViewIndexToDataSetIndex(final DataSetCollection dsColl,
				int iViewIndex, int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted) {
			// Unless unsorted access is requested, the view position is replaced by the value the
			// index data-set holds there. Example: index [2,0,1] sends view 0 to position 2.
			return super.resolveViewIndexToDataSetIndex(
					dsColl, 
					bUnsorted ? iViewIndex : (int)	m_dsIndexing.getDatum(iViewIndex), 
					aiResult, 
					aiAccumulatedLength,
					bUnsorted
				);
		}
	}
	
	private static class CIRSortedViewPadding extends CIRWrapper{
		private final IDataSet<?> m_dsIndexing;
		CIRSortedViewPadding(final ICollectionIndexResolver oWrappedCIR,final IDataSet<?>dsSyncSortedIndex) {
			super(oWrappedCIR);
			m_dsIndexing=dsSyncSortedIndex;
		}
		@Override
		public int[] resolveViewIndexToDataSetIndex(final DataSetCollection dsColl,
				int iViewIndex, int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted) {
			
			final int iTargetViewIndex;
			if (bUnsorted) {
				iTargetViewIndex = iViewIndex;
			} else {
				// The padding group is replaced by its sorted group while the offset inside the
				// group is kept. Example: padding 4 and view 9 give group 2 offset 1; if index[2]
				// is 0 the result is 1.
				final int iPadding = dsColl.getPadding();
				final int iPaddingGroup=iViewIndex/iPadding;
				final int iPaddingGroupIndex=iViewIndex%iPadding;
				final int iSortedPaddingGroup = (int)m_dsIndexing.getDatum(iPaddingGroup);
				final int iSortedViewIndex = iSortedPaddingGroup*iPadding+iPaddingGroupIndex;
				iTargetViewIndex =iSortedViewIndex;
			}
			return super.resolveViewIndexToDataSetIndex(
					dsColl, 
					iTargetViewIndex,
					aiResult, 
					aiAccumulatedLength,
					bUnsorted
				);
		}
	}
	
	private static class CIRSortedMultipleViewPadding implements ICollectionIndexResolver{
		private final int[] m_aiAccumlatedIdx;
		private final IDataSet<?>m_adsIndexing[];
		private final int m_iLen,m_iPadding;
		CIRSortedMultipleViewPadding(final DataSetCollection dsColl,final int[]aiAccumlatedIdx,final IDataSet<?>aDsSyncSortedIndex[]) {
			m_aiAccumlatedIdx=aiAccumlatedIdx;
			m_adsIndexing=aDsSyncSortedIndex;
			m_iLen = m_aiAccumlatedIdx.length;
			m_iPadding = dsColl.getPadding();
		}
		
		/**
		 * Binary search for the slot where aiRange[mid-1] <= iIdx < aiRange[mid], returning mid-1
		 * as the child index, or -1 if none. The low bound starts at 1 so mid-1 stays valid.
		 * Example: {0,5,8,12} and 9 return 2.
		 */
		int rangeSearch(int[]aiRange,int iIdx,int iLow,int iHigh) {
			 while (iLow < iHigh) {
				 final int iMid = iLow + (iHigh-iLow)/2;
				 final int iUpper = aiRange[iMid],iLower=aiRange[iMid-1];
				 if (iIdx >= iUpper) {
					 iLow=iMid+1;
					 continue;
				 }
				 
				if (iIdx >= iLower) {
					return (iMid - 1); //match
				}
				 
				 iHigh=iMid;
			 }
			 
			 return -1;
		}
		
		@Override
		public int[] resolveViewIndexToDataSetIndex(
				final DataSetCollection dsColl, 
				final int iViewIndex ,
				final int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted
			) {
			
			final int iLen = aiAccumulatedLength.length;
			// Finds the leaf and its local index first. When no leaf matches, the read at index -1
			// throws, and the calling resolve method turns that into {-1,-1}.
			final int iIdx0 = rangeSearch(aiAccumulatedLength, iViewIndex,1, iLen);
			aiResult[0] =iIdx0;
			aiResult[1] =iViewIndex-((iIdx0==0) ? 0 : aiAccumulatedLength[iIdx0]);
			
			IDataSet<?>dsIdx=null;
			if (!bUnsorted) {
				// Finds the direct-child group whose leaf range holds the leaf; a group with no
				// sort index leaves the unsorted result in place.
				for( int j=0,iIdx,iIdx2;j<m_iLen;j++) {
					iIdx =m_aiAccumlatedIdx[j];
					iIdx2 = m_aiAccumlatedIdx[j+1];
					if (aiResult[0]<iIdx2) {
						dsIdx = m_adsIndexing[j];
						if (dsIdx == null) {
							break;
						}
						final int iStart = aiAccumulatedLength[iIdx];
						final int iIdx3=aiResult[1];
						// Converts the local index into an offset within the whole group, sorts by
						// padding group, and maps back to a leaf. Example: leaf counts {0,2,3},
						// leaf lengths 4,4,6, totals {0,4,8,14} and view 5 give leaf 1 with group
						// offset 5, which is padding group 1 offset 1; if index[1] is 0 the offset
						// becomes 1, which is leaf 0 local 1.
						aiResult[1]+=aiAccumulatedLength[iIdx0]-iStart;
						final int iPadding = m_iPadding;
						final int iPaddingGroup=aiResult[1]/iPadding;
						final int iPaddingGroupIndex=aiResult[1]%iPadding;
						final int iSortedPaddingGroup = (int)dsIdx.getDatum2I(iPaddingGroup);
						final int iSortedViewIndex = iSortedPaddingGroup*iPadding+iPaddingGroupIndex;
						// When sorting leaves the position unchanged, the original local index is
						// put back.
						if(iSortedViewIndex==aiResult[1]) {
							aiResult[1]=iIdx3;
							 break;
						}
						
						for (int k=iIdx;k<iIdx2+1;k++) {
							int iAccumulateLen2 =aiAccumulatedLength[k+1]-iStart;
							if (iSortedViewIndex < iAccumulateLen2) {
								aiResult[0]=k;
								aiResult[1]=iSortedViewIndex-aiAccumulatedLength[k]+iStart;
								break;
							}
						}
						break;
					}
				}
			} 
			
			return aiResult;
		}	
	}
	
	/**
	 * Base for the sorted resolvers; the inner resolver can be swapped by resizeAndShiftDataSet
	 * while the sort layer stays.
	 */
	private static class CIRWrapper implements ICollectionIndexResolver{
		ICollectionIndexResolver m_oWrappedCIR;
		CIRWrapper(ICollectionIndexResolver oWrappedCIR) {
			this.m_oWrappedCIR=oWrappedCIR;
		}
		
		ICollectionIndexResolver getWrapper() {
			return m_oWrappedCIR;
		}
		
		void setWrapper(ICollectionIndexResolver oWrappedCIR) {
			this.m_oWrappedCIR=oWrappedCIR;
		}
		
		@Override
		public int[] resolveViewIndexToDataSetIndex(
				final DataSetCollection dsColl, 
				final int iViewIndex ,
				final int[] aiResult, final int[] aiAccumulatedLength,boolean bUnsorted
			) {
			return m_oWrappedCIR.resolveViewIndexToDataSetIndex(dsColl, iViewIndex, aiResult, aiAccumulatedLength,bUnsorted);
		}
	}
	

	static class DefaultHandler implements Handler{
		@Override
		public IDataSet<?> newDataSet(final IDataSetCollection dsColl, int iSize) {
			// Derives from the last child with offset 0, limit 0 and the requested capacity, so
			// the collection must hold at least one child.
			final IDataSet<?> ds = dsColl.getDataSet(dsColl.getDataSetCount()-1);
			return ds.derive(0, 0,iSize);
		}
		@Override
		public int incrementSize(IDataSetCollection dsColl) {
			// Fixed growth step used by the addDatum methods when room runs out.
			return 10;
		}
	}

	private class DataSetCollectionIterator implements Iterator<IDataSet<?>> {
		private int m_iActiveDs = 0;

		@Override
		public boolean hasNext() {
			// Bounded by the array length rather than the child count, and reads the array current
			// at each call.
			return m_iActiveDs < m_aDs.length;
		}

		@Override
		public IDataSet<?> next() {
			if (!hasNext()) {
				throw (new NoSuchElementException(""));
			}
			return m_aDs[m_iActiveDs++];
		}

		@Override
		public void remove() {
			throw (new UnsupportedOperationException("Does not support remove during iterate."));
		}
	}

}
