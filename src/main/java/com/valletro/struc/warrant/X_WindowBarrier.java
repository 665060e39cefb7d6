/*
 * Holds a window barrier exotic's barrier strike, per-warrant rebate and two window dates, all set
 * once by the constructor and kept in public fields.
 */
package com.valletro.struc.warrant;

import java.io.Serializable;

/**
 * X_WB A class to store the Exotic option WindowBarrier's parameters.
 * 
 */
public class X_WindowBarrier implements Serializable {
	public double dblBarrierStrike;
	public double dblRebatePerWarrant;
	public WDateTime windowPeriod1;
	public WDateTime windowPeriod2;
	
	public X_WindowBarrier(double dblBarrierStrike, double dblRebatePerWarrant, WDateTime windowPeriod1, WDateTime windowPeriod2){
		this.dblBarrierStrike = dblBarrierStrike;
		this.dblRebatePerWarrant = dblRebatePerWarrant;
		this.windowPeriod1 = windowPeriod1;
		this.windowPeriod2 = windowPeriod2;
	}
}
