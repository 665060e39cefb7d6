/*
 * Carries a service error as three character sequences (code, message and free text), with an
 * optional cause. Neither constructor passes these values to the superclass message, so callers
 * read them through the getters.
 */
package com.valletro.data.framework;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 9045427958809713050L;

	private final CharSequence m_csErrorCode;
	private final CharSequence m_csErrorMessage;
	private final CharSequence m_csFreeText;

	public ServiceException(CharSequence csErrorCode, CharSequence csErrMessage, CharSequence csFreetext) {
		super();

		m_csErrorCode = csErrorCode;
		m_csErrorMessage = csErrMessage;
		m_csFreeText = csFreetext;
	}

	/**
	 * Exception(Throwable) derives its own message from the cause, not from these fields.
	 */
	public ServiceException(CharSequence csErrorCode, CharSequence csErrMessage, CharSequence csFreetext, final Throwable t) {
		super(t);

		m_csErrorCode = csErrorCode;
		m_csErrorMessage = csErrMessage;
		m_csFreeText = csFreetext;
	}

	public final CharSequence getErrorCode() {
		return m_csErrorCode;
	}

	public final CharSequence getErrorMessage() {
		return m_csErrorMessage;
	}

	public final CharSequence getFreetext() {
		return m_csFreeText;
	}

}
