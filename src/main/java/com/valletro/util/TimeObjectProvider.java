/*
 * Hands out shared time objects per server ID: each ID gets a TimeObjectBase on its first request,
 * and ID 0 can be replaced through setProvider. The getDefaultProvider overloads wrap those
 * objects in cached TimeObjectWrapper instances whose setDateTime throws through
 * ExceptionUtilities.throwRT. The getters are synchronized on the class; setProvider is not.
 */
package com.valletro.util;

import java.util.HashMap;

public class TimeObjectProvider {

	private static volatile ITimeObject gUniqueProvider;
	private static volatile ITimeObject gUniqueWarpperProvider;
	private static volatile HashMap<Integer, ITimeObject> gUniqueProviderMap = new HashMap<Integer, ITimeObject>();
	private static volatile HashMap<Integer, TimeObjectWrapper> gUniqueProviderWrapperMap = new HashMap<Integer, TimeObjectWrapper>();
	
	public static ITimeObject getProvider() {
		return getProvider(0);
	}
	
	public static synchronized ITimeObject getProvider(int iServerID) {
		// The ID 0 master is created on the first request for any ID and is stored in the map
		// under 0.
		if (gUniqueProvider == null) {
			gUniqueProvider = new TimeObjectBase();
			gUniqueProviderMap.put(0, gUniqueProvider);
		}
		final ITimeObject oTimeObject;
		if (iServerID == 0) {
			oTimeObject = gUniqueProvider;
		} else {
			// Any other ID gets a new TimeObjectBase on first use, which is then reused.
			if (!gUniqueProviderMap.containsKey(iServerID)) {
				gUniqueProviderMap.put(iServerID, new TimeObjectBase());
			}
			oTimeObject = gUniqueProviderMap.get(iServerID);
		}
		
		return oTimeObject;
	}

	/**
	 * The ID 0 wrapper is built once around the master current at that call. Because it is kept, a
	 * later setProvider does not replace it.
	 */
	public static synchronized ITimeObject getDefaultProvider() {
		if (gUniqueWarpperProvider == null) {
			ITimeObject oTObj = getProvider();
			gUniqueWarpperProvider = new TimeObjectWrapper(oTObj) {

				public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
					ExceptionUtilities.throwRT("Does not support setDateTime in default provider");
				}

			};
		}
		return gUniqueWarpperProvider;
	}
	
	public static synchronized ITimeObject getDefaultProvider(int iServerID) {
		if (gUniqueWarpperProvider == null) {
			ITimeObject oTObj = getProvider();
			gUniqueWarpperProvider = new TimeObjectWrapper(oTObj) {

				public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
					ExceptionUtilities.throwRT("Does not support setDateTime in default provider");
				}

			};
		}
		final ITimeObject oTimeObject;
		if (iServerID == 0) {
			oTimeObject = gUniqueWarpperProvider;
		} else {
			// Wrappers for other IDs are created on first use around that ID's master and cached
			// in their own map.
			if (!gUniqueProviderWrapperMap.containsKey(iServerID)) {
				ITimeObject oTObj = getProvider(iServerID);
				TimeObjectWrapper oTimeObjectWrapper = new TimeObjectWrapper(oTObj) {
					public void setDateTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSecond) {
						ExceptionUtilities.throwRT("Does not support setDateTime in default provider");
					}
				};
				gUniqueProviderWrapperMap.put(iServerID, oTimeObjectWrapper);
			}
			oTimeObject = gUniqueProviderWrapperMap.get(iServerID);
		}
		
		return oTimeObject;
	}

	/**
	 * Replaces only the object returned for ID 0. The map entry for 0 and any cached wrapper stay
	 * as they were.
	 */
	public static void setProvider(ITimeObject oProvider) {
		gUniqueProvider = oProvider;
	}
}
