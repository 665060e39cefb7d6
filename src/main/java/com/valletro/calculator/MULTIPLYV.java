/*
 * Builds a view dataset whose value at each index is the product of every source's datum at that
 * index, computed on read rather than stored. The function instance is created on the first
 * getInstance call. calculate builds the view on the first call and tags it with a generated key.
 * After the superclass handles an add, append, insert, offset change or update, the view's
 * capacity is refreshed, so the view follows sources that grow or shift.
 */
package com.valletro.calculator;

import com.valletro.struc.NullDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * Performs vertical multiplication for all the given sources. This function generally returns a NullDataSet which
 * supports a changable capacity.
 */
@FunctionDefinition(
	symbol = "MULTIPLYV",
	numberOfSources = 0,
	numberOfParameters = 0,
	argumentType = { },
	syncOnAllSources = true
)
class MULTIPLYV extends AbstractSetFunction<AbstractSetFunction.AbstractSetContext> {

	private static MULTIPLYV g_uniqueInstance;

	public static MULTIPLYV getInstance() {
		if (MULTIPLYV.g_uniqueInstance == null) {
			MULTIPLYV.g_uniqueInstance = new MULTIPLYV();
		}

		return MULTIPLYV.g_uniqueInstance;
	}

	// Does nothing while the context holds no result, so callbacks before the view exists are
	// ignored.
	private void recalculateCapacity(final AbstractSetContext p_fxCtx) {
		final ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();
		if (l_dsResult != null) {
			((ContextDataSet) l_dsResult).recalculateCapacity();
		}
	}

	@Override
	public ObservableDataSet<?> calculate(final AbstractSetContext p_fxCtx) {
		ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();
		if (l_dsResult == null) {
			l_dsResult = new ContextDataSet(p_fxCtx);
			l_dsResult.setKey(super.generateKey(p_fxCtx));
		} else {
			((ContextDataSet) l_dsResult).recalculateCapacity();
		}
		return l_dsResult;
	}

	@Override
	public void addData(final AbstractSetContext p_fxCtx, final int p_iTarget, final int p_iStartPos, final int p_iEndPos) {
		super.addData(p_fxCtx, p_iTarget, p_iStartPos, p_iEndPos);

		this.recalculateCapacity(p_fxCtx);
	}

	@Override
	public void append(final AbstractSetContext p_fxCtx, final int p_iTarget, final double p_dDatum) {
		super.append(p_fxCtx, p_iTarget, p_dDatum);

		this.recalculateCapacity(p_fxCtx);
	}

	@Override
	public void insertData(final AbstractSetContext p_fxCtx, final int p_iTar, final int p_iFrom, final int p_iTo) {
		super.insertData(p_fxCtx, p_iTar, p_iFrom, p_iTo);

		this.recalculateCapacity(p_fxCtx);
	}

	@Override
	public void offsetChange(final AbstractSetContext p_fxCtx, final int p_iOng) {
		super.offsetChange(p_fxCtx, p_iOng);

		this.recalculateCapacity(p_fxCtx);
	}

	@Override
	public void updateData(final AbstractSetContext p_fxCtx, final int p_iTar, final int p_iFrom, final int p_iTo) {
		super.updateData(p_fxCtx, p_iTar, p_iFrom, p_iTo);

		this.recalculateCapacity(p_fxCtx);
	}

	static class ContextDataSet extends NullDataSet<Object> {

		private AbstractSetContext m_fxCtx;

		protected ContextDataSet(final AbstractSetContext p_fxCtx) {
			super(0, 0, 0);

			this.m_fxCtx = p_fxCtx;

			this.recalculateCapacity();

			// The limit is set to the capacity found at construction; later recalculations change
			// only the capacity.
			this.setLimit(this.getCapacity());
		}

		/**
		 * Takes the largest source capacity, e.g. 50 and 80 give 80, and 0 when there are no
		 * sources.
		 */
		private void recalculateCapacity() {
			final int l_iSrcCount = this.m_fxCtx.getSourceCount();
			final ObservableDataSet<?>[] l_dsSources = this.m_fxCtx.getSources();
			int l_iCapacity = 0;
			for (int k = 0; k < l_iSrcCount; k++) {
				l_iCapacity = Math.max(l_iCapacity, l_dsSources[k].getCapacity());
			}
			this.m_iCapacity = l_iCapacity;
		}

		@Override
		public byte getDataType() {
			return 3;
		}

		@Override
		public byte getDatum2B(final int p_iIndex) {
			return (byte) this.getDatum2D(p_iIndex);
		}

		@Override
		public double getDatum2D(final int p_iIndex) {
			final int l_iSrcCount = this.m_fxCtx.getSourceCount();
			final ObservableDataSet<?>[] l_dsSources = this.m_fxCtx.getSources();

			// Adding the view's offset maps view index 0 to the same absolute position in every
			// source.
			final int l_iOffset = p_iIndex + this.getOffset();
			// Starting at 1 makes the product of no sources equal 1; for example, datums 2, 3 and
			// 4 give 24.
			double l_dRet = 1;
			double l_dDatum;
			for (int k = 0; k < l_iSrcCount; k++) {
				l_dDatum = Functions.REFABS(l_dsSources[k], l_iOffset, 0);
				// A datum equal to this constant is returned at once rather than multiplied, so it
				// passes through unchanged.
				if (l_dDatum == -2.147483648E09) {
					return l_dDatum;
				}
				l_dRet *= l_dDatum;
			}
			return l_dRet;
		}

		@Override
		public float getDatum2F(final int p_iIndex) {
			// The narrowing getters cast the double product, so e.g. 2.7 read as an int gives 2.
			return (float) this.getDatum2D(p_iIndex);
		}

		@Override
		public int getDatum2I(final int p_iIndex) {
			return (int) this.getDatum2D(p_iIndex);
		}

		@Override
		public long getDatum2L(final int p_iIndex) {
			return (long) this.getDatum2D(p_iIndex);
		}

		@Override
		public short getDatum2S(final int p_iIndex) {
			return (short) this.getDatum2D(p_iIndex);
		}

	}

}
