package com.valletro.core;

import java.util.Properties;

/**
 * The default application adaptor.
 */
public class ApplicationAdaptor extends ApplicationImpl {
	/**
	 * This adds no behaviour; both constructors pass straight to ApplicationImpl.
	 */
	public ApplicationAdaptor() {
		super();
	}
	
	/**
	 * @param oProp
	 */
	public ApplicationAdaptor (Properties oProp) {
		super(oProp);
	}
}
