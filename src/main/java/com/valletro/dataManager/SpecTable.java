/*
 * Keeps a list of ValueSpec entries added through addEntry and exposes it read-only. Each entry
 * checks whether a code and a source layer value fall within its accepted codes and range.
 */
package com.valletro.dataManager;

import com.google.common.primitives.Shorts;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SpecTable extends AbstractClientFactory
{
    /** Specification entries. **/
    private List<ValueSpec> entries = new ArrayList<ValueSpec>();

    /**
     * Add entry to the specification table.
     */
    void addEntry(String sID, int iType, String sName, int iDataAttributeID, int iSourceDataSet, int iCheckError,
                  int iLength, short[] vInstrument)
    {
        // Arguments are passed in order, so iType becomes group, iDataAttributeID becomes count,
        // iSourceDataSet becomes kind, and iCheckError and iLength become the lower and upper
        // range bounds.
        ValueSpec entry =
                        new ValueSpec(sID, iType, sName, iDataAttributeID, iSourceDataSet, iCheckError, iLength,
                                      vInstrument);
        entries.add(entry);
    }

    List<ValueSpec> getEntries()
    {
        // A read-only view that still reflects entries added later.
        return Collections.unmodifiableList(entries);
    }

    /**
     * Specification entry.
     */
    public class ValueSpec
    {
        int group;
        // The code
        String code;
        // Description
        String label;
        int count;
        int kind;
        // Accepted range, inclusive bounds
        int[] range;
        // The accepted codes
        short[] codes;

        /**
         * Constructor
         */
        ValueSpec(String sCode, int iGroup, String sLabel, int iCount, int iKind, int iStart, int iLength, short[] codes)
        {
            this.code = sCode;
            this.group = iGroup;
            this.label = sLabel;
            this.count = iCount;
            this.kind = iKind;
            this.range = new int[] {iStart, iLength};
            this.codes = codes;
        }

        /**
         * Check if this specification accept the input parameters.
         *
         * @return true if the match is accepted, false otherwise.
         */
        boolean accepts(short iCode, int iSrcLayer)
        {
            // For example, with codes {7, 9} and range {2, 5}, accepts(9, 5) is true, while
            // accepts(9, 6) and accepts(8, 3) are false.
            return Shorts.contains(codes, iCode) && iSrcLayer >= range[0] && iSrcLayer <= range[1];
        }

        /**
         * @return The description
         */
        final String getLabel()
        {
            return label;
        }

        /**
         * @return The code
         */
        final String getCode()
        {
            return code;
        }

        final int getCount()
        {
            return count;
        }

        @Override
        public boolean equals(Object arg0)
        {
            if (!(arg0 instanceof SpecTable.ValueSpec))
            {
                return false;
            }

            ValueSpec thatEntry = (ValueSpec) arg0;

            // Only kind and group decide equality, so entries that differ in code, label or range
            // compare equal. hashCode uses the same two fields; for example, kind 2 and group 3
            // give 65.
            return this.kind == thatEntry.kind && this.group == thatEntry.group;
        }

        @Override
        public int hashCode()
        {
            return 31 * kind + group;
        }
    }
}
