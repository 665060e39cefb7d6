/*
 * A checked exception for binding failures, offering the usual constructor forms with and without
 * a message and a cause.
 */
package com.valletro.bind;

public class BindingException extends Exception {

	private static final long serialVersionUID = 4597684573259472541L;

	public BindingException() {
		super();
	}

	public BindingException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}

	public BindingException(String sMessage) {
		super(sMessage);
	}

	public BindingException(Throwable oCause) {
		super(oCause);
	}
}
