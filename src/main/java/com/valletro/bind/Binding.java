/*
 * Declares a value resolved against a BindingContext, plus its textual binding form.
 */
package com.valletro.bind;

import java.io.Serializable;

public interface Binding<M, B> extends Cloneable, Serializable {

    B get(BindingContext context);

    String toBindingForm();
}
