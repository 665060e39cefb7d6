/*
 * Keeps a binding's raw parameters on the binding itself, and its per-context state in an Object[]
 * that the context stores for this binding. Slot 0 of that array marks validity, the next slots
 * hold parameters resolved for that context, and the last getLocalAttributeSize() slots hold local
 * attributes. isValid creates or resizes the array and reports whether both the superclass state
 * and slot 0 are current. The typed getters run beforeGet when the context is not valid, then read
 * slot idx + 1. markValid, revalidate and clone keep slot 0 in step with the superclass validity.
 */
package com.valletro.bind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ParamBinding<M, B> extends FunctionBindingExpression<M, B> {

    /**
     * Sentinel for getInt: passing it means there is no default, so a missing number ends in
     * throwMissingParameterException; a real default equal to this value is treated the same way.
     */
    public static final int NO_DEFAULT_VALUE = -32142567;

    private static final long serialVersionUID = -1299784772357516681L;

    private final Class<?>[] m_aParamType;

    private final int m_iLocalAttributeLen;

    /**
     * Raw, unresolved parameters shared by every context; null until the first setParameterImpl
     * call.
     */
    private List<Object> m_vRawParam;

    public ParamBinding(Class<?>[] types) {
        this(types, 0);
    }

    public ParamBinding(Class<?>[] types, int localAttributeLen) {
        m_aParamType = types;
        m_iLocalAttributeLen = localAttributeLen;
    }

    /**
     * Accepts a null value or one assignable to type at an in-range index; a null array, an index
     * past the end or a value of another class throws IllegalArgumentException naming pParamType
     * and idx.
     */
    private static void validateResolvedParamInSafeMode(Object[] xVal, int idx, Class<?> type, String pParamType) {
        if (xVal != null && idx < xVal.length) {
            Object val = xVal[idx];
            if (val == null || type.isAssignableFrom(val.getClass())) {
                return;
            }
        }
        throw new IllegalArgumentException("Invalid index when #" + pParamType + "(" + idx + ")");
    }

    @Override
    public Object clone() {
        ParamBinding<M, B> copy = (ParamBinding<M, B>) super.clone();
        // Clears validity on the copy so it is verified again; with a null context, this class's
        // attachment step does nothing.
        copy.markValid(null, false);
        return copy;
    }

    // slot 0 holds the valid flag, followed by the resolved parameters and the local attributes
    protected int getAttachmentArraySize() {
        // m_vRawParam is created lazily in setParameterImpl, so a binding with no parameter set
        // counts 0. Example: 3 parameters and 2 local attributes give 6 slots.
        return (m_vRawParam == null ? 0 : m_vRawParam.size()) + 1 + m_iLocalAttributeLen;
    }

    protected boolean getBoolean(BindingContext context, int idx, boolean defaultVal) {
        // Runs beforeGet only when this context is not yet valid, so repeated reads reuse the
        // resolved values.
        if (!isValid(context)) {
            super.beforeGet(context, null);
        }
        Object[] xRawVal = (Object[]) context.getBindingValue(this);
        try {
            // A null slot fails unboxing and a non-Boolean fails the cast; both return defaultVal
            // after printing the stack trace.
            return (Boolean) xRawVal[idx + 1];
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return defaultVal;
    }

    protected int getInt(BindingContext context, int idx) {
        return getInt(context, idx, NO_DEFAULT_VALUE);
    }

    protected <T> T getLocalAttribute(BindingContext context, int idx) {
        if (idx >= m_iLocalAttributeLen) {
            throwIllegalIndexException(idx);
            return null;
        }
        Object[] vObj = (Object[]) context.getBindingValue(this);
        // Local attributes start after the parameter slots. Example: 3 parameters and 2 local
        // attributes give size 6, so idx 1 maps to slot 6 - 2 + 1 = 5.
        return vObj != null ? (T) vObj[getAttachmentArraySize() - m_iLocalAttributeLen + idx] : null;
    }

    public int getLocalAttributeSize() {
        return m_iLocalAttributeLen;
    }

    protected Number getNumber(BindingContext context, int idx) {
        // Unlike getBoolean and getObjectAsType, this calls beforeGet without checking isValid
        // first.
        super.beforeGet(context, null);
        Object[] xRawVal = (Object[]) context.getBindingValue(this);
        try {
            return (Number) xRawVal[idx + 1];
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    protected <T> T getObjectAsType(BindingContext context, int idx) {
        if (!isValid(context)) {
            super.beforeGet(context, null);
        }
        Object[] xRawVal = (Object[]) context.getBindingValue(this);
        try {
            // The cast to T is unchecked, so a value of the wrong type is not caught here but
            // fails where the caller assigns it.
            return (T) xRawVal[idx + 1];
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getParameter(int idx) {
        if (m_vRawParam == null || idx >= m_vRawParam.size()) {
            return null;
        }
        return m_vRawParam.get(idx);
    }

    @Override
    public Class<?>[] getParameterType() {
        return m_aParamType;
    }

    protected Object[] getResolvedParameters(BindingContext context) {
        // Returns the whole array, including the validity marker in slot 0, so parameter idx sits
        // at idx + 1.
        return (Object[]) context.getBindingValue(this);
    }

    boolean isAttachmentValid(Object[] xVal) {
        // Valid only while slot 0 holds the parameter version it was verified at, so a parameter
        // set since then makes every context verify again.
        return xVal != null && Integer.valueOf(parameterVersion).equals(xVal[0]);
    }

    @Override
    protected boolean isValid(BindingContext context) {
        boolean baseRet = super.isValid(context);
        Object val = context.getBindingValue(this);
        Object[] xVal;
        if (val == null) {
            // There is no array yet for this context, so a fresh one marked invalid is stored,
            // giving later getters slots to read.
            xVal = new Object[getAttachmentArraySize()];
            super.markValid(context, false);
            this.markAttachmentValid(xVal, false);
            context.setBindingValue(this, xVal);
            return false;
        } else {
            if (val instanceof Object[]) {
                xVal = (Object[]) val;
            } else {
                return false;
            }
        }
        int dyncArrSize = getAttachmentArraySize();
        // The length differs only when the parameter count has changed since the array was built;
        // the replacement is empty, so earlier local attributes are dropped.
        if (xVal.length != dyncArrSize) {
            Object[] xValExt = new Object[dyncArrSize];
            super.markValid(context, false);
            this.markAttachmentValid(xValExt, false);
            context.setBindingValue(this, xValExt);
            return false;
        } else if (baseRet && this.isAttachmentValid(xVal)) {
            return true;
        } else {
            return false;
        }
    }

    void markAttachmentValid(BindingContext context, boolean bool) {
        if (context != null) {
            Object val = context.getBindingValue(this);
            if (val != null && val instanceof Object[]) {
                markAttachmentValid((Object[]) val, bool);
            }
        }
    }

    @Override
    protected void markValid(BindingContext context, boolean bool) {
        super.markValid(context, bool);
        markAttachmentValid(context, bool);
    }

    @Override
    public void postRevalidate(BindingContext context) {
    }

    @Override
    public void revalidate(BindingContext context) {
        // After the superclass revalidates, the attachment is marked invalid, which clears every
        // resolved parameter and local attribute for this context.
        super.revalidate(context);
        markAttachmentValid(context, false);
    }

    protected void setLocalAttribute(BindingContext context, int idx, Object val) {
        if (idx >= m_iLocalAttributeLen) {
            throwIllegalIndexException(idx);
            return;
        }
        Object[] xVal = (Object[]) context.getBindingValue(this);
        // An array created here has a null slot 0, so the context still reads as invalid until
        // isValid or markValid sets it.
        if (xVal == null) {
            xVal = new Object[getAttachmentArraySize()];
            context.setBindingValue(this, xVal);
        }
        xVal[getAttachmentArraySize() - m_iLocalAttributeLen + idx] = val;
    }

    @Override
    public void setParameterImpl(int idx, Object param) {
        if (m_vRawParam == null) {
            m_vRawParam = new ArrayList();
        }
        // Pads with nulls up to idx. Example: a list of size 1 and idx 3 give diff 3, growing the
        // list to size 4 before slot 3 is set.
        if (m_vRawParam.size() <= idx) {
            int diff = idx - m_vRawParam.size() + 1;
            for (int i = 0; i < diff; i++) {
                m_vRawParam.add(null);
            }
        }
        m_vRawParam.set(idx, param);
    }

    @Override
    void setResolvedParameter(BindingContext context, int idx, Object val) {
        Object[] xVal = (Object[]) context.getBindingValue(this);
        if (idx < xVal.length + 1) {
            xVal[idx + 1] = val;
        }
    }

    protected int getInt(BindingContext context, int idx, int defaultValue) {
        // Example: a resolved 7.9 returns 7; a missing value returns defaultValue, or throws when
        // the two-argument overload passed NO_DEFAULT_VALUE.
        Number n = getNumber(context, idx);
        if (n != null) {
            return n.intValue();
        }
        if (defaultValue == NO_DEFAULT_VALUE) {
            throwMissingParameterException(idx);
        }
        return defaultValue;
    }

    void markAttachmentValid(Object[] xVal, boolean bool) {
        if (xVal != null) {
            // Valid stores the current parameterVersion as an Integer, which isAttachmentValid
            // compares; invalid stores Boolean.FALSE, which never equals that Integer.
            xVal[0] = bool ? (Object) Integer.valueOf(parameterVersion) : Boolean.FALSE;
            if (!bool) {
                // Invalidating also clears every slot after 0, resolved parameters and local
                // attributes alike.
                Arrays.fill(xVal, 1, xVal.length, null);
            }
        }
    }
}
