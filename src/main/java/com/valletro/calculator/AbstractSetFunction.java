/*
 * Drives the calculation of set functions, where a definition's sync mode picks either a full
 * recalculation or a partial one over given source and result regions. A partial run narrows each
 * source's transient view and a duplicate of the result to the requested offset and limit, runs
 * calculate, then takes the context out of transient mode. A full execute resets the context, sets
 * the calculate-fully flag for its duration, calculates, and links the sources to the result. The
 * nested context holds the flag bits and the transient result duplicate.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.util.BitUtils;
import com.valletro.util.Strings;

public abstract class AbstractSetFunction<Fx extends AbstractSetFunction.AbstractSetContext>
		extends AbstractFunction<Fx, ObservableDataSet<?>> implements Function.ISetFunction2<Fx> {
	protected final void calculateBySyncMode(final Fx context, final FunctionDefinition.SyncMode mode,
			final int preSrcId, final int postSrcId, final int preFxId, final int postFxId) {
		// Any mode other than PARTIAL or FULL does nothing, and a null mode throws
		// NullPointerException from the switch.
		switch (mode) {
			case PARTIAL:
				calculatePartially(context, preSrcId, postSrcId, preFxId, postFxId);
				break;
			case FULL:
				calculateFully(context);
				break;
		}
	}

	public ObservableDataSet<?> calculateFully(final Fx context) {
		try {
			context.markFlag(AbstractSetContext.FLAG_CALCULATE_FULLY);
			// Both ranges run from 0 to IDataSet.LAST_DATUM, and the flag is cleared in finally
			// even when the calculation fails.
			return calculatePartiallyImpl(context, 0, IDataSet.LAST_DATUM, 0, IDataSet.LAST_DATUM, true, true);
		} finally {
			context.clearFlag(AbstractSetContext.FLAG_CALCULATE_FULLY);
		}
	}

	@Override
	public ObservableDataSet<?> calculatePartially(final Fx context, final int sourceStartId, final int sourceLimit,
			final int startId, final int limit) {
		return calculatePartiallyImpl(context, sourceStartId, sourceLimit, startId, limit, true, true);
	}

	// Calculates over the given source and result regions using transient views of the data-sets
	protected ObservableDataSet<?> calculatePartiallyImpl(final Fx context, int sourceStartId,
			int sourceLimit, final int startId, final int limit, boolean useSrcTransient, boolean useFxTransient) {

		// Missing result throws NPE
		if (context.getResult() == null) {
			throw new NullPointerException("Missing 'result' data-set");
		}

		// Default is invalid
		ObservableDataSet ds = null;

		try {
			// Linkage to source.
			if (useSrcTransient) {
				final int sourceSize = context.getSourceCount();
				// The bounds are reassigned inside the loop, so a value clamped for one source
				// carries over to the next. With capacity 10, start 12 and limit 20 become 0 and
				// that set's current limit.
				for (int i = 0; i < sourceSize; i++) {
					final ObservableDataSet transientSet = context.getSourceTransientSet(i);
					final int transientSourceCapacity = transientSet.getCapacity();
					// Just in case the offset is from outer
					sourceStartId = transientSourceCapacity < sourceStartId ? 0 : sourceStartId;
					// The limit must be inside the capacity.
					sourceLimit = transientSourceCapacity < sourceLimit ? transientSet.getLimit() : sourceLimit;
					transientSet.setOffsetAndLimit(sourceStartId, sourceLimit);
				}
				context.setSourceTransient(useSrcTransient);
			}

			// Linkage to self.
			if (useFxTransient) {
				// A fresh duplicate is stored in the context, and with result-transient mode on,
				// getResult returns it during calculate.
				ds = context.getResultTransientSet();
				ds.setOffsetAndLimit(startId, limit);
				context.setResultTransient(useFxTransient);
			}

			calculate(context);
		} catch (final Throwable t) {
			// Errors and unchecked exceptions are rethrown as they are; any other Throwable is
			// wrapped in a RuntimeException.
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} finally {
			// Flags are per-calculation, offset and limit of source should retain after
			// calculation
			context.setUseTransient(false);
		}
		// Returns the result duplicate, or null when useFxTransient is false; the value returned
		// by calculate is not used here.
		return ds;
	}

	/**
	 * Helper method to help create a result data-set.
	 *
	 * @param requestedResult requested result dso. null means we need to create one
	 * @param resultType      desired result dso type
	 * @param capacity        base capacity for internal buffer
	 * @param resultKey       desired key to override, can be dropped by null or
	 *                        empty string
	 * @return a result data-set
	 */
	protected final ObservableDataSet<?> createResultSet(ObservableDataSet<?> requestedResult, byte resultType,
			int capacity, String resultKey) {
		// Only a newly created set gets the open limit and the key; an existing set only has its
		// capacity ensured and keeps its limit and key.
		final boolean isNewDataSet = requestedResult == null;
		requestedResult = FunctionUtilities.ensureCapacity(requestedResult, capacity, resultType);
		if (isNewDataSet) {
			requestedResult.setLimit(IDataSet.LAST_DATUM);
			if (!Strings.isNullOrEmptyString(resultKey)) {
				requestedResult.setKey(resultKey);
			}
		}
		return requestedResult;
	}

	@Override
	public ObservableDataSet<?> execute(final Fx context) {
		try {
			// The base reset does nothing, and the flag stays set through both calculate and the
			// linkage call.
			context.reset();
			context.markFlag(AbstractSetContext.FLAG_CALCULATE_FULLY);
			final ObservableDataSet<?> result = calculate(context);
			context.setupSourcesAndResultLinkage(result, true);
			return result;
		} finally {
			context.clearFlag(AbstractSetContext.FLAG_CALCULATE_FULLY);
		}
	}

	@Override
	public Function<Fx, ObservableDataSet<?>> getUniqueInstance() {
		return null;
	}

	protected final void log(final ObservableDataSet<?> ds, String event, final String message, final int sourceOffset,
			final int sourceLimit, final int sourceCapacity, final int resultOffset, final int resultLimit,
			final int resultCapacity) {
		System.err.printf(
				"[ASFx] Op:[%15s] [%5s] Key %s, SrcOff %d, SrcLimit %d SrcCap %d, FxOffset %d, FxLimit %d FxCap %d\n",
				event, message, ds.getKey(), sourceOffset, sourceLimit, sourceCapacity, resultOffset, resultLimit,
				resultCapacity);
	}

	@Override
	public Fx createContext() {
		return (Fx) new AbstractSetContext(this, getDefinition().numberOfMemoryValue());
	}

	public static class AbstractSetContext
			extends AbstractFunction.AbstractContext<ObservableDataSet<?>>
			implements Function.ISetFunction2.ISetContext {

		/** Set while calculateFully or execute is in progress. */
		protected static byte FLAG_CALCULATE_FULLY = 1;
		private int m_iDisplacement;
		private int m_iBitFlag;
		private transient ObservableDataSet<?> m_dsResultTransient;

		public AbstractSetContext(AbstractSetFunction function) {
			super(function);
		}

		public AbstractSetContext(AbstractSetFunction function, final int numberOfMemoryValue) {
			super(function, numberOfMemoryValue);
		}

		protected void clearFlag(int flag) {
			m_iBitFlag = BitUtils.andNot(m_iBitFlag, flag);
		}

		protected void reset() {
		}

		@Override
		public int getDisplacement() {
			return m_iDisplacement;
		}

		@Override
		public ObservableDataSet getResult() {
			// While result-transient mode is on, this returns the duplicate from the latest
			// getResultTransientSet call instead of the stored result.
			return isResultTransient() ? m_dsResultTransient : super.getResult();
		}

		@Override
		public ObservableDataSet<?> getResultTransientSet() {
			// Each call makes a new duplicate and replaces the previous one.
			return m_dsResultTransient = super.getResult().duplicate();
		}

		protected boolean isFlagSet(int flag) {
			return BitUtils.hasFlags(m_iBitFlag, flag);
		}

		protected void markFlag(int flag) {
			m_iBitFlag = BitUtils.combine(m_iBitFlag, flag);
		}
	}
}
