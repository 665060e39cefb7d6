/*
 * A binding context that holds named model objects and per-binding values. When a name or binding
 * has no value here, it falls back first to a thread-local context and then to the parent.
 * setBinding writes both a synchronized HashMap, used for registration and toString, and a
 * ConcurrentHashMap that lookup reads without locking. register stores function expressions keyed
 * by format string, and setBindingValue and getBindingValue keep values in a WeakHashMap keyed by
 * the binding. Each map is created lazily on its first write, so reads before any write fall
 * straight through to the thread and parent contexts.
 */
package com.valletro.bind;

import com.valletro.util.Strings;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultBindingContext implements BindingContext {

	private static NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

	private Map<String,Object> valuesByName = null;

	private Map<String,FunctionBindingExpression<?,?>> expressionsByName = null;

	private ConcurrentHashMap<String,Object> threadSafeValues = null;

	/**
	 * Weak keys mean an entry vanishes once its binding is otherwise unreachable.
	 */
	WeakHashMap<Binding<?,?>,Object>	bindingResources;
	WeakHashMap<Object,Object>			weakResources;

	private BindingContext	parent;
	private ThreadLocal<BindingContext>	threadContext;

	public DefaultBindingContext() {
		// A context made this way uses the global context as its parent.
		this(Bindings.getDefaultContext());
	}

	protected DefaultBindingContext(final BindingContext parent) {
		this.setParent(parent);
	}

	private <M> M lookupIn(final BindingContext context,
						   final String bindingObjectName) {
		if (context != null) {
			return context.lookup(bindingObjectName);
		}
		return null;
	}

	private Object resolveIn(	 final BindingContext context,
								 final Binding<?,?> binding) {
		if (context != null) { return context.getBindingValue(binding); }
		return null;
	}

	/**
	 * Created lazily under this object's lock, with initial capacity 3 and load factor 0.95.
	 */
	private synchronized Map<String,FunctionBindingExpression<?,?>> getExpressionMap() {
		if (this.expressionsByName == null) {
			this.expressionsByName = new HashMap<String,FunctionBindingExpression<?,?>>(3,
																					    0.95F);
		}
		return this.expressionsByName;
	}

	@Override
	public void register(final String bindingObjectName,
						 final String fmtString,
						 final FunctionBindingExpression fe) {
		// The format string is the map key, so a null or empty one is rejected. Registering the
		// same format string again replaces the earlier expression.
		if (Strings.isNullOrEmptyString(fmtString)) { throw new NullPointerException("Missing 'bindingObjectName' in the arguments."); }

		// A null or empty object name leaves the expression's existing binding name unchanged.
		if (!Strings.isNullOrEmptyString(bindingObjectName)) {
			fe.setBindingName(bindingObjectName);
		}
		Map<String,FunctionBindingExpression<?,?>> expressionMap = this.getExpressionMap();
		synchronized (expressionMap) {
			fe.setExpressionPart(fmtString);
			expressionMap.put(fmtString,
							  fe);
		}
	}

	@Override
	public void setBindingValue(final Binding<?,?> binding,
								final Object value) {
		Map<Binding<?,?>,Object> resources = this.getResources();
		resources.put(binding,
					  value);
	}

	@Override
	public <B> Binding<?,B> getBinding(final B bindArgument) {
		// A new proxy is built on every call and nothing is stored here, so two calls with the
		// same argument give two distinct bindings. A null argument throws at getClass. Example:
		// Boolean.TRUE is named "PROXY_class java.lang.Boolean@1231".
		ProxyBinding<B> proxyBinding = new ProxyBinding<B>(bindArgument);
		proxyBinding.setName("PROXY_" + bindArgument.getClass() + "@" + bindArgument.hashCode());
		return proxyBinding;
	}

	@Override
	public Object getBindingValue(final Binding<?,?> binding) {
		WeakHashMap<Binding<?,?>,Object> bindingResources2 = this.bindingResources;
		Object value = null;
		if (bindingResources2 != null) {
			value = bindingResources2.get(binding);
		}
		// A stored null cannot be told apart from a missing entry, so it falls through to the
		// thread context and then the parent.
		if (value == null) {
			BindingContext context = this.getThreadContext();
			value = resolveIn(context,
							  binding);
			if (value == null) { return resolveIn(this.getParent(),
												  binding); }
		}
		return value;
	}

	@Override
	public synchronized void registerBinding(final String name,
											 final Class<?> modelClass) {
		if (this.valuesByName == null) {
			this.valuesByName = new HashMap<String,Object>(3);
		}
		// The first class registered under a name is kept and later calls are ignored. setBinding
		// then overwrites that entry with the model itself.
		if (!this.valuesByName.containsKey(name)) {
			this.valuesByName.put(name,
								  modelClass);
		}
	}

	@Override
	public synchronized <M> void setBinding(final String name,
											final M model) {
		// A null model throws at getClass before anything is stored.
		this.registerBinding(name,
							 model.getClass());
		this.valuesByName.put(name,
							  model);
		if (this.threadSafeValues == null) {
			this.threadSafeValues = new ConcurrentHashMap<String,Object>();
		}
		this.threadSafeValues.put(name,
								  model);
	}

	@Override
	public <M> M lookup(final String bindingObjectName) {
		Object lookupObj = null;
		ConcurrentHashMap<String,Object> threadSafeValues2 = this.threadSafeValues;
		if (threadSafeValues2 != null) {
			lookupObj = threadSafeValues2.get(bindingObjectName);
		}
		// The fallback order matches getBindingValue: own values, then the thread context, then
		// the parent.
		if (lookupObj == null) {
			BindingContext context = this.getThreadContext();
			lookupObj = this.lookupIn(context,
									  bindingObjectName);
			if (lookupObj == null) { return lookupIn(this.getParent(),
													 bindingObjectName); }
		}
		return (M) lookupObj;
	}

	@Override
	public void clearResource() {
		// clear resources
		if (this.bindingResources != null) {
			// Only binding values are dropped; the next setBindingValue recreates the map.
			// weakResources and named objects are left as they are.
			this.bindingResources.clear();
			this.bindingResources = null;
		}
	}

	@Override
	protected Object clone() {
		DefaultBindingContext cloneObj;
		try {
			cloneObj = (DefaultBindingContext) super.clone();
			// The copy starts with no values of its own and uses the original as its parent, so
			// its lookups reach the original's objects. The threadContext field is still shared
			// with the original.
			cloneObj.setParent(this);
			cloneObj.valuesByName = null;
			cloneObj.expressionsByName = null;
			cloneObj.threadSafeValues = null;
			cloneObj.bindingResources = null;
			cloneObj.weakResources = null;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		return cloneObj;
	}

	@Override
	public String toString() {
		// provide a simple way to look at the binding context
		// by showing all the binding name and its value.
		StringBuilder buf = new StringBuilder();
		buf.append(super.toString());
		if (this.valuesByName != null) {
			buf.append('\n');
			Set<Entry<String,Object>> entrySet = this.valuesByName.entrySet();
			// Entries are appended with no separator between them.
			for (Entry<String,Object> entry : entrySet) {
				buf.append("BindingObjectName:");
				buf.append(entry.getKey());
				buf.append("   ");
				buf.append(entry.getValue());
			}
		}
		return buf.toString();
	}

	Map<Binding<?,?>,Object> getResources() {
		if (this.bindingResources == null) {
			this.bindingResources = new WeakHashMap<Binding<?,?>,Object>();
		}
		return this.bindingResources;
	}

	/**
	 * @return the parent
	 */
	public BindingContext getParent() {
		return this.parent;
	}

	/**
	 * @return the threadContext
	 */
	public BindingContext getThreadContext() {
		ThreadLocal<BindingContext> threadContext = this.threadContext;
		if (threadContext != null) { return threadContext.get(); }
		return null;
	}

	/**
	 * @param parent
	 *            the parent bindingContext to set
	 */
	public void setParent(final BindingContext parent) {
		// Only a context set as its own parent is refused: a message goes to stdout and the
		// previous parent stays in place.
		if (parent != this) {
			this.parent = parent;
		} else {
			System.out.println("Binding Context Cyclic delegatee detected.");
		}
	}

	/**
	 * Wraps one fixed value: get ignores the context, and toBindingForm prints e.g. "PROXY(true)"
	 * for Boolean.TRUE.
	 */
	static final class ProxyBinding<B> implements Binding<Object,B> {
		private final B		value;

		private String	name;

		ProxyBinding(final B value2) {
			this.value = value2;
		}

		public void setName(final String string) {
			this.name = string;
		}

		@Override
		public B get(final BindingContext context) {
			return this.value;
		}

		@Override
		public String toBindingForm() {
			final StringBuffer buf = new StringBuffer();
			buf.append("PROXY(");
			buf.append(this.value.toString());
			buf.append(")");
			return buf.toString();
		}
	}
}
