/*
 * Constants for user handling: action names, a guest name, string field IDs 0 to 3 with
 * FIELD_STRING_END one past the last, the supported field list, and ID as the only primary key
 * field.
 */
package com.valletro.model;

public interface User {
	public static final String	LOGOUT			= "logout";
	public static final String	LOGIN			= "login";
	public static final String	ACTION			= "action";
	public static final String GUEST = "ValleTro_Guest";

	public static final int	FIELD_STRING_END	= 4;
	public static final int	ID					= 0;
	public static final int	NAME				= 1;
	public static final int	SESSIONID			= 2;
	public static final int	PASSWORD			= 3;

	public static final int[] SUPPORTED_FIELDS = new int[] { ID, NAME, SESSIONID, PASSWORD };
	public static final int[] PRIMARY_KEY_FIELDS = new int[] { ID };
}
