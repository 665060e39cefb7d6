/*
 * Declares the contract of a binding context. It covers a registry of named models and their
 * classes, keyed attachments, and registries of named expressions and functions. It also declares
 * factories that build expressions, function expressions and proxy expressions, plus
 * per-expression attachment storage. A context can delegate to another through getDelegatee and
 * setDelegatee and can produce another through create. It is Cloneable and ResourceConsuming, and
 * only signatures are declared here.
 */
package com.valletro.bind;

import com.valletro.lang.Delegable;
import com.valletro.lang.ResourceConsuming;

public interface IBindingContext extends Delegable<IBindingContext>, Cloneable, ResourceConsuming {

	/* model registry */
	public static final boolean BINDING_RESOLVE_STRICT = false;

	public void registerBinding(String sBindingName, Class<?> cModel);

	public <M> void setBinding(String sBindingName, M oModel);

	public <M> void updateBinding(String sBindingName, M oModel);

	public Class<?> getBindingClass(String sBindingName);

	public <M> M getBinding(String sBindingName);

	public boolean registeredBinding(String sBindingName);

	/**
	 * Keyed by any object, independent of the per-expression attachments set through
	 * setBindingExpressionAttachment.
	 */
	public void setAttachment(Object oKey, Object oValue);

	public Object getAttachment(Object oKey);

	// registered Binding Expression
	public void registerBindingExpression(String sBindingName, String sExpr, IBindingExpression oBindingExpression);

	public <M, B> IBindingExpression<M, B> getBindingExpression(String sBindingName, String sExpr);

	public <M, B> IBindingExpression<M, B> expr(String sExpr);

	public void registerFunctionExpression(String sFnName, String sExpr, BindingFunction fx);

	public BindingFunction getFunctionExpression(String sFnName);

	public IBindingExpression function(String sFunctionName, Object... aoParams);

	// creation of an expression
	public IBindingExpression createExpression(String sBindingExpression);

	public IBindingExpression createFunctionExpression(String sFunctionDef, Object... aoParams);

	public IBindingContext create();

	public IBindingContext getDelegatee();

	public void setDelegatee(IBindingContext oDelegate);
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void reset();

	public void revalidateAttachments();

	public <B> IBindingExpression<?, B> createProxyExpression(B oBindingProperty);

	public <B> IBindingExpression<?, B> proxy(B oBindingProperty);

	public void setBindingExpressionAttachment(IBindingExpression<?, ?> oExpr, Object oAttachment);

	public Object getBindingExpressionAttachment(IBindingExpression<?, ?> oExpr);
}
