/*
 * Turns source-change events into recalculations of a result data-set whose positions are mapped
 * from source positions through the Context. Each data-change handler checks the context, grows
 * the result and sets its limit from a mapped length, and maps the affected source and result
 * regions. It then runs the start hook, the recalculation chosen by the definition's sync mode,
 * and the end hook. Limit and offset handlers map one id and apply it straight to the result. The
 * fire methods lock the context, map the same regions and pass source and result indices to
 * overridable overloads, which by default forward only the result indices to the parent class.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

public abstract class AbstractMappableSetFunction<Fx extends AbstractMappableSetFunction.Context>
		extends AbstractSetFunction<Fx> {
	/** Triggers component debugging logs. */
	private static final boolean DEBUG = false;

	/**
	 * Returns false, so the caller does nothing, when the source id maps to a negative result
	 * index or there is no result set yet; with the base Context's identity mapping, a negative id
	 * is the only way the first check fails.
	 */
	protected boolean validate(final Fx context, final int iSrcId) {

		final int iFxId = context.mapSrc2Fx(iSrcId);
		if (iFxId < 0) {
			return false;
		}

		if (context.getResult() == null) {
			return false;
		}

		return true;
	}

	@Override
	public final void addData(final Fx context, final int id, final int offset, final int count) {
		if (!validate(context, id)) {
			return;
		}

		// Determines the *suspected* result-capacity from the given count.
		final int fxCapacity = Math.max(0, context.mapLengthSrc2Fx(count));
		final ObservableDataSet result = context.getResult();
		// Capacity is grown before the limit is set to the same value: with identity mapping,
		// adding 50 items gives capacity and limit 50, and a negative mapped length is clamped to
		// 0.
		result.ensureCapacity(fxCapacity);
		result.setLimit(fxCapacity);

		// The base Context returns one shared two-slot array from both mapping calls, so the
		// source bounds must be copied into locals before the result mapping overwrites them. The
		// region passed is (id, offset), and the base Context ignores the type code.
		final int[] localSrcIndices = context.mapAffectedRegionSrcByType(id, offset, (byte) 3);
		final int preSrcId = localSrcIndices[0];
		final int postSrcId = localSrcIndices[1];

		// With identity mapping, id 4 and offset 9 give result bounds 4 and 9, the same as the
		// source bounds.
		final int[] localFxIndices = context.mapAffectedRegionFxByType(id, offset, (byte) 3);
		final int preFxId = localFxIndices[0];
		final int postFxId = localFxIndices[1];

		// The end hook runs in finally, so it follows every started operation; a failure in the
		// start hook or the calculation is printed and not passed to the caller.
		try {
			startAddData(context, id, offset);
			calculateBySyncMode(context, getDefinition().onDataAdd(), preSrcId, postSrcId, preFxId, postFxId);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endAddData(context, id, offset);
		}
	}

	@Override
	public final void append(final Fx context, final int id, final double inputValue) {
		if (!validate(context, id)) {
			return;
		}

		// Determines the *suspected* result-capacity based on source.
		final int fxSrcCapacity = context.getSource().getCapacity();
		// Unlike addData, the size comes from the source's whole capacity rather than from a
		// count, so a source with capacity 100 sets the result's capacity and limit to 100 after
		// one appended value.
		final int fxCapacity = Math.max(0, context.mapLengthSrc2Fx(fxSrcCapacity));
		final ObservableDataSet result = context.getResult();
		result.ensureCapacity(fxCapacity);
		result.setLimit(fxCapacity);

		// A single appended value is the one-wide source region from id to id + 1: appending at id
		// 7 gives source bounds 7 and 8 and, with identity mapping, result bounds 7 and 8.
		final int[] localSrcIndices = context.mapAffectedRegionSrcByType(id, id + 1, (byte) 1);
		final int preSrcId = localSrcIndices[0];
		final int postSrcId = localSrcIndices[1];

		final int[] localFxIndices = context.mapAffectedRegionFxByType(id, id + 1, (byte) 1);
		final int preFxId = localFxIndices[0];
		final int postFxId = localFxIndices[1];

		try {
			startAppend(context, id, inputValue);
			calculateBySyncMode(context, getDefinition().onDatumAdd(), preSrcId, postSrcId, preFxId, postFxId);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endAppend(context, id, inputValue);
		}
	}

	@Override
	public Fx createContext() {
		// The cast to Fx is unchecked, so a subclass with a narrower Fx gets a plain Context
		// unless it overrides this; the memory slots are sized by the definition.
		return (Fx) new Context(this, getDefinition().numberOfMemoryValue());
	}

	@Override
	public final void fireAddData(final Fx context, final int id, final int offset, final int count) {
		// Holding the context's monitor keeps other synchronized users of the same context from
		// overwriting the shared index array between mapping and firing.
		synchronized (context) {
			final int[] srcIndices = context.mapAffectedRegionSrcByType(id, offset, (byte) 3);
			final int preSrcId = srcIndices[0];
			final int postSrcId = srcIndices[1];

			final int[] fxIndices = context.mapAffectedRegionFxByType(id, offset, (byte) 3);
			final int preFxId = fxIndices[0];
			final int postFxId = fxIndices[1];

			fireAddData(context, id, offset, preSrcId, postSrcId, count, preFxId, postFxId,
					context.getResult().getCapacity());
		}
	}

	@Override
	public final void fireAppend(final Fx context, final int id, final double value) {
		synchronized (context) {
			final int[] srcIndices = context.mapAffectedRegionSrcByType(id, id + 1, (byte) 1);
			final int preSrcId = srcIndices[0];
			final int[] fxIndices = context.mapAffectedRegionFxByType(id, id + 1, (byte) 1);
			final int preFxId = fxIndices[0];

			final ObservableDataSet result = context.getResult();
			// The current value is read only when the mapped result index lies below the result's
			// capacity; otherwise a fixed fallback value is sent, so capacity 10 with preFxId 10
			// sends the fallback.
			final double currentValue = preFxId < result.getCapacity() ? result.getDatum(preFxId) : -2.147483648E09;
			fireAppend(context, id, preSrcId, value, preFxId, currentValue);
		}
	}

	@Override
	public final void fireInsertData(final Fx combo, final int id, final int offset, final int count) {
		synchronized (combo) {
			final int[] srcIndex = combo.mapAffectedRegionSrcByType(id, offset, (byte) 4);
			final int preSrcId = srcIndex[0];
			final int postSrcId = srcIndex[1];

			final int[] fxIndex = combo.mapAffectedRegionFxByType(id, offset, (byte) 4);
			final int preFxId = fxIndex[0];
			final int postFxId = fxIndex[1];

			fireInsertData(combo, id, offset, preSrcId, postSrcId, count, preFxId, postFxId,
					combo.getResult().getCapacity());
		}
	}

	@Override
	public final void fireLimitChange(final Fx combo, final int id) {
		synchronized (combo) {
			// Both slots map the same id here, so slot 1 holds the mapped id; with identity
			// mapping, a limit change at 12 fires limit 12.
			final int[] indices = combo.mapAffectedRegionFxByType(id, id, (byte) 7);
			final int fxLimit = indices[1];
			fireLimitChange(combo, id, fxLimit);
		}
	}

	@Override
	public final void fireOffsetChange(final Fx combo, final int id) {
		synchronized (combo) {
			final int[] indices = combo.mapAffectedRegionFxByType(id, id, (byte) 6);
			final int fxOffset = indices[0];
			fireOffsetChange(combo, id, fxOffset);
		}
	}

	@Override
	public final void fireUpdate(final Fx context, final int id, final double value) {
		synchronized (context) {
			final int[] srcIndices = context.mapAffectedRegionSrcByType(id, id + 1, (byte) 2);
			final int preSrcId = srcIndices[0];
			final int[] fxIndices = context.mapAffectedRegionFxByType(id, id + 1, (byte) 2);
			final int preFxId = fxIndices[0];

			final ObservableDataSet result = context.getResult();
			final double currentValue = preFxId < result.getCapacity() ? result.getDatum(preFxId) : -2.147483648E09;
			fireUpdate(context, id, preSrcId, value, preFxId, currentValue);
		}
	}

	@Override
	public final void fireUpdateData(final Fx context, final int id, final int offset, final int count) {
		synchronized (context) {
			final int[] srcIndices = context.mapAffectedRegionSrcByType(id, offset, (byte) 5);
			final int preSrcId = srcIndices[0];
			final int postSrcId = srcIndices[1];

			final int[] fxIndices = context.mapAffectedRegionFxByType(id, offset, (byte) 5);
			final int preFxId = fxIndices[0];
			final int postFxId = fxIndices[1];

			fireUpdateData(context, id, offset, preSrcId, postSrcId, count, preFxId, postFxId,
					context.getResult().getCapacity());
		}
	}

	/**
	 * These overloads receive both source and result coordinates; by default each drops the source
	 * ones and forwards only the result bounds, value or capacity to the parent's notification.
	 */
	protected void fireAddData(final Fx context, final int id, final int offset, final int preSrcId,
			final int postSrcId, final int count, final int preFxId, final int postFxId, final int capacity) {
		super.fireAddData(context, preFxId, postFxId, capacity);
	}

	protected void fireAppend(final Fx context, final int id, final int preSrcId, final double value, final int preFxId,
			final double contextValue) {
		super.fireAppend(context, preFxId, contextValue);
	}

	protected void fireInsertData(final Fx context, final int id, final int offset, final int preSrcId,
			final int postSrcId, final int count, final int preFxId, final int postFxId, final int capacity) {
		super.fireInsertData(context, preFxId, postFxId, capacity);
	}

	protected void fireLimitChange(final Fx context, final int id, final int fxLimit) {
		super.fireLimitChange(context, fxLimit);
	}

	protected void fireOffsetChange(final Fx context, final int id, final int fxOffset) {
		super.fireOffsetChange(context, fxOffset);
	}

	protected void fireUpdate(final Fx context, final int id, final int preSrcId, final double value, final int preFxId,
			final double contextValue) {
		super.fireUpdate(context, preFxId, contextValue);
	}

	protected void fireUpdateData(final Fx context, final int id, final int offset, final int preSrcId,
			final int postSrcId, final int count, final int preFxId, final int postFxId, final int capacity) {
		super.fireUpdateData(context, preFxId, postFxId, capacity);
	}

	@Override
	public final void insertData(final Fx combo, final int id, final int offset, final int count) {
		if (!validate(combo, id)) {
			return;
		}

		// Determines the *suspected* result-capacity from the given count.
		final int fxCapacity = Math.max(0, combo.mapLengthSrc2Fx(count));
		final ObservableDataSet result = combo.getResult();
		// Insertion uses the ensureCapacity overload with an extra byte argument, and its end hook
		// is the only one that also receives the count.
		result.ensureCapacity(fxCapacity, (byte) 1);
		result.setLimit(fxCapacity);

		final int[] localSrcIndices = combo.mapAffectedRegionSrcByType(id, offset, (byte) 4);
		final int preSrcId = localSrcIndices[0];
		final int postSrcId = localSrcIndices[1];

		final int[] localFxIndices = combo.mapAffectedRegionFxByType(id, offset, (byte) 4);
		final int preFxId = localFxIndices[0];
		final int postFxId = localFxIndices[1];

		try {
			startInsertData(combo, id, offset);
			calculateBySyncMode(combo, getDefinition().onDataInsert(), preSrcId, postSrcId, preFxId, postFxId);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endInsertData(combo, id, offset, count);
		}
	}

	@Override
	public final void limitChange(final Fx combo, final int id) {
		if (!validate(combo, id)) {
			return;
		}

		// The limit is mapped and applied after the start hook inside the try, so a mapping
		// failure is printed and the end hook still runs; a limit or offset change does no
		// recalculation.
		try {
			startLimitChange(combo, id);
			final int[] localIndices = combo.mapAffectedRegionFxByType(id, id, (byte) 7);
			final int fxLimit = localIndices[0];
			final ObservableDataSet result = combo.getResult();
			result.setLimit(fxLimit);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endLimitChange(combo, id);
		}
	}

	@Override
	public final void offsetChange(final Fx combo, final int id) {
		if (!validate(combo, id)) {
			return;
		}

		try {
			startOffsetChange(combo, id);
			final int[] localIndices = combo.mapAffectedRegionFxByType(id, id, (byte) 6);
			final int fxOffset = localIndices[0];
			final ObservableDataSet result = combo.getResult();
			result.setOffset(fxOffset);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endOffsetChange(combo, id);
		}
	}

	@Override
	public final void update(final Fx context, final int id, final double value) {
		if (!validate(context, id)) {
			return;
		}

		// Determines the capacity based on source.
		final int fxSrcCapacity = context.getSource().getCapacity();
		// Like append, an update sizes the result from the whole source capacity, although only
		// one value changes.
		final int fxCapacity = Math.max(0, context.mapLengthSrc2Fx(fxSrcCapacity));
		final ObservableDataSet result = context.getResult();
		result.ensureCapacity(fxCapacity);
		result.setLimit(fxCapacity);

		final int[] localSrcIndices = context.mapAffectedRegionSrcByType(id, id + 1, (byte) 2);
		final int preSrcId = localSrcIndices[0];
		final int postSrcId = localSrcIndices[1];

		final int[] localFxIndices = context.mapAffectedRegionFxByType(id, id + 1, (byte) 2);
		final int preFxId = localFxIndices[0];
		final int postFxId = localFxIndices[1];

		try {
			startUpdate(context, id, value);
			calculateBySyncMode(context, getDefinition().onDatumUpdate(), preSrcId, postSrcId, preFxId, postFxId);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endUpdate(context, id, value);
		}
	}

	@Override
	public final void updateData(final Fx context, final int id, final int offset, final int count) {
		if (!validate(context, id)) {
			return;
		}

		// Determines the capacity from the given count.
		final int fxCapacity = Math.max(0, context.mapLengthSrc2Fx(count));
		final ObservableDataSet result = context.getResult();
		result.ensureCapacity(fxCapacity);
		result.setLimit(fxCapacity);

		final int[] localSrcIndices = context.mapAffectedRegionSrcByType(id, offset, (byte) 5);
		final int preSrcId = localSrcIndices[0];
		final int postSrcId = localSrcIndices[1];

		final int[] localFxIndices = context.mapAffectedRegionFxByType(id, offset, (byte) 5);
		final int preFxId = localFxIndices[0];
		final int postFxId = localFxIndices[1];
		try {
			startUpdateData(context, id, offset);
			calculateBySyncMode(context, getDefinition().onDataUpdate(), preSrcId, postSrcId, preFxId, postFxId);
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			endUpdateData(context, id, offset);
		}
	}

	/**
	 * Mapping defaults to the identity: a result index equals the source index, and a source
	 * length maps to the same result length. Both region mappers fill and return one two-element
	 * array owned by the context, so each returned array holds its values only until the next
	 * mapping call on that context.
	 */
	public static class Context extends AbstractSetFunction.AbstractSetContext {
		private int[] iaLocalIndex;

		public Context(AbstractSetFunction function) {
			super(function);
		}

		public Context(AbstractSetFunction function, final int memoryValue) {
			super(function, memoryValue);
		}

		/**
		 * Allocated on first use, then reused for every mapping call.
		 */
		protected final int[] getLocalIndex() {
			if (iaLocalIndex == null) {
				iaLocalIndex = new int[2];
			}
			return iaLocalIndex;
		}

		/**
		 * Maps each bound separately through mapSrc2Fx; the type code is ignored here.
		 */
		protected int[] mapAffectedRegionFxByType(int preSrcId, int postSrcId, byte flag) {
			final int[] indices = getLocalIndex();
			indices[0] = mapSrc2Fx(preSrcId);
			indices[1] = mapSrc2Fx(postSrcId);
			return indices;
		}

		/**
		 * Copies the bounds unchanged into the shared array.
		 */
		protected int[] mapAffectedRegionSrcByType(int preSrcId, int postSrcId, byte eventType) {
			final int[] indices = getLocalIndex();
			indices[0] = preSrcId;
			indices[1] = postSrcId;
			return indices;
		}

		protected int mapFx2Src(int fxId) {
			return fxId;
		}

		protected int mapLengthSrc2Fx(int srcLength) {
			return srcLength;
		}

		protected int mapSrc2Fx(int srcId) {
			return srcId;
		}
	}
}
