/*
 * Carries source-set change events over to a result set whose positions map to source positions
 * through the Context mapping methods, which are identity by default. Each change handler first
 * validates the mapped offset and the presence of a result, then sizes the result to the mapped
 * length. It then runs calculateBySyncMode, passing both the source and the result ranges, between
 * the matching start and end hooks; the end hook runs in finally and exceptions are printed, not
 * rethrown. The fire* methods translate source offsets to result offsets while holding the
 * context's lock before forwarding. Changes that touch one element are rerouted from addData to
 * append and from updateData to update.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

public abstract class DirectTransformationSetFunction<Fx extends DirectTransformationSetFunction.Context>
extends TransformableSetFunction<Fx> {

	/**
	 * This method validates the begin offset of the updates to the source
	 * dataset before the actual processing. This method <b>must</b> be called in
	 * prior to any internal effort to ensure the methods act on valid offsets
	 * only.
	 * 
	 * <pre>
	 * 1. Target Set(s) should be consistent with the source Set(s) in the same function.
	 * </pre>
	 */
	private boolean validate(Fx context, int offset) {
		if (context.mapSrc2Fx(offset) < 0) {
			// 1. Target Set(s) should be consistent with the source Set(s) in the same function.
			return false;
		}
		// Without a result set there is nothing to resize or write into.
		if (context.getResult() == null) {
			return false;
		}
		return true;
	}

	@Override
	public void addData(Fx context, int offset, int lastAddOffset, int newLimit) {
		if (!validate(context, offset)) {
			return;
		}
		int fxOffset = context.mapSrc2Fx(offset);
		int fxLastOffset = context.mapSrc2Fx(lastAddOffset);
		// A negative mapped length is clamped to 0 before sizing the result.
		int fxLimit = Math.max(0, context.mapLengthSrc2Fx(newLimit));

		ObservableDataSet<?> result = context.getResult();
		result.ensureCapacity(fxLimit);
		result.setLimit(fxLimit);

		// Optimization of special incremental update
		if (fxLastOffset - fxOffset == 1 && fxLastOffset == fxLimit) {
			context.setEventType(1);
			append(context, offset, 0);
			return;
		}

		try {
			startAddData(context, offset, lastAddOffset);
			calculateBySyncMode(context, getDefinition().onDataAdd(), offset, lastAddOffset, fxOffset, fxLastOffset);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			endAddData(context, offset, lastAddOffset);
		}
	}

	@Override
	public void append(Fx context, int lastOffset, double lastAppendDatum) {
		if (!validate(context, lastOffset)) {
			return;
		}
		ObservableDataSet<?> source = context.getSource();

		int newLastOffset = lastOffset;
		int fxLastOffset = context.mapSrc2Fx(newLastOffset);
		// The result region is the single slot [fxLastOffset, fxLastOffset + 1); it is mapped back
		// to a source range, for example 7..8 under identity mapping.
		int fxLastOffset2 = fxLastOffset + 1;
		// The result is sized from the source capacity, not from its current length.
		int fxCapacity = Math.max(0, context.mapLengthSrc2Fx(source.getCapacity()));
		// The returned array is the context's shared aiIndex, so both values are copied out before
		// any later mapping call overwrites them.
		int[] range = context.mapRegionFx2Src(fxLastOffset, fxLastOffset2);
		int offset = range[0];
		int newLastOffset2 = range[1];

		ObservableDataSet<?> result = context.getResult();
		result.ensureCapacity(fxCapacity);
		result.setLimit(fxCapacity);

		try {
			startAppend(context, lastOffset, lastAppendDatum);

			FunctionDefinition.SyncMode syncMode = getDefinition().onDatumAdd();
			calculateBySyncMode(context, syncMode, offset, newLastOffset2, fxLastOffset, fxLastOffset2);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			endAppend(context, lastOffset, lastAppendDatum);
		}
	}

	@Override
	public void fireAddData(Fx context, int offset, int lastAddOffset, int newLimit) {
		// Mapping and reading the result happen under the context lock, so they line up with other
		// code synchronizing on the same context.
		synchronized (context) {
			int offset2 = context.mapSrc2Fx(offset);
			int lastAddOffset2 = context.mapSrc2Fx(lastAddOffset);
			// The caller's newLimit is ignored; listeners get the result's capacity instead.
			newLimit = context.getResult().getCapacity();
			super.fireAddData(context, offset2, lastAddOffset2, newLimit);
		}
	}

	@Override
	public void fireAppend(Fx context, int lastOffset, double lastAddDatum) {
		synchronized (context) {
			int offset2 = context.mapSrc2Fx(lastOffset);
			// The datum forwarded is re-read from the result at the mapped offset, replacing the
			// source datum passed in.
			lastAddDatum = context.getResult().getDatum(offset2);
			super.fireAppend(context, offset2, lastAddDatum);
		}
	}

	@Override
	public void fireInsertData(Fx context, int offset, int lastInsertOffset, int newLimit) {
		synchronized (context) {
			int offset2 = context.mapSrc2Fx(offset);
			int lastInsertOffset2 = context.mapSrc2Fx(lastInsertOffset);
			newLimit = context.getResult().getCapacity();
			super.fireInsertData(context, offset2, lastInsertOffset2, newLimit);
		}
	}

	@Override
	public void fireLimitChange(Fx context, int newLimit) {
		synchronized (context) {
			newLimit = context.mapSrc2Fx(newLimit);
			super.fireLimitChange(context, newLimit);
		}
	}

	@Override
	public void fireOffsetChange(Fx context, int newOffset) {
		synchronized (context) {
			newOffset = context.mapSrc2Fx(newOffset);
			super.fireOffsetChange(context, newOffset);
		}
	}

	@Override
	public void fireUpdate(Fx context, int lastOffset, double lastUpdateDatum) {
		synchronized (context) {
			int offset2 = context.mapSrc2Fx(lastOffset);
			lastUpdateDatum = context.getResult().getDatum(offset2);
			super.fireUpdate(context, offset2, lastUpdateDatum);
		}
	}

	@Override
	public void fireUpdateData(Fx context, int offset, int lastUpdateOffset, int newLimit) {
		synchronized (context) {
			int offset2 = context.mapSrc2Fx(offset);
			int lastUpdateOffset2 = context.mapSrc2Fx(lastUpdateOffset);
			newLimit = context.getResult().getCapacity();
			super.fireUpdateData(context, offset2, lastUpdateOffset2, newLimit);
		}
	}

	@Override
	public void insertData(Fx context, int offset, int lastInsertOffset, int newLimit) {
		if (!validate(context, offset)) {
			return;
		}
		int fxOffset = context.mapSrc2Fx(offset);
		int fxLastOffset = context.mapSrc2Fx(lastInsertOffset);
		int fxLimit = Math.max(0, context.mapLengthSrc2Fx(newLimit));

		ObservableDataSet<?> result = context.getResult();
		result.ensureCapacity(fxLimit);
		result.setLimit(fxLimit);

		try {
			startInsertData(context, offset, lastInsertOffset);
			FunctionDefinition.SyncMode syncMode = getDefinition().onDataInsert();
			calculateBySyncMode(context, syncMode, offset, lastInsertOffset, fxOffset, fxLastOffset);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			endInsertData(context, offset, lastInsertOffset, newLimit);
		}
	}

	@Override
	public void limitChange(Fx context, int newLimit) {
		// newLimit is checked through the same offset validation, so a limit that maps below 0 is
		// ignored.
		if (!validate(context, newLimit)) {
			return;
		}

		try {
			startLimitChange(context, newLimit);
			int fxLimit = context.mapSrc2Fx(newLimit);
			context.getResult().setLimit(fxLimit);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			endLimitChange(context, newLimit);
		}
	}

	@Override
	public void offsetChange(Fx context, int newOffset) {
		if (!validate(context, newOffset)) {
			return;
		}

		try {
			startOffsetChange(context, newOffset);
			int fxOffset = context.mapSrc2Fx(newOffset);
			context.getResult().setOffset(fxOffset);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			endOffsetChange(context, newOffset);
		}
	}

	@Override
	public void update(Fx context, int lastOffset, double lastUpdateDatum) {
		if (!validate(context, lastOffset)) {
			return;
		}
		ObservableDataSet<?> source = context.getSource();

		int newLastOffset = lastOffset;
		int fxLastOffset = context.mapSrc2Fx(newLastOffset);
		int fxLastOffset2 = fxLastOffset + 1;
		int fxCapacity = Math.max(0, context.mapLengthSrc2Fx(source.getCapacity()));
		int[] range = context.mapRegionFx2Src(fxLastOffset, fxLastOffset2);
		int offset = range[0];
		int newLastOffset2 = range[1];

		ObservableDataSet<?> result = context.getResult();
		result.ensureCapacity(fxCapacity);
		result.setLimit(fxCapacity);

		try {
			// The mapped event offset is visible to the start hook and the calculation, and it is
			// reset to 0 in finally.
			context.setEventOffset(fxLastOffset);
			startUpdate(context, lastOffset, lastUpdateDatum);

			FunctionDefinition.SyncMode syncMode = getDefinition().onDatumUpdate();
			calculateBySyncMode(context, syncMode, offset, newLastOffset2, fxLastOffset, fxLastOffset2);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			context.setEventOffset(0);
			endUpdate(context, lastOffset, lastUpdateDatum);
		}
	}

	@Override
	public void updateData(Fx context, int offset, int lastUpdateOffset, int newLimit) {
		if (!validate(context, offset)) {
			return;
		}
		int fxOffset = context.mapSrc2Fx(offset);
		int fxLastOffset = context.mapSrc2Fx(lastUpdateOffset);
		int fxLimit = Math.max(0, context.mapLengthSrc2Fx(newLimit));

		ObservableDataSet<?> result = context.getResult();
		result.ensureCapacity(fxLimit);
		result.setLimit(fxLimit);

		// Optimization of special incremental update
		if (fxLastOffset - fxOffset == 1) {
			context.setEventType(2);
			update(context, offset, 0);
			return;
		}

		try {
			startUpdateData(context, offset, lastUpdateOffset);

			FunctionDefinition.SyncMode syncMode = getDefinition().onDataUpdate();
			calculateBySyncMode(context, syncMode, offset, lastUpdateOffset, fxOffset, fxLastOffset);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			endUpdateData(context, offset, lastUpdateOffset);
		}
	}

	public static class Context extends TransformableSetFunction.Context {

		/**
		 * Two-slot buffer reused by both region mappings; each call overwrites it.
		 */
		private int[] aiIndex;

		public Context(Function.ISetFunction2 definition) {
			super(definition);
		}

		public Context(Function.ISetFunction2 definition, int argument) {
			super(definition, argument);
		}

		/**
		 * Identity by default; an override changes how every handler above maps result positions
		 * back to source positions.
		 */
		protected int mapFx2Src(int offset) {
			return offset;
		}

		protected int mapLengthSrc2Fx(int offset) {
			return offset;
		}

		protected final int[] mapRegionFx2Src(int lastOffset, int lastOffset2) {
			if (aiIndex == null) {
				aiIndex = new int[2];
			}
			aiIndex[0] = mapFx2Src(lastOffset);
			aiIndex[1] = mapFx2Src(lastOffset2);
			return aiIndex;
		}

		protected final int[] mapRegionSrc2Fx(int lastOffset, int lastOffset2) {
			if (aiIndex == null) {
				aiIndex = new int[2];
			}
			aiIndex[0] = mapSrc2Fx(lastOffset);
			aiIndex[1] = mapSrc2Fx(lastOffset2);
			return aiIndex;
		}

		/**
		 * Identity by default; validate treats a negative result here as an offset outside the
		 * result.
		 */
		protected int mapSrc2Fx(int offset) {
			return offset;
		}

	}

}
