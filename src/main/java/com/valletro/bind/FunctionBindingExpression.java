/*
 * Base for binding expressions that take parameters, any of which may itself be a Binding.
 * beforeGet calls verify, which resolves binding parameters in the context, checks each against
 * getParameterType and passes it to setResolvedParameter. It then marks the expression valid, so
 * later gets skip this work until setParameter marks it invalid again. set is not supported.
 */
package com.valletro.bind;

public abstract class FunctionBindingExpression<M, B> extends BindingExpression<M, B> {

	private static final long		serialVersionUID			= -6499583176572675675L;

	public static final Class<?>[]	NUMBER_PARAMETER_TYPE		= new Class<?>[] { Number.class };

	/**
	 * Raised by each setParameter; a context's attachment counts as valid only while it holds the
	 * value it was verified at, so every context verifies the changed parameters again.
	 */
	transient int					parameterVersion;

	private final void throwParameterIncomptibleException(final int index,
														  final Class<?> expectedClass,
														  final Class<?> actualClass) {
		throw new IllegalArgumentException("Incompatible-type argument for expression "	+ this.toBindingSimpleForm()
										   + " at parameter "
										   + index
										   + ": expected <"
										   + expectedClass
										   + ">, actual <"
										   + actualClass
										   + ">");
	}

	private final void throwTooManyParameterException(final Class<?>[] errorReportClass) {
		StringBuilder buf = new StringBuilder();
		if (errorReportClass != null) {
			int length = errorReportClass.length;
			buf.append('[');
			for (int i = 0; i < length; i++) {
				buf.append(errorReportClass[i].getSimpleName());
				if (i != (length - 1)) {
					buf.append(',');
				}
			}
		}
		throw new IllegalArgumentException("Too many argument for this expression: Expected parameter: "
										   + buf.toString());
	}

	/**
	 * The binding name must be non-null, because StringBuilder(String) throws NullPointerException
	 * on null.
	 */
	private String toBindingSimpleForm() {
		return new StringBuilder(super.getBindingName()).append('.').append(super.getExpressionPart()).toString();
	}

	public abstract Object getParameter(int index);

	public abstract Class<?>[] getParameterType();

	protected void afterVerify(final BindingContext context,
							   final M bindingObject) {
	}

	@Override
	public void beforeGet(final BindingContext context,
						  final M bindingObject) {
		this.verify(context,
					bindingObject);
	}

	protected void beforeVerify(final BindingContext context,
								final M bindingObject) {
	}

	/**
	 * Null values are never checked. A negative index is rejected, an index past the types array
	 * reports too many parameters, and a value whose class is not assignable to the declared type
	 * is rejected. Example: with NUMBER_PARAMETER_TYPE, an Integer at 0 passes, a String at 0
	 * fails, and any value at 1 fails.
	 */
	protected void checkParameter(final int index,
								  final Object object) {
		if (object != null) {
			final Class<?>[] cls = this.getParameterType();
			if (index < 0) {
				this.throwIllegalIndexException(index);
			} else if (index >= cls.length) {
				this.throwTooManyParameterException(cls);
			} else if (!cls[index].isAssignableFrom(object.getClass())) {
				this.throwParameterIncomptibleException(index,
														cls[index],
														object.getClass());
			}
		}
	}

	@Override
	public void set(final BindingContext context,
					final B value) {
		throw new UnsupportedOperationException("Does not support #set in binding function.");
	}

	public final void setParameter(final int index,
								   final Object value) {
		// mark invalid so the parameters are verified again on the next get, in every context
		super.markValid(null,
						false);
		this.parameterVersion++;
		// Invalidation happens before setParameterImpl, so the expression is still re-verified if
		// that call throws.
		this.setParameterImpl(	index,
								value);
	}

	public abstract void setParameterImpl(int index,
										  Object value);

	/**
	 * Does nothing by default; being package-private, it can be overridden only by subclasses in
	 * this package.
	 */
	void setResolvedParameter(final BindingContext context,
							  final int index,
							  final Object value) {
	}

	protected final void throwIllegalIndexException(final int index) {
		throw new IllegalArgumentException("Parameter index must be greater than zero: "
										   + this.toBindingSimpleForm()
										   + " "
										   + index);
	}

	protected final void throwMissingParameterException(final int index) {
		throw new IllegalArgumentException("Missing parameter for expression "
										   + this.toBindingSimpleForm()
										   + " at parameter "
										   + (index));
	}

	@Override
	public String toBindingForm() {
		StringBuilder buf = new StringBuilder(this.toBindingSimpleForm());
		buf.append('(');
		// Printing stops at the first null parameter, and getParameter must return null past the
		// last one for the loop to end. Example: name "q", expression "avg" and parameters [5,
		// null, 7] print as "q.avg(5)".
		for (int i = 0;; i++) {
			Object p = this.getParameter(i);
			if (p == null) {
				break;
			}
			boolean requiresComma = this.getParameter((i + 1)) != null;
			if (p instanceof Binding) {
				buf.append(((Binding) p).toBindingForm());
			} else {
				buf.append(p);
			}
			if (requiresComma) {
				buf.append(',');
			}
		}
		buf.append(')');
		return buf.toString();
	}

	protected void verify(	final BindingContext context,
							final M bindingObject) {
		// With the base isValid and markValid there is one flag for all contexts, so once one
		// context has verified, a get in another context skips verification.
		if (!this.isValid(context)) {
			this.beforeVerify(	context,
								bindingObject);
			int length = this.getParameterType().length;
			int matchCount = 0;
			// Null parameters are skipped, and matchCount counts only non-null ones. Types are
			// checked against each parameter's own position: parameters [null, 5] check 5 against
			// type 1.
			for (int index = 0; index < length; index++) {
				Object param = this.getParameter(index);
				if (param != null) {
					if (param instanceof Binding) {
						// A Binding that resolves to null still passes checkParameter, since null
						// values are never type-checked.
						param = ((Binding) param).get(context);
					}
					this.checkParameter(index,
										param);
					this.setResolvedParameter(	context,
												index,
												param);
					matchCount++;
				}
			}
			// Reached only when no check threw. After a failure the expression stays invalid, so
			// the next get verifies again, and BindingExpression.get turns the exception into a
			// null result.
			this.markValid(	context,
							true);
			this.afterVerify(	context,
								bindingObject);
		}
	}
}
