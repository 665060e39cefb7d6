package com.valletro.data;

import com.valletro.comp.model.StockInfoModel;
import com.valletro.data.framework.IServiceRequest;

/**
 * Common security checks; per the docs below, validateMessage may return null for requests that
 * must be ignored.
 */
public interface ICommInfoMaster extends IDataMaster {
	/**
	 * Fills the passed model in place, since nothing is returned.
	 */
	public void getStockInfoModel(StockInfoModel oStockInfoModel);

	/**
	 * Validate message ignore cases which should not be processed by the system
	 * for instance: If the module concerned is not installed, then all requests
	 * which may occur in other modules have to be ignored & returned as null.
	 * 
	 * @param oRequest
	 *            request to validate
	 * @return validated message(non modifiable)
	 */
	public IServiceRequest validateMessage(IServiceRequest oRequest);

	/**
	 * check if the security is temporarily inaccessible
	 * 
	 * @param sStockCode
	 *            stock code
	 * @return true if accessible, false otherwise
	 */
	public boolean isAccessible(String sStockCode);

	/**
	 * check if the security is a warrant.
	 * 
	 * @param sInput
	 * @return true if it is a warrant
	 */
	public boolean isWarrant(String sInput);

	/**
	 * check if the security is a CBBC.
	 * 
	 * @param sInput
	 * @return true if it is a CBBC
	 */
	public boolean isCBBC(String sInput);

	/**
	 * check if the security is a futures.
	 * 
	 * @param sInput
	 * @return true if it is a futures
	 */
	public boolean isFutures(String sInput);
}
