/*
 * Describes a market's trading day: a list of intraday sessions stored as hhmm integers in one
 * viewing time zone, a per-year set of holiday day-of-year numbers, and an hhmmss cut-off before
 * which the live trading day is still the previous one. Shared profiles are built as constants,
 * filled in by the static block, and handed out by getProfileByMarket and getProfileByMarketType.
 * The calendar methods (getTradingCalendar, getNumberOfTradingDay, getLastTradingDayInMonth) treat
 * Saturdays, Sundays and listed holidays as non-trading days. The session list drives the
 * time-of-day methods, which build sampling grids, elapsed trading time and zone-converted copies.
 * Derived results are cached per instance: the total trading time, time grids per interval, merged
 * profiles by the other profile's name, and localized profiles by zone. addTradingSession resets
 * only the total, invalidateCache drops the grids and merged profiles, and clone starts all of
 * them empty.
 */
package com.valletro.trading;

import com.valletro.struc.DataSets;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.IMarketConstants;
import com.valletro.struc.Range;
import com.valletro.util.DatetimeUtilities;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.StringUtilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TradingProfile implements Cloneable {

    public static final int TRADING_DAY_OF_MONTH = 5;
    /**
     * Millisecond units for toMS and for the 24-hour stepping in getNumberOfTradingDay; DAY_IN_MS
     * is 86,400,000, which fits in an int.
     */
    public static final int SECOND_IN_MS = 1000;
    public static final int MINUTES_IN_MS = 60 * 1000;
    public static final int HOUR_IN_MS = MINUTES_IN_MS * 60;
    public static final int DAY_IN_MS = HOUR_IN_MS * 24;
    public static final int DAY_IN_HOURS = 24;
    public static final int MINUTES_IN_HOUR = 60;
    public static final TimeZone HK_TIMEZONE = TimeZone.getTimeZone("Asia/Hong_Kong");
    public static final TimeZone TW_TIMEZONE = TimeZone.getTimeZone("Asia/Taipei");
    public static final TimeZone SG_TIMEZONE = TimeZone.getTimeZone("Asia/Singapore");
    public static final TimeZone US_TIMEZONE = TimeZone.getTimeZone("America/New_York");
    public static final TimeZone SH_TIMEZONE = TimeZone.getTimeZone("Asia/Shanghai");
    public static final TimeZone JP_TIMEZONE = TimeZone.getTimeZone("Asia/Tokyo");
    public static final TimeZone UK_TIMEZONE = TimeZone.getTimeZone("Europe/London");
    /**
     * Each constant's sessions are filled in by the static block below as hhmm integers in the
     * constant's own zone; the integer argument only presizes the session list and does not limit
     * how many sessions are added.
     */
    public static final TradingProfile TDP_PROFILE_HK = new TradingProfile("HK", "HK", HK_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_HK_2011_03_07 = new TradingProfile("HK 2011/03/07", "HK", HK_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_HK_2012_03_05 = new TradingProfile("HK 2012/03/05", "HK", HK_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_HK_ALL = new TradingProfile("HK ALL", "HK", HK_TIMEZONE, 2);
    /**
     * The futures profiles pass true for preopening, which makes getTradingTimeSetByIntervalInMS
     * emit the start of each later session as an extra point.
     */
    public static final TradingProfile TDP_PROFILE_HK_FUTURE = new TradingProfile("HK Future", "HK", HK_TIMEZONE, 2, true);
    public static final TradingProfile TDP_PROFILE_HK_FUTURE_2011_03_07 = new TradingProfile("HK Future 2011/03/07", "HK", HK_TIMEZONE, 2, true);
    public static final TradingProfile TDP_PROFILE_HK_FUTURE_2012_03_05 = new TradingProfile("HK Future 2012/03/05", "HK", HK_TIMEZONE, 2, true);
    public static final TradingProfile TDP_PROFILE_SHSZ = new TradingProfile("Shanghai", "SH", SH_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_HKSHSZ = new TradingProfile("HKSHSZ", "HKSHSZ", HK_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_HKSHSZ_2011_03_07 = new TradingProfile("HKSHSZ", "HKSHSZ", HK_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_HKFUSHSZ = new TradingProfile("HKFUSHSZ", "HKSHSZ", HK_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_TW = new TradingProfile("Taiwan", "TW", TW_TIMEZONE, 1);
    public static final TradingProfile TDP_PROFILE_SG = new TradingProfile("Singapore", "SG", SG_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_JP = new TradingProfile("Japan", "", JP_TIMEZONE, 2);
    public static final TradingProfile TDP_PROFILE_US = new TradingProfile("United State", "US", US_TIMEZONE, 1);
    public static final TradingProfile TDP_PROFILE_UK = new TradingProfile("Unitied Kingdom", "UK", UK_TIMEZONE, 1);
    /**
     * The one-argument constructor gives these profiles the Hong Kong zone and an empty suffix, so
     * their sessions are read as Hong Kong wall-clock times.
     */
    public static final TradingProfile TDP_PROFILE_AUD = new TradingProfile("Australia");
    public static final TradingProfile TDP_PROFILE_CA = new TradingProfile("Canada");
    public static final TradingProfile TDP_PROFILE_FOREX = new TradingProfile("Foreign exchange");

    static {
        // Sessions keep the order in which they are added, and getRawStartTime, getRawEndTime,
        // getBasicTradingTimeSet and the grid builders walk that order by position; cut-off values
        // are hhmmss numbers read by getLiveTradingCalendar.
        TDP_PROFILE_HK.addTradingSession(1000, 1230);
        TDP_PROFILE_HK.addTradingSession(1430, 1600);
        TDP_PROFILE_HK.setTradingDayCutOffTime(31040);
        TDP_PROFILE_HK_2011_03_07.addTradingSession(930, 1200);
        TDP_PROFILE_HK_2011_03_07.addTradingSession(1330, 1600);
        TDP_PROFILE_HK_2011_03_07.setTradingDayCutOffTime(31040);
        TDP_PROFILE_HK_2012_03_05.addTradingSession(930, 1200);
        TDP_PROFILE_HK_2012_03_05.addTradingSession(1300, 1600);
        TDP_PROFILE_HK_2012_03_05.setTradingDayCutOffTime(31040);
        TDP_PROFILE_HK_ALL.addTradingSession(930, 1230);
        TDP_PROFILE_HK_ALL.addTradingSession(1300, 1630);
        TDP_PROFILE_HK_ALL.setTradingDayCutOffTime(31040);
        TDP_PROFILE_HK_FUTURE.addTradingSession(945, 1230);
        TDP_PROFILE_HK_FUTURE.addTradingSession(1430, 1615);
        // setHolidays copies HK's map entries as they stand at this point, so for any year already
        // present these profiles share HK's Set object, while a year first added to HK later gets
        // a new Set that they do not see.
        TDP_PROFILE_HK_FUTURE.setHolidays(TDP_PROFILE_HK);
        TDP_PROFILE_HK_FUTURE.setTradingDayCutOffTime(31040);
        TDP_PROFILE_HK_FUTURE_2011_03_07.addTradingSession(915, 1200);
        TDP_PROFILE_HK_FUTURE_2011_03_07.addTradingSession(1330, 1615);
        TDP_PROFILE_HK_FUTURE_2011_03_07.setHolidays(TDP_PROFILE_HK);
        TDP_PROFILE_HK_FUTURE_2011_03_07.setTradingDayCutOffTime(31040);
        TDP_PROFILE_HK_FUTURE_2012_03_05.addTradingSession(915, 1200);
        TDP_PROFILE_HK_FUTURE_2012_03_05.addTradingSession(1300, 1615);
        TDP_PROFILE_HK_FUTURE_2012_03_05.setHolidays(TDP_PROFILE_HK);
        TDP_PROFILE_HK_FUTURE_2012_03_05.setTradingDayCutOffTime(31040);
        TDP_PROFILE_SHSZ.addTradingSession(930, 1130);
        TDP_PROFILE_SHSZ.addTradingSession(1300, 1500);
        TDP_PROFILE_SHSZ.setTradingDayCutOffTime(31040);

        TDP_PROFILE_HKSHSZ.addTradingSession(930, 1230);
        TDP_PROFILE_HKSHSZ.addTradingSession(1300, 1600);
        TDP_PROFILE_HKSHSZ.setTradingDayCutOffTime(31040);

        TDP_PROFILE_HKSHSZ_2011_03_07.addTradingSession(930, 1200);
        TDP_PROFILE_HKSHSZ_2011_03_07.addTradingSession(1300, 1600);
        TDP_PROFILE_HKSHSZ_2011_03_07.setTradingDayCutOffTime(31040);

        TDP_PROFILE_HKFUSHSZ.addTradingSession(930, 1230);
        TDP_PROFILE_HKFUSHSZ.addTradingSession(1300, 1615);
        TDP_PROFILE_HKFUSHSZ.setTradingDayCutOffTime(31040);

        TDP_PROFILE_TW.addTradingSession(900, 1330);
        TDP_PROFILE_TW.setTradingDayCutOffTime(80000);
        TDP_PROFILE_SG.addTradingSession(900, 1700);
        TDP_PROFILE_SG.setTradingDayCutOffTime(80000);
        TDP_PROFILE_US.addTradingSession(930, 1600);
        TDP_PROFILE_US.setTradingDayCutOffTime(83000);
        TDP_PROFILE_UK.addTradingSession(800, 1630);


        TDP_PROFILE_JP.addTradingSession(900, 1100);
        TDP_PROFILE_JP.addTradingSession(1230, 1500);
        TDP_PROFILE_AUD.addTradingSession(800, 1400);
        // Canada is listed evening first, so getRawStartTime gives 2130, getRawEndTime gives 400,
        // and the day's grid begins with the evening session.
        TDP_PROFILE_CA.addTradingSession(2130, 2359);
        TDP_PROFILE_CA.addTradingSession(0, 400);
        TDP_PROFILE_FOREX.addTradingSession(0, 2359);
    }
    private String m_sName;
    private String m_sSuffix;
    /**
     * All session hhmm values and holiday day-of-year numbers are read in this zone; localize,
     * isTimeInTradingSession and getLiveTradingCalendar's callers compare zones with !=, which
     * tests object identity.
     */
    private TimeZone m_oViewingTz;
    /**
     * Each Range holds one session, with its start hhmm as min and its end hhmm as max.
     */
    private List<Range<Integer>> m_vTradingSession;
    /**
     * Keyed by the other profile's name; stays null until the first merge.
     */
    private HashMap<String, TradingProfile> m_hMergedProfile;
    /**
     * Time grids keyed by their interval in milliseconds; stays null until the first grid is
     * built.
     */
    private HashMap<Integer, int[]> m_hTimeSet;
    /**
     * -1 marks the total as not yet computed.
     */
    private long m_totalTradingTimeInMS = -1;
    /**
     * hhmmss cut-off; 0 means that no time of day is below it.
     */
    private int m_iTradingDayCutOffTime = 0;
    /**
     * Holds localized copies only for target zones where neither zone uses daylight saving.
     */
    private Map<TimeZone, TradingProfile> m_hLocalizedTradingProfileCache = new HashMap<TimeZone, TradingProfile>();
    /**
     * Maps a year to the DAY_OF_YEAR numbers that are holidays in that year.
     */
    private Map<Integer, Set<Integer>> m_hHolidaysInYearIdx = new HashMap<Integer, Set<Integer>>();
    /**
     * When true, getTradingTimeSetByIntervalInMS adds the exact start of each session after the
     * first.
     */
    private final boolean m_bHasPreopening;

    /**
     * Upper-cases the code and maps it to a MarketType, so "us" yields TDP_PROFILE_US. An empty
     * code goes to throwNPE, and a name that is not an enum constant makes valueOf throw
     * IllegalArgumentException.
     */
    public static TradingProfile getProfileByMarket(CharSequence csMarket) {
        if (StringUtilities.isEmpty(csMarket)) {
            ExceptionUtilities.throwNPE("Missing 'csMarket' in the arguments");
        }
        final String sMarket = csMarket.toString().toUpperCase();
        final IMarketConstants.MarketType eType = IMarketConstants.MarketType.valueOf(sMarket);
        return getProfileByMarketType(eType);
    }

    public static TradingProfile getProfileByMarketType(IMarketConstants.MarketType eType) {
        final TradingProfile oTP;

        // SH, SZ and CN share one profile, and UNDEFINED returns null for the caller to handle.
        // Every type not listed falls through to TDP_PROFILE_HK_2011_03_07, and a null type throws
        // NullPointerException at the switch.
        switch (eType) {
            case US:
                oTP = TDP_PROFILE_US;
                break;
            case SG:
                oTP = TDP_PROFILE_SG;
                break;
            case CN:
            case SZ:
            case SH:
                oTP = TDP_PROFILE_SHSZ;
                break;
            case TW:
                oTP = TDP_PROFILE_TW;
                break;
            case FX:
                oTP = TDP_PROFILE_FOREX;
                break;
            case UNDEFINED:
                oTP = null;
                break;
            default:
                oTP = TDP_PROFILE_HK_2011_03_07;
                break;
        }

        return oTP;
    }

    /**
     * Uses the Hong Kong zone, an empty suffix and room for two sessions, without preopening.
     */
    TradingProfile(String name) {
        this(name, "", HK_TIMEZONE, 2);
    }

    TradingProfile(String sName, String sSuffix, TimeZone relativeTz, int numTradingSession) {
        this(sName, sSuffix, relativeTz, numTradingSession, false);
    }

    /**
     * Rejects a session count below one and a null zone. A null name is replaced by the zone's
     * display name, while the suffix may stay null, as it does when localize calls this.
     */
    TradingProfile(String sName, String sSuffix, TimeZone relativeTz, int iNumTradingSession, boolean bHasPreopening) {
        if (iNumTradingSession < 1) {
            throw new IllegalArgumentException("'iNumTradingSession' must greater than zero");
        }
        if (relativeTz == null) {
            throw new NullPointerException("Missing relative 'timezone' in the arguments");
        }
        m_sName = (sName == null) ? (relativeTz.getDisplayName()) : (sName);
        m_sSuffix = sSuffix;
        m_oViewingTz = relativeTz;
        m_vTradingSession = new ArrayList<Range<Integer>>(iNumTradingSession);
        m_bHasPreopening = bHasPreopening;
    }

    /**
     * Private, so sessions are set only by the static block and localize; merge replaces the whole
     * list on a clone. Times are hhmm and a negative one throws. Appending resets the cached total
     * so getTotalTradingTimeInMS recomputes it, but the grid and merged-profile caches are left as
     * they are.
     */
    private synchronized Range<Integer> addTradingSession(int startTime, int endTime) {
        if (startTime < 0) {
            throw new NullPointerException("Invalid 'stateTime' in the arguments");
        }
        if (endTime < 0) {
            throw new NullPointerException("Invalid 'endTime' in the arguments");
        }
        final Range<Integer> oTradingSession = new Range<Integer>(startTime, endTime);
        m_vTradingSession.add(oTradingSession);
        //invalidate trading in millis cache
        m_totalTradingTimeInMS = -1;
        return oTradingSession;
    }

    public boolean hasPreopening() {
        return m_bHasPreopening;
    }

    /**
     * Takes an hhmmss value. Profiles never given one keep 0, and since no hhmmss time is below 0,
     * getLiveTradingCalendar never moves their trading days back.
     */
    public void setTradingDayCutOffTime(int iTradingDayCutOffTime) {
        m_iTradingDayCutOffTime = iTradingDayCutOffTime;
    }

    /**
     * Get trading day cut off time in military form hhmmss *
     */
    public int getTradingDayCutOffTime() {
        return m_iTradingDayCutOffTime;
    }

    /**
     * Get the live trading calendar by given calendar
     *
     * @param oCal
     * @return Return previous trading day if either condition met 1. holiday
     * 2. before trading day cut off time
     *
     */
    public Calendar getLiveTradingCalendar(Calendar oCal) {
        // Weekends and holidays are judged in oCal's own zone. On a non-trading day
        // getPreviousTradingCalendar(oCal, 0) walks back to the nearest trading day, so a Saturday
        // gives Friday at midnight. Before the cut-off on a trading day it steps one trading day
        // back, so early Monday gives the Friday before.
        final Calendar oCalResult;
        if (isHoliday(oCal)) {
            oCalResult = getPreviousTradingCalendar(oCal, 0);
        } else {
            final int iTime = DatetimeUtilities.convertDateTohhmmss(oCal);
            if (iTime >= 0 && iTime < getTradingDayCutOffTime()) {
                oCalResult = getPreviousTradingCalendar(oCal, 1);
            } else {
                // Here the caller's own Calendar object is returned with its time of day kept,
                // whereas both other branches return a fresh copy set to midnight.
                oCalResult = oCal;
            }
        }
        return oCalResult;
    }

    /**
     * Takes minutes, because grids are stored under their interval in milliseconds, so 5 looks up
     * key 300,000. A grid never built returns null and is not built by this call.
     */
    public int[] getTimeSetCache(int iInterval) {
        return (m_hTimeSet == null) ? (null) : (m_hTimeSet.get(iInterval * MINUTES_IN_MS));
    }

    /**
     * Only reads merge's cache by the other profile's name, returning null when merge has not yet
     * been called for it.
     */
    public TradingProfile getMergedProfileCache(TradingProfile oTProfile) {
        return (m_hMergedProfile == null) ? (null) : (m_hMergedProfile.get(oTProfile.getName()));
    }

    /**
     * Results are cached under the other profile's name, so a later call with any profile of that
     * name returns the stored result. The clone keeps this profile's zone, holidays, suffix,
     * cut-off and preopening. The other profile's hhmm values are combined as they are, with no
     * zone conversion.
     */
    public TradingProfile merge(TradingProfile oTProfile) {
        final TradingProfile oMergedTP;
        if (m_hMergedProfile != null && m_hMergedProfile.containsKey(oTProfile.getName())) {
            oMergedTP = m_hMergedProfile.get(oTProfile.getName());
        } else {
            oMergedTP = (TradingProfile) clone();
            // HK merged with Shanghai is named "HK_Shanghai_Merged".
            oMergedTP.m_sName = getName() + '_' + oTProfile.getName() + "_Merged";

            // Both lists are copied into a temporary list because mergeOverlapSession removes and
            // adds entries in place, so neither profile's own list is touched.
            final ArrayList<Range<Integer>> vTempList = new ArrayList<Range<Integer>>();
            vTempList.addAll(m_vTradingSession);
            vTempList.addAll(oTProfile.m_vTradingSession);
            oMergedTP.m_vTradingSession = mergeOverlapSession(vTempList);

            if (m_hMergedProfile == null) {
                m_hMergedProfile = new HashMap<String, TradingProfile>();
            }
            m_hMergedProfile.put(oTProfile.getName(), oMergedTP);
        }
        return oMergedTP;
    }

    /**
     * Drops the merged-profile and time-grid caches; the cached total trading time and the
     * localized-profile cache are not reset here.
     */
    public void invalidateCache() {
        m_hMergedProfile = null;
        m_hTimeSet = null;
    }

    /**
     * Finds the first pair where, by Range.isBefore and Range.isAfter, neither lies before nor
     * after the other. It replaces the two with one range from the smaller start to the larger
     * end, then scans the changed list again. When no pair qualifies, the list is returned sorted
     * by start, so no pair left in the result passes that test.
     */
    private List<Range<Integer>> mergeOverlapSession(List<Range<Integer>> vSessions) {
        for (int i = 0; i < vSessions.size() - 1; i++) {
            for (int j = i + 1; j < vSessions.size(); j++) {
                final Range<Integer> oRi = vSessions.get(i);
                final Range<Integer> oRj = vSessions.get(j);
                if (!(oRi.isBefore(((Integer) oRj.getMax())) || oRi.isAfter(((Integer) oRj.getMin())))) {
                    final Range<Integer> oSession = new Range<Integer>(Math.min(((Integer) oRi.getMin()), ((Integer) oRj.getMin())), Math.max(((Integer) oRi.getMax()), ((Integer) oRj.getMax())));
                    vSessions.remove(oRi);
                    vSessions.remove(oRj);
                    vSessions.add(oSession);
                    // The scan restarts from the beginning because the removals shift indices and
                    // the new range may now join a range already passed.
                    return mergeOverlapSession(vSessions);
                }
            }
        }

        return sortTradingSession(vSessions);
    }

    /**
     * Loads each session's start into an int data set in list order and sorts the set's view. For
     * each sorted position it reads back the index of the session that start came from, building a
     * new list in ascending start order.
     */
    private List<Range<Integer>> sortTradingSession(List<Range<Integer>> vSessions) {
        final ArrayList<Range<Integer>> vNew = new ArrayList<Range<Integer>>();
        final ObservableDataSet<?> dsLower = DataSets.IntFactory.createIntSet(vSessions.size());
        dsLower.setLimit(0);
        int i;
        for (i = 0; i < dsLower.getCapacity(); i++) {
            final Range<Integer> oSession = vSessions.get(i);
            dsLower.addDatum2I(((Integer) oSession.getMin()));
        }
        dsLower.viewSort();
        for (i = 0; i < dsLower.getLength(); i++) {
            final int iRangeIdx = dsLower.mapToGetIndex(i);
            final Range<Integer> oSession = vSessions.get(iRangeIdx);
            vNew.add(oSession);
        }
        return vNew;
    }

    /**
     * Add extra trading holiday to the trading profile
     *
     * @param iYear the year
     * @param iMonth the month from 1 to 12
     * @param iDateOfMonth the date in month from 1 to 31
     * @throws IllegalArgumentException 'iMonth' < 0, 'iDateOfMonth' < 0
     */
    public synchronized void addHolidays(int iYear, int iMonth, int iDateOfMonth) {
        if (iMonth < 0) {
            throw new IllegalArgumentException("Invalid 'month' in the arguments");
        }
        if (iDateOfMonth < 0) {
            throw new IllegalArgumentException("Invalid 'date' in the arguments");
        }
        // The calendar keeps the current time of day, and only year, month and day are set. They
        // are turned into the DAY_OF_YEAR key that isHoliday looks up, read in this profile's
        // zone; Calendar months count from 0, hence iMonth - 1.
        final Calendar oCal = Calendar.getInstance(m_oViewingTz);
        oCal.set(Calendar.YEAR, iYear);
        oCal.set(Calendar.MONTH, iMonth - 1);
        oCal.set(Calendar.DAY_OF_MONTH, iDateOfMonth);

        addHolidays(iYear, oCal.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The set for a year is created on first use; adding a day already present leaves it
     * unchanged.
     */
    public synchronized void addHolidays(int iYear, int iDayOfYear) {
        Set<Integer> oHolidaysSet = m_hHolidaysInYearIdx.get(iYear);
        if (oHolidaysSet == null) {
            oHolidaysSet = new HashSet<Integer>();
        }
        oHolidaysSet.add(iDayOfYear);
        m_hHolidaysInYearIdx.put(iYear, oHolidaysSet);
    }

    public synchronized void removeHolidays(int iYear, int iDayOfYear) {
        // A year with no set is ignored, and an emptied set stays in the map and simply matches
        // nothing.
        Set<Integer> oHolidaysSet = m_hHolidaysInYearIdx.get(iYear);
        if (oHolidaysSet != null) {
            oHolidaysSet.remove(iDayOfYear);
        }
    }

    public synchronized void removeAllHolidays() {
        m_hHolidaysInYearIdx.clear();
    }

    /**
     * Replaces this profile's holidays with the other's entries. putAll copies the map entries but
     * not the Set values, so a later addition to a year present in both profiles shows in both.
     */
    public synchronized void setHolidays(TradingProfile oTProfile) {
        m_hHolidaysInYearIdx.clear();
        m_hHolidaysInYearIdx.putAll(oTProfile.m_hHolidaysInYearIdx);
    }

    private synchronized void removeTradingSession(Range<Integer> oTradingRange) {
        if (m_vTradingSession.indexOf(oTradingRange) != -1) {
            m_vTradingSession.remove(oTradingRange);
        }
    }

    private synchronized void removeAllTradingSession() {
        m_vTradingSession.clear();
    }

    public String getName() {
        return m_sName;
    }

    public String getStockNameSuffix() {
        return m_sSuffix;
    }

    public TimeZone getTimezone() {
        return m_oViewingTz;
    }

    /**
     * Get start time by order in the array *
     */
    public int[] getStartTime(int tradingSessionIndex) {
        return toHourAndSecond(getRawStartTime(tradingSessionIndex));
    }

    /**
     * Get raw start time by order in the array; time in international time (see
     * toInternationalTime) *
     */
    public final int getRawStartTime() {
        final Range<Integer> oTradingSession = m_vTradingSession.get(0);
        return ((Integer) oTradingSession.getMin());
    }

    /**
     * Get raw start time by order in the array; format: 'hhmm' *
     */
    public int getRawStartTime(int tradingSessionIndex) {
        if (tradingSessionIndex > getNumberOfSession()) {
            throw new IllegalArgumentException("It does not contains " + tradingSessionIndex + " trading session");
        }
        final Range<Integer> oTradingSession = m_vTradingSession.get(tradingSessionIndex);
        return ((Integer) oTradingSession.getMin());
    }

    /**
     * Get end time by order in the array *
     */
    public int[] getEndTime(int tradingSessionIndex) {
        return toHourAndSecond(getRawEndTime(tradingSessionIndex));
    }

    /**
     * Get raw end time by order in the array; format: 'hhmm' *
     */
    public final int getRawEndTime() {
        final Range<Integer> oTradingSession = m_vTradingSession.get(m_vTradingSession.size() - 1);
        return ((Integer) oTradingSession.getMax());
    }

    /**
     * Get raw end time by order in the array; format: 'hhmm' *
     */
    public int getRawEndTime(int tradingSessionIndex) {
        if (tradingSessionIndex > getNumberOfSession()) {
            throw new IllegalArgumentException("It does not contains " + tradingSessionIndex + " trading session");
        }
        final Range<Integer> oTradingSession = m_vTradingSession.get(tradingSessionIndex);
        return ((Integer) oTradingSession.getMax());
    }

    /**
     * Check whether specific time is in trading hour *
     */
    public boolean isTimeInTradingSession(Calendar c) {
        if (c == null) {
            throw new NullPointerException("Missing calendar 'calendar' in the arguments");
        }
        final Calendar oCal;
        // The zone test is by identity, so a calendar in an equal but separate TimeZone object is
        // also copied into a new calendar; in every case the caller's calendar is left unchanged.
        if (c.getTimeZone() != m_oViewingTz) {
            oCal = Calendar.getInstance(m_oViewingTz);
            oCal.setTimeInMillis(c.getTimeInMillis());
        } else {
            oCal = c;
        }
        final int iCurrentTime = toInternationalTime(oCal.get(Calendar.HOUR_OF_DAY), oCal.get(Calendar.MINUTE));
        final int iCurrentYear = oCal.get(Calendar.YEAR);
        final int iCurrentDay = oCal.get(Calendar.DAY_OF_WEEK);
        final int iDaysOfYear = oCal.get(Calendar.DAY_OF_YEAR);

        if (iCurrentDay != Calendar.SATURDAY && iCurrentDay != Calendar.SUNDAY
                && !isHoliday(iCurrentYear, iDaysOfYear)) {
            for (Range<Integer> r : m_vTradingSession) {
                if (r.contains(iCurrentTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null zone means the JVM default. Each session end is pinned to today's date in this
     * profile's zone and read back in the target zone; from Hong Kong (UTC+8) to Tokyo (UTC+9),
     * 930 becomes 1030. The copy gets the same name, a null suffix, and no holidays, cut-off or
     * preopening. For this profile's own zone object, this profile itself is returned.
     */
    public TradingProfile localize(TimeZone tz) throws ParseException {
        TradingProfile oLocalizedTProfile = this;
        final TimeZone oTz;
        if (tz == null) {
            oTz = TimeZone.getDefault();
        } else {
            oTz = tz;
        }
        if (m_oViewingTz != oTz) {
            if (m_hLocalizedTradingProfileCache.containsKey(oTz)) {
                oLocalizedTProfile = m_hLocalizedTradingProfileCache.get(oTz);
            } else {
                oLocalizedTProfile = new TradingProfile(m_sName, null, oTz, getNumberOfSession());
                for (Range<Integer> r : m_vTradingSession) {
                    final int[][] aiOldHHMM;
                    aiOldHHMM = new int[][]{
                        toHourAndSecond(((Integer) r.getMin())),
                        toHourAndSecond(((Integer) r.getMax()))};
                    final int[] aiLocalizedHHMM = new int[aiOldHHMM.length];
                    for (int i = 0; i < aiLocalizedHHMM.length; i++) {
                        Calendar oCal = Calendar.getInstance(m_oViewingTz);
                        oCal.set(Calendar.HOUR_OF_DAY, aiOldHHMM[i][0]);
                        oCal.set(Calendar.MINUTE, aiOldHHMM[i][1]);
                        final long lTime = oCal.getTimeInMillis();
                        oCal = Calendar.getInstance(oTz);
                        oCal.setTimeInMillis(lTime);
                        aiLocalizedHHMM[i] = toInternationalTime(oCal.get(Calendar.HOUR_OF_DAY), oCal.get(Calendar.MINUTE));
                    }
                    oLocalizedTProfile.addTradingSession(aiLocalizedHHMM[0], aiLocalizedHHMM[1]);
                }
                // A result is not cached when either zone uses daylight saving, because the
                // offset depends on the date and this conversion used today's date.
                if (!oTz.useDaylightTime() && !m_oViewingTz.useDaylightTime()) {
                    m_hLocalizedTradingProfileCache.put(oTz, oLocalizedTProfile);
                }
            }
        }
        return oLocalizedTProfile;
    }

    /**
     * Sums end minus start over all sessions once, and keeps the total until addTradingSession
     * resets it. TDP_PROFILE_HK gives 2.5 h + 1.5 h = 14,400,000 ms, which is 240 minutes.
     */
    public long getTotalTradingTimeInMS() {
        if (m_totalTradingTimeInMS == -1) {
            long iTotalTime = 0;
            for (Range<Integer> r : m_vTradingSession) {
                final long lStartTime = toMS(((Integer) r.getMin()));
                final long lEndTime = toMS(((Integer) r.getMax()));
                iTotalTime += (lEndTime - lStartTime);
            }
            m_totalTradingTimeInMS = iTotalTime;
        }
        return m_totalTradingTimeInMS;
    }

    public int getTotalTradingTimeInMinutes() {
        return (int) (getTotalTradingTimeInMS() / MINUTES_IN_MS);
    }

    /**
     * Reads hour and minute in the calendar's own zone, without converting to this profile's zone.
     * Sessions that have started count up to now, or in full once ended: for TDP_PROFILE_HK this
     * is 3,600,000 ms at 1100 and 2.5 h + 0.5 h = 10,800,000 ms at 1500. At exactly a session's
     * start, nothing of that session counts yet.
     */
    public long getTradingTimeByCalInMS(Calendar oCalendar) {
        final int iNowHour = oCalendar.get(Calendar.HOUR_OF_DAY);
        final int iNowMin = oCalendar.get(Calendar.MINUTE);
        final int iTimeNow = iNowHour * 100 + iNowMin;
        Long iCumTime = Long.valueOf(0);
        for (final Range<Integer> oSession : m_vTradingSession) {
            final long lStartTime = toMS(((Integer) oSession.getMin()));
            final long lEndTime = toMS(((Integer) oSession.getMax()));
            if (iTimeNow > ((Integer) oSession.getMin())) {
                if (iTimeNow >= ((Integer) oSession.getMax())) {
                    iCumTime += (lEndTime - lStartTime);
                } else {
                    iCumTime += (toMS(iTimeNow) - lStartTime);
                }
            }
        }
        return iCumTime;
    }

    /**
     * Adds one minute to the truncated count, so 1100 on TDP_PROFILE_HK gives 61 rather than 60.
     */
    public int getTradingTimeByCalInMinutes(Calendar oCalendar) {
        return ((int) getTradingTimeByCalInMS(oCalendar)) / MINUTES_IN_MS + 1;
    }

    /**
     * Builds the day's sampling points as hhmm values by stepping iInterval ms through each
     * session in list order. The overrun past one session's end is carried into the start of the
     * next, and the result is cached by interval.
     */
    public int[] getTradingTimeSetByIntervalInMS(int iInterval) {
        final int[] viSet;
        if (m_hTimeSet != null && m_hTimeSet.containsKey(iInterval)) {
            viSet = m_hTimeSet.get(iInterval);
        } else {
            if (iInterval <= 0) {
                ExceptionUtilities.throwIAE("The parameter 'interval' must be greater than zero");
            }
            final List<Integer> aiTimeSet = new ArrayList<Integer>();
            final Calendar oCal = Calendar.getInstance(m_oViewingTz);
            long lAcum = 0;
            int i = 0;
            for (final Range<Integer> oSession : m_vTradingSession) {
                // First point, boundary selection.
                final int[] aiTTime = toHourAndSecond(((Integer) oSession.getMin()));
                // Only hour and minute are set, so the calendar keeps today's date and the current
                // seconds; points are read back as hhmm, so the seconds never appear in them.
                oCal.set(Calendar.HOUR_OF_DAY, aiTTime[0]);
                oCal.set(Calendar.MINUTE, aiTTime[1]);
                int iTimePoint;
                // With preopening, every session after the first also contributes its exact start,
                // before the carried offset moves the first stepped point.
                if (i > 0 && hasPreopening()) {
                    aiTimeSet.add(getInternationalTime(oCal));
                }
                oCal.add(Calendar.MILLISECOND, (int) lAcum);

                // Step through the session; the overrun past its end is carried into the next session
                for (iTimePoint = getInternationalTime(oCal); oSession.contains(iTimePoint); iTimePoint = getInternationalTime(oCal)) {
                    aiTimeSet.add(getInternationalTime(oCal));
                    oCal.add(Calendar.MILLISECOND, iInterval);
                }

                // With 45 minutes on TDP_PROFILE_HK, the first session gives 1000, 1045, 1130 and
                // 1215, and its first point outside is 1300, so lAcum is 30 minutes. The second
                // session therefore starts stepping at 1430 + 30 = 1500, giving 1500 and 1545,
                // with the same 30-minute overrun.
                lAcum = toMS(iTimePoint) - toMS(((Integer) oSession.getMax()));
                i++;
            }
            // lAcum equals iInterval only when the last point added was the final session's end
            // itself. In the 45-minute example it is 30 minutes, so 1600 is appended and the grid
            // is 1000, 1045, 1130, 1215, 1500, 1545, 1600.
            if (lAcum != iInterval) {
                //last point within last session must be the trading end time
                aiTimeSet.add(getRawEndTime());
            }
            viSet = list2Array(aiTimeSet);
            if (m_hTimeSet == null) {
                m_hTimeSet = new HashMap<Integer, int[]>();
            }
            // Stored under the interval in milliseconds, which is the key that getTimeSetCache
            // derives from minutes.
            m_hTimeSet.put(iInterval, viSet);
        }
        return viSet;
    }

    /**
     * Lists each session's start and end, except that the last session contributes only its end.
     * For two sessions the result is [start0, end0, end1], e.g. [1000, 1230, 1600] for
     * TDP_PROFILE_HK.
     */
    public int[] getBasicTradingTimeSet() {
        final int iLen = m_vTradingSession.size();
        final int[] aiSet = new int[iLen + 1];
        for (int i = 0, j = 0; i < iLen; i++) {
            if (i != iLen - 1) {
                aiSet[j++] = getRawStartTime(i);
            }
            aiSet[j++] = getRawEndTime(i);
        }
        return aiSet;
    }

    private int[] list2Array(List<Integer> aiTimeSet) {
        final int[] viSet = new int[aiTimeSet.size()];
        for (int i = 0; i < aiTimeSet.size(); i++) {
            viSet[i] = aiTimeSet.get(i);
        }
        return viSet;
    }

    /**
     * Starts at the first session's start, then steps to each following whole hour up to the last
     * session's end, keeping the points that isTimeInTradingSession accepts. That check also uses
     * today's weekday and holidays, so on a non-trading day only the end can be added.
     */
    public int[] getAlignedHourlyTradingTimeSet() {
        final List<Integer> aiTimeSet = new ArrayList<Integer>();
        final Calendar oCal = Calendar.getInstance(m_oViewingTz);
        final int iStart = getRawStartTime();
        final int iEnd = getRawEndTime();
        final int[] aiStart = toHourAndSecond(iStart);
        oCal.set(Calendar.HOUR_OF_DAY, aiStart[0]);
        oCal.set(Calendar.MINUTE, aiStart[1]);
        oCal.set(Calendar.SECOND, 0);
        oCal.set(Calendar.MILLISECOND, 0);
        int iTimePoint = getInternationalTime(oCal);
        for (; iTimePoint >= iStart && iTimePoint <= iEnd; ) {
            if (isTimeInTradingSession(oCal)) {
                aiTimeSet.add(iTimePoint);
            }
            final int iPrevTimePoint = iTimePoint;
            // Zeroing the minute before adding an hour aligns every later point to the hour, so
            // 930 is followed by 1000.
            oCal.set(Calendar.MINUTE, 0);
            oCal.add(Calendar.HOUR_OF_DAY, 1);
            iTimePoint = getInternationalTime(oCal);
            // Stops if the hour wrapped past midnight, where the hhmm value drops.
            if (iTimePoint <= iPrevTimePoint) {
                break;
            }
        }
        final int iLast = getInternationalTime(oCal);
        // The end is appended when the first point past the loop lies less than 100 hhmm units
        // beyond it. For TDP_PROFILE_UK on a trading day, 900 through 1600 are kept, the loop
        // stops at 1700, and 1700 − 1630 = 70, so 1630 is appended.
        if (iLast - iEnd < 100) {
            aiTimeSet.add(iEnd);
        }

        return list2Array(aiTimeSet);
    }

    public int[] getTradingTimeSetByIntervalInMinute(int iMinute) {
        return getTradingTimeSetByIntervalInMS(MINUTES_IN_MS * iMinute);
    }

    public int getTradingTimeInMinutes(int iTradingSessionIndex) {
        return (int) (getTradingTimeInMS(iTradingSessionIndex) / MINUTES_IN_MS);
    }

    /**
     * Gives the length of one session by zero-based index; session 0 of TDP_PROFILE_HK runs from
     * 1000 to 1230, which is 9,000,000 ms.
     */
    public long getTradingTimeInMS(int iTradingSessionIndex) {
        final Range<Integer> r = m_vTradingSession.get(iTradingSessionIndex);
        final long lStartTime = toMS(((Integer) r.getMin()));
        final long lEndTime = toMS(((Integer) r.getMax()));
        return lEndTime - lStartTime;
    }

    /**
     * This counts weekdays in the current month, using the JVM default zone and Sunday-first
     * weeks; holidays are ignored. Each week row counts two weekend days, less one when the month
     * starts after Sunday and one when it ends before Saturday. A 31-day month starting on a
     * Monday gives 5 * 2 − 2 = 8 and 31 − 8 = 23.
     */
    public int getTradingDayInMonth() {
        final Calendar oCal = Calendar.getInstance();
        oCal.setFirstDayOfWeek(Calendar.SUNDAY);
        // A partial first week counts as a week, so the maximum WEEK_OF_MONTH is the number of
        // Sunday-first rows the month spans.
        oCal.setMinimalDaysInFirstWeek(1);
        final int iNumberOfWeeks = oCal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        int iNumberOfHolidays = iNumberOfWeeks * 2;
        final int iNumberOfDaysInMonth = oCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        oCal.set(Calendar.DAY_OF_MONTH, iNumberOfDaysInMonth);
        final int lastDayInWeekday = oCal.get(Calendar.DAY_OF_WEEK);
        oCal.set(Calendar.DAY_OF_MONTH, oCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        final int firstDayInWeekday = oCal.get(Calendar.DAY_OF_WEEK);

        if (firstDayInWeekday != Calendar.SUNDAY) {
            iNumberOfHolidays--;
        }
        if (lastDayInWeekday != Calendar.SATURDAY) {
            iNumberOfHolidays--;
        }
        return iNumberOfDaysInMonth - iNumberOfHolidays;
    }

    /**
     * Get last trading day in certain month with also considering the holiday
     *
     * @param iMonth The month
     * @return The date object
     */
    public Date getLastTradingDayInMonth(int iMonth) {
        // Uses the current year and walks back from the month's last day past weekends and
        // holidays in this profile's zone. iMonth runs from 1 to 12, and the result keeps the
        // current time of day.
        final Calendar oCal = Calendar.getInstance(m_oViewingTz);
        // The day is set to 1 before the month, so that a current date such as the 31st cannot
        // spill the new month into the one after it.
        oCal.set(Calendar.DAY_OF_MONTH, 1);
        oCal.set(Calendar.MONTH, iMonth - 1);
        final int iNumberOfDayInMonth = oCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        oCal.set(Calendar.DAY_OF_MONTH, iNumberOfDayInMonth);

        int iCurrentYear = oCal.get(Calendar.YEAR);
        int iWeekDay = oCal.get(Calendar.DAY_OF_WEEK);
        int iDaysOfYear = oCal.get(Calendar.DAY_OF_YEAR);
        while (iWeekDay == Calendar.SUNDAY || iWeekDay == Calendar.SATURDAY || isHoliday(iCurrentYear, iDaysOfYear)) {
            // roll moves the day of year without changing the year field.
            oCal.roll(Calendar.DAY_OF_YEAR, -1);
            iWeekDay = oCal.get(Calendar.DAY_OF_WEEK);
            iCurrentYear = oCal.get(Calendar.YEAR);
            iDaysOfYear = oCal.get(Calendar.DAY_OF_YEAR);
        }

        return oCal.getTime();
    }

    /**
     * Get the previous trading day N day ago from now
     *
     * @deprecated use getPreviousTradingCalendar(...) instead
     */
    @Deprecated
    public Date getPreviousTradingDay(final int n) {
        // A null base means now in this profile's zone; the result is the found trading day at
        // midnight.
        return getTradingDay(null, n, -1);
    }

    /**
     * Get the previous trading day N day ago from 'oTargetDate'
     *
     * @deprecated use getPreviousTradingCalendar(...) instead
     */
    @Deprecated
    public Date getPreviousTradingDay(final Date oTargetDate, final int n) {
        // The Date is read as an instant in this profile's zone, so the day it falls on there
        // decides the result.
        final Calendar oCal = Calendar.getInstance(m_oViewingTz);
        oCal.setTimeInMillis(oTargetDate.getTime());
        return getPreviousTradingDay(oCal, n);
    }

    /**
     * Get the previous trading day N day ago from 'oTargetCal'
     *
     * @deprecated use getPreviousTradingCalendar(...) instead
     */
    @Deprecated
    public Date getPreviousTradingDay(final Calendar oTargetCal, final int n) {
        return getTradingDay(oTargetCal, n, -1);
    }

    public Calendar getPreviousTradingCalendar(final int iN) {
        return getTradingCalendar(null, iN, -1);
    }

    public Calendar getPreviousTradingCalendar(final Calendar oTargetCal, final int iN) {
        return getTradingCalendar(oTargetCal, iN, -1);
    }

    /**
     * Get the next trading day N day after now
     *
     * @deprecated use getNextTradingCalendar instead
     */
    @Deprecated
    public Date getNextTradingDay(final int n) {
        return getTradingDay(null, n, 1);
    }

    /**
     * Get the next trading day N day after 'oTargetDate'
     *
     * @deprecated use getNextTradingCalendar instead
     */
    @Deprecated
    public Date getNextTradingDay(final Date oTargetDate, final int iN) {
        final Calendar oCal = Calendar.getInstance(m_oViewingTz);
        oCal.setTimeInMillis(oTargetDate.getTime());
        return getTradingDay(oCal, iN, 1);
    }

    /**
     * Get the next trading day N day after from 'oTargetCal'
     *
     * @deprecated use getNextTradingCalendar instead
     */
    @Deprecated
    public Date getNextTradingDay(final Calendar oTargetCal, final int iN) {
        return getTradingDay(oTargetCal, iN, 1);
    }

    public Calendar getNextTradingCalendar(final Calendar oTargetCal, final int iN) {
        return getTradingCalendar(oTargetCal, iN, 1);
    }

    /**
     * Get the last the Nth trading day if n is positive, otherwise it gets the
     * Nth previous trading day
     *
     * @param n the number of N to be go before or ahead
     * @return Date instance
     */
    public Date getTradingDay(final int n) {
        // The cast selects the Calendar overload; a bare null would match both the Date and the
        // Calendar versions.
        return getTradingDay((Calendar) null, n);
    }

    /**
     * Get the area of 1st-Nth trading day if n 0,positive or negative from date
     * oTargetDate
     *
     * @param oTargetDate the base date to get the Nth date from it
     * @param n the number of N to be go before or ahead
     * @return the date object
     */
    public Date getTradingDay(final Date oTargetDate, final int n) {
        final Calendar oCal = Calendar.getInstance(m_oViewingTz);
        oCal.setTimeInMillis(oTargetDate.getTime());
        return getTradingDay(oCal, n);
    }

    /**
     * Get the Nth trading day*
     *
     * @param n the number of N to be go before or ahead
     * @param oTargetCal target calendar
     * @return Date instance
     */
    public Date getTradingDay(final Calendar oTargetCal, final int n) {
        // Splits a signed count into a size and a direction, with 0 and positive going forward. n
        // = 0 gives the base day if it trades or else the next trading day, and n = -2 walks two
        // trading days back.
        return getTradingDay(oTargetCal, Math.abs(n), ((n < 0) ? (-1) : (1)));
    }

    /**
     * Get the first the Nth trading day
     *
     * @param oTargetCal the base calendar to get the Nth date from it
     * @param iN the number of N to be go before or ahead
     * @param iAmount -1 for previous, +1 for next
     * @return the date object
     */
    Date getTradingDay(final Calendar oTargetCal, final int iN, final int iAmount) {
        return getTradingCalendar(oTargetCal, iN, iAmount).getTime();
    }

    public Calendar getTradingCalendar(final Calendar oTargetCal, final int n) {
        return getTradingCalendar(oTargetCal, Math.abs(n), ((n < 0) ? (-1) : (1)));
    }

    /**
     * Get the first the Nth trading day
     *
     * @param oTargetCal the base calendar to get the Nth date from it
     * @param iN the number of N to be go before or ahead
     * @param iAmount -1 for previous, +1 for next
     * @return the calendar object
     */
    Calendar getTradingCalendar(final Calendar oTargetCal, final int iN, final int iAmount) {
        // Counts trading days reached while stepping one calendar day at a time in direction
        // iAmount, stops at the iN-th, and returns it at midnight. A non-trading start counts as
        // -1, so the first trading day reached is number 0. From a Saturday with iN = 1 going
        // forward, Monday brings the count to 0 and Tuesday to 1, giving Tuesday; from a Wednesday
        // the result is Thursday.
        final Calendar instance;
        if (oTargetCal == null) {
            instance = Calendar.getInstance(m_oViewingTz);
        } else {
            // Works on a clone, so the caller's calendar is left as it was; weekdays and days of
            // year are read in that calendar's own zone.
            instance = (Calendar) oTargetCal.clone();
        }
        int iYear = instance.get(Calendar.YEAR);
        int iWeekDay = instance.get(Calendar.DAY_OF_WEEK);
        int iDaysOfYear = instance.get(Calendar.DAY_OF_YEAR);

        int iCount = 0;
        if (iWeekDay == Calendar.SUNDAY || iWeekDay == Calendar.SATURDAY || isHoliday(iYear, iDaysOfYear)) {
            iCount--;
        }
        // When iN is 0 and the start day trades, no step is taken and the start day itself is
        // returned. With iN 0 from a non-trading day, the loop runs until the first trading day.
        if (iCount - iN != 0) {
            do {
                instance.add(Calendar.DAY_OF_YEAR, iAmount);
                iYear = instance.get(Calendar.YEAR);
                iWeekDay = instance.get(Calendar.DAY_OF_WEEK);
                iDaysOfYear = instance.get(Calendar.DAY_OF_YEAR);
                if (iWeekDay != Calendar.SUNDAY && iWeekDay != Calendar.SATURDAY
                        && !isHoliday(iYear, iDaysOfYear)) {
                    iCount++;
                }
            } while (iCount < iN);
        }
        instance.set(Calendar.MILLISECOND, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        return instance;
    }

    public int getNumberOfTradingDay(final Date oStartDate, final Date oEndDate, boolean bInclusive) {
        // createCalendar uses the JVM default zone, so with Date arguments the two end days are
        // judged there, while the stepped days use this profile's zone.
        return getNumberOfTradingDay(createCalendar(oStartDate), createCalendar(oEndDate), bInclusive);
    }

    /**
     * Counts trading days strictly between the two instants by 24-hour steps from the start, plus
     * the two end days themselves when bInclusive is set; a start after the end gives 0. From
     * Monday to Thursday at midnight, exclusive, the steps hit Tuesday and Wednesday for 2;
     * inclusive adds Monday and Thursday for 4.
     */
    public int getNumberOfTradingDay(final Calendar oStartCal, final Calendar oEndCal, boolean bInclusive) {
        int i = 0;
        if (oStartCal.compareTo(oEndCal) <= 0) {
            if (bInclusive) {
                if (isTradingDay(oStartCal)) {
                    i++;
                }
                if (isTradingDay(oEndCal)) {
                    i++;
                }
            }

            final Calendar oCal = Calendar.getInstance(m_oViewingTz);
            long lT1 = oStartCal.getTimeInMillis();
            // Stopping one day before the end keeps the end day out of the stepped count, since
            // bInclusive handles that day.
            final long lT2 = oEndCal.getTimeInMillis() - TradingProfile.DAY_IN_MS;
            if (lT1 <= lT2) {
                do {
                    lT1 += TradingProfile.DAY_IN_MS;
                    oCal.setTimeInMillis(lT1);
                    if (lT1 > lT2) {
                        break;
                    }
                    if (isTradingDay(oCal)) {
                        i++;
                    }
                } while (lT1 < lT2);
            }
        }
        return i;
    }

    /**
     * Fields are read in the calendar's own zone; a Monday-to-Friday date is a trading day unless
     * its day of year is listed for that year.
     */
    public boolean isTradingDay(Calendar oCal) {
        final int iCurrentYear = oCal.get(Calendar.YEAR);
        final int iWeekDay = oCal.get(Calendar.DAY_OF_WEEK);
        final int iDaysOfYear = oCal.get(Calendar.DAY_OF_YEAR);

        return iWeekDay != Calendar.SUNDAY && iWeekDay != Calendar.SATURDAY
                && !isHoliday(iCurrentYear, iDaysOfYear);
    }

    /**
     * Unlike isHoliday(int, int), this also returns true for Saturdays and Sundays.
     */
    public boolean isHoliday(Calendar oCal) {
        return !isTradingDay(oCal);
    }

    Calendar createCalendar(final Date oDate) {
        final Calendar oCal = Calendar.getInstance();
        oCal.setTimeInMillis(oDate.getTime());
        return oCal;
    }

    /**
     * 1230 gives 12 × 3,600,000 + 30 × 60,000 = 45,000,000 ms since midnight.
     */
    private long toMS(final int internationalTime) {
        final int[] aiTime = toHourAndSecond(internationalTime);
        return (aiTime[0] * HOUR_IN_MS + aiTime[1] * MINUTES_IN_MS);
    }

    public int getNumberOfSession() {
        return m_vTradingSession.size();
    }

    /**
     * Looks only at listed holidays; weekends are not considered here.
     */
    public boolean isHoliday(int iYear, int iDaysOfYear) {
        final Set<Integer> oHolidaysSet = m_hHolidaysInYearIdx.get(iYear);
        return oHolidaysSet == null ? false : oHolidaysSet.contains(iDaysOfYear);
    }

    /**
     * Splits hhmm by integer division, so 1230 gives [12, 30] and 930 gives [9, 30].
     */
    public int[] toHourAndSecond(int internationalTime) {
        try {
            final int[] aiResult = {
                internationalTime / 100, internationalTime % 100,};
            return aiResult;
        } catch (NumberFormatException nfex) {
            throw new NumberFormatException("Expected format: 'HHMM'" + nfex.getMessage());
        }
    }

    /**
     * Packs hour and minute as hhmm, so (9, 30) gives 930; minutes above 59 are not carried into
     * hours.
     */
    public int toInternationalTime(int hours, int minutes) {
        return (hours * 100 + minutes);
    }

    /**
     * Uses the current time in the JVM default zone, not in this profile's zone.
     */
    public int getInternationalTime() {
        final Calendar ocTime = Calendar.getInstance();
        return getInternationalTime(ocTime);
    }

    public int getInternationalTime(Calendar oCal) {
        return toInternationalTime(oCal.get(Calendar.HOUR_OF_DAY), oCal.get(Calendar.MINUTE));
    }

    /**
     * Two profiles are equal when their session lists hold equal ranges in the same order; name,
     * zone, holidays and cut-off are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TradingProfile)) {
            return false;
        }
        final TradingProfile oOther = (TradingProfile) obj;
        if (oOther.getNumberOfSession() == getNumberOfSession()) {
            final int ilen = oOther.m_vTradingSession.size();
            for (int i = 0; i < ilen; i++) {
                if (!m_vTradingSession.get(i).equals(oOther.m_vTradingSession.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object clone() {
        TradingProfile oClone;
        try {
            oClone = (TradingProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            oClone = new TradingProfile(m_sName);
        }
        // The session list is copied, so replacing or adding sessions on the clone leaves this
        // profile's list alone. The holidays are copied and the caches start empty; the other
        // fields come across as super.clone copied them.
        oClone.m_sName = m_sName;
        // The cloned zone is a separate object, so the != zone tests in localize and
        // isTimeInTradingSession treat it as different from the original zone object.
        oClone.m_oViewingTz = (TimeZone) m_oViewingTz.clone();
        oClone.m_vTradingSession = new ArrayList<Range<Integer>>(m_vTradingSession);
        oClone.m_totalTradingTimeInMS = -1;
        oClone.m_hHolidaysInYearIdx = new HashMap<Integer, Set<Integer>>();
        for (Map.Entry<Integer, Set<Integer>> oEntry : m_hHolidaysInYearIdx.entrySet()) {
            oClone.m_hHolidaysInYearIdx.put(oEntry.getKey(), new HashSet<Integer>(oEntry.getValue()));
        }
        oClone.m_hLocalizedTradingProfileCache = new HashMap<TimeZone, TradingProfile>();
        oClone.m_hTimeSet = null;
        oClone.m_hMergedProfile = null;
        return oClone;
    }

    /**
     * For TDP_PROFILE_HK this gives "Trading Profile - HK [1000,1230] [1430,1600] relative to "
     * followed by the zone's display name.
     */
    @Override
    public String toString() {
        final StringBuilder osb = new StringBuilder();
        osb.append("Trading Profile - ");
        osb.append(m_sName).append(' ');
        for (Range<Integer> r : m_vTradingSession) {
            osb.append("[").append(((Integer) r.getMin())).append(",").append(((Integer) r.getMax())).append("] ");
        }
        osb.append("relative to ").append(m_oViewingTz.getDisplayName());
        return osb.toString();
    }
}
