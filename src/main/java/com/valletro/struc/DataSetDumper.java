/*
 * Builds an indented, human-readable text dump of an AbstractDataSet into a StringBuilder. dump
 * writes a header and then four sections, each indented four spaces deeper: a logical summary, a
 * summary in padding units, the values read through logical indices, and the values read from
 * absolute physical positions. Every line is begun by dumpLineAndIndent, which writes a newline
 * and then the indent. The physical section follows a mutator to its reference set, prints nothing
 * for DataSetViewR instances, and calls dump again for each member of a collection, so nested sets
 * appear at deeper indents.
 */
package com.valletro.struc;

class DataSetDumper {

	// ===================================================================================
	// Static methods
	static void dump(AbstractDataSet<?> ds, final int iIndent, final StringBuilder oSb) {
		// All sections append to the caller's buffer. A Throwable from any of them is caught and
		// printed below, so the caller gets no exception and the buffer keeps whatever text was
		// written before the failure.
		try {
			// Header line: the simple class name and the identity hash, so different instances of
			// the same class can be told apart in one dump.
			oSb.append(ds.getClass().getSimpleName()).append(' ').append(ds.hashCode());
			dumpLogicalGeneralData(ds, iIndent + 4, oSb);
			dumpPhysicalGeneralData(ds, iIndent + 4, oSb);
			dumpLogicalData(ds, iIndent + 4, oSb);
			dumpPhysicalData(ds, iIndent + 4, oSb);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 *
	 * Dumps the logical general information of the specified data structure.
	 * @param ds The data set to dump.
	 * @param iIndent The indenting requirement during dumping.
	 * @param oSb The dumping output.
	 */
	static void dumpLogicalGeneralData(final AbstractDataSet<?> ds, final int iIndent, final StringBuilder oSb) {
		dumpLineAndIndent(iIndent, oSb);
		oSb.append(" Key: ").append(ds.getKey());
		dumpLineAndIndent(iIndent, oSb);
		// The leading offset is divided by the padding unit so that every field on this line is in
		// logical units. For example, a leading offset of 8 with a padding unit of 4 prints
		// LdOffset:2. A padding unit of zero throws ArithmeticException, which dump catches.
		oSb.append('[')
		.append(" LdOffset:").append(ds.getLeadingOffset() / ds.getPaddingUnit()).append(", Offset:").append(ds.getOffset()).append(", Limit:").append(ds.getLimit()).append(", Cap:").append(ds.getCapacity()).append(", Pad:").append(ds.m_iPadding).append(", PadGroupSize:").append(ds.m_iPaddingGroupSize).append(", PadUnit:").append(ds.getPaddingUnit()).append(", IDXResolver:").append(ds.getIndexResolver().getClass().getSimpleName()).append(", Len:").append(ds.getLength()).append(", Max:").append(ds.getMax()).append(", Min:").append(ds.getMin()).append(' ')
		.append(']');
	}

	/**
	 *
	 * Dumps the physical general information of the specified data structure.
	 * @param ds The data set to dump.
	 * @param iIndent The indenting requirement during dumping.
	 * @param oSb The dumping output.
	 */
	static void dumpPhysicalGeneralData(final AbstractDataSet<?> ds, final int iIndent, final StringBuilder oSb) {
		dumpLineAndIndent(iIndent, oSb);
		// This is the same layout as the logical line, but it uses the raw leading offset and the
		// InPU values of offset, limit, capacity, padding and group size. Reading the two lines
		// together shows the unit conversion.
		oSb.append('[')
		.append(" LdOffset:").append(ds.getLeadingOffset()).append(", Offset:").append(ds.getOffsetInPU()).append(", Limit:").append(ds.getLimitInPU()).append(", Cap:").append(ds.getCapacityInPU()).append(", Pad:").append(ds.m_iPaddingInPU).append(", PadGroupSize:").append(ds.m_iPaddingGroupSizeInPU).append(", PadUnit:").append(ds.getPaddingUnit()).append(", IDXResolver:").append(ds.getIndexResolver().getClass().getSimpleName()).append(", Len:").append(ds.getLength()).append(' ')
		.append(']');
	}

	/**
	 *
	 * Dumps the logical representations of the specified data structure.
	 * @param ds The data set to dump logical representation.
	 * @param iIndent The indenting requirement during dumping.
	 * @param oSb The dumping output.
	 */
	static void dumpLogicalData(final AbstractDataSet<?> ds, final int iIndent, final StringBuilder oSb) {
		dumpLineAndIndent(iIndent, oSb);
		oSb.append("Logical Data");
		final int i = iIndent + 4;
		dumpLineAndIndent(i, oSb);
		oSb.append('[');

		dumpLineAndIndent(i, oSb);
		final int iLen = ds.getLength();
		final int iPaddingGroupSize = ds.getPaddingGroupSize();

		// j walks the logical indices. k is the position inside the padding group; it is wrapped
		// each pass and picks that column's data type. With a group size of 3 and a length of 6, k
		// runs 0,1,2,0,1,2 and a new line starts after j=2 and after j=5, so each group prints as
		// one row.
		for(int j = 0, k = 0; j < iLen; ++j, ++k) {
			k %= iPaddingGroupSize;

			final byte bDataType = ds.getPaddingGroupDataType(k);
			dumpLogicalDatum(ds, j, bDataType, oSb);
			// Values are separated by single spaces, with none after the last one.
			if(j != iLen-1) {
				oSb.append(" ");
			}
			if(k == iPaddingGroupSize-1) {
				dumpLineAndIndent(i, oSb);
			}
		}
		oSb.append(']');
	}

	/**
	 * Appends one value read through the getter that matches the type code. For a collection, it
	 * dispatches again using the collection's member type. A collection code on a set that is not
	 * a DataSetCollection appends nothing, and unknown codes fall back to reading a float.
	 */
	static void dumpLogicalDatum(AbstractDataSet<?> ds, int iIndex, byte bDataType, StringBuilder oSb) {
		switch(bDataType) {
			case IDataSet.DATA_TYPE_BYTE:
				oSb.append(ds.getDatum2B(iIndex));
				break;
			case IDataSet.DATA_TYPE_DOUBLE:
				oSb.append(ds.getDatum2D(iIndex));
				break;
			case IDataSet.DATA_TYPE_FLOAT:
				oSb.append(ds.getDatum2F(iIndex));
				break;
			case IDataSet.DATA_TYPE_INTEGER:
				oSb.append(ds.getDatum2I(iIndex));
				break;
			case IDataSet.DATA_TYPE_LONG:
				oSb.append(ds.getDatum2L(iIndex));
				break;
			case IDataSet.DATA_TYPE_SHORT:
				oSb.append(ds.getDatum2S(iIndex));
				break;
			case IDataSet.DATA_TYPE_COLLECTION:
				if(ds instanceof DataSetCollection) {
					dumpLogicalDatum(ds, iIndex, ((DataSetCollection)ds).getDataSetType(), oSb);
				}
				break;
			default:
				oSb.append(ds.getDatum2F(iIndex));
				break;
		}
	}

	/**
	 *
	 * Dumps the physical representations of the specified data structure.
	 * @param ds The data set to dump physical representation.
	 * @param iIndent The indenting requirement during dumping.
	 * @param oSb The dumping output.
	 */
	static void dumpPhysicalData(final AbstractDataSet<?> ds, final int iIndent, final StringBuilder oSb) {
		// DataSetViewR instances produce no physical section. A mutator delegates to its reference
		// set at the same indent, so the storage shown is the underlying one.
		if(!(ds instanceof DataSetViewR<?>)) {
			if(ds instanceof DataSetMutator) {
				final DataSetMutator dsMutator = (DataSetMutator)ds;
				dumpPhysicalData((AbstractDataSet<?>)dsMutator.getReferenceSet(), iIndent, oSb);
			} else {
				dumpLineAndIndent(iIndent, oSb);
				oSb.append("Physical Data");
				final int i = iIndent + 4;
				dumpLineAndIndent(i, oSb);
				oSb.append('[');
				dumpLineAndIndent(i, oSb);

				// The physical loops below use absolute positions. Each starts at offset plus
				// leading offset, steps by the padding unit, and stops before the limit minus the
				// item size that determineSize returns.
				final int iLeadingOffset = ds.getLeadingOffset();
				final int iOffset = ds.getOffsetInPU();
				final int iLimit = ds.getLimitInPU();
				final int iPaddingUnit = ds.getPaddingUnit();
				// This variable holds getPadding(), not getPaddingGroupSize(), and it sets how
				// many values go on each row.
				final int iPaddingGroupSize = ds.getPadding();
				final byte bType = ds.getDataType();
				// The cases are raw type codes, matched to readers by the getters used: 0 byte, 3
				// double, 2 float, 1 int, 4 short, 6 long, 7 collection.
				switch(bType) {
					case 0: {
						final int iIU = ds.determineSize(1);
						// Example: with offset and leading offset 0, limit 10, unit 1 and iIU 1, j
						// runs from 0 to 8, and the separator is left out at j=8. Math.max keeps
						// the row modulus at 1 or more when the padding is not larger than iIU.
						for(int j = iOffset + iLeadingOffset, k = 1; j < iLimit - iIU; j += iPaddingUnit, ++k) {
							oSb.append(ds.getDatum2BAbs(j));
							if(j != (iLimit - iIU - iPaddingUnit)) {
								oSb.append(", ");
							}
							if(k % Math.max(1, iPaddingGroupSize-iIU) == 0) {
								dumpLineAndIndent(i, oSb);
							}
						}
						break;
					}
					case 3: {
						final int iIU = ds.determineSize(8);
						for(int j = iOffset + iLeadingOffset, k = 1; j < iLimit - iIU; j += iPaddingUnit, ++k) {
							oSb.append(ds.getDatum2DAbs(j));
							if(j != iLimit - iPaddingUnit) {
								oSb.append(", ");
							}
							if(k % Math.max(1, iPaddingGroupSize-iIU) == 0) {
								dumpLineAndIndent(i, oSb);
							}
						}
						break;
					}
					case 2: {
						final int iIU = ds.determineSize(4);
						for(int j = iOffset + iLeadingOffset, k = 1; j < iLimit - iIU; j += iPaddingUnit, ++k) {
							oSb.append(ds.getDatum2FAbs(j));
							if(j != iLimit - iPaddingUnit) {
								oSb.append(", ");
							}
							if(k % iPaddingGroupSize == 0) {
								dumpLineAndIndent(i, oSb);
							}
						}
						break;
					}
					case 1: {
						final int iIU = ds.determineSize(4);
						for(int j = iOffset + iLeadingOffset, k = 1; j < iLimit - iIU; j += iPaddingUnit, ++k) {
							// Each int read has its own try, so an unreadable position drops its
							// value, separator and line break while the loop goes on to the next
							// one.
							try {
								oSb.append(ds.getDatum2IAbs(j));
								if(j != iLimit - iIU - iPaddingUnit) {
									oSb.append(", ");
								}
								if(k % iPaddingGroupSize == 0) {
									dumpLineAndIndent(i, oSb);
								}
							} catch (Throwable t) {
								// skip entries that cannot be read
							}
						}
						break;
					}
					case 4: {
						final int iIU = ds.determineSize(2);
						for(int j = iOffset + iLeadingOffset, k = 1; j < iLimit - iIU; j += iPaddingUnit, ++k) {
							oSb.append(ds.getDatum2SAbs(j));
							if(j != iLimit - iIU - iPaddingUnit) {
								oSb.append(", ");
							}
							if(k % Math.max(1, iPaddingGroupSize-iIU) == 0) {
								dumpLineAndIndent(i, oSb);
							}
						}
						break;
					}
					case 6: {
						final int iIU = ds.determineSize(8);
						for(int j = iOffset + iLeadingOffset, k = 1; j < iLimit - iIU; j += iPaddingUnit, ++k) {
							oSb.append(ds.getDatum2LAbs(j));
							if(j != iLimit - iPaddingUnit) {
								oSb.append(", ");
							}
							if(k % Math.max(1, iPaddingGroupSize-iIU) == 0) {
								dumpLineAndIndent(i, oSb);
							}
						}
						break;
					}
					case 7: {
						// Each non-null member set is dumped in full through dump at the nested
						// indent and followed by a new line; null slots are skipped.
						final IDataSetCollection dsColl = (IDataSetCollection)ds;
						final int iDSCount = dsColl.getDataSetCount();

						for(int j = 0; j < iDSCount; ++j) {
							if(dsColl.getDataSet(j) != null) {
								dump((AbstractDataSet<?>)dsColl.getDataSet(j), i, oSb);
								dumpLineAndIndent(i, oSb);
							}
						}
						break;
					}
					default: {
						break;
					}
				}
				// The closing bracket is written for every type code, including the default case,
				// which prints no values.
				oSb.append(']');
			}
		}
	}

	private static void dumpIndent(final int iIndent, final StringBuilder oSb) {
		for(int i = 0; i < iIndent; ++i) {
			oSb.append(' ');
		}
	}

	/**
	 * Each line starts with a newline and then the indent, so the dump never ends with a newline,
	 * and an indent of 0 adds only the newline.
	 */
	private static void dumpLineAndIndent(final int iIndent, final StringBuilder oSb) {
		oSb.append('\n');
		dumpIndent(iIndent, oSb);
	}

}
