/*
 * Builds a multi-line text dump of a data set: a header of class name and hash code, then its
 * sizes in logical units and in padding units, its values per logical index, and its raw storage
 * per padding unit. Each section is indented four spaces deeper than its header, and composite
 * sets recurse into each child with a full dump. Output goes only into the given StringBuilder; a
 * failure partway is printed as a stack trace and leaves whatever was already appended.
 */
package com.valletro.struc;

class StructDumper {
    static void dump(AbstractDataSet<?> data2, int iIndentation, StringBuilder sb) {
        // Catching Throwable means a failing child of a composite stops only its own nested dump,
        // and the parent goes on with the next child.
        try {
            sb.append(data2.getClass().getSimpleName()).append(' ').append(data2.hashCode());
            iIndentation += 4;

            dumpKeyInfo(data2, iIndentation, sb);
            dumpPaddingInfo(data2, iIndentation, sb);
            dumpLogicalData(data2, iIndentation, sb);
            dumpPhysicalData(data2, iIndentation, sb);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private static void appendIndent(int iLen, StringBuilder sb) {
        for (int i = 0; i < iLen; i++) {
            sb.append(' ');
        }
    }

    private static void appendLineIndented(int iIndentation, StringBuilder sb) {
        // Each line begins with the newline, so sections never end with a trailing line break.
        sb.append('\n');
        appendIndent(iIndentation, sb);
    }

    static void dumpLogicalData(AbstractDataSet<?> data2, int iIndentation, StringBuilder sb) {
        appendLineIndented(iIndentation, sb);
        sb.append("Logical Data");

        iIndentation += 4;
        appendLineIndented(iIndentation, sb);
        sb.append('[');

        appendLineIndented(iIndentation, sb);
        int iIdx = 0;
        int iPadIdx = 0;
        // iPadIdx cycles through the group's columns so each value prints with its column's type;
        // group size 3 and length 7 read columns 0,1,2,0,1,2,0 and break after indices 2 and 5. A
        // group size of 0 on a non-empty set throws ArithmeticException, which dump catches.
        int iRowLen = data2.getPaddingGroupSize();
        int iDataLen = data2.getLength();
        byte iPadType;
        while (iIdx < iDataLen) {
            iPadType = data2.getPaddingGroupDataType(iPadIdx %= iRowLen);
            appendDatum(data2, iIdx, iPadType, sb);
            // No space after the last value, so the closing bracket follows it directly.
            if (iIdx != iDataLen-1) {
                sb.append(" ");
            }
            if (iPadIdx == iRowLen-1) {
                appendLineIndented(iIndentation, sb);
            }
            ++iIdx;
            ++iPadIdx;
        }
        sb.append(']');
    }

    // Type codes: 0 byte, 1 int, 2 float, 3 double, 4 short, 6 long, 7 composite; any other is read as float
    static void appendDatum(AbstractDataSet<?> data2, int iIdx, byte iPadType, StringBuilder sb) {
        switch (iPadType) {
            case 0:
                sb.append(data2.getDatum2B(iIdx));
                break;
            case 1:
                sb.append(data2.getDatum2I(iIdx));
                break;
            case 2:
                sb.append(data2.getDatum2F(iIdx));
                break;
            case 6:
                sb.append(data2.getDatum2L(iIdx));
                break;
            case 3:
                sb.append(data2.getDatum2D(iIdx));
                break;
            case 4:
                sb.append(data2.getDatum2S(iIdx));
                break;
            case 7:
                // Only CompositeDataSet2 is unwrapped, by recursing with its child type; any other
                // set with code 7 appends nothing.
                if (data2 instanceof CompositeDataSet2) {
                    iPadType = ((CompositeDataSet2)data2).getChildDataType();
                    appendDatum(data2, iIdx, iPadType, sb);
                }
                break;
            default:
                sb.append(data2.getDatum2F(iIdx));
                break;
        }
    }

    static void dumpKeyInfo(AbstractDataSet<?> data2, int iIndentation, StringBuilder sb) {
        appendLineIndented(iIndentation, sb);
        // Values here are in logical units; the leading offset is divided by the padding unit to
        // match, so 8 with a unit of 4 prints 2.
        sb.append(" Key: ").append(data2.getKey());

        appendLineIndented(iIndentation, sb);
        sb.append('[');
        sb.append(" LdOffset:").append(data2.getLeadingOffset() / data2.getPaddingUnit()).
                append(", Offset:").append(data2.getOffset()).append(", Limit:").append(data2.getLimit()).
                append(", Cap:").append(data2.getCapacity()).
                append(", Pad:").append(data2.m_iPadding).append(", PadGroupSize:").append(data2.m_iPaddingGroupSize).
                append(", PadUnit:").append(data2.getPaddingUnit()).
                append(", IDXResolver:").append(data2.getIndexResolver().getClass().getSimpleName()).
                append(", Len:").append(data2.getLength()).
                append(", Max:").append(data2.getMax()).append(", Min:").append(data2.getMin()).
                append(' ');
        sb.append(']');
    }

    static void dumpPhysicalData(AbstractDataSet<?> data2, int iIndentation, StringBuilder sb) {
        // Resampled sets print no physical section; a MutatedPrefixView prints its reference set's
        // storage instead, at the same indentation.
        if (data2 instanceof ResampledDataSet) {
            return;
        }
        if (data2 instanceof MutatedPrefixView) {
            dumpPhysicalData((AbstractDataSet<?>)((MutatedPrefixView)data2).getReferenceSet(), iIndentation, sb);
            return;
        }

        appendLineIndented(iIndentation, sb);
        sb.append("Physical Data");

        iIndentation += 4;
        appendLineIndented(iIndentation, sb);
        sb.append('[');

        appendLineIndented(iIndentation, sb);
        // Walks raw storage indices from leading offset plus offset, one padding unit per step,
        // stopping iSize short of the limit; if determineSize gives 1 with offsets 0, limit 6 and
        // unit 1, indices 0 to 4 print.
        int iLdOffset = data2.getLeadingOffset();
        int iOffset = data2.getOffsetInPU();
        int iLimit = data2.getLimitInPU();
        int iPUnit = data2.getPaddingUnit();
        int iRowLen = data2.getPadding();
        byte type = data2.getDataType();
        // Any other type code leaves the brackets empty.
        switch (type) {
            case 0: {
                int iSize = data2.determineSize(1);
                int iIdx = iOffset + iLdOffset;
                int iPadIdx = 1;
                while (iIdx < iLimit-iSize) {
                    sb.append(data2.getDatum2BAbs(iIdx));
                    // The separator is dropped at iLimit-iSize-iPUnit, the last index reached when
                    // the range is a multiple of the unit.
                    if (iIdx != iLimit-iSize-iPUnit) {
                        sb.append(", ");
                    }
                    // Line breaks come every max(1, iRowLen-iSize) values for byte, double, long
                    // and short, and every iRowLen values for int and float.
                    if (iPadIdx % Math.max(1, iRowLen - iSize) == 0) {
                        appendLineIndented(iIndentation, sb);
                    }
                    iIdx += iPUnit;
                    ++iPadIdx;
                }
                break;
            }
            case 1: {
                int iSize = data2.determineSize(4);
                int iIdx = iOffset + iLdOffset;
                int iPadIdx = 1;
                while (iIdx < iLimit-iSize) {
                    // Each int read is guarded on its own, so a failing index is skipped and the
                    // walk continues.
                    try {
                        sb.append(data2.getDatum2IAbs(iIdx));
                        if (iIdx != iLimit-iSize-iPUnit) {
                            sb.append(", ");
                        }
                        if (iPadIdx % iRowLen == 0) {
                            appendLineIndented(iIndentation, sb);
                        }
                    } catch(Throwable th) {}
                    iIdx += iPUnit;
                    ++iPadIdx;
                }
                break;
            }
            case 2: {
                int iSize = data2.determineSize(4);
                int iIdx = iOffset + iLdOffset;
                int iPadIdx = 1;
                while (iIdx < iLimit-iSize) {
                    sb.append(data2.getDatum2FAbs(iIdx));
                    // Float, double and long compare the separator against iLimit-iPUnit instead.
                    if (iIdx != iLimit-iPUnit) {
                        sb.append(", ");
                    }
                    if (iPadIdx % iRowLen == 0) {
                        appendLineIndented(iIndentation, sb);
                    }
                    iIdx += iPUnit;
                    ++iPadIdx;
                }
                break;
            }
            case 3: {
                int iSize = data2.determineSize(8);
                int iIdx = iOffset + iLdOffset;
                int iPadIdx = 1;
                // The double walk also prints the index iLimit-iSize itself.
                while (iIdx <= iLimit-iSize) {
                    sb.append(data2.getDatum2DAbs(iIdx));
                    if (iIdx != iLimit-iPUnit) {
                        sb.append(", ");
                    }
                    if (iPadIdx % Math.max(1, iRowLen - iSize) == 0) {
                        appendLineIndented(iIndentation, sb);
                    }
                    iIdx += iPUnit;
                    ++iPadIdx;
                }
                break;
            }
            case 7: {
                // Each non-null child prints as a full nested dump on its own line; the cast needs
                // a CompositeDataSet.
                CompositeDataSet cds = (CompositeDataSet)data2;
                int iChildCnt = cds.getChildCount();
                for (int i = 0; i < iChildCnt; i++) {
                    if (cds.getChild(i) != null) {
                        dump((AbstractDataSet<?>)cds.getChild(i), iIndentation, sb);
                        appendLineIndented(iIndentation, sb);
                    }
                }
                break;
            }
            case 6: {
                int iSize = data2.determineSize(8);
                int iIdx = iOffset + iLdOffset;
                int iPadIdx = 1;
                while (iIdx < iLimit-iSize) {
                    sb.append(data2.getDatum2LAbs(iIdx));
                    if (iIdx != iLimit-iPUnit) {
                        sb.append(", ");
                    }
                    if (iPadIdx % Math.max(1, iRowLen - iSize) == 0) {
                        appendLineIndented(iIndentation, sb);
                    }
                    iIdx += iPUnit;
                    ++iPadIdx;
                }
                break;
            }
            case 4: {
                int iSize = data2.determineSize(2);
                int iIdx = iOffset + iLdOffset;
                int iPadIdx = 1;
                while (iIdx < iLimit-iSize) {
                    sb.append(data2.getDatum2SAbs(iIdx));
                    if (iIdx != iLimit-iSize-iPUnit) {
                        sb.append(", ");
                    }
                    if (iPadIdx % Math.max(1, iRowLen - iSize) == 0) {
                        appendLineIndented(iIndentation, sb);
                    }
                    iIdx += iPUnit;
                    ++iPadIdx;
                }
                break;
            }
        }
        sb.append(']');
    }

    static void dumpPaddingInfo(AbstractDataSet<?> data2, int iIndentation, StringBuilder sb) {
        // Mirrors dumpKeyInfo in padding units, with the raw leading offset and no key, max or
        // min.
        appendLineIndented(iIndentation, sb);
        sb.append('[');
        sb.append(" LdOffset:").append(data2.getLeadingOffset()).
                append(", Offset:").append(data2.getOffsetInPU()).append(", Limit:").append(data2.getLimitInPU()).
                append(", Cap:").append(data2.getCapacityInPU()).
                append(", Pad:").append(data2.m_iPaddingInPU).append(", PadGroupSize:").append(data2.m_iPaddingGroupSizeInPU).
                append(", PadUnit:").append(data2.getPaddingUnit()).
                append(", IDXResolver:").append(data2.getIndexResolver().getClass().getSimpleName()).
                append(", Len:").append(data2.getLength()).append(' ');
        sb.append(']');
    }
}
