/*
 * Converts between text security codes such as "00700.HK" or "600000.SH" and integer codes whose
 * hundred-million band marks the market, and maps those integers and a date to the trading profile
 * in force. parseCode adds a band for each known suffix, formatCode strips the band and pads the
 * rest, and toCategory reads the band back so getMarketAt can choose a profile. The session
 * helpers combine the provider clock with a profile's trading days and cut-off time to pick the
 * current session day. The notify and dispatch helpers fan client events out to listener sets and
 * trackers, and sequenceId is the only mutable shared state, guarded by the class lock.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import app.chart.SecurityFlags;
import com.valletro.dataManager.IMDFClient.ClientCallback;
import com.valletro.struc.Market;
import com.valletro.util.DateUtils2;
import com.valletro.util.ListenerSet;
import com.valletro.util.LogDispatcher;
import com.valletro.util.ProviderRegistry;
import com.valletro.util.SecurityProviders;
import com.valletro.util.Strings;
import com.valletro.util.SymbolChecker;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import app.params.Criteria;
import app.params.Criteria.Tracker;
import app.trading.TradingProfile;

/**
 * Utilities tools for the different types of codes used.
 */
public class MarketCodes extends DateUtils2 {
	/**
	 * Next value handed out by nextSequenceId; only that synchronized method writes it.
	 */
	static byte sequenceId = 1;

	/**
	 * Thresholds are tested from highest to lowest, so the first match wins: 600000005 gives 6,
	 * 200600000 gives 1, 250123 gives 10, 210000 gives 9 and 700 gives 2.
	 */
	static final byte toCategory(int code) {
		if (code >= 800000000) {
			return 8; // SP
		} else if (code >= 700000000) {
			return 7; // FX
		} else if (code >= 600000000) {
			return 6; // US
		} else if (code >= 500000000) {
			return 5; // CA
		} else if (code >= 400000000) {
			return 4; // TW
		} else if (code >= 200000000) {
			return 1; // SH
		} else if (code >= 100000000) {
			return 0; // SZ
		} else if (code >= 250000) {
			return 10; // HK futures
		} else if (code >= 200000) {
			return 9; // HK futures
		} else {
			return 2; // HK
		}
	}

	/**
	 * Example: with checkApp true, a data path of "/data/" and configPath "demo", the trailing
	 * slash is dropped and "/data_demo" is returned. A null configPath returns the data path or
	 * defaultPath unchanged. The data path is read even when checkApp is false.
	 */
	public static String resolvePath(String configPath, String defaultPath, boolean checkApp) {
		String appPath = AppRegistry.getCurrent().getDataPath().toString();

		if (configPath == null) {
			if (!checkApp || Strings.isNullOrEmptyString(appPath)) {
				return defaultPath;
			} else {
				return appPath;
			}
		} else {
			if (checkApp && !(Strings.isNullOrEmptyString(appPath))) {
				// Drops one trailing slash or backslash so the underscore suffix extends the
				// directory name instead of naming an entry inside it.
				appPath = appPath.charAt(appPath.length() - 1) == '\\' || appPath.charAt(appPath.length() - 1) == '/' ? appPath.substring(0, appPath.length() - 1) : appPath;
				return appPath + '_' + configPath;
			}

			return defaultPath + '_' + configPath;
		}
	}

	/**
	 * Picks one of three HK futures profiles by comparing the date with two cut-over days, one in
	 * March of each of the two years tested. Before the first the base profile is returned,
	 * between them the 2011 profile, and on or after the second the 2012 profile. One is added to
	 * the month because Calendar months start at zero.
	 */
	private static TradingProfile getLegacySession(Calendar c) {
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		if (year > 2012) {
			return TradingProfile.hongKongFuture2012;
		} else if (year >= 2012) {
			if (month > 3) {
				return TradingProfile.hongKongFuture2012;
			} else if (month == 3) {
				if (day >= 5) {
					return TradingProfile.hongKongFuture2012;
				} else {
					return TradingProfile.hongKongFuture2011;
				}
			} else {
				return TradingProfile.hongKongFuture2011;
			}
		} else if (year >= 2011) {
			if (month > 3) {
				return TradingProfile.hongKongFuture2011;
			} else if (month == 3) {
				if (day >= 7) {
					return TradingProfile.hongKongFuture2011;
				} else {
					return TradingProfile.hongKongFuture;
				}
			} else {
				return TradingProfile.hongKongFuture;
			}
		} else {
			return TradingProfile.hongKongFuture;
		}
	}

