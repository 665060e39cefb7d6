/*
 * Pairs a double figure with a last trade date; the date stays null until assigned.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

public class WarrantHistInfo implements Serializable {

	private static final long serialVersionUID = -7755750956575367358L;
	public double m_dHist_vol_30 = 0;
	public WDateTime m_last_trade_date = null;

}
