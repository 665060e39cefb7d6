/*
 * Checked exception declared by the provider fetch methods; its four constructors pass message and
 * cause straight to Exception.
 */
package com.valletro.ds.idata2;

public class IDataFetchingException extends Exception {
	private static final long serialVersionUID = -6763357813713840512L;

	public IDataFetchingException() {
		super();
	}
	
	public IDataFetchingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public IDataFetchingException(String message) {
		super(message);
	}
	
	public IDataFetchingException(Throwable cause) {
		super(cause);
	}
}
