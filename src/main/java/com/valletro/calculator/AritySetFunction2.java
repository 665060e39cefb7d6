/*
 * Evaluates set functions whose value at each index depends on a window of "arity" source values,
 * with subclasses supplying the arithmetic through calculateDefault. The nested Context holds the
 * arity, a displacement and an Fx padding, which together drive every mapping between source and
 * result indexes. It also holds an active-index cursor (begin, next, end), named set variables
 * cached in right-aligned windows, and a lazily created DataSetFunction view. execute sets the
 * full-calculation flag, runs calculate, links sources to the result and returns that view,
 * clearing the flag in finally. The start* hooks shift or reset the cached variables, the end*
 * hooks revalidate the view, and the fire* hooks forward events to both the view and the result
 * set.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.ExceptionThrower;

import java.util.HashMap;
import java.util.Map;

/**
 * Fx is bound to Context so that subclasses can bring their own context type; createContext casts
 * a plain Context to Fx.
 */
public abstract class AritySetFunction2<Fx extends AritySetFunction2.Context> extends AbstractMappableSetFunction<Fx> {

	/**
	 * validate compares the context arity against this value and refuses validation on a match.
	 */
	static final int					ZERO_ARITY							= 0;

	public static class Context extends AbstractMappableSetFunction.Context {

		/**
		 * Cache of a set variable; the values are kept right-aligned inside the
		 * reference set and shifted left as the active index moves on.
		 */
		static class DataSetArityCachedSet<E> extends com.valletro.struc.ReferenceDataSet<E> {
			/**
			 * Chooses which backing slots leftShiftCachedDatum moves: DEPTH_REGION_FULL means all
			 * slots, DEPTH_REGION_LAST_TWO means the last two, and any other value n means the
			 * last n slots.
			 */
			private int					m_iCacheDepth;
			private final int			m_iArity;
			private final int			m_iRightShiftAmount;

			private DataSetArityCachedSet(final byte dataType, int iArity, int iCacheDepth) {
				// Requests a backing set with arity + 2 slots of the given data type; the logical
				// view exposes only arity of them.
				super((ObservableDataSet<E>) FunctionUtilities.ensureCapacity(null, iArity + 2, dataType));
				m_iCacheDepth = iCacheDepth;
				m_iArity = iArity;
				// Fills every backing slot with -2.147483648E09, the same value that is$undefine
				// treats as undefined.
				resetDatum();
				// Offset that right-aligns logical indexes in the backing set: if the backing
				// capacity is 5 and the arity is 3, the offset is 2 and logical indexes 0..2 map
				// to slots 2..4.
				m_iRightShiftAmount = Math.max(0, m_dsReference.getCapacity() - iArity);
			}

			private void resetDatum() {
				final int iCapacity = super.getCapacity();
				for (int i = 0; i < iCapacity; i++)
					m_dsReference.setDatum(i, -2.147483648E09);
			}

			@Override
			public int getCapacity() {
				// With a zero arity the whole backing capacity is exposed, because the logical
				// window would otherwise be empty.
				if (m_iArity == 0)
					return super.getCapacity();
				return m_iArity;
			}

			@Override
			public byte getDatum2B(int iIndex) {
				// Indexes past the window are clamped to the last logical slot and then shifted
				// into backing space. A result can be negative only for a negative input: with an
				// offset of 2, index -3 maps to -1 and the method returns 0.
				iIndex = rightShiftIndex(getSafeIndex(iIndex));
				if (iIndex < 0)
					return 0;
				return super.getDatum2B(iIndex);
			}

			@Override
			public final CharSequence getDatum2C(final int iIndex, final int iLength) {
				ExceptionThrower.throwUnsupported("Does not support #getDatum2C");
				return null;
			}

			@Override
			public final double getDatum2D(int iIndex) {
				// Negative backing indexes read as the undefined marker; the float, int and long
				// getters below return the same value in their own types.
				iIndex = rightShiftIndex(getSafeIndex(iIndex));
				if (iIndex < 0)
					return -2.147483648E09;
				return super.getDatum2D(iIndex);
			}

