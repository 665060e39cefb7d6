/*
 * Computes a derived result set over a source by seeding the first result datum with
 * calculateInitialDatum and filling the rest with a type-specific successive calculator. calculate
 * treats the marker value -2.147483648E9 in the context's initial datum as "no seed known": it
 * then builds the seed via calculateInitial. Before the successive pass it rolls the source and
 * result sets forward by one, and it rolls them back afterwards. The start* event hooks either
 * store that marker, forcing a full recomputation, or reload the seed from the result datum just
 * before the changed window. Each end* hook here restores the marker, so every piece of state
 * involved lives in the context.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

abstract class DerivedSetFunction<Fx extends AritySetFunction.Context> extends AritySetFunction<Fx> {

	/**
	 * Shifts every source set and the result set by roll, but only while the result's new offset
	 * stays within 0..limit; for example, offset 0, limit 5 and roll 1 give 1, so the sets shift.
	 * The in-range check always reads the regular result's offset, but bTransient picks which sets
	 * actually move. The transient flags are set even when no roll happens.
	 */
	private void rollContext(Fx context, final int roll, final boolean bTransient) {
		ObservableDataSet<?> eventResult = context.getResult();
		int offset = eventResult.getOffset() + roll;

		// Roll only when the new offset is within the range
		if (offset >= 0 && offset <= eventResult.getLimit()) {
			int numberOfSources = getDefinition().numberOfSources();
			for (int i = 0; i < numberOfSources; i++) {
				ObservableDataSet<?> source = bTransient ? context.getSourceTransientSet(i) : context.getSource(i);
				source.rollOffset(roll);
			}

			ObservableDataSet<?> result = bTransient ? context.getResultTransientSet() : context.getResult();
			result.rollOffset(roll);
		}
		context.setSourceTransient(bTransient);
		context.setResultTransient(bTransient);
	}

	@Override
	public ObservableDataSet<?> calculate(Fx context) {
		ObservableDataSet<?> initialSet = null;
		boolean needInitialize = false;
		int arity = context.getArity();
		// Only the marker value triggers seeding, so a seed left by determineInitialDatum is
		// reused as is.
		if (context.getInitialDatum() == -2.147483648E9) {
			initialSet = calculateInitial(context);
			needInitialize = true;
		}
		// With arity 0, or a window longer than the source, only the seeded result (possibly null)
		// is returned and no rolling happens.
		if (arity == 0 || arity > context.getSource().getLength()) {
			return initialSet;
		}
		try {
			if (needInitialize) {
				// The forward roll is applied only when a seed was computed in this call, so the
				// successive pass starts one element past it.
				rollContext(context, 1, true);
			}
			return calculateSuccessive(context);
		} finally {
			if (needInitialize) {
				// Runs in finally, so offsets are rolled back even if calculateSuccessive throws.
				rollContext(context, -1, false);
			}
		}
	}

	protected abstract double calculateInitialDatum(Fx context);

	protected ObservableDataSet<?> calculateInitial(Fx context) {
		if (context == null) {
			return null;
		}
		ObservableDataSet<?> sourceDataSet = context.getSource();
		if (sourceDataSet == null) {
			return null;
		}
		int limit = sourceDataSet.getLength();
		int arity = context.getArity();
		// Offset for a newly created result, so the result has one slot per full window; for
		// example, length 10 and arity 3 give 10 - 3 + 1 = 8.
		int offset = (arity == 0) ? 0 : (limit - arity + 1);
		ObservableDataSet<?> resultDataSet = context.getResult();
		if (resultDataSet == null) {
			resultDataSet = super.createResultSet(sourceDataSet, resultDataSet, offset,
					generateKey(context));
		}
		if (context.getResult() == null) {
			context.setResult(resultDataSet);
		}

		if (arity > limit) {
			// insufficient size
			return resultDataSet;
		}
		if (arity == 0) {
			// prevent zero size
			return resultDataSet;
		}

		// mark and reset bracket the narrowed limit so the source bounds come back after the seed
		// is stored in result slot 0 and in the context.
		if (context.isUseTransient()) {
			// Shrink the source data set to the arity for calculating
			try {
				sourceDataSet.mark();
				sourceDataSet.setLimit(sourceDataSet.getOffset() + arity);
				double datum = calculateInitialDatum(context);
				resultDataSet.setDatum(0, datum);
				context.setInitialDatum(datum);
				sourceDataSet.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDataSet;
		}
		// else use pre-calculated transient data set
		try {
			// Ensure the sizes of all transient data sets are equal
			int numberOfSources = getDefinition().numberOfSources();
			// Each transient source is aligned to the source offset with exactly arity elements,
			// so every source presents the same window to calculateInitialDatum.
			for (int i = 0; i < numberOfSources; i++) {
				ObservableDataSet<?> tSet = context.getSourceTransientSet(i);
				tSet.setOffset(sourceDataSet.getOffset());
				tSet.setLimit(sourceDataSet.getOffset() + arity);
			}

			// Calculate
			context.setUseTransient(true);
			double datum = calculateInitialDatum(context);
			resultDataSet.setDatum(0, datum);
			context.setInitialDatum(datum);
		} finally {
			// Clearing the flag in finally keeps later calls from seeing transient mode after an
			// exception.
			context.setUseTransient(false);
		}
		return resultDataSet;
	}

	protected abstract ObservableDataSet<?> calculateSuccessiveD(Fx context);

	protected abstract ObservableDataSet<?> calculateSuccessiveF(Fx context);

	protected abstract ObservableDataSet<?> calculateSuccessiveI(Fx context);

	protected ObservableDataSet<?> calculateSuccessive(Fx context) {
		if (context == null) {
			return null;
		}
		ObservableDataSet<?> sourceDataSet = context.getSource();
		if (sourceDataSet == null) {
			return null;
		}
		int limit = sourceDataSet.getLength();
		int arity = context.getArity();
		if (arity > limit || arity == 0) {
			// insufficient size or prevent zero size
			return context.getResult();
		}
		byte dataType = sourceDataSet.getDataType();
		// 1 = integer, 2 = float, 3 = double
		switch (dataType) {
		case 1:
			return calculateSuccessiveI(context);
		case 2:
			return calculateSuccessiveF(context);
		case 3:
			return calculateSuccessiveD(context);
		}
		// Any data type other than the three handled codes yields null.
		return null;
	}

	void determineInitialDatum(Fx context, int offset) {
		// Gives the result index just before the window that ends at offset; for example, offset
		// 10 and arity 3 give 10 - 2 - 1 = 7. Indexes outside 0..capacity-1 fall back to the
		// marker.
		offset = offset - (context.getArity() - 1) - 1;
		ObservableDataSet<?> result = context.getResult();
		context.setInitialDatum((offset >= 0 && offset < result.getCapacity()) ? result.getDatum(offset)
				: -2.147483648E9);
	}

	@Override
	public void endAddData(Fx context, int offset, int lastAddOffset) {
		resetContext(context);
	}

	@Override
	public void endAppend(Fx context, int lastOffset, double lastAppendDatum) {
		resetContext(context);
	}

	@Override
	public void endInsertData(Fx context, int offset, int lastInsertOffset, int resultLimit) {
		resetContext(context);
	}

	@Override
	public void endUpdate(Fx context, int lastOffset, double lastUpdateDatum) {
		resetContext(context);
	}

	@Override
	public void endUpdateData(Fx context, int offset, int lastUpdateOffset) {
		resetContext(context);
	}

	@Override
	public String getSymbol() {
		return null;
	}

	void resetContext(Fx context) {
		context.setInitialDatum(-2.147483648E9);
	}

	@Override
	public void startAddData(Fx context, int offset, int lastAddOffset) {
		determineInitialDatum(context, offset);
	}

	@Override
	public void startAppend(Fx context, int lastOffset, double lastAppendDatum) {
		FunctionDefinition.SyncMode syncMode = super.getDefinition().onDatumAdd();
		// FULL sync discards the seed; otherwise the seed is read from the existing result.
		if (syncMode == FunctionDefinition.SyncMode.FULL) {
			context.setInitialDatum(-2.147483648E9);
		} else {
			determineInitialDatum(context, lastOffset);
		}
	}

	@Override
	public void startInsertData(Fx context, int offset, int lastInsertOffset) {
		// At offset 0 there is no earlier result datum to seed from, so recomputation is forced.
		if (offset == 0 || super.getDefinition().onDataInsert() == FunctionDefinition.SyncMode.FULL) {
			context.setInitialDatum(-2.147483648E9);
		} else {
			determineInitialDatum(context, offset);
		}
	}

	@Override
	public void startUpdate(Fx context, int lastOffset, double lastUpdateDatum) {
		FunctionDefinition.SyncMode syncMode = super.getDefinition().onDatumUpdate();
		if (syncMode == FunctionDefinition.SyncMode.FULL) {
			context.setInitialDatum(-2.147483648E9);
		} else {
			determineInitialDatum(context, lastOffset);
		}
	}

	@Override
	public void startUpdateData(Fx context, int offset, int lastUpdateOffset) {
		if (offset == 0 || super.getDefinition().onDataUpdate() == FunctionDefinition.SyncMode.FULL) {
			context.setInitialDatum(-2.147483648E9);
		} else {
			determineInitialDatum(context, offset);
		}
	}

}
