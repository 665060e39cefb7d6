/*
 * An expression whose value is the model itself, returned unchanged by getImpl.
 */
package com.valletro.bind;

public class ModelBindingExpression<M, B> extends BindingExpression<M, M> {

	private static final long		serialVersionUID = -4827787845821294476L;

	@Override
	public M getImpl(BindingContext ctx, M oModel) {
		return oModel;
	}
}
