/*
 * Mutable int wrapper whose increment and decrement variants return the same instance so calls can
 * be chained.
 */
package com.valletro.holder;

public class IntHolder {

    private int m_iVal;

    public IntHolder() {
        this(0);
    }

    public IntHolder(final int iVal) {
        m_iVal = iVal;
    }

    public int getVal() {
        return m_iVal;
    }

    public void setVal(final int iVal) {
        m_iVal = iVal;
    }

    public void incrementVal() {
        // Plain int arithmetic, so incrementing Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        m_iVal++;
    }

    public void decrementVal() {
        m_iVal--;
    }

    /**
     * Returns this, so new IntHolder(5).increment().increment() leaves the holder at 7.
     */
    public IntHolder increment() {
        incrementVal();
        return this;
    }

    public IntHolder decrement() {
        decrementVal();
        return this;
    }
}
