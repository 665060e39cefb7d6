package app.trading;

import com.valletro.struc.Market;
import com.valletro.struc.Range;
import com.valletro.util.ExceptionThrower;
import com.valletro.util.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds a market's daily trading sessions as hhmm ranges in its own time zone, plus holidays keyed
 * by year, then by day of year.
 */
public class TradingProfile implements Cloneable 
{
	public static final TimeZone hongKongZone = TimeZone.getTimeZone("Asia/Hong_Kong");
	public static final TimeZone taiwanZone = TimeZone.getTimeZone("Asia/Taipei");
	public static final TimeZone singaporeZone = TimeZone.getTimeZone("Asia/Singapore");
	public static final TimeZone newYorkZone = TimeZone.getTimeZone("America/New_York");
	public static final TimeZone shanghaiZone = TimeZone.getTimeZone("Asia/Shanghai");
	public static final TimeZone tokyoZone = TimeZone.getTimeZone("Asia/Tokyo");
	public static final TimeZone londonZone = TimeZone.getTimeZone("Europe/London");

	/** Hong Kong trading hours */
	public static final TradingProfile hongKong = new TradingProfile("HK", "HK", hongKongZone, 2);
	/** Hong Kong trading hours - 2011-03-07 */
	public static final TradingProfile hongKong2011 = new TradingProfile("HK 2011/03/07", "HK", hongKongZone, 2);
	/** Hong Kong trading hours - 2012-03-05 */
	public static final TradingProfile hongKong2012 = new TradingProfile("HK 2012/03/05", "HK", hongKongZone, 2);

	/** Hong Kong trading hours (all sessions) */
	public static final TradingProfile hongKongAll = new TradingProfile("HK ALL", "HK", hongKongZone, 2);
	/** Hong Kong future trading hours */
	public static final TradingProfile hongKongFuture = new TradingProfile("HK Future", "HK", hongKongZone, 2, true);
	/** Hong Kong future trading hours - 2011-03-07 */
	public static final TradingProfile hongKongFuture2011 = new TradingProfile("HK Future 2011/03/07", "HK", hongKongZone, 2, true);
	/** Hong Kong future trading hours - 2012-03-05 */
	public static final TradingProfile hongKongFuture2012 = new TradingProfile("HK Future 2012/03/05", "HK", hongKongZone, 2, true);
	/** Hong Kong AHFT future trading hours - 2012-03-05 */
	public static final TradingProfile hongKongAhftFuture2012 = new TradingProfile("HK AHFT Future 2012/03/05", "HK", hongKongZone, 3, true);
	// Hong Kong AHFT future holiday trading hours
	public static final TradingProfile hongKongAhftHoliday = new TradingProfile("HK AHFT Future Holiday Trading", "HK", hongKongZone, 3, true);

	/** CN market trading Timezone and trading hours */
	public static final TradingProfile shanghai = new TradingProfile("Shanghai", "SH", shanghaiZone, 2);

	/** HKSHSZ market trading Timezone(Hong Kong) and trading hours (stock) */
	public static final TradingProfile hkShSz = new TradingProfile("HKSHSZ", "HKSHSZ", hongKongZone, 2);
	/** HKSHSZ market trading Timezone(Hong Kong) and trading hours (stock) */
	public static final TradingProfile hkShSzAlt = new TradingProfile("HKSHSZ", "HKSHSZ", hongKongZone, 2);
	/** HKSHSZ market trading Timezone(Hong Kong) and trading hours (future) */
	public static final TradingProfile hkFuShSz = new TradingProfile("HKFUSHSZ", "HKSHSZ", hongKongZone, 2);

	/** Taiwan market trading Timezone and trading hours */
	public static final TradingProfile taiwan = new TradingProfile("Taiwan", "TW", taiwanZone, 1);
	/** Singapore market trading Timezone and trading hours */
	public static final TradingProfile singapore = new TradingProfile("Singapore", "SG", singaporeZone, 2);
	public static final TradingProfile japan = new TradingProfile("Japan", "", tokyoZone, 2);
	/** US market trading timezone and trading hours */
	public static final TradingProfile unitedStates = new TradingProfile("United State", "US", newYorkZone, 1);
	
	public static final TradingProfile unitedKingdom = new TradingProfile("Unitied Kingdom", "UK", londonZone, 1);
	

	public static final TradingProfile australia = new TradingProfile("Australia");
	public static final TradingProfile canada = new TradingProfile("Canada");

