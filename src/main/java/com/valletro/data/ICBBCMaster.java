/*
 * Data master contract that, for a given code, gives a CBBC type name, outstanding quantity info
 * and CBBC info.
 */
package com.valletro.data;

import com.valletro.struc.cbbc.CBBCInfo;
import com.valletro.struc.warrant.OutstandingQtyInfo;

public interface ICBBCMaster extends IDataMaster {
	public String getCBBCTypeName(String sCode);

	public OutstandingQtyInfo getOutstandingQtyInfo(CharSequence code);

	public CBBCInfo getCBBCInfo(CharSequence code);
}
