/*
 * Message IDs for control and user-session traffic, and the user cache-type range. The trailing
 * comments give each ID in hex, and CACHE_TYPE_START equals CACHE_TYPE_USER at 100, with 120 as
 * the end.
 */
package com.valletro.dataManager;

public interface MDFControlConstants {
	
	// Message IDs
	short MID_SERVER_CONTROL_RESPONSE = (short)998;//0x03E6
	short MID_DATA_CANCEL = (short)997;//0x03E5
	short MID_SERVER_DATETIME_RESPONSE = (short)996;//0x03E4
	short MID_SERVER_DATETIME_REQUEST = (short)988;//0x03DC
	
	short MID_SERVER_TIME_RESPONSE = (short)995;//0x03E3
	short MID_CONCAT_MSG_REQUEST = (short)994;//0x03E2
	short MID_LOGIN = (short)993;//0x03E1
	short MID_SERVER_TASK_RESPONSE = (short)992;//0x03E0
	
	int CACHE_TYPE_USER = 100;
	int CACHE_TYPE_START = CACHE_TYPE_USER;
	int CACHE_TYPE_END = 120;
	
	short MID_USER_LOGIN = (short)700;//0x02BC
	short MID_USER_LOGOUT = (short)701;//0x02BD
	short MID_USER_VERIFICATION = (short)702;//0x02BE
}