	public static final TradingProfile foreignExchange = new TradingProfile("Foreign exchange");
	
	public static final HashSet<Integer> holidays = new HashSet<Integer>();

	private static HashMap<String, TradingProfile> profilesByName;
	private static HashMap<Integer, String> nameByCode;

	private String name;
	private String code;
	private TimeZone timeZone;
	private List<Range<Integer>> sessions;
	private long cachedDuration = -1;
	private boolean future;
	private int cutOffTime = 0;

	private final Map<TimeZone, TradingProfile> zoneProfiles = new HashMap<TimeZone, TradingProfile>();
	private Map<Integer, Set<Integer>> nonTradingDays = new HashMap<Integer, Set<Integer>>();


	static {

		// A 0000-2359 session covers the whole day, 1439 minutes of trading.
		foreignExchange.addSession(0, 2359);
		
		hongKong.addSession(1000, 1230);
		hongKong.addSession(1430, 1600);
		hongKong.setCutOffTime(31040);

		hongKong2011.addSession(930, 1200);
		hongKong2011.addSession(1330, 1600);
		hongKong2011.setCutOffTime(31040);

		hongKong2012.addSession(930, 1200);
		hongKong2012.addSession(1300, 1600);
		hongKong2012.setCutOffTime(31040);

		hongKongAll.addSession(930, 1230);
		hongKongAll.addSession(1300, 1630);
		hongKongAll.setCutOffTime(31040);

		hongKongFuture.addSession(945, 1230);
		hongKongFuture.addSession(1430, 1615);
		hongKongFuture.copyHolidaysFrom(hongKong);
		hongKongFuture.setCutOffTime(31040);

		hongKongFuture2011.addSession(915, 1200);
		hongKongFuture2011.addSession(1330, 1615);
		hongKongFuture2011.copyHolidaysFrom(hongKong);
		hongKongFuture2011.setCutOffTime(31040);

		hongKongFuture2012.addSession(915, 1200);
		hongKongFuture2012.addSession(1300, 1615);
		hongKongFuture2012.copyHolidaysFrom(hongKong);
		hongKongFuture2012.setCutOffTime(31040);

		// Added first, so this over-midnight 1700-0300 session is index 0, and getOpenTime returns
		// 1700, not 915.
		hongKongAhftFuture2012.addSession(1700, 300);
		hongKongAhftFuture2012.addSession(915, 1200);
		hongKongAhftFuture2012.addSession(1300, 1630);
		hongKongAhftFuture2012.copyHolidaysFrom(hongKong);
		hongKongAhftFuture2012.setCutOffTime(164500);
		
		hongKongAhftHoliday.addSession(1700, 300);
		hongKongAhftHoliday.addSession(900, 1630);
		hongKongAhftHoliday.setCutOffTime(164500);

		shanghai.addSession(930, 1130);
		shanghai.addSession(1300, 1500);
		shanghai.setCutOffTime(31040);

		hkShSz.addSession(930, 1230);
		hkShSz.addSession(1300, 1600);
		hkShSz.setCutOffTime(31040);

		hkShSzAlt.addSession(930, 1200);
		hkShSzAlt.addSession(1300, 1600);
		hkShSzAlt.setCutOffTime(31040);
		
		hkFuShSz.addSession(930, 1230);
		hkFuShSz.addSession(1300, 1615);
		hkFuShSz.setCutOffTime(31040);

		taiwan.addSession(900, 1330);
		taiwan.setCutOffTime(80000);

		singapore.addSession(900, 1700);
		singapore.setCutOffTime(80000);

		unitedStates.addSession(930, 1600);
		unitedStates.setCutOffTime(83000);
		
		unitedKingdom.addSession(800, 1630);

		japan.addSession(900, 1100);
		japan.addSession(1230, 1500);

		australia.addSession(800, 1400);

		// overnight session split across midnight
		canada.addSession(2130, 2359);
		canada.addSession(0, 400);
		
		// The maps are created only here, after the profiles above, so nothing earlier in this
		// block may call register or registerCode.
		profilesByName = new HashMap<String, TradingProfile>();
		nameByCode = new HashMap<Integer, String>();
	}

	/**
	 * Uses the Hong Kong zone and an empty code. Sessions must be added before getOpenTime is
	 * called.
	 */
	public TradingProfile(String name) {
		this(name, "", hongKongZone, 2);
	}

