/*
 * Scans a range of a dataset once and reports its smallest and largest datum with their positions
 * in a four-slot array: minimum, maximum, index of the minimum and index of the maximum, both
 * indexes relative to the range start. The one-argument calculate scans from the dataset's own
 * offset to its limit, while the three-argument one checks the bounds first. Both dispatch on the
 * data type to a double, float or integer scan, and every type other than double or float takes
 * the integer scan. execute hands the array to setAndGetResult.
 */
package com.valletro.calculator;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;

/**
 * {@link AbstractNumericFunction}
 * Defines the calculation model to calculate the minimum and maximum datum from an ObservableDataSet.
 */
class MIN_MAX extends AbstractNumericFunction {

	static final MIN_MAX SINGLETON = new MIN_MAX();

	/**
	 * Strict comparisons keep the first occurrence on ties, and datums equal to Integer.MIN_VALUE
	 * are skipped. If no datum qualifies, the extremes stay at the infinities and both positions
	 * become 0 minus the offset, e.g. -5 for offset 5.
	 */
	private void calculateD(final ObservableDataSet<?> p_dsData, final double[] p_fResult, final int p_iOffset, final int p_iLimit) {
		double dMin = Double.POSITIVE_INFINITY;
		double dMax = Double.NEGATIVE_INFINITY;
		int iPosMax = 0;
		int iPosMin = 0;
		double dDatum;

		for (int i = p_iOffset; i < p_iLimit; i++) {
			dDatum = p_dsData.getDatum2DLAbs(i);
			if (dDatum != Integer.MIN_VALUE) {
				if (dMax < dDatum) {
					dMax = dDatum;
					iPosMax = i;
				}
				if (dMin > dDatum) {
					dMin = dDatum;
					iPosMin = i;
				}
			}
		}
		// Example: offset 2, limit 5 and datums 4, 9, 1 at indexes 2 to 4 give min 1 at position 2
		// and max 9 at position 1.
		this.fillResult(p_fResult, dMin, dMax, iPosMin - p_iOffset, iPosMax - p_iOffset);
	}

