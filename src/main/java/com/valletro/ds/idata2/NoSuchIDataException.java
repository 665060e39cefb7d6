/*
 * Signals that requested data is unavailable from a provider, as a subtype of
 * IDataFetchingException; each constructor passes message and cause straight to the superclass.
 */
package com.valletro.ds.idata2;

/**
 * Exception occurs indicating requested data unavailable from
 * the <code>IIDataProvider</code>.
 * <p>
 */
public class NoSuchIDataException extends IDataFetchingException {

    private static final long serialVersionUID = 9186836094070193877L;

    public NoSuchIDataException() {

    }

    public NoSuchIDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchIDataException(String message) {
        super(message);

    }

    public NoSuchIDataException(Throwable cause) {
        super(cause);

    }

}
