package com.valletro.android.dm.model;

import android.content.Intent;

public class Request extends Intent {

    /**
     * Replaces any positive main flags and keeps the mode bits: flags 22 (main 20, mode 2) plus 8
     * gives 10.
     */
    public final void addMainFlags(int flags) {
        if (getMainFlags() > 0) {
            setFlags(getModeFlags());
        }
        addFlags(flags);
    }

    // the two lowest bits hold the mode flags, the rest the main flags
    public final int getMainFlags() {
        return getFlags() & ~3;
    }

    /**
     * Replaces the mode bits and keeps the main flags; the argument is added unmasked.
     */
    public final void addModeFlags(int flags) {
        if (getModeFlags() > 0) {
            setFlags(getMainFlags());
        }
        addFlags(flags);
    }

    public final int getModeFlags() {
        return getFlags() & 3;
    }

    public final void addMainAndModeFlags(int mainFlags, int modeFlags) {
        addMainFlags(mainFlags);
        addModeFlags(modeFlags);
    }

    // The request id is the main flags part of the flags.
    public final int getRequestId() {
        return getMainFlags();
    }

    public final void setRequestId(int requestId) {
        addMainFlags(requestId);
    }

    public final void setRequestId(int requestId, int modeFlags) {
        addMainAndModeFlags(requestId, modeFlags);
    }

    // The task id is kept in the mode flags part.
    public final int getTaskId() {
        return getModeFlags();
    }

    public final void setMainFlags(int flags) {
        addMainFlags(flags);
    }

    public final int getCommand() {
        return getMainFlags();
    }

    public final void setCommand(int command) {
        addMainFlags(command);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Request) {
            Request req = (Request) o;
            // Requests are equal when both action and flags match.
            return (req.getAction() == null ? this.getAction() == null : req.getAction().equals(this.getAction()))
                    && req.getFlags() == this.getFlags();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * (getAction() == null ? 0 : getAction().hashCode()) + getFlags();
    }
}