	/**
	 * Same cut-over days as getLegacySession, but returns the cash profiles; getMarketAt uses it
	 * for HK and every other band without its own profile.
	 */
	static TradingProfile getTransitionSession(Calendar c) {
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		if (year > 2012) {
			return TradingProfile.hongKong2012;
		} else if (year >= 2012) {
			if (month > 3) {
				return TradingProfile.hongKong2012;
			} else if (month == 3) {
				if (day >= 5) {
					return TradingProfile.hongKong2012;
				} else {
					return TradingProfile.hongKong2011;
				}
			} else {
				return TradingProfile.hongKong2011;
			}
		} else if (year >= 2011) {
			if (month > 3) {
				return TradingProfile.hongKong2011;
			} else if (month == 3) {
				if (day >= 7) {
					return TradingProfile.hongKong2011;
				} else {
					return TradingProfile.hongKong;
				}
			} else {
				return TradingProfile.hongKong;
			}
		} else {
			return TradingProfile.hongKong;
		}
	}

	/**
	 * Futures profiles, whether in the listed set or named with a "FUTURES" prefix, first move one
	 * trading day ahead. On a trading day the result is subtractTradingDays with zero; otherwise a
	 * time before the cut-off steps back one trading day and a later time keeps the calendar as
	 * is.
	 */
	public static Calendar getSessionCalendar(TradingProfile session) {
		TimeZone tz = session.getTimeZone();
		Calendar c = getCalendar(tz);
		if (session == TradingProfile.hongKongFuture || session == TradingProfile.hongKongFuture2011 || session == TradingProfile.hongKongAhftFuture2012 || session == TradingProfile.hongKongAhftHoliday || session.getName().startsWith("FUTURES")) {
			c = session.nextTradingDays(c, 1);
		}

		if (!session.isTradingDay(c)) {

			// Time is encoded as HHMMSS, so 09:15:30 becomes 91530; getCutOffTime must use the
			// same encoding for the comparison to hold.
			int time = getTimeNumber(tz);
			if (time >= 0 && time < session.getCutOffTime()) {
				return session.subtractTradingDays(c, 1);
			} else {
				return c;
			}
		} else {
			return session.subtractTradingDays(c, 0);
		}
	}

	/**
	 * Follows getSessionCalendar without the futures advance and returns a Date built by
	 * subtractTradingDaysAsTime.
	 */
	@Deprecated
	public static Date getSessionDate(TradingProfile session) {
		TimeZone tz = session.getTimeZone();
		Calendar c = getCalendar(tz);

		int key;
		if (session.isTradingDay(c)) {
			key = 0;
		} else {
			int time = getTimeNumber(tz);
			if (time >= 0 && time < session.getCutOffTime()) {
				key = 1;
			} else {
				return c.getTime();
			}
		}
		return session.subtractTradingDaysAsTime(c, key);
	}

	static int getSessionDateNumber(TradingProfile session) {
		return getMonthValue(getSessionTime(session));
	}

	/**
	 * Like getSessionCalendar without the futures advance, but a non-trading day between 200000
	 * and 235959 rolls forward to the next trading day. The cut-off test runs first, so it wins
	 * for any time that is below the cut-off.
	 */
	static Calendar getSessionTime(TradingProfile session) {
		TimeZone tz = session.getTimeZone();
		Calendar c = getCalendar(tz);

		if (session.isTradingDay(c)) {
			return session.subtractTradingDays(c, 0);
		} else {
			int time = getTimeNumber(tz);
			if (time >= 0 && time < session.getCutOffTime()) {
				return session.subtractTradingDays(c, 1);
			} else if (time >= 200000 && time <= 235959) {
				return session.nextTradingDays(c, 1);
			} else {
				return c;
			}
		}

	}

	static int getSessionTimeNumber(TradingProfile session) {
		return toYearMonthKey(getSessionTime(session));
	}

	static TradingProfile getMarket(int code) {
		return getMarketAt(code, null);
	}

