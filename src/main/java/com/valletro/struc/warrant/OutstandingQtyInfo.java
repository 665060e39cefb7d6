/*
 * Carries an outstanding quantity as a long and a float percentage figure; both are zero until
 * set.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class OutstandingQtyInfo implements Serializable {

	private static final long serialVersionUID = -171740086462322189L;
	public long m_lOutstandingQty = 0;
	public float m_fOutstandingQtyPct = 0;

}
