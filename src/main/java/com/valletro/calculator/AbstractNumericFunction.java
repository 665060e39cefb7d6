/*
 * Recomputes a numeric result from scratch on every source change by running execute, instead of
 * updating only the affected part. Each change is reported to the result's listeners with fixed
 * arguments that ignore the source id, offset, count or value. setAndGetResult builds the result
 * set on the first run and afterwards overwrites its leading values in place, converting each
 * double to the element type picked by a type code.
 */
package com.valletro.calculator;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;

import java.util.Arrays;

public abstract class AbstractNumericFunction
		extends AbstractFunction<AbstractFunction.AbstractContext<ObservableDataSet<?>>, ObservableDataSet<?>> {
	/**
	 * Every change handler here, and the end hooks for add and offset changes, ignore the event's
	 * id, offset, count and value and run a full execute.
	 */
	@Override
	public void addData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset, final int count) {
		execute(context);
	}

	@Override
	public void append(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final double value) {
		execute(context);
	}

	@Override
	public void endAddData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset) {
		execute(context);
	}

	@Override
	public void endOffsetChange(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id) {
		execute(context);
	}

	@Override
	public void fireAddData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset, final int count) {
		final ObservableDataSet result = context.getResult();
		// The notification always uses the same fixed arguments, whatever id, offset or count the
		// source reported.
		result.fireDataAdded(result, 0, 1, 1);
	}

	@Override
	public void fireAppend(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final double value) {
		final ObservableDataSet result = context.getResult();
		result.fireDataAdded(result, 0, 1, 1);
	}

	@Override
	public void fireInsertData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset, final int count) {
		final ObservableDataSet result = context.getResult();
		result.fireDataInserted(result, 0, 1, 1);
	}

	@Override
	public void fireLimitChange(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id) {
		context.getResult().fireLimitChanged(1, 1);
	}

	@Override
	public void fireOffsetChange(final AbstractFunction.AbstractContext<ObservableDataSet<?>> combo, final int id) {
		combo.getResult().fireLimitChanged(0, 0);
	}

	@Override
	public void fireUpdate(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final double value) {
		final ObservableDataSet result = context.getResult();
		result.fireDataUpdated(result, 0, 1, 1);
	}

	@Override
	public void fireUpdateData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset, final int count) {
		final ObservableDataSet result = context.getResult();
		result.fireDataUpdated(result, 0, 1, 1);
	}

	@Override
	public AbstractNumericFunction getUniqueInstance() {
		return null;
	}

	@Override
	public void insertData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset, final int count) {
		execute(context);
	}

	@Override
	public void limitChange(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id) {
		execute(context);
	}

	@Override
	public void offsetChange(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id) {
		execute(context);
	}

	/**
	 * Wraps the single value in a one-element array and hands it to the array overload.
	 */
	protected ObservableDataSet<?> setAndGetResult(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context,
			final double valueIfNew, final byte functionType) {
		return setAndGetResult(context, new double[]{valueIfNew}, functionType);
	}

	@Override
	public void update(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final double value) {
		execute(context);
	}

	@Override
	public void updateData(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context, final int id,
			final int offset, final int count) {
		execute(context);
	}

	protected ObservableDataSet<?> setAndGetResult(final AbstractFunction.AbstractContext<ObservableDataSet<?>> context,
			final double[] valuesIfNew, final byte functionType) {
		ObservableDataSet<?> result = context.getResult();
		// The array length alone bounds every loop below, so an existing result must accept writes
		// at indices 0 through count - 1.
		final int count = valuesIfNew.length;

		// Here is the first time run, will return fresh object
		if (result == null) {
			// Only codes 1 and 2 create int and float sets; every other code, including the codes
			// handled by the update branch below, creates a double set. The int cast truncates
			// toward zero, so 2.9 becomes 2.
			switch (functionType) {
				case 1:
					int[] ints = new int[count];
					for (int i = 0; i < count; i++) {
						ints[i] = (int) valuesIfNew[i];
					}
					result = DataSets.IntFactory.wrapInts(ints);
					break;
				case 2:
					float[] floats = new float[count];
					for (int i = 0; i < count; i++) {
						floats[i] = (float) valuesIfNew[i];
					}
					result = DataSets.FloatFactory.wrapFloats(floats);
					break;
				default:
					// Copying keeps later changes to the caller's array out of the new set.
					double[] doubles = Arrays.copyOf(valuesIfNew, valuesIfNew.length);
					result = DataSets.DoubleArrayFactory.wrapDoubles(doubles);
					break;
			}

			// Set key to the result
			result.setKey(generateKey(context));

			// The new set is only returned; nothing in this method stores it in the context.
			return result;
		}

		// An existing result is overwritten in place with the setter that matches the code: codes
		// 0, 4 and 6 narrow to byte, short and long, and any other code writes the double
		// unchanged. For example, 300.0 written under code 0 becomes the byte 44.
		switch (functionType) {
			case 0:
				for (int i = 0; i < count; i++) {
					result.setDatum2B(i, (byte) valuesIfNew[i]);
				}
				break;
			case 1:
				for (int i = 0; i < count; i++) {
					result.setDatum2I(i, (int) valuesIfNew[i]);
				}
				break;
			case 2:
				for (int i = 0; i < count; i++) {
					result.setDatum2F(i, (float) valuesIfNew[i]);
				}
				break;
			case 6:
				for (int i = 0; i < count; i++) {
					result.setDatum2L(i, (long) valuesIfNew[i]);
				}
				break;
			case 4:
				for (int i = 0; i < count; i++) {
					result.setDatum2S(i, (short) valuesIfNew[i]);
				}
				break;
			default:
				for (int i = 0; i < count; i++) {
					result.setDatum2D(i, valuesIfNew[i]);
				}
				break;
		}
		return result;
	}
}
