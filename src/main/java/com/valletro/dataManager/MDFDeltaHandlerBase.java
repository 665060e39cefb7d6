/*
 * Base for delta handlers. It adds two fetch-direction constants and a helper that renders a state
 * value as a short bracketed text for logs, using BitUtilities checks on the state bits.
 */
package com.valletro.dataManager;

import com.valletro.util.BitUtilities;

abstract class MDFDeltaHandlerBase extends MDFHandlerBase
{
    /**
     * Compared against the direction argument of convertStateToInfo; any value other than BACKWARD
     * is printed as forward.
     */
    static final byte FORWARD  = 20;

    static final byte BACKWARD = 21;

    public MDFDeltaHandlerBase(String sName )
    {
        super(sName);
    }

    /**
     * The result starts with the numeric state, then a bracketed list. For example, a state where
     * the checks for 1 and 4 hold and the direction is BACKWARD gives the state number followed by
     * " [P,{B}EOS]".
     */
    static final String convertStateToInfo( int iFetchDirection, short bState )
    {
        StringBuilder oSb = new StringBuilder();
        oSb.append(bState);
        oSb.append(' ');
        oSb.append('[');
        // P takes precedence: C is printed only when the check for 1 fails and the check for 2
        // holds.
        if ( BitUtilities.isBitSet(bState, 1) )
        {
            oSb.append('P');
        }
        else if ( BitUtilities.isBitSet(bState, 2) )
        {
            oSb.append('C');
        }
        if ( BitUtilities.isBitSet(bState, 8) )
        {
            oSb.append(",NA");
        }
        if ( BitUtilities.isBitSet(bState, 4) )
        {
            oSb.append(",");
            if ( iFetchDirection == BACKWARD )
            {
                oSb.append("{B}");
            }
            else
            {
                oSb.append("{F}");
            }
            oSb.append("EOS");
        }
        if ( BitUtilities.isBitSet(bState, 8) )
        {
            oSb.append(",ERR");
        }
        oSb.append(']');
        return oSb.toString();
    }
}
