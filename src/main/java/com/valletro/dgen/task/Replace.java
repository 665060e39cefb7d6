/*
 * Swaps inputs equal to a given value for a fixed output, for plain data and messages alike, and
 * passes everything else through. TaskMessage does not override equals, so a message matches only
 * as that exact instance.
 */
package com.valletro.dgen.task;

public class Replace extends AbstractTask<Object, Object> {

    private Object m_oIn;
    private Object m_oOut;

    public Replace(Object oIn, Object oOut) {
        this.m_oIn = oIn;
        this.m_oOut = oOut;
    }

    @Override
    protected Object workImpl(Object input) {
        return input.equals(m_oIn) ? m_oOut : input;
    }

    @Override
    protected Object passTaskMessage(TaskMessage in) {
        // A matching message skips the base spec handling.
        return in.equals(m_oIn) ? m_oOut : super.passTaskMessage(in);
    }
}
