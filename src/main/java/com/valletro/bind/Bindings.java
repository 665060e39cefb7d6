/*
 * Holds one global BindingContext and builds constant bindings from it. The context is a
 * DefaultBindingContext, whose getBinding wraps a value in a proxy binding, so TRUE_BINDING and
 * FALSE_BINDING return Boolean.TRUE and Boolean.FALSE for any context.
 */
package com.valletro.bind;

public class Bindings {

	/**
	 * Its no-arg constructor calls Bindings.getDefaultContext() while this field is still unset,
	 * so it receives null and the global context has no parent.
	 */
	private static BindingContext DEFAULT_CONTEXT = new DefaultBindingContext() {
		@Override
		public String toString() {
			return "Global-Default-Binding-Context:\n" + super.toString();
		}
	};

	/**
	 * Declared after DEFAULT_CONTEXT so that the context already exists when bindConstant runs
	 * during class initialization.
	 */
	public static Binding<?, Boolean>	TRUE_BINDING = bindConstant(Boolean.TRUE);

	public static Binding<?, Boolean>	FALSE_BINDING = bindConstant(Boolean.FALSE);

	public static <B> Binding<?, B> bindConstant(final B o) {
		BindingContext context = getDefaultContext();
		return context.getBinding(o);
	}

	public static BindingContext getDefaultContext() {
		return DEFAULT_CONTEXT;
	}

}
