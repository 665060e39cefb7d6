package com.valletro.data;

/**
 * Resolves futures codes to their parent futures code.
 */
public interface IFuturesInfoMaster extends IDataMaster {

	/**
	 * 
	 * @param sCode
	 *            code in formatter
	 * @return parent futures code
	 */
	public String getIniFuturesParent(String sCode);
}
