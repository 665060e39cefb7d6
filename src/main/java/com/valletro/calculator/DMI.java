/*
 * Groups the directional-movement indicator functions as nested singletons. DI works out true
 * range and a directional-movement value at each index, smooths both with EMA and reports their
 * ratio as a percentage; DIPos and DINeg differ only in which directional movement calDI supplies.
 * ADX smooths the DX of two input sources, and ADXR averages an input's current value with the one
 * period-1 rows earlier. Each calculateDefault walks the indices given by context.begin/next and
 * skips rows that is$undefine flags. It writes results at a packed index and finishes with
 * context.end.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

class DMI {

	@FunctionDefinition(argumentType = {ObservableDataSet.class, Number.class},
			numberOfParameters = 1, numberOfSources = 1,
			onDataInsert = FunctionDefinition.SyncMode.FULL,
			onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "ADXR")
	static class ADXR extends AritySetFunction2<AritySetFunction2.Context> {

		static ADXR g_uniqueInstance = new ADXR();

		@Override
		protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator formulaCal, int period, byte overlapping, int from_inclusive, int to_exclusive) {
			ObservableDataSet<?> adxDs = context.getSource(0);
			ObservableDataSet<?> result = super.createResultSet(context);
			context.begin(from_inclusive, to_exclusive);
			int index = 0;
			for (int i = 0; (i = context.next()) != -1; ) {
				// Offset period-1 reaches back to the start of the period, e.g. period 14 reads 13
				// rows before i; rows without that history are skipped.
				double adx1 = formulaCal.REF(adxDs, i, period - 1);
				if (is$undefine(adx1)) continue;
				// Example: a current value of 30 and an earlier value of 20 give 25.0.
				double ret = (formulaCal.REF(adxDs, i, 0) + adx1) / 2;
				if (is$undefine(ret)) continue;
				formulaCal.SET(result, index, ret);
				index++;
			}
			context.end();
			return result;
		}

		@Override
		public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
			return g_uniqueInstance;
		}
	}

	@FunctionDefinition(argumentType = {ObservableDataSet.class,
			ObservableDataSet.class, Number.class}, numberOfParameters = 1,
			numberOfSources = 2, onDataInsert = FunctionDefinition.SyncMode.FULL,
			onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "ADX")
	static class ADX extends AritySetFunction2<AritySetFunction2.Context> {

		static ADX g_uniqueInstance = new ADX();

		@Override
		protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator formulaCal, int period, byte overlapping, int from_inclusive, int to_exclusive) {
			int index = 0;
			ObservableDataSet<?> plusDm = context.getSource(0);
			ObservableDataSet<?> minusDm = context.getSource(1);
			ObservableDataSet<?> result = super.createResultSet(context);
			// DX values go into their own set, indexed like the sources, because EMA reads its
			// input set at i.
			ObservableDataSet<?> dxDs = context.defineSetVariable("DX");
			context.begin(from_inclusive, to_exclusive);
			for (int i; (i = context.next()) != -1; ) {
				double dx = formulaCal.DX(plusDm, minusDm, i);
				if (is$undefine(dx)) continue;
				formulaCal.SET(dxDs, i, dx);
				// The EMA is seeded with the result row just before the packed index, so each
				// output continues from the last one written.
				double adx = formulaCal.EMA(dxDs, i, period, formulaCal.REF(result,
						index, 1));
				if (is$undefine(adx)) continue;
				formulaCal.SET(result, index, adx);
				index++;
			}
			context.end();
			return result;
		}

		@Override
		public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
			return g_uniqueInstance;
		}
	}

	@FunctionDefinition(argumentType = {ObservableDataSet.class,
			ObservableDataSet.class, ObservableDataSet.class, Number.class},
			numberOfParameters = 1, numberOfSources = 3,
			onDataInsert = FunctionDefinition.SyncMode.FULL,
			onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "DINeg")
	static class DINeg extends DI {

		static DI g_uniqueInstance = new DINeg();

		DINeg() {
		}

		@Override
		double calDI(FormulaCalculator formulaCal, ObservableDataSet<?> h,
				ObservableDataSet<?> l, ObservableDataSet<?> c, int offset) {
			// Supplies the negative directional movement from highs and lows; the close set is not
			// used.
			return formulaCal.DMNeg(h, l, offset);
		}

		@Override
		public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
			return g_uniqueInstance;
		}
	}

	@FunctionDefinition(argumentType = {ObservableDataSet.class,
			ObservableDataSet.class, ObservableDataSet.class, Number.class},
			numberOfParameters = 1, numberOfSources = 3,
			onDataInsert = FunctionDefinition.SyncMode.FULL,
			onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "DIPos")
	static class DIPos extends DI {

		static DI g_uniqueInstance = new DIPos();

		DIPos() {
		}

		@Override
		double calDI(FormulaCalculator formulaCal, ObservableDataSet<?> h,
				ObservableDataSet<?> l, ObservableDataSet<?> c, int offset) {
			// Supplies the positive directional movement from highs and lows; the close set is not
			// used.
			return formulaCal.DMPos(h, l, offset);
		}

		@Override
		public Function<Context, ObservableDataSet<?>> getUniqueInstance() {
			return g_uniqueInstance;
		}
	}


	@FunctionDefinition(argumentType = {ObservableDataSet.class,
			ObservableDataSet.class, ObservableDataSet.class, Number.class},
			numberOfParameters = 1, numberOfSources = 3,
			onDataInsert = FunctionDefinition.SyncMode.FULL,
			onDataUpdate = FunctionDefinition.SyncMode.FULL, symbol = "DI")
	static abstract class DI extends AritySetFunction2<DI.Context> {

		// Context that names the three sources by position: high at 0, low at 1, close at 2.
		static class Context extends AritySetFunction2.Context {

			protected Context(AbstractSetFunction argFunction) {
				super(argFunction, 1);
			}

			ObservableDataSet<?> getClosePriceSet() {
				return super.getSource(2);
			}

			ObservableDataSet<?> getHighPriceSet() {
				return super.getSource(0);
			}

			ObservableDataSet<?> getLowPriceSet() {
				return super.getSource(1);
			}

			protected Context(AbstractSetFunction argFunction, int arity) {
				super(argFunction, arity);
			}
		}

		DI() {
		}

		@Override
		protected ObservableDataSet<?> calculateDefault(Context context, FormulaCalculator formulaCal, int period, byte overlapping, int from_inclusive, int to_exclusive) {
			ObservableDataSet<?> closePriceSet = context.getClosePriceSet();
			ObservableDataSet<?> highPriceSet = context.getHighPriceSet();
			ObservableDataSet<?> lowPriceSet = context.getLowPriceSet();
			ObservableDataSet<?> result = super.createResultSet(context);
			// Both EMAs use period-1, e.g. period 14 smooths over 13.
			int tr_ema_period = period - 1;
			ObservableDataSet tr = context.defineSetVariable("TR");
			ObservableDataSet atr = context.defineSetVariable("ATR");
			ObservableDataSet di = context.defineSetVariable("DI");
			ObservableDataSet dema = context.defineSetVariable("DIEMA");
			context.begin(from_inclusive, to_exclusive);
			int index = 0;
			for (int i; (i = context.next()) != -1; ) {
				double trVal = formulaCal.TR(highPriceSet, lowPriceSet,
						closePriceSet, i);
				double dis = calDI(formulaCal, highPriceSet, lowPriceSet,
						closePriceSet, i);
				// A row is skipped before anything is stored if either input is undefined, so the
				// TR and DI sets hold values only at rows that produced both.
				if (is$undefine(trVal)
						|| is$undefine(dis)) continue;
				formulaCal.SET(tr, i, trVal);
				formulaCal.SET(di, i, dis);
				// Each EMA is seeded with its own stored value at offset 1 from i, so the
				// smoothing continues from the previous row's value.
				double atrVal = formulaCal.EMA(tr, i, tr_ema_period,
						formulaCal.REF(atr, i, 1));
				double emaVal = formulaCal.EMA(di, i, tr_ema_period,
						formulaCal.REF(dema, i, 1));
				// ATR and DIEMA are stored only after both EMAs are defined, which keeps them
				// aligned as seeds for the next row.
				if (is$undefine(atrVal)
						|| is$undefine(emaVal)) continue;
				formulaCal.SET(atr, i, atrVal);
				formulaCal.SET(dema, i, emaVal);
				// Percentage of smoothed directional movement over smoothed true range: emaVal 2.5
				// and atrVal 10 give 25.0.
				double value = emaVal / atrVal * 100;
				formulaCal.SET(result, index, value);
				index++;
			}
			context.end();
			return result;
		}

		// Per-index directional movement that DIPos or DINeg computes from high h, low l and close
		// c at offset.
		abstract double calDI(FormulaCalculator formulaCal, ObservableDataSet<?> h,
				ObservableDataSet<?> l, ObservableDataSet<?> c, int offset);

		@Override
		public Context createContext() {
			// Builds the context around the subclass singleton returned by getUniqueInstance, so a
			// DIPos or DINeg context refers to that concrete function.
			return new Context((AbstractSetFunction) this.getUniqueInstance());
		}

		@Override
		protected void configureArity(Context ctx, Object parameters,
				ObservableDataSet<?>... sources) {
			super.configureArity(ctx, parameters, sources);
			// Raises whatever arity the base configuration set by one, e.g. 14 becomes 15.
			ctx.setArity(ctx.getArity() + 1);
		}
	}
}