	/**
	 * Resolves the trading profile of a code; the time may be a {@link Date} or a {@link Calendar},
	 * otherwise the current time is used.
	 */
	static TradingProfile getMarketAt(int code, Object time) {
		// A Date is read through Calendar.getInstance in the default time zone, not the provider
		// clock. A Calendar is used as given and is only read. Any other object, or null, falls
		// back to now().
		final Calendar c;
		if (time != null) {
			if (time instanceof Date) {
				c = Calendar.getInstance();
				c.setTime((Date) time);
			} else if (time instanceof Calendar) {
				c = (Calendar) time;
			} else {
				c = now();
			}
		} else {
			c = now();
		}

		// A profile registered for this exact code takes precedence over any band rule.
		TradingProfile profile = TradingProfile.ofCode(code);
		if (profile != null) {
			return profile;
		}

		byte category = toCategory(code);
		// Category 10 and category 9 both send holiday codes to the holiday profile. Otherwise
		// category 10 maps to a fixed profile and category 9 chooses by date. Categories 2, 5 and
		// 7 fall to the default date-based HK profile.
		switch (category) {
			case 10:
				if (TradingProfile.holidays.contains(code)) {
					return TradingProfile.hongKongAhftHoliday;
				} else {
					return TradingProfile.hongKongAhftFuture2012;
				}
			case 9:
				if (TradingProfile.holidays.contains(code)) {
					return TradingProfile.hongKongAhftHoliday;
				} else {
					return getLegacySession(c);
				}
			case 4: // TW
			case 8: // SP
				return TradingProfile.singapore;
			case 0: // SZ
			case 1: // SH
				return TradingProfile.shanghai;
			case 6: // US
				return TradingProfile.unitedStates;
			default:
				return getTransitionSession(c);
		}
	}

	static int getTodayDateNumber() {
		return getDateNumber(null);
	}

	/**
	 * A date in month 7 on day 4 yields year * 10000 + 704.
	 */
	static final int getDateNumber(TimeZone tz) {
		Calendar c = getCalendar(tz);
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
	}

	static Calendar now() {
		return getCalendar(null);
	}

	public static Calendar getCalendar(TimeZone tz) {
		return ProviderRegistry.getDefault().withTimeZone(tz).getCalendar();
	}

	static final int getDateInt(TimeZone tz) {
		return getMonthValue(getCalendar(tz));
	}

	/**
	 * With a null zone the provider's default calendar is read without any time-zone override.
	 */
	static int getTimeNumber(TimeZone tz) {
		Calendar c = tz == null ? ProviderRegistry.getDefault().getCalendar() : ProviderRegistry.getDefault().withTimeZone(tz).getCalendar();
		return c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	}

	static boolean isSpecialCategory(byte category) {
		return category == 5 || category == 3 || category == 2;
	}

	static final boolean isNone(int categoryCode) {
		return categoryCode == -1;
	}

	/**
	 * Writes through LogDispatcher.logDebug under the tag "MDF-" plus the prefix, with no
	 * location.
	 */
	static void logWarning(String classPrefix, String message) {
		LogDispatcher.logDebug("MDF-" + classPrefix, null, message);
	}

	public static void logDebug(String classPrefix, String location, String message) {
		LogDispatcher.logWithLevel("MDF-" + classPrefix, message, location, LogDispatcher.LogLevel.DEBUG);
	}

	/**
	 * Returns the next sequence id, cycling through 1..127.
	 */
	public static final synchronized byte nextSequenceId() {
		// Once 126 has been handed out the stored value is 127, so it resets to 1; returned ids
		// are 1 to 126 and the byte never wraps to a negative value.
		if (sequenceId > 126) {
			sequenceId = 1;
		}
		return sequenceId++;
	}

