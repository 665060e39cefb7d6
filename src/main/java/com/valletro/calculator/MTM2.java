/*
 * Computes, for each position, the difference between a source datum and the datum arity - 1
 * places before it. Results are written compactly from index 0 into a set created with room for
 * length - arity + 1 values. The branch is chosen by the source's data type code.
 */
package com.valletro.calculator;

import com.valletro.struc.ObservableDataSet;

@FunctionDefinition(
	symbol = "MTM2",
	numberOfSources = 1,
	numberOfParameters = 1,
	argumentType = { Number.class, ObservableDataSet.class }
)
class MTM2 extends AritySetFunction<AritySetFunction.Context> {

	static final MTM2 SINGLETON = new MTM2();

	@Override
	public ObservableDataSet<?> calculate(final Context p_fxCtx) {
		final ObservableDataSet<?> l_dsSource = p_fxCtx.getSource();
		final ObservableDataSet<?> l_dsResult = p_fxCtx.getResult();

		final int l_iArity = p_fxCtx.getArity();
		final int l_iSrcLen = l_dsSource.getLength();
		// Example: arity 3 and source 5, 7, 6, 10 start at index 2 and give 6 - 5 = 1 and 10 - 7 =
		// 3.
		int l_iStartPos = l_iArity - 1;
		final int l_iEndPos = l_iSrcLen - l_iArity + 1;
		final ObservableDataSet<?> l_dsTM = super.createResultSet(l_dsSource, l_dsResult, l_iEndPos, super.generateKey(p_fxCtx));

		float l_fDatumValue = 0.0f;
		double l_dDatumValue;
		final int l_iIterationLimit = l_iSrcLen - 1;
		int l_iCount = 0;

		switch (l_dsSource.getDataType()) {
			case 3:
				while (l_iStartPos <= l_iIterationLimit) {
					l_dDatumValue = this.calculateDatumD(l_dsSource.getDatum2D(l_iStartPos), l_dsSource.getDatum2D(l_iStartPos - l_iArity + 1));
					l_dsTM.setDatum2D(l_iCount++, l_dDatumValue);
					FunctionUtilities.calculateRange(l_dsTM, l_dDatumValue);
					++l_iStartPos;
				}
				break;
			// For type code 1 the ints are subtracted as ints and the difference is widened to
			// float before storing.
			case 1:
				while (l_iStartPos <= l_iIterationLimit) {
					l_fDatumValue = this.calculateDatumI(l_dsSource.getDatum2I(l_iStartPos), l_dsSource.getDatum2I(l_iStartPos - l_iArity + 1));
					l_dsTM.setDatum2F(l_iCount++, l_fDatumValue);
					FunctionUtilities.calculateRange(l_dsTM, l_fDatumValue);
					++l_iStartPos;
				}
				break;
			// Every type code other than 3 and 1 is read and stored as float.
			default:
				while (l_iStartPos <= l_iIterationLimit) {
					l_fDatumValue = this.calculateDatumF(l_dsSource.getDatum2F(l_iStartPos), l_dsSource.getDatum2F(l_iStartPos - l_iArity + 1));
					l_dsTM.setDatum2F(l_iCount++, l_fDatumValue);
					FunctionUtilities.calculateRange(l_dsTM, l_fDatumValue);
					++l_iStartPos;
				}
				break;

		}

		return l_dsTM;
	}

	// Returns the first argument minus the second; the loops pass the later datum first.
	double calculateDatumD(final double p_iSubtrahend, final double p_iMinuend) {
		return p_iSubtrahend - p_iMinuend;
	}

	float calculateDatumF(final float p_iSubtrahend, final float p_iMinuend) {
		return p_iSubtrahend - p_iMinuend;
	}

	float calculateDatumI(final int p_iSubtrahend, final int p_iMinuend) {
		return p_iSubtrahend - p_iMinuend;
	}

	@Override
	public String getSymbol() {
		return "MTM2";
	}

}