	/**
	 * Despite the name, this returns milliseconds since midnight: 1430 gives 14*3,600,000 +
	 * 30*60,000 = 52,200,000.
	 */
	private long toMinutes(int hhmm) {
		int[] values = splitHhmm(hhmm);
		return (values[0] * 60 * 60 * 1000) + (values[1] * 60 * 1000);
	}

	/**
	 * Names are not checked; registering the same name again replaces the earlier profile.
	 */
	public static void register(String name, TradingProfile aProfile) {
		profilesByName.put(name, aProfile);
	}

	public static void registerCode(int code, String name) {
		nameByCode.put(code, name);
	}

	/**
	 * Gives every registered profile the holiday entries of aProfile; see setHolidays for what
	 * stays shared.
	 */
	public static void applyHolidays(TradingProfile aProfile) {
		for (TradingProfile oInst : profilesByName.values()) {
			oInst.setHolidays(aProfile.getHolidays());
		}
	}

	/**
	 * Clears only the names. Code-to-name entries remain, so ofCode returns null until those names
	 * are registered again.
	 */
	public static void clearRegistry() {
		profilesByName.clear();
	}

	public static TradingProfile forName(String name) {
		return profilesByName.get(name);
	}

	/**
	 * Upper-cases the text before Enum.valueOf, so "us" resolves to US; an unknown name throws
	 * IllegalArgumentException.
	 */
	public static TradingProfile parse(CharSequence csMarket) {
		if (Strings.isNullOrEmpty(csMarket)) {
			ExceptionThrower.throwNullPointer("Missing 'csMarket' in the arguments");
		}
		return ofMarket(Market.valueOf(csMarket.toString().toUpperCase()));
	}

	/**
	 * SH, SZ and CN share the Shanghai profile. UNDEFINED gives null, and every unlisted market
	 * falls back to the 2011 Hong Kong hours.
	 */
	public static TradingProfile ofMarket(Market aMarket) {
		switch (aMarket) {
			case US:
				return unitedStates;

			case SG:
				return singapore;

			case SH:
			case SZ:
			case CN:
				return shanghai;

			case TW:
				return taiwan;

			case FX:
				return foreignExchange;

			case UNDEFINED:
				return null;

			default:
				return hongKong2011;
		}
	}

	/**
	 * Two lookups: code to name, then name to profile; if either is missing the result is null.
	 */
	public static TradingProfile ofCode(int code) {
		String name = nameByCode.get(code);
		if (name != null) {
			return profilesByName.get(name);
		}
		return null;
	}

	/** The start of the first trading session (hhmm, zone relative). */
	public int getStartTime() {
		return getStartTime(0);
	}

	/**
	 * Returns the start time - hhmm (24 hours, zone relative) of a trading
	 * session.
	 * 
	 * @param index
	 *            The zero-based index of the trading session.
	 * @return The start time of the trading session for a day in hhmm (24
	 *         hours, zone relative)
	 * @see #getTimeZone() the source of time value of this timestamp
	 */
	public int getStartTime(int index) {

		// Only the upper bound is checked here; a negative index fails inside List.get with
		// IndexOutOfBoundsException.
		if (index >= getSessionCount()) {
			throw new IllegalArgumentException("It does not contains " + index + " trading session");
		}
		return ((Integer) this.sessions.get(index).getMin());
	}

	/**
	 * Returns the start hour and minute (24 hours, zone relative) of a trading
	 * session.
	 * 
	 * @param index
	 *            The zero-based index of the trading session.
	 * @return The start hour and minute of the trading session (24
	 *         hours, zone relative)
	 * @see #getTimeZone() the source of time value of this timestamp
	 */
	public int[] getStartHourMinute(int index) {
		return splitHhmm(getStartTime(index));
	}

	/**
	 * Returns the time zone of this trading profile.
	 * 
	 * @return the time zone
	 */
	public TimeZone getTimeZone() {
		return this.timeZone;
	}

	/**
	 * Sum of session lengths in milliseconds, cached until addSession resets it to -1. For
	 * hongKong, 150 + 90 minutes gives 14,400,000 ms.
	 */
	public long getTotalDuration() {
		if (cachedDuration == -1) {

			long duration = 0;

			for (Range<Integer> session : this.sessions) {

				long start = toMinutes(((Integer) session.getMin()));
				long end = toMinutes(((Integer) session.getMax()));

				duration += (end < start ? end + 86400000L - start : end - start);
			}

			cachedDuration = duration;
		}
		return cachedDuration;
	}

