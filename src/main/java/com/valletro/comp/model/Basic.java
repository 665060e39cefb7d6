/*
 * Declares field IDs for basic per-share data; FIELDID_SET lists all five of them but neither
 * offset constant.
 */
package com.valletro.comp.model;

public interface Basic
{
	public static final int OFFSETSTART = 600;
	public static final int BASICINFOOFFSET = 700;
	public static final int DIVIDEND = 101301;
	public static final int EARNING = 101302;
	public static final int SPREAD_CODE = 1301;
	public static final int SHARE_ISSUED = 1302;
	public static final int NAV = 151301;

	public static final int[] FIELDID_SET = {DIVIDEND, EARNING, SPREAD_CODE, SHARE_ISSUED, NAV};
}
