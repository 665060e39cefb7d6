/*
 * Keeps a function's raw parameters on the object and its per-context state in an Object[]
 * attachment stored in the BindingContext under this function. The layout is slot 0 for a validity
 * marker, then one slot per raw parameter, then m_iLocalAttributeLen local-attribute slots.
 * isValid reallocates the attachment whenever its length no longer matches. Validity needs both
 * the inherited flag and slot 0 holding the current parameterVersion. Resolved parameters land in
 * their slots through setResolvedParameter, and the typed getters read slot index + 1.
 */
package com.valletro.bind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class GenericBindingFunction<M, B> extends FunctionBindingExpression<M, B> {

	/**
	 * Sentinel meaning no default was given. getInt throws for a missing parameter when this is
	 * the default, so this exact int cannot serve as a real default.
	 */
	public static final int NO_DEFAULT_VALUE = -32142567;
	private static final long serialVersionUID = -1299784772357516681L;
	private List<Object>		m_vRawParam;
	private final Class<?>[]	m_aParamType;
	/**
	 * Number of extra per-context slots kept after the parameter slots.
	 */
	private final int			m_iLocalAttributeLen;

	public GenericBindingFunction(Class<?>[] aParameterType) {
		this(aParameterType, 0);
	}

	public GenericBindingFunction(Class<?>[] aParameterType, int iLocalAttributeLen) {
		m_aParamType = aParameterType;
		m_iLocalAttributeLen = iLocalAttributeLen;
	}

	@Override
	public Object getParameter(int iIndex) {
		// Indices past the end, or any index before the first setParameter, give null.
		return m_vRawParam == null || iIndex >= m_vRawParam.size() ? null : m_vRawParam.get(iIndex);

	}

	@Override
	public Class<?>[] getParameterType() {
		return m_aParamType;
	}

	@Override
	protected boolean isValid(BindingContext bCtx) {
		boolean bResult = false;
		boolean bValid = super.isValid(bCtx);

		// A missing attachment is created invalid and the call returns false. One of the wrong
		// length, for example after a parameter was added, is replaced the same way: two raw
		// parameters and one local attribute need length 4, [marker, p0, p1, local0]. A non-array
		// value is left in place and reports invalid.
		Object attr = bCtx.getBindingValue(this);
		if (attr == null) {
			Object[] aObj = new Object[getAttachmentArraySize()];
			super.markValid(bCtx, false);
			markAttachmentValid(aObj, false);
			bCtx.setBindingValue(this, aObj);
		}
		else if (attr instanceof Object[]) {
			Object[] aObj = (Object[])attr;

			int iAttachmentLen = getAttachmentArraySize();
			if (aObj.length != iAttachmentLen) {
				// invalid array length
				aObj = new Object[iAttachmentLen];
				super.markValid(bCtx, false);
				markAttachmentValid(aObj, false);	
				bCtx.setBindingValue(this, aObj);
			}
			else if (bValid && isAttachmentValid(aObj)) {
				bResult = true;
			}
		}

		return bResult;
	}

	/**
	 * m_vRawParam is created lazily, so a function with no setParameter call counts 0 parameters.
	 */
	protected int getAttachmentArraySize() {
		// Padding nulls from setParameterImpl count too, so setting only parameter 2 reserves
		// three parameter slots.
		return  (m_vRawParam == null ? 0 : m_vRawParam.size()) + 1 + m_iLocalAttributeLen;
	}

	@Override
	protected void markValid(BindingContext bCtx, boolean bValid) {
		super.markValid(bCtx, bValid);
		// Also updates slot 0 of this context's attachment; a null context leaves attachments
		// untouched.
		this.markAttachmentValid(bCtx, bValid);
	}

	@Override
	public void revalidate(BindingContext bCtx) {
		super.revalidate(bCtx);
		// Clears the marker and every resolved and local slot of this context's attachment.
		this.markAttachmentValid(bCtx, false);
	}

	@Override
	public void postRevalidate(BindingContext bCtx) {

	}

	void markAttachmentValid(BindingContext bCtx, boolean bValid) {
		if (bCtx != null) {
			Object attr = bCtx.getBindingValue(this);
			if (attr != null) {
				if (attr instanceof Object[]) {
					Object[] aObj = (Object[])attr;
					markAttachmentValid(aObj, bValid);
				}
			}
		}
	}

	boolean isAttachmentValid(Object[] attr) {
		// Only an Integer equal to the current parameterVersion counts; Boolean.FALSE or null
		// never match, and a changed parameterVersion makes older attachments invalid.
		return attr != null && Integer.valueOf(parameterVersion).equals(attr[0]);
	}

	void markAttachmentValid(Object[] attr, boolean bValid) {
		if (attr != null) {
			attr[0] = bValid ? (Object) Integer.valueOf(parameterVersion) : Boolean.FALSE;
			if (!bValid) {
				// Invalidating also wipes local attributes, not only resolved parameters.
				Arrays.fill(attr, 1, attr.length, null);
			}
		}
	}

	@Override
	void setResolvedParameter(BindingContext bCtx, int iIndex, Object obj) {
		Object[] aResolvedParam = (Object[])bCtx.getBindingValue(this);
		// Resolved index k is stored at slot k + 1, after the marker; the attachment must already
		// be in the context.
		if (iIndex < aResolvedParam.length + 1) {
			aResolvedParam[iIndex + 1] = obj;
		}
	}
	
	@Override
	public void setParameterImpl(int iIndex, Object obj) {
		if (m_vRawParam == null) {
			m_vRawParam = new ArrayList<Object>();
		}

		// Pads with nulls up to the index: on an empty list, index 2 gives [null, null, obj]. A
		// longer list changes the attachment size, so each context rebuilds its attachment on the
		// next isValid check.
		if (m_vRawParam.size() <= iIndex) {
			int iLen = iIndex - m_vRawParam.size() + 1;

			for (int i = 0; i < iLen; ++i) {
				m_vRawParam.add(null);
			}
		}

		m_vRawParam.set(iIndex, obj);
	}
////////////////////////////////////// Local Attribute //////////////////////////////////////
	public int getLocalAttributeSize() {
		return m_iLocalAttributeLen;
	}

	protected void setLocalAttribute(BindingContext bCtx, int iIdx, Object obj) {
		if (iIdx >= m_iLocalAttributeLen) {
			throwIllegalIndexException(iIdx);
		}
		else {
			// cannot void the resolved Param!
			Object[] aoResolvedParam = (Object[])bCtx.getBindingValue(this);
			if (aoResolvedParam == null) {
				// local attribute shall already have values
				aoResolvedParam = new Object[getAttachmentArraySize()];
				bCtx.setBindingValue(this, aoResolvedParam);
			}
			// The slot is raw parameter count + 1 + iIdx: with two parameters and one local
			// attribute, local 0 goes to slot 3.
			aoResolvedParam[getAttachmentArraySize() - m_iLocalAttributeLen + iIdx] = obj;
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> T getLocalAttribute(BindingContext bCtx, int iIdx) {
		Object o = null;
		if (iIdx >= m_iLocalAttributeLen) {
			throwIllegalIndexException(iIdx);
		}
		else {
			// cannot void the resolved Param!
			Object[] aoResolvedParam = (Object[])bCtx.getBindingValue(this);
			// Without an attachment the result is null. The cast to T is unchecked, so a wrong
			// type only fails where the caller uses the value.
			if (aoResolvedParam != null) {
				o = aoResolvedParam[m_vRawParam.size() + 1 + iIdx];
			}
		}
		return (T)o;
	}
////////////////////////////////////// Parameter Check /////////////////////////////////////
	protected Object[] getResolvedParameters(BindingContext bCtx) {
		// Returns the whole attachment, marker and local slots included, so parameter i is at
		// index i + 1.
		return (Object[])bCtx.getBindingValue(this);
	}

	protected Number getNumber(BindingContext bCtx, int iParamIdx) {
		super.beforeGet(bCtx, null);
		// slot 0 holds the valid flag, parameters start at 1
		Object[] aoResolvedParam = (Object[])bCtx.getBindingValue(this);
		int i = iParamIdx + 1;

		Number number;
		try {
			// A wrong type, a short array or a missing attachment is caught, printed and turned
			// into null.
			number = (Number) aoResolvedParam[i];
		}
		catch (Throwable t) {
			t.printStackTrace();
			number = null;
		}
		return number;
	}

	protected int getInt(BindingContext bCtx, int iParamIdx) {
		return getInt(bCtx, iParamIdx, NO_DEFAULT_VALUE);
	}

	protected int getInt(BindingContext bCtx, int iParamIdx, int iDefault) {
		Number n = getNumber(bCtx, iParamIdx);
		// A null number falls back to iDefault, or throws for a missing parameter when no default
		// was given, so getInt(ctx, i) requires the parameter.
		if (n != null) {
			iDefault = n.intValue();
		}
		else if (iDefault == NO_DEFAULT_VALUE) {
			// no default value given
			throwMissingParameterException(iParamIdx);
		}
		return iDefault;
	}

	protected <T> T getObjectAsType(BindingContext bCtx, int iParamIdx) {
		// isValid itself may create or replace the attachment before beforeGet runs.
		if (!isValid(bCtx)) {
			// not yet called, call in case
			// called when user avoids .get()/getNumber()/getInt()
			super.beforeGet(bCtx, null);
		}
		Object[] aoResolvedParam = (Object[])bCtx.getBindingValue(this);
		@SuppressWarnings("unchecked")
		T oObjAsType = null;
		int i = iParamIdx + 1;
		try {
			// The generic cast is unchecked, so a mismatched type is not caught here but surfaces
			// where the caller uses the result.
			oObjAsType = (T) aoResolvedParam[i];
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return oObjAsType;
	}

	protected boolean getBoolean(BindingContext bCtx, int iParamIdx, boolean bDef) {
		if (!isValid(bCtx)) {
			// not yet called, call in case
			// called when user avoids .get()/getNumber()/getInt()
			super.beforeGet(bCtx, null);
		}
		Object[] aoResolvedParam = (Object[])bCtx.getBindingValue(this);
		int i = iParamIdx + 1;
		try {
			// A null slot fails to unbox and a non-Boolean fails to cast; both are caught and bDef
			// is returned.
			bDef = (Boolean) aoResolvedParam[i];
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return bDef;
	}

////////////////////////////////////// Clone Support //////////////////////////////////////
	@Override
	public Object clone() {
		GenericBindingFunction fxCloned = (GenericBindingFunction)super.clone();
		// With no context, markAttachmentValid does nothing, so attachments held by contexts are
		// not touched.
		fxCloned.markValid(null, false);
		return fxCloned;
	}
////////////////////////////////////// Debugging & Access Checking //////////////////////////////////////
	private static void validateResolvedParamInSafeMode(Object[] aoResolvedParam, int iParamIdx, Class<?> clazz, String sMethodName) {
		// Rejects a missing array, an index past its end, or a non-null slot whose class is not
		// assignable to clazz.
		if (aoResolvedParam == null
				|| iParamIdx >= aoResolvedParam.length
				|| (aoResolvedParam[iParamIdx] != null && !clazz.isAssignableFrom(aoResolvedParam[iParamIdx].getClass()))) {
			throw new IllegalArgumentException("Invalid index when #" + sMethodName + "(" + iParamIdx + ")");
		}
	}
}