	/**
	 * Returns the total number of minutes of all trading sessions.
	 * 
	 * @return the total number of minutes of all trading sessions.
	 **/
	public int getTotalMinutes() {
		// Truncates: 14,400,000 ms gives 240.
		return (int)(getTotalDuration() / 60000);
	}


	/**
	 * Adds trading days to a date calendar. This method will figure out the
	 * holidays. It assumes the date calendar is in the proper timezone envelope
	 * of this object. The returned date will have the times removed.
	 * 
	 * @param sourceCalendar
	 *            the date calendar to add to. If not provided, the
	 *            current time in the time zone of this profile is used.
	 * @param numberOfTradingDays
	 *            the number of trading days. If negative, to wind back.
	 * @return the date in the time zone of this profile
	 */
	public Calendar addTradingDays(Calendar sourceCalendar, final int numberOfTradingDays) {

		// Splits the sign into a count and a direction. Zero moves forward, which matters only
		// when the start is not a trading day.
		return shiftTradingDays(sourceCalendar, Math.abs(numberOfTradingDays), numberOfTradingDays < 0 ? -1 : +1);
	}

	/**
	 * Works on a clone, so the caller's calendar is never changed; a null calendar means now in
	 * this profile's zone.
	 */
	Calendar shiftTradingDays(final Calendar sourceCalendar, final int numberOfTradingDays, final int direction) {

		Calendar calendar;

		if (sourceCalendar == null)
			calendar = Calendar.getInstance(timeZone);
		else
			calendar = (Calendar) sourceCalendar.clone();

		int year = calendar.get(Calendar.YEAR);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		// A non-trading start day counts as -1, so even a zero count steps to the nearest trading
		// day in the given direction.
		int days = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY || isHoliday(year, dayOfYear)) ? -1
				: 0;

		// On a trading day with a zero count, the loop is skipped and the same date is returned.
		if (days - numberOfTradingDays != 0) {

			do {
				calendar.add(Calendar.DAY_OF_YEAR, direction);

				year = calendar.get(Calendar.YEAR);
				dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

				// Only weekdays outside the holiday table count towards the target.
				if (dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY && !isHoliday(year, dayOfYear)) {
					days++;
				}

			} while (days < numberOfTradingDays);
		}