	/**
	 * Calls onData on every listener in the array snapshot. A throwing listener has its stack
	 * trace printed. When gottaCatchEmAll is true the first failure stops the remaining listeners;
	 * otherwise the loop continues. A null array notifies no one.
	 */
	static void notifyRecord(IMDFClient client, ListenerSet<ClientCallback> oneTimeListeners, boolean gottaCatchEmAll, short action, Criteria criteria) {
		ClientCallback[] listenerList = oneTimeListeners.getAllArray();
		if (listenerList != null) {
			for (int i = 0, n = listenerList.length; i < n; i++) {
				try {
					listenerList[i].onData(client, action, criteria);
				} catch (Exception e) {
					e.printStackTrace();
					if (gottaCatchEmAll) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Same loop and failure handling as notifyRecord, calling onOpen.
	 */
	static void notifyStart(IMDFClient client, ListenerSet<ClientCallback> oneTimeListeners, boolean gottaCatchEmAll) {
		ClientCallback[] listenerList = oneTimeListeners.getAllArray();
		if (listenerList != null) {
			for (int i = 0, n = listenerList.length; i < n; i++) {
				try {
					listenerList[i].onOpen(client);
				} catch (Exception e) {
					e.printStackTrace();
					if (gottaCatchEmAll) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Same loop and failure handling as notifyRecord, calling onClose.
	 */
	static void notifyStop(IMDFClient client, ListenerSet<ClientCallback> oneTimeListeners, boolean gottaCatchEmAll) {
		ClientCallback[] listenerList = oneTimeListeners.getAllArray();
		if (listenerList != null) {
			for (int i = 0, n = listenerList.length; i < n; i++) {
				try {
					listenerList[i].onClose(client);
				} catch (Exception e) {
					e.printStackTrace();
					if (gottaCatchEmAll) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Same loop and failure handling as notifyRecord, passing the retry count to onRetry.
	 */
	static void notifyCount(IMDFClient client, ListenerSet<ClientCallback> listeners, boolean gottaCatchEmAll, int count) {
		ClientCallback[] listenerList = listeners.getAllArray();
		if (listenerList != null) {
			for (int i = 0, n = listenerList.length; i < n; i++) {
				try {
					listenerList[i].onRetry(client, count);
				} catch (Exception e) {
					e.printStackTrace();
					if (gottaCatchEmAll) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Same loop and failure handling as notifyRecord, calling onUpdate with the action and
	 * criteria.
	 */
	static void notifyUpdate(IMDFClient client, ListenerSet<ClientCallback> oneTimeListeners, boolean gottaCatchEmAll, short action, Criteria criteria) {
		ClientCallback[] listenerList = oneTimeListeners.getAllArray();
		if (listenerList != null) {
			for (int i = 0, n = listenerList.length; i < n; i++) {
				try {
					listenerList[i].onUpdate(client, action, criteria);
				} catch (Exception e) {
					e.printStackTrace();
					if (gottaCatchEmAll) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Same loop and failure handling as notifyRecord, calling onError.
	 */
	static void notifyReset(IMDFClient client, ListenerSet<ClientCallback> oneTimeListeners, boolean gottaCatchEmAll) {
		ClientCallback[] listenerList = oneTimeListeners.getAllArray();
		if (listenerList != null) {
			for (int i = 0, n = listenerList.length; i < n; i++) {
				try {
					listenerList[i].onError(client);
				} catch (Exception e) {
					e.printStackTrace();
					if (gottaCatchEmAll) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Works on a clone so the caller's calendar is left unchanged. Calendar.add clamps the day, so
	 * day 31 plus one month into a 30-day month lands on day 30.
	 */
	static final Calendar addMonths(Calendar a, int amount) {
		Calendar c = (Calendar) a.clone();
		c.add(Calendar.MONTH, amount);
		return c;
	}

	/**
	 * Copies only these ten flags; any other state on the target is left as it was.
	 */
	static void copyFields(SecurityFlags from, SecurityFlags to) {
		to.setLoaded(from.isLoaded());
		to.setStock(from.isStock());
		to.setWarrant(from.isWarrant());
		to.setCbbc(from.isCbbc());
		to.setIndex(from.isIndex());
		to.setFutures(from.isFutures());
		to.setHk(from.isHk());
		to.setAshare(from.isAshare());
		to.setShanghai(from.isShanghai());
		to.setDelayed(from.isDelayed());
	}

	/**
	 * HK codes resolve their profile from the parsed integer, while SH and SZ share one profile.
	 * Any market other than HK, SH, SZ or US returns 1 without asking a profile.
	 */
	static int getTradingDay(CharSequence code) {
		SymbolChecker provider = SecurityProviders.getProvider();
		Calendar now = MarketCodes.now();
		Market market = provider.resolveMarket(code, Market.UNDEFINED);
		int id = parseCode(code);
		TradingProfile trade;
		switch (market) {
			case HK:
				trade = MarketCodes.getMarket(id);
				break;
			case SH:
			case SZ:
				trade = TradingProfile.shanghai;
				break;
			case US:
				trade = TradingProfile.unitedStates;
				break;
			default:
				return 1;
		}
		return trade.getElapsedMinutes(now);
	}

	/**
	 * Formats a numeric code as a zero-padded code followed by its market suffix.
	 */
	public static final CharSequence formatCode(int code) {
		// Bands are tested with a strict greater-than. Examples: 600000005 becomes "000005.US",
		// 200600000 becomes "600000.SH", and 700 becomes "00700.HK". Digits longer than the pad
		// width get no zeros, because the loop count is then zero or negative.
		final String market;
		final int pad;
		if (code > 800000000) {
			code = code - 800000000;
			market = "SP";
			pad = 6;
		} else if (code > 700000000) {
			code = code - 700000000;
			market = "FX";
			pad = 6;
		} else if (code > 600000000) {
			code = code - 600000000;
			market = "US";
			pad = 6;
		} else if (code > 500000000) {
			code = code - 500000000;
			market = "CA";
			pad = 6;
		} else if (code > 400000000) {
			code = code - 400000000;
			market = "TW";
			pad = 6;
		} else if (code > 200000000) {
			code = code - 200000000;
			market = "SH";
			pad = 6;
		} else if (code > 100000000) {
			code = code - 100000000;
			market = "SZ";
			pad = 6;
		} else {
			market = "HK";
			pad = 5;
		}

		StringBuilder sb = new StringBuilder(8);
		String codeS = String.valueOf(code);
		int zeros = pad - codeS.length();
		for (int i = 0; i < zeros; i++) {
			sb.append('0');
		}
		sb.append(codeS);
		sb.append('.');
		sb.append(market);

		return sb.toString();
	}

	/**
	 * Returns -1 for null, empty or three-character-or-shorter input, for a non-numeric number
	 * part and when no dot is present. The last case also logs. A numeric part that is -1 also
	 * returns -1, because -1 is the parse default.
	 */
	public static final int parseCode(CharSequence code) {
		if (code == null || Strings.isNullOrEmptyString(code.toString())) {
			return -1;
		} else {
			final int n = code.length();
			if (n <= 3) {
				return -1;
			} else {
				String suffix = null;
				String numberPart = null;
				int index = n - 3;
				// Fast path for a two-letter suffix. Otherwise the first dot splits the code, so
				// in "1.2.SH" the suffix is "2.SH", which is unknown.
				if (code.charAt(index) == '.') {
					suffix = code.subSequence(n - 2, n).toString();
					numberPart = code.subSequence(0, index).toString();
				} else {
					for (int i = 0; i < n; i++) {
						char c = code.charAt(i);
						if (c == '.') {
							suffix = code.subSequence(i + 1, n).toString();
							numberPart = code.subSequence(0, i).toString();
							break;
						}
					}
				}

				if (suffix != null) {
					int result = Strings.toIntOrDefault(numberPart, -1);
					if (result == -1) {
						return -1;
					}
					int market;
					if (suffix.equalsIgnoreCase("SZ")) {
						market = 100000000;
					} else if (suffix.equalsIgnoreCase("SH")) {
						market = 200000000;
					} else if (suffix.equalsIgnoreCase("TW")) {
						market = 400000000;
					} else if (suffix.equalsIgnoreCase("CA")) {
						market = 500000000;
					} else if (suffix.equalsIgnoreCase("US")) {
						// US numbers already in the band are kept as they are, so "600000005.US"
						// and "5.US" both give 600000005.
						if (result < 600000000) {
							result = result + 600000000;
						}
						return result;
					} else if (suffix.equalsIgnoreCase("SP")) {
						market = 800000000;
					} else if (suffix.equalsIgnoreCase("FX")) {
						market = 700000000;
					} else {
						// Unknown suffixes, HK included, return the bare number: "00700.HK" gives
						// 700.
						return result;
					}
					result = result + market;
					return result;
				} else {
					logWarning("Utilities", "Missing marketID : " + code);
					return -1;
				}
			}
		}
	}

	/**
	 * Each element is parsed independently, so a bad code becomes -1 at its own index and
	 * positions stay aligned with the input.
	 */
	static final int[] parseCodes(String[] codes) {
		if (codes == null || codes.length == 0) {
			return new int[0];
		} else {
			int depth = codes.length;
			int[] values = new int[depth];
			for (int i = 0; i < depth; i++) {
				values[i] = parseCode(codes[i]);
			}
			return values;
		}
	}

	/**
	 * Codes 2, 8, 16 and 4 map to success, reject, timeout and failure, with failure passing no
	 * exception; any other code notifies no tracker. Trackers run in list order, and an exception
	 * from one is not caught, so later trackers are skipped.
	 */
	static void dispatchEvent(List<Tracker> trackers, Object record, Exception e, int errorCode) {
		for (Tracker tracker : trackers) {
			switch (errorCode) {
				case 2:
					tracker.onSuccess(record);
					break;
				case 8:
					tracker.onReject(record, e);
					break;
				case 16:
					tracker.onTimeout(record, e);
					break;
				case 4:
					tracker.onFailure(record, null);
					break;
			}
		}
	}
}
