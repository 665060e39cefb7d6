/*
 * Base for expressions that read a value from a named object held in a BindingContext. get looks
 * the object up by bindingName and runs beforeGet, getImpl and afterGet around it; with no name
 * set it calls getImpl with null. set looks the object up and hands it to setImpl. The single
 * valid flag is read through isValid and changed by markValid, revalidate and clone, which
 * subclasses use to decide when to re-check state.
 */
package com.valletro.bind;

import com.valletro.util.Strings;

public abstract class BindingExpression<M, B> implements Binding<M, B> {

	/**
	 * serialVersionUID
	 */
	private static final long	serialVersionUID	= 7766888282516439733L;

	protected static void log(final String message) {
		System.err.println("[Binding-Expr] " + message);
	}

	private String				expression;

	private String				bindingName;

	private transient boolean	valid				= true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// The copy is shallow, so it shares the name and expression strings; it starts invalid so
		// that it is checked again before use. If super.clone throws, the trace is printed and
		// null is returned, so duplicate also returns null.
		BindingExpression expr;
		try {
			expr = (BindingExpression) super.clone();
			expr.markValid(null,
						   false);
			return expr;
		} catch (final CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public abstract B getImpl(BindingContext context,
							  M bindingObject);

	public void afterGet(final BindingContext context,
						 final M bindingObject) {
	}

	public Binding<M, B> duplicate() {
		return (Binding<M, B>) clone();
	}

	@Override
	public B get(final BindingContext context) {
		B value = null;
		try {
			// If a name is set but lookup finds nothing, no hook runs and null is returned. Any
			// Throwable from lookup or the hooks is logged to stderr and also yields null.
			if (!Strings.isNullOrEmptyString(this.bindingName)) {
				Object bindingObject = context.lookup(this.getBindingName());
				if (bindingObject != null) {
					this.beforeGet(context,
								   (M) bindingObject);
					value = this.getImpl(context,
										 (M) bindingObject);
					this.afterGet(context,
								  (M) bindingObject);
					return value;
				}
			} else {
				return this.getImpl(context,
									null);
			}
		} catch (final Throwable ex) {

			BindingExpression.log("Unable to get binding object from " + context.toString()
								  + " for "
								  + this.toBindingForm()
								  + " due to: "
								  + ex.getMessage());
			return null;
		}
		return value;
	}

	public String getBindingName() {
		return this.bindingName;
	}

	public String getExpressionPart() {
		return this.expression;
	}

	public boolean isProxyExpression() {
		return false;
	}

	/**
	 * The context is ignored, so one flag covers every context this expression is used in.
	 */
	protected boolean isValid(final BindingContext context) {
		return this.valid;
	}

	public void beforeGet(final BindingContext context,
						  final M bindingObject) {
	}

	public void postRevalidate(final BindingContext context) {
	}

	protected void markValid(final BindingContext context,
							 final boolean bvalid) {
		this.valid = bvalid;
	}

	public void revalidate(final BindingContext context) {
		this.valid = false;
	}

	public void set(final BindingContext context,
					final B value) {
		// The looked-up object is passed on even when it is null. The default setImpl does
		// nothing, so set has no effect unless a subclass overrides setImpl.
		Object lookup = context.lookup(this.getBindingName());
		this.setImpl((M) lookup,
					 value);
	}

	public void setBindingName(final String bindingName) {
		this.bindingName = bindingName;
	}

	public void setExpressionPart(final String expressionPart) {
		this.expression = expressionPart;
	}

	public void setImpl(M bindingObject,
						final B value) {
	}

	@Override
	public String toBindingForm() {
		StringBuffer buffer = new StringBuffer();
		// Example: name "quote" and expression "price" give "quote.price"; unset parts print as
		// "null".
		buffer.append(this.bindingName)
				.append('.')
				.append(this.expression);
		return buffer.toString();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Binding-Expr: [")
				.append(this.toBindingForm())
				.append("]");
		return buffer.toString();
	}
}