		// The time is cleared after all day steps, so the result is midnight of the landing day in
		// the calendar's zone.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		return calendar;
	}

	/**
	 * Adds trading days to a date calendar. This method will figure out the
	 * holidays. It assumes the date calendar is in the proper timezone envelope
	 * of this object. The returned date will have the times removed.
	 * This is a wrapper around {@link #addTradingDays(Calendar, int)}
	 * 
	 * @param sourceCalendar
	 *            the date calendar to add to. If not provided, the
	 *            current time in the time zone of this profile is used.
	 * @param numberOfTradingDays
	 *            the number of trading days. If negative, to wind back.
	 * @return the resulting date
	 */
	public Date addTradingDaysAsTime(final Calendar sourceCalendar, final int numberOfTradingDays) {

		return shiftTradingDaysAsTime(sourceCalendar, Math.abs(numberOfTradingDays), numberOfTradingDays < 0 ? -1 : +1);
	}

	Date shiftTradingDaysAsTime(final Calendar sourceCalendar, final int numberOfTradingDays, final int direction) {

		return shiftTradingDays(sourceCalendar, numberOfTradingDays, direction).getTime();
	}

	public int getCutOffTime() {
		return this.cutOffTime;
	}

	/**
	 * Returns the number of milliseconds of trading time elapsed from the very
	 * start till the time of the timestamp within a trading day
	 * 
	 * @param timestamp
	 *            a timestamp of within a calendar day
	 * @return the number of milliseconds elapsed from the very start till the time of
	 *         the timestamp
	 **/
	public long getElapsedMillis(Calendar timestamp) {
		// Encodes the wall clock as hhmm in the calendar's own zone; 15:00 becomes 1500.
		int hhmm = timestamp.get(Calendar.HOUR_OF_DAY) * 100 + timestamp.get(Calendar.MINUTE);
		Long elapsed = 0L;
		for (Range<Integer> session : this.sessions) {
			
			long start = toMinutes(((Integer) session.getMin()));
			long end = toMinutes(((Integer) session.getMax()));
			
			// At or before a session's start, that session adds nothing.
			if (hhmm <= ((Integer) session.getMin())) {
				continue;
			}
			// The session is over, count it in full
			if (hhmm >= ((Integer) session.getMax()) && end >= start) {
				elapsed += (end - start);
				continue;
			}
			// Mid-session, only the part up to now counts. For hongKong at 1500: 150 full minutes
			// plus 30 gives 10,800,000 ms.
			elapsed += (toMinutes(hhmm) - start);
		}
		return elapsed;
	}

	/**
	 * Returns the number of minutes past so far for the trading day
	 * 
	 * @param timestamp
	 *            a timestamp of within a calendar day
	 * @return the number of min elapsed from the very start till the time of
	 *         the timestamp, plus one
	 **/
	public int getElapsedMinutes(Calendar timestamp) {
		// Add one minute so that the current minute is counted
		return ((int) getElapsedMillis(timestamp)) / 60000 + 1;
	}

	public boolean isFuture() {
		return future;
	}

	/**
	 * Returns true if the specified date is a holiday.
	 * 
	 * @param year
	 *            the reference year to look up from.
	 * @param dayOfYear
	 *            the day of the year to reference.
	 * @return true if the day of the year is a holiday.

	 */
	public boolean isHoliday(int year, int dayOfYear) {

		// A year with no entry has no holidays, so lookups for unloaded years return false.
		Set<Integer> holidays = nonTradingDays.get(year);

		if (holidays == null)
			return false;

		return holidays.contains(dayOfYear);
	}

	/**
	 * Returns true if it is not a trading day.
	 * 
	 * @param when
	 *            the calendar time
	 * @return true if it is not a trading day.

	 */
	public boolean isNonTradingDay(Calendar when) {
		return !isTradingDay(when);
	}

	/**
	 * Returns true if the time falls within a trading session.
	 * 
	 * @param aHhmm
	 *            the time in hhmm format
	 * @return true if the time falls within a trading session.
	 */
	public boolean isTradingTime(int aHhmm) {
		for (Range<Integer> session : this.sessions) {
			// A session whose start is not before its end runs over midnight
			if ((((Integer) session.getMin()).compareTo(((Integer) session.getMax())) >= 0)) {

				// Over midnight, the time matches at or after the start, or at or before the end:
				// 1700-0300 accepts 2200 and 0100. Equal bounds make the session cover the whole
				// day.
				if ((((Integer) session.getMin()).compareTo(aHhmm) <= 0) || (((Integer) session.getMax()).compareTo(aHhmm) >= 0)) {
					return true;
				}

			} else if (session.contains(aHhmm)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the calendar time, read in its own zone, falls on a trading day and within
	 * one of its trading sessions.
	 *
	 * @param when
	 *            the calendar time
	 * @return true if the market is in session at that time.
	 */
	public boolean isInSession(Calendar when) {
		return isTradingDay(when) && isTradingTime(toHhmm(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)));
	}

	/**
	 * Returns true if it is a trading day.
	 * 
	 * @param when
	 *            the calendar time
	 * @return true if it is neither a weekend nor a holiday.

	 */
	public boolean isTradingDay(Calendar when) {

		// Saturday and Sunday are always non-trading, for every market.
		int year = when.get(Calendar.YEAR);
		int dayOfWeek = when.get(Calendar.DAY_OF_WEEK);
		int dayOfYear = when.get(Calendar.DAY_OF_YEAR);

		return dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY && !isHoliday(year, dayOfYear);
	}

	/**
	 * Clears all listed holidays.
	 */
	public synchronized void clearHolidays() {
		this.nonTradingDays.clear();
	}

	/**
	 * @param future
	 *            the future to set
	 */
	public void setFuture(boolean future) {
		this.future = future;
	}

	/**
	 * Copies the year entries only. Each year's set stays shared with the source, so a later
	 * addHoliday for a year already present shows in both profiles.
	 */
	public synchronized void copyHolidaysFrom(TradingProfile aTradingProfile) {
		this.nonTradingDays.clear();
		this.nonTradingDays.putAll(aTradingProfile.nonTradingDays);
	}

	/**
	 * Adds a holiday into this profile.
	 * 
	 * @param year
	 *            the reference year to add to.
	 * @param dayOfYear
	 *            the day of the year to reference.
	 */
	public synchronized void addHoliday(int year, int dayOfYear) {

		// Creates the year's set on first use; adding the same day twice has no effect.
		Set<Integer> holidays = nonTradingDays.get(year);

		if (holidays == null)
			holidays = new HashSet<Integer>();

		holidays.add(dayOfYear);

		nonTradingDays.put(year, holidays);
	}

	public void setCutOffTime(int atTime) {
		this.cutOffTime = atTime;
	}
	/**
	 * Adds a holiday into this profile.
	 * 
	 * @param year
	 *            the reference year.
	 * @param month
	 *            the reference month. Index 1 based.
	 * @param dayOfMonth
	 *            the reference date.
	 */
	public synchronized void addHolidayDate(int year, int month, int dayOfMonth) {

		if (month < 0)
			throw new IllegalArgumentException("Invalid 'month' in the arguments");
		if (dayOfMonth < 0)
			throw new IllegalArgumentException("Invalid 'date' in the arguments");

		Calendar calendar = Calendar.getInstance(timeZone);

		calendar.set(Calendar.YEAR, year);
		// Months are 1-based here and 0-based in Calendar, so March (3) becomes 2.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		addHoliday(year, calendar.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Adds a trading sessions that covers from state time until end time
	 * (24-hour, zone-relative).
	 * 
	 * @param stateTime
	 *            the start time of a trading session in hhmm format (hour, and
	 *            minutes, in 24 hours time, with zone-relative).
	 * @param endTime
	 *            the end time of a trading session in hhmm format (hour, and
	 *            minutes, in 24 hours time, with zone-relative).
	 * @return Returns the range of the added session. The return can be ignored.
	 * @throws NullPointerException
	 *             if stateTime or endTime is negative
	 * @see #isTradingTime(int)
	 */
	public synchronized Range<Integer> addSession(int stateTime, int endTime) {
		
		// Negative times throw NullPointerException, as documented, rather than
		// IllegalArgumentException.
		if (stateTime < 0)
			throw new NullPointerException("Invalid 'stateTime' in the arguments");
		if (endTime< 0)
			throw new NullPointerException("Invalid 'endTime' in the arguments");

		// The end may be below the start; isTradingTime reads such a range as running over
		// midnight.
		Range<Integer> range = new Range<Integer>(stateTime, endTime);

		// The order of addition fixes the session indices used by getStartTime, getEndTime and
		// getOpenTime.
		this.sessions.add(range);

		this.cachedDuration = -1; // recompute

		return range;
	}

	/**
	 * Returns the hhmm value of an hour and a minute.
	 * 
	 * @return the time in hhmm format.
	 */
	public int toHhmm(int hour, int minute) {
		// For example, 9 and 15 give 915.
		return hour * 100 + minute;
	}

	/**
	 * Returns an array of HH and mm from the hhmm.
	 * 
	 * @return the hour and the minute.
	 */
	public int[] splitHhmm(int hhmm) {
		try {
			// Integer split: 1430 gives {14, 30}, and 915 gives {9, 15}.
			return new int[] { hhmm / 100, hhmm % 100 };
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Expected format: 'HHMM'" + e.getMessage());
		}
	}

	@Override
	public Object clone() {

		TradingProfile clone;
		try {
			clone = (TradingProfile) super.clone();
		} catch (CloneNotSupportedException e) {
			// Impossible to reach since this is cloneable
			clone = new TradingProfile(name);
		}

		clone.name = name;
		clone.timeZone = (TimeZone) timeZone.clone();
		// A new list, so sessions added to the clone stay out of the original; the Range objects
		// themselves are shared.
		clone.sessions = new ArrayList<Range<Integer>>(this.sessions);
		// The cache stays valid because the session list is copied unchanged.
		clone.cachedDuration = this.cachedDuration;
		clone.nonTradingDays = new HashMap<Integer, Set<Integer>>();
		for (Map.Entry<Integer, Set<Integer>> entry : this.nonTradingDays.entrySet()) {
			clone.nonTradingDays.put(entry.getKey(), new HashSet<Integer>(entry.getValue()));
		}

		return clone;
	}

	/**
	 * Replaces the entire holiday set into one set.
	 * 
	 * @param holidays the map of holidays to set.
	 */
	public void setHolidays(Map<Integer, Set<Integer>> holidays) {

		// Same sharing rule as copyHolidaysFrom: the entries are replaced, but each year's set is
		// still the caller's.
		Map<Integer, Set<Integer>> entries = new HashMap<Integer, Set<Integer>>(holidays);
		this.nonTradingDays.clear();
		this.nonTradingDays.putAll(entries);
	}

	@Override
	public boolean equals(Object aRhs) {
		
		// Compares sessions only, in order; name, code, zone and holidays are ignored.
		if (!(aRhs instanceof TradingProfile)) {
			return false;
		}
		
		TradingProfile rhs = (TradingProfile) aRhs;
		
		if (rhs.getSessionCount() != this.getSessionCount()) {
			return false;
		}
		
		for (int i = 0, s = rhs.sessions.size(); i < s; i++) {
			
			if (!this.sessions.get(i).equals(rhs.sessions.get(i))) {
				return false;
			}
		}
		
		return true;
	}
	
    /**
     * Acts only for names starting with "FUTURES" that have at least one session. The cut-off
     * becomes 30 minutes before the first open, as hhmm followed by 00: a 915 open gives m = 525,
     * so 845 * 100 = 84500.
     */
    public void adjustCutOffForFutures() {
        // 30 minutes before the start of the first session.
        if(this.getName().startsWith("FUTURES"))
        if (getSessionCount() > 0) {
             int m = getStartHourMinute(0)[0] * 60 + getStartHourMinute(0)[1] - 30;
             int cutOffTime = (m / 60 * 100 + (int) (m % 60f)) * 100;
            System.err.println("Approx. cut off time: " + cutOffTime);
            this.setCutOffTime(cutOffTime);
        }
    }
	
	/**
	 * Returns the live map, so changes made through it alter this profile's holidays.
	 */
	public Map<Integer, Set<Integer>> getHolidays() {
		return this.nonTradingDays;
	}


	/**
	 * Returns the end hour and minute (24-hour, zone-relative) of a particular
	 * trading session
	 * 
	 * @param index
	 *            The zero-based index of a trading session.
	 * @return The end hour and minute (24-hour, zone-relative)
	 */
	public int[] getEndHourMinute(int index) {
		return splitHhmm(getEndTime(index));
	}

	/**
	 * Returns the name of this trading profile
	 * 
	 * @return the trading profile's name
	 * */
	public String getName() {
		return name;
	}

	/**
	 * Adds future trading days to a date calendar. This method will figure out
	 * the holidays. It assumes the date calendar is in the proper timezone
	 * envelope of this object. The returned date will have
	 * the times removed.
	 * 
	 * @param sourceCalendar
	 *            the date calendar to add to. If not provided, the
	 *            current time in the time zone of this profile is used.
	 * @param numberOfTradingDays
	 *            the number of trading days.
	 * @return the date in the time zone of this profile
	 */
	public Calendar nextTradingDays(Calendar sourceCalendar, int numberOfTradingDays) {
		return shiftTradingDays(sourceCalendar, numberOfTradingDays, +1);
	}

	/**
	 * Returns the number of sessions within a day.
	 * 
	 * @return the number of sessions within a day.
	 **/

	public int getSessionCount() {
		return this.sessions.size();
	}

	/**
	 * Returns the number of trading days between two dates. There are ways to
	 * count here and there are debates. For simplicity, the count here will
	 * mean whether the date is included or excluded
	 * 
	 * @param startCalendar
	 *            the start date to count
	 * @param endCalendar
	 *            the end date to count
	 * @param isIncluded
	 *            if true, include condition will be checked
	 * @return the number of trading days between two dates.
	 */
	public int countTradingDays(Calendar startCalendar, Calendar endCalendar, boolean isIncluded) {

		// A start after the end counts nothing.
		if (startCalendar.compareTo(endCalendar) > 0) {
			return 0;
		}

		int tradingDaysCount = 0;

		// The endpoints are counted only here; the loop below covers the days strictly between
		// them.
		if (isIncluded) {
			// Are the dates are trading days
			if (isTradingDay(startCalendar)) {
				tradingDaysCount++;
			}

			if (isTradingDay(endCalendar) && (startCalendar.get(Calendar.YEAR) != endCalendar.get(Calendar.YEAR)
					|| startCalendar.get(Calendar.DAY_OF_YEAR) != endCalendar.get(Calendar.DAY_OF_YEAR))) {
				tradingDaysCount++;
			}
		}

		final Calendar aCalendar = Calendar.getInstance(timeZone);

		long startTime = startCalendar.getTimeInMillis();
		// The loop limit is one day before the end, so the end day is not counted a second time.
		final long END_TIME = endCalendar.getTimeInMillis() - 86400000;

		// already past
		if (startTime > END_TIME) {
			return tradingDaysCount;
		}

		// Steps in fixed 24-hour increments. From Monday to Friday at midnight with no holidays,
		// it counts Tuesday to Thursday (3), or 5 with isIncluded.
		do {

			// next day is a 24 hrs roll by addition
			startTime += 86400000;

			// Set this for inspection
			aCalendar.setTimeInMillis(startTime);

			if (startTime > END_TIME) {
				break;
			}

			if (isTradingDay(aCalendar)) {
				tradingDaysCount++;
			}

		} while (startTime < END_TIME);

		return tradingDaysCount;
	}

	/**
	 * Subtract trading days to a date calendar. This method will figure out the
	 * holidays. It assumes the date calendar is in the proper timezone envelope
	 * of this object. The returned date will have the times
	 * removed.
	 * 
	 * @param sourceCalendar
	 *            the date calendar to subtract from. If not provided, the
	 *            current time in the time zone of this profile is used.
	 * @param numberOfTradingDays
	 *            the number of trading days.
	 * @return the date in the time zone of this profile
	 */
	public Calendar subtractTradingDays(Calendar sourceCalendar, int numberOfTradingDays) {
		return shiftTradingDays(sourceCalendar, numberOfTradingDays, -1);
	}

	/**
	 * Subtract trading days to a date and returns as {@link Date}. You can get
	 * the calendar version from {@link #subtractTradingDays(Calendar, int)}. This
	 * method will figure out the holidays. It assumes the date calendar is in
	 * the proper timezone envelope of this object. The
	 * returned date will have the times removed.
	 * 
	 * @param sourceCalendar
	 *            the date calendar to subtract from. If not provided, the
	 *            current time in the time zone of this profile is used.
	 * @param numberOfTradingDays
	 *            the number of trading days.
	 * @return the resulting date
	 */
	@Deprecated
	public Date subtractTradingDaysAsTime(Calendar sourceCalendar, int numberOfTradingDays) {
		return shiftTradingDaysAsTime(sourceCalendar, numberOfTradingDays, -1);
	}

	/**
	 * Returns the string representaion of this {@link TradingProfile} every
	 * trading session defined will result in a [ hhmm,hhmm ] string
	 * concatenated into one string.
	 * 
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Trading Profile - ");
		sb.append(this.name);
		sb.append(' ');
		for (Range<Integer> session : this.sessions) {
			sb.append("[");
			sb.append(((Integer) session.getMin()));
			sb.append(",");
			sb.append(((Integer) session.getMax()));
			sb.append("] ");
		}
		sb.append("relative to ");
		sb.append(timeZone.getDisplayName());
		return sb.toString();
	}

	/**
	 * Returns the end time - hhmm (24-hour, zone-relative) of a particular
	 * trading session
	 * 
	 * @param index
	 *            The zero-based index of a trading session.
	 * @return The end time in hhmm (24-hour, zone-relative Integer format)
	 */
	public int getEndTime(int index) {

		// Same bounds rule as getStartTime.
		if (index >= getSessionCount()) {
			throw new IllegalArgumentException("It does not contains " + index + " trading session");
		}
		return ((Integer) this.sessions.get(index).getMax());
		
	}

	/**
	 * Defaults the profile to non-future.
	 */
	TradingProfile(String name, String code, TimeZone timeZone, int iNumTradingSession) {
		this(name, code, timeZone, iNumTradingSession, false);
	}

	/**
	 * Creates a trading profile with the given name, market code, time zone
	 * and expected number of trading sessions.
	 * 
	 * @param name
	 *            the trading profile's name
	 * @param code
	 *            the market code
	 * @param timeZone
	 *            the time zone of the trading sessions
	 * @param iNumTradingSession
	 *            the number of trading sessions to expect
	 * @param future
	 *            true for a future-specific profile
	 * */
	TradingProfile(String name, String code, TimeZone timeZone, int iNumTradingSession, boolean future) {

		// iNumTradingSession only sizes the initial list; addSession may add more or fewer
		// sessions.
		if (iNumTradingSession < 1) {
			throw new IllegalArgumentException("'iNumTradingSession' must greater than zero");
		}
		if (timeZone == null) {
			throw new NullPointerException("Missing relative 'timezone' in the arguments");
		}

		// A null name falls back to the zone's display name.
		this.name = name != null ? name : timeZone.getDisplayName();
		this.code = code;
		this.timeZone = timeZone;
		this.sessions = new ArrayList<Range<Integer>>(iNumTradingSession);
		this.future = future;
	}

	/**
	 * Start of the first added session; with no sessions, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public final int getOpenTime() {
		return ((Integer) this.sessions.get(0).getMin());
	}

}