			@Override
			public float getDatum2F(int iIndex) {
				iIndex = rightShiftIndex(getSafeIndex(iIndex));
				if (iIndex < 0)
					return -2.1474836E09F;
				return super.getDatum2F(iIndex);
			}

			@Override
			public int getDatum2I(int iIndex) {
				iIndex = rightShiftIndex(getSafeIndex(iIndex));
				if (iIndex < 0)
					return Integer.MIN_VALUE;
				return super.getDatum2I(iIndex);
			}

			@Override
			public final long getDatum2L(int iIndex) {
				iIndex = rightShiftIndex(getSafeIndex(iIndex));
				if (iIndex < 0)
					return -2147483648L;
				return super.getDatum2L(iIndex);
			}

			@Override
			public short getDatum2S(int iIndex) {
				iIndex = rightShiftIndex(getSafeIndex(iIndex));
				return super.getDatum2S(iIndex);
			}

			int getSafeIndex(final int iActualIndex) {
				// Clamps to the last logical index: with arity 3, index 7 becomes 2. Smaller
				// indexes, including negative ones, pass through.
				return Math.min(iActualIndex, getCapacity() - 1);
			}

			boolean isOverflowIndex(final int iActualIndex) {
				// tryLeftShiftCachedDatum uses this to detect that the active index has moved past
				// the end of the window.
				return iActualIndex > getCapacity() - 1;
			}

			// shifts the cached values one slot to the left, skipping undefined ones
			void leftShiftCachedDatum() {
				// Works in backing slots (super capacity), not in the logical arity window.
				final int iCap = super.getCapacity();
				final int iLast = iCap - 1;

				int iStart = 0;
				if (m_iCacheDepth == DEPTH_REGION_FULL)
					iStart = 0;
				else if (m_iCacheDepth == DEPTH_REGION_LAST_TWO)
					iStart = iCap - 2;
				else
					iStart = iLast - m_iCacheDepth + 1;
				// The loop starts at 1 or later because each slot copies into i - 1, so slot 0 is
				// overwritten and its old value dropped. With capacity 5 and depth 2, the start is
				// 3, so slot 3 goes to 2 and slot 4 to 3, while slot 4 keeps its value until the
				// next write.
				iStart = Math.max(1, iStart);
				for (int i = iStart; i <= iLast; i++) {
					final double dDatum = m_dsReference.getDatum(i);
					// Undefined values are not copied, so the slot to their left keeps its
					// previous value.
					if (dDatum == -2.147483648E09)
						continue;
					m_dsReference.setDatum(i - 1, dDatum);
				}
			}

			void leftShiftCachedDatum(final int iActualIndex) {
				// Shifts only when the index is the last backing slot, which is what an
				// overflowing active index maps to in tryLeftShiftCachedDatum.
				if (iActualIndex == super.getCapacity() - 1)
					leftShiftCachedDatum();
			}

			final int rightShiftIndex(final int iActualIndex) {
				// Every setter and getter of this class routes through this offset, so logical
				// index 0 always means the leftmost slot of the right-aligned window.
				return iActualIndex + m_iRightShiftAmount;
			}

			@Override
			public final void setDatum2B(final int iIndex, final byte value) {
				super.setDatum2I(rightShiftIndex(iIndex), value);
			}

			@Override
			public final int setDatum2C(final int iIndex, final CharSequence s, final int iStart, final int iLength) {
				ExceptionThrower.throwUnsupported("Does not support #setDatum2C");
				return -1;
			}

			@Override
			public final void setDatum2D(final int iIndex, final double value) {
				super.setDatum2D(rightShiftIndex(iIndex), value);
			}

			@Override
			public final void setDatum2F(final int iIndex, final float value) {
				super.setDatum2F(rightShiftIndex(iIndex), value);
			}

			@Override
			public final void setDatum2I(final int iIndex, final int value) {
				super.setDatum2I(rightShiftIndex(iIndex), value);
			}

			@Override
			public final void setDatum2L(final int iIndex, final long value) {
				super.setDatum2L(rightShiftIndex(iIndex), value);
			}

			@Override
			public final void setDatum2S(final int iIndex, final short value) {
				super.setDatum2S(rightShiftIndex(iIndex), value);
			}

