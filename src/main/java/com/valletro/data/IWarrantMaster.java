/*
 * Data master contract that, for a given code, gives a warrant type name, outstanding quantity
 * info and warrant info.
 */
package com.valletro.data;

import com.valletro.struc.warrant.OutstandingQtyInfo;
import com.valletro.struc.warrant.WarrantInfo;

public interface IWarrantMaster extends IDataMaster {
	public String getWarrantTypeName(String sCode);

	public OutstandingQtyInfo getOutstandingQuantityInfo(CharSequence code);

	public WarrantInfo getWarrantInfo(CharSequence code);

}
