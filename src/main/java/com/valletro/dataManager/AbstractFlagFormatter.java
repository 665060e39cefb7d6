/*
 * Renders a short flag word as its decimal value followed by bracketed markers: P for bit 1,
 * otherwise C for bit 2, NA and ERR for bit 8, and an EOS marker for bit 4.
 */
package com.valletro.dataManager;

import com.valletro.util.BitFlags;

abstract class AbstractFlagFormatter extends AbstractRequestHandler {

    public AbstractFlagFormatter(String name) {
        super(name);
    }

    /**
     * Renders the flag bits of a message as text.
     */
    static final String formatFlags(int msgId, short flags) {
        StringBuilder builder = new StringBuilder();
        builder.append(flags);
        builder.append(' ');
        builder.append('[');
        if (BitFlags.hasFlags(flags, 1)) {
            builder.append('P');
        } else if (BitFlags.hasFlags(flags, 2)) {
            builder.append('C');
        }
        if (BitFlags.hasFlags(flags, 8)) {
            builder.append(",NA");
        }
        if (BitFlags.hasFlags(flags, 4)) {

            builder.append(",");
            // Message 21 tags the marker {B} and any other message {F}. For example, flags 5 with
            // msgId 21 give "5 [P,{B}EOS]".
            builder.append((msgId == 21) ? "{B}" : "{F}");

            builder.append("EOS");

        }
        if (BitFlags.hasFlags(flags, 8)) {
            builder.append(",ERR");
        }
        builder.append(']');
        return builder.toString();
    }

}