	private void calculateF(final ObservableDataSet<?> p_dsData, final double[] p_fResult, final int p_iOffset, final int p_iLimit) {
		// The padded scan is taken only when the dataset reports a max and a min padding group
		// index (neither -1) and a group size other than 1; otherwise every index is scanned.
		int maxPaddingGroupIndex = p_dsData.getMaxPaddingGroupIndex();
		int minPaddingGroupIndex = -1;
		int paddingGroupSize = 1;
		if (maxPaddingGroupIndex != -1) {
			minPaddingGroupIndex = p_dsData.getMinPaddingGroupIndex();
			if (minPaddingGroupIndex != -1) {
				paddingGroupSize = p_dsData.getPaddingGroupSize();
				if (paddingGroupSize != 1) {
					this.calculateF_with_max_min_padding(p_dsData, paddingGroupSize, maxPaddingGroupIndex,
						minPaddingGroupIndex, p_fResult, p_iOffset, p_iLimit);
					return;
				}
			}
		}

		float fMax = Float.NEGATIVE_INFINITY;
		float fMin = Float.POSITIVE_INFINITY;
		int iPosMax = 0;
		int iPosMin = 0;
		float fDatum;

		for (int i = p_iOffset; i < p_iLimit; i++) {
			// Any throwable while reading prints its stack trace and stops the scan, so the result
			// covers only the indexes read before it.
			try {
				fDatum = p_dsData.getDatum2FLAbs(i);
				if (fDatum != -2.1474836E09F) {
					if (fMax < fDatum) {
						fMax = fDatum;
						iPosMax = i;
					}
					if (fMin > fDatum) {
						fMin = fDatum;
						iPosMin = i;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				break;
			}
		}
		this.fillResult(p_fResult, fMin, fMax, iPosMin - p_iOffset, iPosMax - p_iOffset);
	}

	/**
	 * Steps one padding group at a time, reading the maximum candidate at the group start plus the
	 * max index and the minimum candidate at the start plus the min index, and records the group
	 * start as the position. Example: size 3, max index 0, min index 2 and range 0 to 6 read 0 and
	 * 2, then 3 and 5.
	 */
	private void calculateF_with_max_min_padding(final ObservableDataSet<?> p_dsData, final int p_iPaddingGroupSize,
		final int p_iMaxPaddingGroupIndex, final int p_iMinPaddingGroupIndex, final double[] p_fResult, final int p_iOffset,
		final int p_iLimit) {
		float fMax = Float.NEGATIVE_INFINITY;
		float fMin = Float.POSITIVE_INFINITY;
		int iPosMax = 0;
		int iPosMin = 0;
		float fDatum;
		int i = p_iOffset;

		while (i < p_iLimit) {
			fDatum = p_dsData.getDatum2FLAbs(i + p_iMaxPaddingGroupIndex);
			if (fDatum != -2.1474836E09F) {
				if (fMax < fDatum) {
					fMax = fDatum;
					iPosMax = i;
				}
				// The minimum candidate is read only when the maximum candidate of the same group
				// passed the check.
				fDatum = p_dsData.getDatum2FLAbs(i + p_iMinPaddingGroupIndex);
				if (fDatum != -2.1474836E09F) {
					if (fMin > fDatum) {
						fMin = fDatum;
						iPosMin = i;
					}
				}
			}
			i += p_iPaddingGroupSize;
		}
		this.fillResult(p_fResult, fMin, fMax, iPosMin - p_iOffset, iPosMax - p_iOffset);
	}

	/**
	 * With no valid datum the minimum comes back as Integer.MAX_VALUE and the maximum as
	 * Integer.MIN_VALUE, not as infinities.
	 */
	private void calculateI(final ObservableDataSet<?> p_dsData, final double[] p_fResult, final int p_iOffset, final int p_iLimit) {
		int iMin = Integer.MAX_VALUE;
		int iMax = Integer.MIN_VALUE;
		int iPosMax = 0;
		int iPosMin = 0;
		int iDatum;

		for (int i = p_iOffset; i < p_iLimit; i++) {
			iDatum = p_dsData.getDatum2ILAbs(i);
			if (iDatum != Integer.MIN_VALUE) {
				if (iMax < iDatum) {
					iMax = iDatum;
					iPosMax = i;
				}
				if (iMin > iDatum) {
					iMin = iDatum;
					iPosMin = i;
				}
			}
		}
		this.fillResult(p_fResult, iMin, iMax, iPosMin - p_iOffset, iPosMax - p_iOffset);
	}

	private final void fillResult(final double[] p_fResult, final double p_dMinimum, final double p_dMaximum,
		final int p_iPosMin, final int p_iPosMax) {
		p_fResult[0] = p_dMinimum;
		p_fResult[1] = p_dMaximum;
		p_fResult[2] = p_iPosMin;
		p_fResult[3] = p_iPosMax;
	}

	final static MIN_MAX getSingleton() {
		return MIN_MAX.SINGLETON;
	}

	final double[] calculate(final ObservableDataSet<?> p_dsData) {
		if (p_dsData == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
		}

		final double[] l_dResult = new double[4];

		if (p_dsData.getDataType() == IDataSet.DATA_TYPE_DOUBLE) {
			this.calculateD(p_dsData, l_dResult, p_dsData.getOffset(), p_dsData.getLimit());
		} else if (p_dsData.getDataType() == IDataSet.DATA_TYPE_FLOAT) {
			this.calculateF(p_dsData, l_dResult, p_dsData.getOffset(), p_dsData.getLimit());
		} else {
			this.calculateI(p_dsData, l_dResult, p_dsData.getOffset(), p_dsData.getLimit());
		}

		return l_dResult;
	}

	/**
	 * Executes the minimum/maximum function within the given context and returns the result.
	 * @param p_fxCtx The context of the minimum/maximum function.
	 * @return The result in an ObservableDataSet.
	 */
	@Override
	public ObservableDataSet<?> execute(final AbstractContext<ObservableDataSet<?>> p_fxCtx) {
		return super.setAndGetResult(p_fxCtx, this.calculate(p_fxCtx.getPrimaryDataSet()), (byte) 3);
	}

	final double[] calculate(final ObservableDataSet<?> p_dsData, final int p_iOffset, final int p_iLimit) {
		if (p_dsData == null) {
			throw new NullPointerException("Missing 'data' dataset to calculate MAX.");
		}

		// The limit is exclusive, so it may equal the capacity but not exceed it; a negative
		// offset is rejected next.
		if (p_dsData.getCapacity() < p_iLimit) {
			throw new NullPointerException("The dataset's capacity is smaller than the given iLimit");
		}

		if (p_iOffset < 0) {
			throw new NullPointerException("Offset cannot be smaller than 0");
		}

		final double[] l_dResult = new double[4];

		if (p_dsData.getDataType() == IDataSet.DATA_TYPE_DOUBLE) {
			this.calculateD(p_dsData, l_dResult, p_iOffset, p_iLimit);
		} else if (p_dsData.getDataType() == IDataSet.DATA_TYPE_FLOAT) {
			this.calculateF(p_dsData, l_dResult, p_iOffset, p_iLimit);
		} else {
			this.calculateI(p_dsData, l_dResult, p_iOffset, p_iLimit);
		}

		return l_dResult;
	}

}
