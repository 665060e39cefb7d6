/*
 * Serializable holder for one double, m_dHist_vol_30, starting at 0.0.
 */
package com.valletro.struc.cbbc;

import java.io.Serializable;

public class CBBCHistInfo implements Serializable {
	private static final long serialVersionUID = 8048773725226662862L;
	public double m_dHist_vol_30 = 0.0;
}
