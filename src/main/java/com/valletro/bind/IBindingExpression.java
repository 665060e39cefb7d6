package com.valletro.bind;

import java.io.Serializable;

/**
 * This is Serializable. In BindingExpression the valid flag is transient, so it is not carried
 * across serialization.
 */
public interface IBindingExpression<M, B> extends Cloneable, Serializable {

	/**
	 * get the bounded object, evaluate the expression
	 * @param bCtx	the binding context
	 * @return	bounded object
	 */
	public B get(IBindingContext bCtx);

	/**
	 * set the underlying bounded data object, for those expression jump to the data manager.
	 *
	 * @param bCtx	the binding context
	 * @param oBinding
	 */
	public void set(IBindingContext bCtx, B oBinding);

	public void setBindingName(String sBindingName);

	/**
	 * Get the binding name of the binded object
	 * 
	 * @return	the binding name
	 */
	public String getBindingName();

	// if property or function
	public String getExpressionPart();

	public void setExpressionPart(String sExpr);

	// for model change to revalidate, go to child
	public void revalidate(IBindingContext bCtx);

	public void postRevalidate(IBindingContext bCtx);

	public String toBindingForm();

	/**
	 * In BindingExpression this returns a shallow clone that starts invalid.
	 */
	public IBindingExpression<M, B> duplicate();

	public boolean isProxyExpression();
}
