/*
 * Base for read-only binding functions. Subclasses store the raw parameters and declare their
 * types. Before each get, the verify step resolves those parameters for a context. It evaluates
 * any Binding parameter against that context, type-checks the value against getParameterType and
 * passes it to setResolvedParameter. Resolution runs only while isValid reports false and finishes
 * with markValid(bCtx, true), with optional beforeVerify and afterVerify hooks around it.
 * toBindingForm renders the function as binding name, expression part and a comma-separated
 * argument list.
 */
package com.valletro.bind;

public abstract class BindingFunction<M, B> extends BindingExpression<M, B> {
	private static final long		serialVersionUID = -6499583176572675675L;
	/**
	 * Ready-made parameter-type list for a function that takes a single Number argument.
	 */
	public static final Class<?>[] NUMBER_PARAMETER_TYPE = {Number.class};

	public BindingFunction() {
	}

	@Override
	public void set(BindingContext ctx, B binding) {
		// Functions compute their value, so writing through them is rejected.
		throw new UnsupportedOperationException("Does not support #set in binding function.");
	}

	public final void setParameter(int iIndex, Object obj) {
		// Marks the function invalid, with no context, before the subclass stores the new value.
		super.markValid(null, false);
		setParameterImpl(iIndex, obj);
	}

	public abstract void setParameterImpl(int iIndex, Object obj);

	public abstract Class<?>[] getParameterType();

	public abstract Object getParameter(int iIndex);

	@Override
	public void beforeGet(BindingContext bCtx, M oModel) {
		verify(bCtx, oModel);
	}

	protected void verify(BindingContext bCtx, M oModel) {
		if (!isValid(bCtx)) {
			beforeVerify(bCtx, oModel);
			// copy params to context
			Class<?>[] aClazz = getParameterType();
			int iLen = aClazz.length;
			// k counts only non-null parameters, so resolved indices are packed. Raw parameters
			// [a, null, c] resolve to index 0 = a and 1 = c, and c is checked against the second
			// declared type.
			for (int i = 0, k = 0; i < iLen; ++i) {
				Object obj = getParameter(i);
				if (obj != null) {
					if (obj instanceof Binding) {
						// A Binding parameter is evaluated against this context, so its current
						// value, not the Binding itself, is type-checked and stored.
						obj = ((Binding)obj).get(bCtx);
					}
					checkParameter(k, obj);
					setResolvedParameter(bCtx, k, obj);
					++k;
				}
			}
			markValid(bCtx, true);

			afterVerify(bCtx, oModel);
		}
	}

	protected void beforeVerify(BindingContext bCtx, M oModel) {
	}

	protected void afterVerify(BindingContext bCtx, M oModel) {
	}

	/**
	 * The default discards resolved values; subclasses that keep per-context results override it.
	 */
	void setResolvedParameter(BindingContext bCtx, int iIndex, Object obj) {
	}

	/**
	 * A null value always passes. Otherwise a negative index, an index past the declared types, or
	 * a runtime class not assignable to the declared type each raise IllegalArgumentException.
	 */
	protected void checkParameter(int iIndex, Object obj) {
		if (obj != null) {
			Class<?>[] aClazz = getParameterType();
			if (iIndex < 0) {
				throwIllegalIndexException(iIndex);
			}
			else if (iIndex >= aClazz.length) {
				throwTooManyParameterException(aClazz);
			}
			else if (!aClazz[iIndex].isAssignableFrom(obj.getClass())) {
				throwParameterIncomptibleException(iIndex, aClazz[iIndex], obj.getClass());
			}
		}
	}

	@Override
	public String toBindingForm() {
		// Builds the form binding.expr(arg0,arg1), with Binding arguments rendered in their own
		// binding form.
		StringBuilder oSb = new StringBuilder(toBindingSimpleForm());
		oSb.append('(');
		int i = 0;
		// The loop ends at the first null parameter, so getParameter must return null past the
		// last one, and any parameter after a null gap is not printed.
		while (true) {
			Object obj = getParameter(i++);
			if (obj == null) {
				break;
			}
			else {
				// Looks one parameter ahead so a comma is written only between arguments.
				boolean hasNext = getParameter(i) != null;
				if (obj instanceof Binding) {
					oSb.append(((Binding)obj).toBindingForm());
				}
				else {
					oSb.append(obj);
				}
				if (hasNext) {
					oSb.append(',');
				}
			}
		}
		oSb.append(')');
		return oSb.toString();
	}

	private String toBindingSimpleForm() {
		StringBuilder oSb = new StringBuilder(super.getBindingName());
		oSb.append('.').append(super.getExpressionPart());
		return oSb.toString();
	}

////////////////////////////////////// Error Handling //////////////////////////////////////
	protected final void throwIllegalIndexException(int iIndex) {
		throw new IllegalArgumentException("Parameter index must be greater than zero: " + toBindingSimpleForm() + " " + iIndex);
	}

	private final void throwTooManyParameterException(Class<?>[] aParameterClass) {
		// Lists the declared types by simple name, comma-separated, for the error message.
		StringBuilder oSb = new StringBuilder();
		if (aParameterClass != null) {
			int iLen = aParameterClass.length;
			oSb.append('[');
			for (int i = 0; i < iLen; ++i) {
				oSb.append(aParameterClass[i].getSimpleName());
				if (i != iLen - 1) {
					oSb.append(',');
				}
			}
		}
		throw new IllegalArgumentException("Too many argument for this expression: Expected parameter: " + oSb.toString());
	}

	private final void throwParameterIncomptibleException(int iParameterIndex, Class<?> cParameterType, Class<?> cActualType) {
		throw new IllegalArgumentException("Incompatible-type argument for expression " + toBindingSimpleForm() + " at parameter " + iParameterIndex + ": expected <" + cParameterType + ">, actual <" + cActualType + ">");
	}

	protected final void throwMissingParameterException(int iParameterIndex) {
		throw new IllegalArgumentException("Missing parameter for expression " + toBindingSimpleForm() + " at parameter " + iParameterIndex);
	}
}
