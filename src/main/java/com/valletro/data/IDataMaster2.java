package com.valletro.data;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.lang.Function;

import java.util.Iterator;
import java.util.Map;

/****
 * IDataMaster2: A querible data structure
 * 
 * Queribility define as: it support the request with non-defined lifetime
 * 
 * @param <M>
 *            DataModel associated MKind
 */
public interface IDataMaster2<M> extends IDataMaster {
	/**
	 * Data Remains
	 * 
	 * @return inner data structure
	 */
	public Map<CharSequence, M> asMap();

	/**
	 * @param fxFilter
	 *            filter to apply on each data model
	 * @return first data model accepted by the filter, null if none
	 */
	public M first(Function<M, Boolean> fxFilter);

	/**
	 * 
	 * @param request
	 *            defined query contract
	 * @return query's result
	 */
	public Iterator<M> query(IServiceRequest request);

	/**
	 * Insert a new data model into the data master
	 * 
	 * @param oMdl
	 *            insertion data model
	 */
	public void insert(M oMdl);
}
