/*
 * Declares a store of data sets addressed by key, with lookup, membership test, add-or-replace and
 * removal, plus resource handling.
 */
package com.valletro.struc;

import com.valletro.lang.ResourceConsuming;

/**
 * Interface for a data-set container.
 */
public interface IDataSetContainer extends ResourceConsuming
{
	IDataSet<?> get( Object oKey );

	boolean contain( Object oKey );
	
	void addOrSet( Object oKey, IDataSet<?> dsAdd );
	
	IDataSet<?> remove ( Object oKey );
}
