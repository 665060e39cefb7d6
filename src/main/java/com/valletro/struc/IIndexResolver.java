/*
 * Maps the logical view indices of an AbstractDataSet to positions in its backing storage ("PU"
 * values) and back, reading m_iLdOffset, m_iOffset, m_iLimit, m_iCapacity and the padding fields
 * from the data set on every call. Because the base resolvers keep no layout of their own, one
 * instance can serve many data sets. The default methods expose the resolve* methods under the
 * IndexResolver names. IRLinear stores elements contiguously and IRPadding at a fixed stride;
 * IRPnPG splits indices into padding groups, and IRPadNRandomAccess reorders slots within a group
 * through a table. IRWrapper forwards every call, and the two sorted-view wrappers rewrite the
 * view index from a sorted-index data set before delegating get and set.
 */
package com.valletro.struc;

public interface IIndexResolver extends IndexResolver {

	// The IndexResolver view of this resolver, so AbstractDataSet maps its indices through it.
	@Override
	default int getStartIndex(final AbstractDataSet<?> dset) {
		return resolveOffsetInPU(dset);
	}

	@Override
	default int getEndIndex(final AbstractDataSet<?> dset) {
		return resovleLimitInPU(dset);
	}

	@Override
	default int toPhysicalIndex(final AbstractDataSet<?> dset, final int iIdx) {
		// toPhysicalIndex goes through resolveUnsortedGet, which the sorted-view wrappers don't
		// override, so it yields the position in stored order rather than sorted order.
		return resolveUnsortedGet(dset, iIdx);
	}

	@Override
	default int getViewLength(final AbstractDataSet<?> dset) {
		return resolveLength(dset);
	}

	@Override
	default int toGetIndex(final AbstractDataSet<?> dset, final int iIdx) {
		return resolveGet(dset, iIdx);
	}

	@Override
	default int toViewIndex(final AbstractDataSet<?> dset, final int iStart, final int pIdx) {
		// iStart arrives as the offset argument; IRLinear and IRPadding ignore it and subtract the
		// data set's own m_iOffset instead.
		return resolvePU2LU(dset, iStart, pIdx);
	}

	@Override
	default int getCapacityIndex(final AbstractDataSet<?> dset) {
		return resolveCapacityInPU(dset);
	}

	@Override
	default int getRemaining(final AbstractDataSet<?> dset) {
		return resolveRemaining(dset);
	}

	@Override
	default int toSetIndex(final AbstractDataSet<?> dset, final int iIdx) {
		return resolveSet(dset, iIdx);
	}

		// Linear data (data indices in the data array are continuous without padding)
	public static final IIndexResolver LINEAR_INDEX_RESOLVER = new IRLinear();
		// Padded and padded group with padding
	public static final IIndexResolver DEFAULT_INDEX_RESOLVER = new IRPnPG();
		// Padded group without padding (compact datum index)
	public static final IIndexResolver NO_PADDING_GROUP_INDEX_RESOLVER = new IRPadding();

