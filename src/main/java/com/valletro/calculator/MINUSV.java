/*
 * Builds a view dataset whose values are computed on read: at each index, every later source of
 * the function context is subtracted from the first source, and nothing is stored. calculate
 * creates the view on the first call and tags it with a generated key. Later calls and updateData
 * only refresh its capacity, so the view keeps up with sources whose sizes change. The typed
 * getters narrow the double from getDatum2D.
 */
package com.valletro.calculator;

import com.valletro.struc.NullDataSet;
import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(
	symbol = "MINUSV",
	numberOfSources = 0,
	numberOfParameters = 0,
	argumentType = { },
	syncOnAllSources = true
)
class MINUSV extends AbstractSetFunction<AbstractSetFunction.AbstractSetContext> {

	static MINUSV SINGLETON = new MINUSV();

	@Override
	public ObservableDataSet<?> calculate(final AbstractSetContext p_fxCtx) {
		ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();
		// A null result means the view has not been built for this context yet; otherwise the
		// existing view is reused and only its capacity is refreshed.
		if (l_dsResult == null) {
			l_dsResult = new ContextDataSet(p_fxCtx);
			l_dsResult.setKey(super.generateKey(p_fxCtx));
		} else {
			((ContextDataSet) l_dsResult).recalculateCapacity();
		}

		return l_dsResult;
	}

	@Override
	public void updateData(final AbstractSetContext p_fxCtx, final int p_iFrom, final int p_iTo, final int p_iCount) {
		final ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();
		// While the context holds no result there is no view to refresh, so the update is ignored.
		if (l_dsResult != null) {
			((ContextDataSet) l_dsResult).recalculateCapacity();
		}
	}

	static class ContextDataSet extends NullDataSet {

		private AbstractSetContext m_fxCtx;

		protected ContextDataSet(final AbstractSetContext p_fxCtx) {
			super(0, 0, 0);

			this.m_fxCtx = p_fxCtx;

			this.recalculateCapacity();

			this.setLimit(this.getCapacity());
		}

		/**
		 * Capacity is the largest capacity among the sources, e.g. sources of capacity 50 and 80
		 * give 80; with no sources it is 0.
		 */
		private void recalculateCapacity() {
			final int l_iSources = this.m_fxCtx.getSourceCount();
			final ObservableDataSet<?>[] l_dsSources = this.m_fxCtx.getSources();
			int l_iCapacity = 0;
			for (int k = 0; k < l_iSources; k++) {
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
			final int l_iSources = this.m_fxCtx.getSourceCount();
			final ObservableDataSet<?>[] l_dsSources = this.m_fxCtx.getSources();

			// Adding the view's offset maps view index 0 to the same absolute position in every
			// source.
			final int l_iOffset = p_iIndex + this.getOffset();
			double l_dRet = Integer.MIN_VALUE;
			// With no sources the block is skipped and Integer.MIN_VALUE is returned.
			if (l_iSources > 0) {
				l_dRet = Functions.REFABS(l_dsSources[0], l_iOffset, 0);
				// A source yielding Integer.MIN_VALUE ends the read, and that value is returned
				// instead of a difference.
				if (l_dRet == Integer.MIN_VALUE) {
					return l_dRet;
				}

				double l_dDatum = l_dRet;
				for (int k = 1; k < l_iSources; k++) {
					l_dDatum = Functions.REFABS(l_dsSources[k], l_iOffset, 0);
					if (l_dDatum == Integer.MIN_VALUE) {
						return l_dDatum;
					}
					// Example: a first source of 10 and others of 3 and 2 give 10 - 3 - 2 = 5.
					l_dRet -= l_dDatum;
				}
			}
			return l_dRet;
		}

		@Override
		public float getDatum2F(final int p_iIndex) {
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
