/*
 * Holds three compile-time boolean constants, each set to false.
 */
package com.valletro;

public class Local {
	public static final boolean UAT = false;
	public static final boolean DEBUG = false;
	public static final boolean TRACK_VIEW_LOG = false;
}