	/**
	 * Capacity in physical units; the padded resolvers scale m_iCapacity, while IRLinear returns
	 * it unchanged.
	 */
	public int resolveCapacityInPU(AbstractDataSet<?> dsRequester);
	public int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex);
	public int resolveUnsortedGet(final AbstractDataSet<?> dsRequester, final int iViewIndex);
	public int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex);
	public int resolveLength(final AbstractDataSet<?> dsRequester);
	public int resolveOffsetInPU(final AbstractDataSet<?> dsRequester);
	/**
	 * Inverse of resolveGet: turns a physical position back into a view index, given the offset
	 * used when it was resolved.
	 */
	public int resolvePU2LU(final AbstractDataSet<?> dsRequester, final int iOffset, int iPhysicalIndex); 
	public int resolveRemaining(final AbstractDataSet<?> dsRequester);
	public int resovleLimitInPU(final AbstractDataSet<?> dsRequester);

	/**
	 * One storage slot per element: physical index = m_iLdOffset + m_iOffset + view index, e.g. 2
	 * + 5 + 3 = 10, and resolvePU2LU subtracts both offsets again to get 3.
	 */
	public final static class IRLinear implements IIndexResolver {
		@Override
		public final int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return dsRequester.m_iLdOffset + (dsRequester.m_iOffset + iViewIndex);
		}

		@Override
		public final int resolveUnsortedGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return this.resolveGet(dsRequester, iViewIndex);
		}
		
		@Override
		public final int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return dsRequester.m_iLdOffset + (dsRequester.m_iOffset + iViewIndex);
		}

		@Override
		public final int resolvePU2LU(final AbstractDataSet<?> dsRequester, final int iOffset, int iPhysicalIndex) {
			return iPhysicalIndex - dsRequester.m_iLdOffset - dsRequester.m_iOffset; 
		}
		
		@Override
		public final int resolveOffsetInPU(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iOffset;
		}
		
		@Override
		public final int resolveCapacityInPU(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iCapacity;
		}
		
		@Override
		public final int resovleLimitInPU(final AbstractDataSet<?> dsRequester) {
			// The limit is shifted by m_iLdOffset but not by m_iOffset, then clamped to
			// m_iCapacity, so m_iLdOffset 4, m_iLimit 10 and capacity 12 yield 12.
			return Math.min(dsRequester.m_iLdOffset + dsRequester.m_iLimit, dsRequester.m_iCapacity);
		}
		
		@Override
		public final int resolveLength(final AbstractDataSet<?> dsRequester) {
			// In every resolver here, length and remaining are element counts, not physical units:
			// limit 10 with offset 3 gives a length of 7.
			return dsRequester.m_iLimit - dsRequester.m_iOffset;
		}
		
		@Override
		public final int resolveRemaining(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iCapacity - dsRequester.m_iLimit;
		}
	}
	
	/**
	 * Elements are grouped m_iPaddingGroupSize at a time; each group occupies m_iPaddingInPU
	 * slots, and elements within a group sit getPaddingUnit() apart.
	 */
	public static class IRPnPG implements IIndexResolver {
		@Override
		public final int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return resolveIndex(dsRequester, dsRequester.m_iOffset, iViewIndex);
		}

		@Override
		public final int resolveUnsortedGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return resolveIndex(dsRequester, dsRequester.m_iOffset, iViewIndex);
		}
		
		@Override
		public final int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			// Like the two getters, writes pass m_iOffset, so set positions are shifted by
			// m_iOffset.
			return resolveIndex(dsRequester, dsRequester.m_iOffset, iViewIndex);
		}

		/**
		 * With group size 3, m_iPaddingInPU 4, getPaddingUnit() 1 and m_iLdOffset 0, view index 7
		 * is group 2, slot 1, giving 4*2 + 1 = 9. The offset term converts iOffset by the ratio
		 * m_iPaddingInPU / m_iPaddingGroupSizeInPU and truncates, so offset 3 at ratio 4/3 adds 4.
		 * A group size of 0 throws ArithmeticException.
		 */
		public int resolveIndex(final AbstractDataSet<?> dsRequester, final int iOffset, final int iViewIndex) {
			int iPaddingGroup =  iViewIndex / dsRequester.m_iPaddingGroupSize;
			int iPaddingGroupIndex = iViewIndex % dsRequester.m_iPaddingGroupSize;

			int iIdx = dsRequester.m_iLdOffset + 
					   dsRequester.m_iPaddingInPU * iPaddingGroup + 
				       (int) (iOffset * ((float)dsRequester.m_iPaddingInPU / dsRequester.m_iPaddingGroupSizeInPU)) +
				       dsRequester.getPaddingUnit() * iPaddingGroupIndex;
			return iIdx;
		}
		
		@Override
		public int resolvePU2LU(final AbstractDataSet<?> dsRequester, final int iOffset, int iPhysicalIndex) {
			// Undoes resolveIndex: it removes m_iLdOffset and the offset converted the same way,
			// then splits the position by m_iPaddingInPU. With m_iPadding 3, position 9 from the
			// example above becomes group 2, slot 1, which is view index 7.
			float fPPGRatio = (float) dsRequester.m_iPaddingInPU / dsRequester.m_iPaddingGroupSizeInPU;
			int iOffsetInPU = (int)(iOffset * fPPGRatio);
			iPhysicalIndex = iPhysicalIndex - dsRequester.m_iLdOffset - iOffsetInPU;

			int iPaddingGroup = iPhysicalIndex / dsRequester.m_iPaddingInPU;
			int iPaddingGroupIndex = (iPhysicalIndex % dsRequester.m_iPaddingInPU) / dsRequester.getPaddingUnit();

			return dsRequester.m_iPadding * iPaddingGroup + iPaddingGroupIndex;
		}
		
		@Override
		public final int resolveOffsetInPU(final AbstractDataSet<?> dsRequester) {
			// Truncated exactly like the offset term in resolveIndex, so both give the same
			// physical offset for the same m_iOffset.
			return (int) (dsRequester.m_iOffset * ((float) dsRequester.m_iPaddingInPU / dsRequester.m_iPaddingGroupSizeInPU));

		}

		@Override
		public final int resolveCapacityInPU(final AbstractDataSet<?> dsRequester) {
			// Scales m_iCapacity by the same group ratio and then by getPaddingUnit(); the float
			// product is truncated toward zero by the int cast.
			return (int) (dsRequester.m_iCapacity * ((float) dsRequester.m_iPaddingInPU / dsRequester.m_iPaddingGroupSizeInPU) * dsRequester.getPaddingUnit());
		}

		/**
		 * With offset 0, the limit is measured from m_iLdOffset only, so it stays put when
		 * m_iOffset changes.
		 */
		@Override
		public final int resovleLimitInPU(final AbstractDataSet<?> dsRequester) {
			// The limit is resolved with offset 0 and clamped to
			// getCapacityInPU().
			return Math.min(resolveIndex(dsRequester, 0, dsRequester.m_iLimit), dsRequester.getCapacityInPU());
		}

		@Override
		public final int resolveLength(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iLimit - dsRequester.m_iOffset;
		}
		
		@Override
		public final int resolveRemaining(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iCapacity - dsRequester.m_iLimit;
		}
		
	}

	/**
	 * Uses the same group arithmetic as IRPnPG, but slot i of a group is placed at
	 * m_aiDatumAccessIndex[i] * getPaddingUnit() instead of at i * getPaddingUnit().
	 */
	public final static class IRPadNRandomAccess extends IRPnPG {
		/**
		 * Needs at least m_iPaddingGroupSize entries, because resolveIndex indexes it by the
		 * position within the group. The caller's array is kept, not copied, so later edits to it
		 * change resolution.
		 */
		private int[] m_aiDatumAccessIndex;

		/**
		 * Creates index resolver with <code>DatumValue</code> randomly accessible.
		 * @param iAccessIndex The set of <code>DatumValue</code> indices
		 * @throws NullPointerException Parameter <code><strong>iAccessIndex</strong></code> is
		 * <code>null</code>.
		 */
		public IRPadNRandomAccess(final int[] iAccessIndex) {
			if (iAccessIndex == null) {
				throw new NullPointerException("Missing 'iAccessIndex' in the arguments.");
			}
			m_aiDatumAccessIndex = iAccessIndex;			
		}
		
		@Override
		public final int resolveIndex(final AbstractDataSet<?> dsRequester, final int iOffset, final int iViewIndex) {
			int iPaddingGroup =  iViewIndex / dsRequester.m_iPaddingGroupSize;
			int iPaddingGroupIndex = iViewIndex % dsRequester.m_iPaddingGroupSize;

			// With table {2, 0, 1}, group size 3, m_iPaddingInPU 4 and unit 1, view index 4 is
			// group 1, slot 1, which reads table entry 0: 4*1 + 0 = 4.
			int iIdx = dsRequester.m_iLdOffset + 
					   dsRequester.m_iPaddingInPU * iPaddingGroup + 
				       (int) (iOffset * ((float)dsRequester.m_iPaddingInPU / dsRequester.m_iPaddingGroupSizeInPU)) +
				       m_aiDatumAccessIndex[iPaddingGroupIndex] * dsRequester.getPaddingUnit();
			return iIdx;
		}
		
		@Override
		public final int resolvePU2LU(final AbstractDataSet<?> dsRequester, final int iOffset, int iPhysicalIndex) {
			float fPPGRatio = (float) dsRequester.m_iPaddingInPU / dsRequester.m_iPaddingGroupSizeInPU;
			int iOffsetInPU = (int)(iOffset * fPPGRatio);
			iPhysicalIndex = iPhysicalIndex - dsRequester.m_iLdOffset - iOffsetInPU;

			int iPaddingGroup = iPhysicalIndex / dsRequester.m_iPaddingInPU;
			int iPaddingGroupIndex = (iPhysicalIndex % dsRequester.m_iPaddingInPU) / dsRequester.getPaddingUnit();

			return dsRequester.m_iPadding * iPaddingGroup + iPaddingGroupIndex;
		}
	}
	
	/**
	 * Every element takes m_iPaddingInPU slots: m_iLdOffset 2, m_iOffset 1, view index 3 and
	 * stride 4 give 2 + 4*4 = 18, and resolvePU2LU maps 18 back to (18-2)/4 - 1 = 3.
	 */
	public final static class IRPadding implements IIndexResolver {

		@Override
		public final int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return dsRequester.m_iLdOffset + (dsRequester.m_iOffset + iViewIndex) * dsRequester.m_iPaddingInPU;
		}

		@Override
		public final int resolveUnsortedGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return this.resolveGet(dsRequester, iViewIndex);
		}
		
		@Override
		public final int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return dsRequester.m_iLdOffset + (dsRequester.m_iOffset + iViewIndex) * dsRequester.m_iPaddingInPU;
		}

		@Override
		public final int resolvePU2LU(final AbstractDataSet<?> dsRequester, final int iOffset, int iPhysicalIndex) {
			return ((iPhysicalIndex - dsRequester.m_iLdOffset) / dsRequester.m_iPaddingInPU) - dsRequester.m_iOffset; 
		}

		@Override
		public final int resolveOffsetInPU(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iOffset * dsRequester.m_iPaddingInPU;
		}
		
		@Override
		public final int resolveCapacityInPU(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iCapacity * dsRequester.m_iPaddingInPU;
		}
		
		@Override
		public final int resovleLimitInPU(final AbstractDataSet<?> dsRequester) {
			// The limit is scaled by the stride and shifted by m_iLdOffset, then clamped to the
			// data set's getCapacityInPU().
			return Math.min(dsRequester.m_iLdOffset + dsRequester.m_iLimit * dsRequester.m_iPaddingInPU, dsRequester.getCapacityInPU());
		}
		
		@Override
		public final int resolveLength(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iLimit - dsRequester.m_iOffset;
		}
		
		@Override
		public final int resolveRemaining(final AbstractDataSet<?> dsRequester) {
			return dsRequester.m_iCapacity - dsRequester.m_iLimit;
		}
	}
	
		// Delegates every resolution to the wrapped resolver
	public static class IRWrapper implements IIndexResolver {
		/**
		 * Receives every forwarded call; the constructor doesn't check for null, so a null here
		 * fails on the first resolve call. Subclasses override only the methods they remap.
		 */
		private final IIndexResolver m_oWrapper;

		IRWrapper(final IIndexResolver oWrapper) {
			m_oWrapper = oWrapper;
		}

		IIndexResolver getWrapper() {
			return m_oWrapper;
		}
		
		@Override
		public int resolveCapacityInPU(final AbstractDataSet<?> dsRequester) {
			return m_oWrapper.resolveCapacityInPU(dsRequester);
		}

		@Override
		public int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return m_oWrapper.resolveGet(dsRequester, iViewIndex);
		}

		@Override
		public int resolveUnsortedGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return m_oWrapper.resolveUnsortedGet(dsRequester, iViewIndex);
		}
		
		@Override
		public int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return m_oWrapper.resolveSet(dsRequester, iViewIndex);
		}

		@Override
		public int resolveLength(final AbstractDataSet<?> dsRequester) {
			return m_oWrapper.resolveLength(dsRequester);
		}

		@Override
		public int resolveOffsetInPU(final AbstractDataSet<?> dsRequester) {
			return m_oWrapper.resolveOffsetInPU(dsRequester);
		}

		@Override
		public int resolvePU2LU(final AbstractDataSet<?> dsRequester, final int iOffset, final int iPhysicalIndex) {
			return m_oWrapper.resolvePU2LU(dsRequester, iOffset, iPhysicalIndex);
		}

		@Override
		public int resolveRemaining(final AbstractDataSet<?> dsRequester) {
			return m_oWrapper.resolveRemaining(dsRequester);
		}

		@Override
		public int resovleLimitInPU(final AbstractDataSet<?> dsRequester) {
			return m_oWrapper.resovleLimitInPU(dsRequester);
		}
		
	}

		// Helps to resolve the index of the sorted data based on the sorted index
	public static final class IRSortedViewLinear extends IRWrapper {
		/**
		 * Datum i holds a value that, once m_dsSync's offset is subtracted, is the view index to
		 * use for position i.
		 */
		private final IDataSet<?> m_dsIndexing;
		private final IDataSet<?> m_dsSync;

		IRSortedViewLinear(final IIndexResolver oWrapper, final IDataSet<?> dsSync, final IDataSet<?> dsSyncSortedIndex) {
			super(oWrapper);
			m_dsIndexing = dsSyncSortedIndex;
			m_dsSync = dsSync;
		}

		/**
		 * resolveUnsortedGet is not overridden, so unsorted reads bypass this remapping.
		 */
		@Override
		public final int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			final int iSortedIndex = resolveSortedIndex(dsRequester, iViewIndex);
			return super.resolveGet(dsRequester, iSortedIndex);
		}

		@Override
		public final int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			resolveSortedIndex(dsRequester, iViewIndex);

			return super.resolveSet(dsRequester, resolveSortedIndex(dsRequester, iViewIndex));
		}

		/**
		 * Positions at or beyond the sorted index's length pass through unchanged. Otherwise the
		 * stored datum is cast to int and rebased, e.g. datum 12 with sync offset 10 gives 2.
		 */
		int resolveSortedIndex(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return iViewIndex < m_dsIndexing.getLength() ?
					(int) m_dsIndexing.getDatum(iViewIndex) - m_dsSync.getOffset() : iViewIndex;
		}
	}
	
		// Helps to resolve the index of the sorted padded group data based on the sorted index
	public static final class IRSortedViewPadding extends IRWrapper {
		private final IDataSet<?> m_dsIndexing;
		private final IDataSet<?> m_dsSync;

		IRSortedViewPadding(final IIndexResolver oWrapper, final IDataSet<?> dsSync, final IDataSet<?> dsSyncSortedIndex) {
			super(oWrapper);
			m_dsIndexing = dsSyncSortedIndex;
			m_dsSync = dsSync;
		}

		@Override
		public final int resolveGet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			final int iSortedIndex = resolveSortedIndex(dsRequester, iViewIndex);
			return super.resolveGet(dsRequester, iSortedIndex);
		}

		@Override
		public final int resolveSet(final AbstractDataSet<?> dsRequester, final int iViewIndex) {
			return super.resolveSet(dsRequester, resolveSortedIndex(dsRequester, iViewIndex));
		}

		/**
		 * Sorts whole padding groups: the group number is remapped and the slot inside it is kept.
		 * With padding 3 and sync offset 6 (2 groups), view index 7 is group 2, slot 1; if datum 2
		 * is 5, the group becomes 3 and the index 3*3 + 1 = 10. A padding of 0 throws
		 * ArithmeticException.
		 */
		int resolveSortedIndex(final AbstractDataSet<?> dsRequester, int iViewIndex) {
			final int iPadding = dsRequester.getPadding();
			final int iOffset = m_dsSync.getOffset() / iPadding;
			final int iPaddingGroup = iViewIndex / iPadding;
			final int iPaddingGroupIndex = iViewIndex % iPadding;

			// Groups past the sorted index's length keep their original view index.
			if (iPaddingGroup < m_dsIndexing.getLength()) {
				final int iSortedPaddingGroup = (int) m_dsIndexing.getDatum(iPaddingGroup) - iOffset;
				iViewIndex = iSortedPaddingGroup * iPadding + iPaddingGroupIndex;
			}

			return iViewIndex;
		}
	}
}
