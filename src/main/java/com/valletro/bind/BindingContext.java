package com.valletro.bind;

import app.core.Clearable;

/**
 * Stores one value per binding, so the same binding object can hold separate state in each
 * context.
 */
public interface BindingContext extends Cloneable, Clearable {

    void register(String context, String key, FunctionBindingExpression value);

    void setBindingValue(Binding<?, ?> binding, Object val);

    <B> Binding<?, B> getBinding(B obj);

    <M> M lookup(String name);

    Object getBindingValue(Binding<?, ?> binding);

    /** Declares a named binding object and the class its value has. */
    void registerBinding(String name, Class<?> modelClass);

    /** Sets the object that lookup(name) returns. */
    <M> void setBinding(String name, M model);
}
