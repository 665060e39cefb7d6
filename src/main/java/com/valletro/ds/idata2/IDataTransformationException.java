/*
 * Checked exception whose constructors pass an optional message and cause straight to the matching
 * constructors of Exception.
 */
package com.valletro.ds.idata2;

public class IDataTransformationException extends Exception {
	private static final long serialVersionUID = -4633380962472765033L;

	public IDataTransformationException() {
		super();
	}

	public IDataTransformationException(String message, Throwable cause) {
		super(message, cause);
	}

	public IDataTransformationException(String message) {
		super(message);
	}

	public IDataTransformationException(Throwable cause) {
		super(cause);
	}
}