			void tryLeftShiftCachedDatum(int iActualIndex) {
				final boolean bOverflow = isOverflowIndex(iActualIndex);
				// An overflowing index is clamped to the last logical slot and then shifted. With
				// arity 3 and backing capacity 5, index 4 becomes 2 and then slot 4, which equals
				// capacity - 1, so the cached values move left by one.
				iActualIndex = rightShiftIndex(getSafeIndex(iActualIndex));
				if (bOverflow)
					leftShiftCachedDatum(iActualIndex);
			}
		}

		/**
		 * Sentinel depths kept far above any ordinary depth so that leftShiftCachedDatum can tell
		 * them apart from a literal slot count.
		 */
		protected static final int					DEPTH_REGION_FULL				= 500000;
		
		protected static final int					DEPTH_REGION_LAST_TWO			= 500001;

		/**
		 * Cursor over the calculated region: begin sets it to start - 1, next advances it up to
		 * iEnd, and end sets it to -1.
		 */
		private int									iActiveIndex;

		private int									iEnd;

		private int									iStart;

		private Map<String, Object>					m_hVariables;

		private int									m_iArity;

		/**
		 * Added to source-to-result index mappings and subtracted from the arity when set
		 * variables are sized; configureArity resets it to 0.
		 */
		private int									m_iDisplace;

		/**
		 * In calculated mode this is taken from the displacement of the first source when that
		 * source is a DataSetFunction, and it adds to getDisplacement.
		 */
		private int									m_iFxPadding					= 0;

		/**
		 * Created on first request by setupArityFunctionSet and handed out by execute as the
		 * function's visible result.
		 */
		private ObservableDataSet<?>	m_dsFx							= null;

		protected Context(final AbstractSetFunction<?> function) {
			super(function);
		}

		protected Context(final AbstractSetFunction<?> function, final int iInitMemCount) {
			super(function, iInitMemCount);
		}

		protected final void begin(final int iStart, final int iEnd) {
			// Starting one before iStart makes the first next() return iStart.
			iActiveIndex = iStart - 1;
			this.iStart = iStart;
			this.iEnd = iEnd;
		}

		/**
		 * Returns true when the given region is missing or not set (-1).
		 * 
		 * @param iSrc
		 *            region {begin,end}
		 */
		protected boolean checkIsAffectedRegionValid(int[] iSrc) {
			return iSrc == null || iSrc[0] == -1 || iSrc[1] == -1;
		}

		@Override
		public void clearResource() {
			super.clearResource();
			final ObservableDataSet<?> dsFx = m_dsFx;
			// Skips a view that is already cleared or being cleared, so that clearing does not run
			// twice or re-enter.
			if (dsFx != null && !dsFx.isCleared() && !dsFx.isClearing())
				dsFx.clearResource();
		}

		void configure(final int iArity, final int iFxPadding) {
			setArity(iArity);
			setFxPadding(iFxPadding);
		}

		ObservableDataSet<?> defineSetVariable(final String sName) {
			// Depth 2 makes leftShiftCachedDatum start at capacity - 2, the same slots as
			// DEPTH_REGION_LAST_TWO.
			return defineSetVariable(sName, 2);
		}

		protected final void end() {
			iActiveIndex = -1;
		}

		/**
		 * @return m_iArity
		 */
		int getArity() {
			return m_iArity;
		}

		ObservableDataSet<?> getArityFunctionSet() {
			// Lazily creates the view, so callers never see null here.
			if (m_dsFx == null)
				setupArityFunctionSet();
			return m_dsFx;
		}

		int getDisplace() {
			return m_iDisplace;
		}

		@Override
		public int getDisplacement() {
			// Arity plus padding minus one, floored at 0: arity 5 with padding 2 gives 6, while
			// arity 0 with no padding gives 0.
			return Math.max(0, m_iArity + m_iFxPadding - 1);
		}

		int getFxPadding() {
			return m_iFxPadding;
		}

		ObservableDataSet<?> getSetVariable(final String sName) {
			if (isDefinedSetVariable(sName))
				return (ObservableDataSet<?>) m_hVariables.get(sName);
			return null;
		}

