/*
 * Generic single-method contract that turns one value of type S into a value of type R.
 */
package com.valletro.model.convert;

public interface IFieldConvertor<S, R>{
	R convert(S s);
}
