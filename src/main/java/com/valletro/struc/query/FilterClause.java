package com.valletro.struc.query;

import com.valletro.struc.ObservableDataSet;

/**
 * Filter clause is a filter mechanism over IDataSet.
 * 
 * The aim of this class is to eliminate unwanted data specified by user. It can derive an another IDataSet which
 * performed minimal copy.
 * 
 */
public abstract class FilterClause {

	/**
	 * @param dsSource
	 * @return
	 */
	public abstract ObservableDataSet<?> filter(ObservableDataSet<?> dsSource);
}