		boolean isDefinedSetVariable(final String sName) {
			if (m_hVariables != null) {
				final Object objData = m_hVariables.get(sName);
				// A name bound to any value other than a cached set counts as undefined.
				if (objData != null && objData instanceof DataSetArityCachedSet)
					return true;
			}
			return false;
		}

		void leftShiftAllSetVariablesToDatum() {
			if (m_hVariables != null) {
				for (Object objData : m_hVariables.values()) {
					if (objData instanceof DataSetArityCachedSet)
						((DataSetArityCachedSet<?>) objData).leftShiftCachedDatum();
				}
			}
		}

		@Override
		protected int[] mapAffectedRegionFxByType(int iBegin, int iEnd, final byte type) {
			// Types 1, 2, 3 and 5 map both ends into result space. Type 4 keeps the begin and
			// clamps the end to the result capacity. Types 6 to 8 use the source mapping of the
			// super class, and any other type returns the array from getLocalIndex unchanged.
			int[] iRange = getLocalIndex();
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 5:
				iRange[0] = mapSrc2Fx(iBegin);
				iRange[1] = mapSrc2Fx(iEnd);
				break;
			case 4:
				final ObservableDataSet<?> dsResult = getResult();
				iRange[0] = iBegin;
				iRange[1] = Math.min(dsResult.getCapacity(), iEnd);
				break;
			case 6:
			case 7:
			case 8:
				iRange = super.mapAffectedRegionSrcByType(iBegin, iEnd, type);
				break;
			default:
			}
			return iRange;
		}

		protected int[] mapAffectedRegionSrc2Fx(){
			int[] iRange = super.getLocalIndex();
			final ObservableDataSet<?> dsSrc = getPrimaryDataSet() != null ? getPrimaryDataSet() : (ObservableDataSet<?>) getSource();
			// A full calculation starts at 0; otherwise it starts at the first index with a
			// complete window. With arity 4, no displacement and 10 source values the region is
			// [3, 9]; with 2 values it is 3 > 1, so it becomes [-1, -1].
			iRange[0] = isFlagSet(AbstractSetFunction.AbstractSetContext.FLAG_CALCULATE_FULLY) ? 0 : m_iArity-1-m_iDisplace;
			iRange[1] = dsSrc.getLength()-1;
			if (iRange[0] > iRange[1])// not enough source data to calculate fx
				iRange[0] = iRange[1] = -1;
			return iRange;
		}
		
		@Override
		protected int[] mapAffectedRegionSrcByType(final int iBegin, final int iEnd, final byte type) {
			int[] iRange = getLocalIndex();
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 5:
				iRange[0] = mapSrc2Fx(iBegin);
				iRange[1] = iEnd;
				break;
			case 4:
				final ObservableDataSet<?> dsSrc = getPrimaryDataSet() != null ? getPrimaryDataSet() : (ObservableDataSet<?>) getSource();
				iRange[0] = iBegin;
				// Type 4 extends the end by arity - 1 and clamps it to the source capacity: with
				// arity 3, end 7 and capacity 20 this gives 9.
				iRange[1] = Math.min(dsSrc.getCapacity(), iEnd + m_iArity - 1);
				break;
			case 6:
			case 7:
			case 8:
				iRange = super.mapAffectedRegionSrcByType(iBegin, iEnd, type);
				break;
			default:
			}
			return iRange;
		}

		@Override
		protected int mapFx2Src(final int iIndex) {
			// Inverse of the source-to-result offset, without the displacement: with arity 3,
			// result index 0 maps to source index 2.
			return iIndex + m_iArity - 1;
		}

		@Override
		protected int mapLengthSrc2Fx(final int iLength) {
			final ObservableDataSet<?> dsSrc = getPrimaryDataSet() != null ? getPrimaryDataSet() : (ObservableDataSet<?>) getSource();
			// A source of length 10 with arity 3 and no displacement yields 8 windows; the result
			// is clamped to [0, source capacity], and there is no upper bound when there is no
			// source.
			return Math.max(0, Math.min(dsSrc != null ? dsSrc.getCapacity() : Integer.MAX_VALUE, iLength - m_iArity + 1 + m_iDisplace));
		}

		@Override
		protected int mapSrc2Fx(final int iIndex) {
			final ObservableDataSet<?> dsFx = getResult();
			// With arity 3 and no displacement, source index 1 gives -1, which is floored to 0.
			// The upper bound is the result capacity, or none while no result exists.
			return Math.max(0, Math.min(dsFx != null ? dsFx.getCapacity() : Integer.MAX_VALUE, iIndex - m_iArity + 1 + m_iDisplace));
		}

		protected final int next() {
			final int iNewIndex = iActiveIndex + 1;
			// Returns -1 once the cursor would pass iEnd, leaving the cursor in place; each
			// successful step also slides every cached set variable.
			if (iNewIndex <= iEnd) {
				iActiveIndex = iNewIndex;
				shiftAllSetVariablesToDatum();
				return iNewIndex;
			}
			return -1;
		}

		@Override
		protected void reset() {
			// Clears only the cached set variables; the cursor, arity and view are left as they
			// are.
			resetAllSetVariables();
		}

		void resetAllSetVariables() {
			if (m_hVariables != null) {
				for (Object objData : m_hVariables.values()) {
					if (objData instanceof DataSetArityCachedSet)
						((DataSetArityCachedSet<?>) objData).resetDatum();
				}
			}
		}

		void setArity(int m_iArity) {
			this.m_iArity = m_iArity;
		}

		void setDisplace(final int iDisplace) {
			m_iDisplace = iDisplace;
		}

		void setFxPadding(final int iPadding) {
			m_iFxPadding = iPadding;
		}

		void setupArityFunctionSet() {
			if (m_dsFx == null) {
				// The view wraps this context together with the owner, cast to
				// Function.ISetFunction2, and does not process context events.
				final DataSetFunction dsFunction = new DataSetFunction(this, (Function.ISetFunction2) super.getOwner());
				m_dsFx = dsFunction;
				dsFunction.setProcessContextEvent(false);
			}
		}

		void shiftAllSetVariablesToDatum() {
			if (m_hVariables != null) {
				for (Object objData : m_hVariables.values()) {
					if (objData instanceof DataSetArityCachedSet)
						((DataSetArityCachedSet<?>) objData).tryLeftShiftCachedDatum(iActiveIndex);
				}
			}
		}

		@Override
		public String toString() {
			if (m_dsFx != null)
				return m_dsFx.getKey() + "_Context";
			else
				return super.toString();
		}

		ObservableDataSet<?> defineSetVariable(final String sName, final int iDepth) {
			return defineSetVariable(sName, iDepth, (byte) -1);
		}

		ObservableDataSet<?> defineSetVariable(final String sName, final int iDepth, final byte iType) {
			// Redefining an existing name returns the existing set and ignores the new depth and
			// type.
			if (isDefinedSetVariable(sName))
				return getSetVariable(sName);
			byte iDataType = iType;
			if (iDataType == -1) {
				// A type of -1 takes the data type from the primary set or, failing that, from the
				// result.
				final ObservableDataSet<?> dsSrc = getPrimaryDataSet() != null ? getPrimaryDataSet() : (ObservableDataSet<?>) getResult();
				iDataType = dsSrc.getDataType();
			}

			// The logical window size is the arity minus the displacement.
			final ObservableDataSet<?> dsSetVar = new DataSetArityCachedSet(iDataType, m_iArity - m_iDisplace, iDepth);
			if (m_hVariables == null)
				m_hVariables = new HashMap<String, Object>();
			m_hVariables.put(sName, dsSetVar);
			return dsSetVar;
		}
		
	}

	private void validateArityFunctionSet(final Fx fxContext) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null) {
			((DataSetFunction) dsFx).recalculateCapacity();
			dsFx.setLimit(IDataSet.LAST_DATUM);
		}
	}

	/**
	 * Returns the result set directly when the affected region is not valid or
	 * the arity is zero, otherwise delegates to
	 * {@link #calculateDefault}.
	 * 
	 * @return result
	 */
	@Override
	public ObservableDataSet<?> calculate(final Fx fxContext) {
		final int[] iRegion = fxContext.mapAffectedRegionSrc2Fx();
		// Returns the created or resized result set without calculating when there is no region or
		// the region is unset.
		if (fxContext.checkIsAffectedRegionValid(iRegion))
			return createResultSet(fxContext);
		final int iArity = fxContext.getArity();
		if (iArity == 0) { // no arity defined, nothing to calculate
			return createResultSet(fxContext);
		} else {
			// The element type of the primary set, or of the first source, picks the
			// FormulaCalculator that is passed to calculateDefault.
			final ObservableDataSet<?> dsSrc = fxContext.getPrimaryDataSet() != null ? fxContext.getPrimaryDataSet() : fxContext.getSource(0);
			final byte type = dsSrc.getDataType();
			final FormulaCalculator calculator = Formula.getCalculator(type);
			return calculateDefault(fxContext, calculator, iArity, type, iRegion[0], iRegion[1]);
		}
	}
	
	/**
	 * Calculates the given region; the default returns null.
	 * 
	 * @param iArity
	 */
	protected ObservableDataSet<?> calculateDefault(Fx fxContext, final FormulaCalculator calculator, final int iArity, final byte type, int iBegin, final int iEnd) {
		// Subclasses override this to fill [iBegin, iEnd] of the result.
		return null;
	}

	protected void configureArity(final Fx fxContext, Object objArity, ObservableDataSet<?>... srcs) {
		// The first numeric value of the argument becomes the arity, with 1 passed as the
		// fallback; the displacement is reset to 0 on every configuration.
		int iArity = getFirstNumericValue(objArity, 1);
		fxContext.setArity(iArity);
		fxContext.setDisplace(0);
	}

	protected ObservableDataSet<?> createResultSet(final Fx fxContext) {
		final ObservableDataSet<?> dsSrc = fxContext.getSource();
		final ObservableDataSet<?> result = fxContext.getResult();
		final int iArity = fxContext.getArity();
		// A zero arity sizes the result to 0; otherwise the size is the number of windows the
		// source capacity allows.
		final int iLength = iArity == 0 ? 0 : fxContext.mapLengthSrc2Fx(dsSrc.getCapacity());
		if (result == null)
			return super.createResultSet(result, dsSrc.getDataType(), iLength, generateSharedKey(fxContext));
		else {
			result.ensureCapacity(iLength);
			return result;
		}
	}

	/**
	 * Same as the variant above, but the result type is chosen by the caller rather than taken
	 * from the source.
	 */
	protected ObservableDataSet<?> createResultSet(final Fx fxContext, final byte dataType) {
		final ObservableDataSet<?> dsSrc = fxContext.getSource();
		final ObservableDataSet<?> result = fxContext.getResult();
		final int iArity = fxContext.getArity();
		final int iLength = iArity == 0 ? 0 : fxContext.mapLengthSrc2Fx(dsSrc.getCapacity());
		if (result == null)
			return super.createResultSet(result, dataType, iLength, generateSharedKey(fxContext));
		else {
			result.ensureCapacity(iLength);
			return result;
		}
	}

	/**
	 * The default is to use the arity function itself
	 */
	@Override
	public Function<Fx, ObservableDataSet<?>> getUniqueInstance() {
		return this;
	}
	
	protected final boolean is$undefine(final double dDatum) {
		return dDatum == -2.147483648E09;
	}

	/**
	 * In calculated mode, sources that are DataSetFunctions are replaced by
	 * their results (the first one also sets the Fx padding); other sources
	 * are reset to offset 0. Otherwise synchronized copies of the sources are
	 * set into the context.
	 */
	@Override
	public void configure(final Fx fxContext, Object objFxArg, ObservableDataSet<?>... srcs) {
		super.configure(fxContext, objFxArg, srcs);
		configureArity(fxContext, objFxArg, srcs);

		if (super.getDefinition().mode() == FunctionMode.CALCULATED) {
			final int iLen = srcs.length;
			for (int i = 0; i < iLen; ++i) {
				ObservableDataSet<?> dsSrc = srcs[i];
				if (dsSrc instanceof DataSetFunction) {
					DataSetFunction dsf = (DataSetFunction) dsSrc;
					// Overwrites the caller's array, so later steps see the underlying result
					// rather than the function set.
					srcs[i] = dsf.getResult();
					if (i == 0)
						fxContext.setFxPadding(dsf.getFuncContext().getDisplacement());
				} else {
					dsSrc.setOffset(0);
					srcs[i].setLimit(IDataSet.LAST_DATUM);
				}
			}
		} else {
			final int iLen = srcs.length;
			for (int i = 0; i < iLen; ++i) {
				// Each source is replaced in the context by a derived synchronized set reset to
				// offset 0 and the last datum; the caller's array is left as it was.
				final ObservableDataSet<?> dsSrc = srcs[i].derviveSynchronizedSet((byte) 4);
				dsSrc.setOffset(0);
				dsSrc.setLimit(IDataSet.LAST_DATUM);
				fxContext.setSource(i, dsSrc);
			}
		}
	}

	@Override
	public final void endAddData(final Fx fxContext, final int iBegin, final int iEnd) {
		super.endAddData(fxContext, iBegin, iEnd);
		validateArityFunctionSet(fxContext);
	}

	@Override
	public final void endAppend(final Fx fxContext, final int iIndex, final double dDatum) {
		super.endAppend(fxContext, iIndex, dDatum);
		validateArityFunctionSet(fxContext);
	}

	@Override
	public final void endInsertData(final Fx fxContext, final int iSrcBegin, final int iSrcEnd, final int iDstBegin) {
		super.endInsertData(fxContext, iSrcBegin, iSrcEnd, iDstBegin);
		validateArityFunctionSet(fxContext);
	}

	@Override
	public final void endUpdateData(final Fx fxContext, final int iSrcBegin, final int iSrcEnd) {
		super.endUpdateData(fxContext, iSrcBegin, iSrcEnd);
		validateArityFunctionSet(fxContext);
	}

	@Override
	public ObservableDataSet<?> execute(Fx fxContext) {
		ObservableDataSet<?> dsRtv;
		try {
			// The flag makes mapAffectedRegionSrc2Fx start at index 0; the finally block clears it
			// on every path, including the null return.
			fxContext.markFlag(AbstractSetFunction.AbstractSetContext.FLAG_CALCULATE_FULLY);

			final ObservableDataSet<?> dsResult = calculate(fxContext);

			fxContext.setupSourcesAndResultLinkage(dsResult, true);
			fxContext.setupArityFunctionSet();

			// The view is set to its last datum before it is returned to the caller.
			fxContext.getArityFunctionSet().setLimit(IDataSet.LAST_DATUM);
			dsRtv = fxContext.getArityFunctionSet();
		} catch (Exception tw) {
			tw.printStackTrace();
			// Any exception is printed and turns into null; errors propagate.
			return null;
		} finally {
			fxContext.clearFlag(AbstractSetFunction.AbstractSetContext.FLAG_CALCULATE_FULLY);
		}
		return dsRtv;
	}

	@Override
	protected final void fireAddData(final Fx fxContext, final int iSrcBegin, final int iSrcEnd, final int iSrcChangeBegin, final int iSrcChangeEnd, final int iDstSrcBegin, final int iDstSrcEnd, final int iDstChangeBegin,
			final int iDstChangeEnd) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		// The view receives source-side indexes and the result receives destination-side indexes,
		// each with its own capacity; the fire* hooks below follow the same split.
		if (dsFx != null)
			dsFx.fireDataAdded(dsFx, iSrcBegin, iSrcEnd, dsFx.getCapacity());
		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null) {
			dsResult.fireDataAdded(dsResult, iDstSrcEnd, iDstChangeBegin, dsResult.getCapacity());
		}
	}

	@Override
	protected final void fireAppend(final Fx fxContext, final int iSrcIndex, final int iSrcBegin, final double dSrcDatum, final int iDstIndex, final double dDstDatum) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null)
			dsFx.fireDatumAdded(dsFx, iSrcIndex, dSrcDatum, dsFx.getCapacity());
		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null)
			dsResult.fireDatumAdded(dsResult, iDstIndex, dDstDatum, dsResult.getCapacity());
	}

	@Override
	protected final void fireInsertData(final Fx fxContext, final int iSrcBegin, final int iSrcEnd, final int iSrcSrcBegin, final int iSrcSrcEnd, final int iDstSrcBegin, final int iDstSrcEnd, final int iDstDstBegin,
			final int iDstDstEnd) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null)
			dsFx.fireDataInserted(dsFx, iSrcBegin, iSrcEnd, dsFx.getCapacity());
		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null)
			dsResult.fireDataInserted(dsResult, iDstSrcEnd, iDstDstBegin, dsResult.getCapacity());
	}

	@Override
	protected final void fireLimitChange(final Fx fxContext, final int srcLimit, final int dstLimit) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null)
			dsFx.fireLimitChanged(srcLimit, srcLimit);

		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null)
			dsResult.fireLimitChanged(dstLimit, dstLimit);

	}

	@Override
	protected final void fireOffsetChange(final Fx fxContext, final int srcOffset, final int dstOffset) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null)
			dsFx.fireOffsetChanged(srcOffset);
		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null)
			dsResult.fireOffsetChanged(dstOffset);
	}

	@Override
	protected final void fireUpdate(final Fx fxContext, final int iSrcIndex, final int iSrcBegin, final double dSrcDatum, final int iDstIndex, final double dDstDatum) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null)
			dsFx.fireDatumUpdated(dsFx, iSrcIndex, dSrcDatum, dsFx.getCapacity());
		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null)
			dsResult.fireDatumUpdated(dsResult, iDstIndex, dDstDatum, dsResult.getCapacity());
	}

	@Override
	protected final void fireUpdateData(final Fx fxContext, final int iSrcBegin, final int iSrcEnd, final int iSrcSrcBegin, final int iSrcSrcEnd, final int iDstSrcBegin, final int iDstSrcEnd, final int iDstDstBegin,
			final int iDstDstEnd) {
		final ObservableDataSet<?> dsFx = fxContext.getArityFunctionSet();
		if (dsFx != null)
			dsFx.fireDataUpdated(dsFx, iSrcBegin, iSrcEnd, dsFx.getCapacity());
		final ObservableDataSet<?> dsResult = fxContext.getResult();
		if (dsResult != null)
			dsResult.fireDataUpdated(dsResult, iDstSrcEnd, iDstDstBegin, dsResult.getCapacity());
	}

	@Override
	protected String generateSharedKey(final Fx fxContext) {
		// Appending the arity keeps functions that differ only in arity from sharing a result key.
		return new StringBuilder(super.generateSharedKey(fxContext)).append("_").append(fxContext.getArity()).toString();
	}

	@Override
	public final void startAddData(final Fx fxContext, final int iBegin, final int iEnd) {
		super.startAddData(fxContext, iBegin, iEnd);
		// Cached set variables slide left before new data is calculated, so their windows line up
		// with the next index.
		fxContext.leftShiftAllSetVariablesToDatum();
	}

	@Override
	public void startAppend(final Fx fxContext, int iIndex, double dDatum) {
		// Unlike the other start* hooks, this one does not call the super implementation before
		// shifting.
		fxContext.leftShiftAllSetVariablesToDatum();
	}

	@Override
	public final void startInsertData(final Fx fxContext, final int iBegin, final int iEnd) {
		super.startInsertData(fxContext, iBegin, iEnd);
		// An insertion resets every cached set variable to undefined instead of shifting it.
		fxContext.reset();
	}

	/**
	 * A zero arity never validates; otherwise the validation of the super
	 * class applies.
	 */
	@Override
	protected boolean validate(Fx fxContext, int iAffectedBegin) {
		return (fxContext.getArity() != ZERO_ARITY) ? super.validate(fxContext, iAffectedBegin) : false;
	}
	
	@Override
	public Fx createContext() {
		// The context is built for getUniqueInstance(), which is this instance by default, with
		// the number of memory values from the function definition.
		return (Fx) new Context((AbstractSetFunction<?>) getUniqueInstance(), getDefinition().numberOfMemoryValue());
	}
}
