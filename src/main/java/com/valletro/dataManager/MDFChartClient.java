/*
 * Turns chart criteria into single-security block requests. requestBlock picks a handler by
 * message ID, param and data mode. Each handler copies the criteria, reads ChartModels from the
 * shared CacheEngine for each parseable security, checks them with validateChart and sends a
 * WorkingContext carrying a date or month range to the parent's requestBlock. Work on a chart is
 * done while holding its payload's monitor. Several handlers follow the history request with one
 * for the live session and, when live updates are asked for, an auto-push request under a separate
 * reason. fetchPage splits requests per security code through the parent's fetchPage.
 */
package com.valletro.dataManager;

import app.chart.ChartModel;
import com.valletro.dataManager.BlockProvider.WorkingContext;
import com.valletro.struc.Market;
import com.valletro.struc.ProductType;
import com.valletro.struc.idata2.TimedChartInfo;
import com.valletro.util.DateUtils2;
import app.params.Criteria;
import app.chart.transform.PeriodCodes;
import app.request.ChartRequest;
import app.trading.TradingProfile;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A chart client to request for MDF chart service.
 */
class MDFChartClient extends MDFClientWrapper {

  /**
   * Source of every ChartModel used here, looked up by a bar or source key, a security id and
   * either an indicator id or a date. The constructor rejects null, so it is always set.
   */
  private final CacheEngine cache;
  /**
   * Supplies the bar counts that decide how far back a first fetch reaches; both constructors
   * replace this initial instance.
   */
  private PeriodCalculator calculator = new PeriodCalculator();

  /**
   * Parses the chart's stored start time in the zone zoneOf picks for the chart key;
   * requestHistoricalIntraday steps back one trading day from it.
   */
  private Calendar parseStartDate(TimedChartInfo info) {
    return DateUtils2.parseDate(info.getStartTime(), zoneOf(info.getChartKey()));
  }

  /**
   * Same as parseStartDate for the end time; requestRange and requestIntradaySeries count trading
   * days from it to the session to find what is missing.
   */
  private Calendar parseEndDate(TimedChartInfo info) {
    return DateUtils2.parseDate(info.getEndTime(), zoneOf(info.getChartKey()));
  }

  /**
   * Year-month calendar of the earliest known point: the smaller of the start time and the date
   * part of the first value, or the start time alone when the source count is 0.
   */
  private Calendar getEarliestCalendar(final TimedChartInfo info) {
    final int sourceCount = info.getSourceCount();
    final int source = sourceCount == 0 ? info.getStartTime() : DateUtils2.toDateOnly(info.getFirstValue());
    int here = info.getStartTime();
    return DateUtils2.parseYearMonth(Math.min(here, source), zoneOf(info.getChartKey()));
  }

  /**
   * Mirror of getEarliestCalendar using the larger of the end time and the date part of the last
   * value, so requestPeriodicBars counts months from whichever of the two is later.
   */
  private Calendar getLatestCalendar(final TimedChartInfo info) {
    final int sourceCount = info.getSourceCount();
    final int source = sourceCount == 0 ? info.getEndTime() : DateUtils2.toDateOnly(info.getLastValue());
    int here = info.getEndTime();
    return DateUtils2.parseYearMonth(Math.max(here, source), zoneOf(info.getChartKey()));
  }

  /**
   * Falls back to the JVM default zone when no profile is given, so the parse helpers still run
   * for a chart without a market.
   */
  private TimeZone zoneOf(TradingProfile market) {
    if (market != null) {
      return market.getTimeZone();
    }
    return TimeZone.getDefault();
  }

  /**
   * Writes through MarketCodes.logDebug under the fixed tag ChartClient; level is a free string
   * such as ERROR or IGNORE.
   */
  void log(String level, String message) {
    MarketCodes.logDebug("ChartClient", level, message);
  }

  /**
   * Appends the security id and message id to the text; the message is joined to "sid : " with no
   * separator added.
   */
  void logSkip(String level, String message, int sid, short msgId) {
    MarketCodes.logDebug("ChartClient", level, message + "sid : " + sid + " MSGID: " + msgId);
  }

  /**
   * Returns true when the chart must not be fetched, false when it passes every check. Checks run
   * in a fixed order: indicator available, period code enabled, supported period ranges, market,
   * security type, then name, and the first failure ends the run. Indicator, period-code, market,
   * type and name failures mark the chart and its children pending and set an error key as label.
   */
  private boolean validateChart(ChartModel<TimedChartInfo> chart, final int indicatorId, final char periodCode, final int period) {

    if (IndicatorChartHelper.isIndicatorAvailable(indicatorId) == false) {
      chart.setPendingRecursive(true);
      chart.setLabelRecursive(ChartErrorKeys.notSupportedIndicatorError);
      return true;
    }

    boolean enabled; // check indicator is enabled
    // Only '1', '5' and 'D' map to a helper check; any other code counts as disabled and rejects
    // the chart.
    switch (periodCode) {
      case '1':
        enabled = IndicatorChartHelper.isIntradayEnabled(indicatorId);
        break;
      case '5':
        enabled = IndicatorChartHelper.isInterdayEnabled(indicatorId);
        break;
      case 'D':
        enabled = IndicatorChartHelper.isDailyEnabled(indicatorId);
        break;
      default:
        enabled = false;
        break;
    }
    if (enabled == false) {
      chart.setPendingRecursive(true);
      chart.setLabelRecursive(ChartErrorKeys.notSupportedPeriodError);
      return true;
    }

    final int[][] periods = IndicatorChartHelper.getSupportedPeriods(indicatorId);
    PeriodCodes.getBaseCode(period); // get the base code
    // Each supported range goes to chart.updateRange with notSupportedPeriodError; the first range
    // for which it reports true rejects the chart and later ranges are not tried.
    for (int[] periodRange : periods) {
      if (chart.updateRange(ChartErrorKeys.notSupportedPeriodError, periodRange[0], periodRange[1], true)) {
        return true;
      }
    }

    // check market
    Market market = chart.getExchange();
    // Markets are compared by reference, so the chart's exchange must be the same instance as a
    // list entry; an empty list rejects every chart.
    Market[] supportedMarket = IndicatorChartHelper.getMarkerTypes(indicatorId);
    boolean found = false;
    for (Market s : supportedMarket) {
      if (s == market) {
        found = true;
        break;
      }
    }
    if (!found) {
      chart.setLabelRecursive(ChartErrorKeys.notSupportedMarketError);
      chart.setPendingRecursive(true);
      return true;
    }

    // check security type
    ProductType ProductType = chart.getSecurityType();
    ProductType[] supportedType = IndicatorChartHelper.getSecurityTypes(indicatorId);
    // A chart with no security type passes without looking at the supported list.
    found = ProductType == null;
    if (!found) {
      for (ProductType s : supportedType) {
        if (s == ProductType) {
          found = true;
          break;
        }

      }
    }
    if (!found) {
      chart.setLabelRecursive(ChartErrorKeys.notSupportedSecurityTypeError);
      chart.setPendingRecursive(true);
      return true;
    }

    // check name
    String[] supportedName = IndicatorChartHelper.getSupportedNames(indicatorId);
    // An empty name list accepts any name; otherwise the label's text must equal one entry
    // exactly, case included.
    found = supportedName.length == 0; // check the support name list is empty
    if (found == false) {
      String name = chart.getLabel().toString();
      for (int i = 0; i < supportedName.length; i++) {
        if (supportedName[i].equals(name)) {
          found = true;
          break;
        }
      }
    }
    if (found == false) {
      chart.setLabelRecursive(ChartErrorKeys.notSupportedSecurityError);
      chart.setPendingRecursive(true);
      return true;
    }
    return false;
  }

  /**
   * Uses a fresh PeriodCalculator; the cache must still not be null.
   */
  public MDFChartClient(CacheEngine cache, IMDFClient client) {
    this(cache, client, new PeriodCalculator());
  }

  /**
   * Throws NullPointerException for a null cache before storing anything; client goes to the
   * parent, which sends the actual block requests.
   */
  public MDFChartClient(CacheEngine cache, IMDFClient client, PeriodCalculator calculator) {
    super(client);
    if (cache == null) {
      throw new NullPointerException("Missing 'cacheEngine' in the arguments");
    }
    this.cache = cache;
    this.calculator = calculator;
  }

  /**
   * Routes by msgId and returns null in every case. A non-null param means explicit dates,
   * otherwise the data mode or isEmpty chooses between a range or periodic handler and a
   * historical fetch with a fixed bar key. For example 17201 with no param and data mode ON_VALUE
   * goes to requestHistoricalIntraday with bar key 52. Progress is reported only for known IDs; an
   * unknown ID is logged and returns at once.
   */
  @Override
  public int[] requestBlock(short msgId, Criteria criteria) {

    // The cast needs criteria to be a ChartRequest; any other Criteria throws ClassCastException
    // here.
    final ChartRequest request = (ChartRequest) criteria;
    byte barKey;

    switch (msgId) {
      case 17201:
        if (request.getParam() != null) {
          requestIntradayDates(request);
        } else if (request.getDataMode() != ChartRequest.ON_VALUE) {
          requestIntraday(request);
        } else {
          barKey = (byte) 52;
          requestHistoricalIntraday(msgId, barKey, request);
        }
        break;
      case 17205:
        // A LIVE source goes to requestIntradayNoLive, which skips the history step and runs only
        // the requestRange part; other source types check the data mode.
        if (request.getSourceType() == Criteria.SourceRange.LIVE) {
          requestIntradayNoLive(request);
        } else {
          if (request.getDataMode() != ChartRequest.ON_VALUE) {
            requestIntradayWithLive(request);
          } else {
            barKey = (byte) 53;
            requestHistoricalIntraday(msgId, barKey, request);
          }
        }
        break;
      case 17220:
        if (request.getDataMode() != ChartRequest.ON_VALUE) {
          requestDailyWithLive(request);
        } else {
          barKey = (byte) 55;
          requestHistoricalDaily(msgId, barKey, request);
        }
        break;
      case 18737:
        if (request.getParam() != null) {
          requestSpecialDates(request);
        } else if (!request.isEmpty()) {
          requestSpecialRange(request, true);
        } else {
          barKey = (byte) 68;
          requestHistoricalIntraday(msgId, barKey, request);
        }
        break;
      case 21553:
        if (request.getParam() != null) {
          requestDailyDates(request);
        } else if (!request.isEmpty()) {
          requestDailyRange(request, true);
        } else {
          barKey = (byte) 68;
          requestHistoricalIntraday(msgId, barKey, request);
        }
        break;
      case 21557:
        // An empty request takes the historical path with bar key 58; otherwise requestWeekly
        // runs.
        if (request.isEmpty()) {
          barKey = (byte) 58;
          requestHistoricalIntraday(msgId, barKey, request);
        } else {
          requestWeekly(request);
        }
        break;
      case 21572:
        if (request.isEmpty()) {
          barKey = (byte) 60;
          requestHistoricalDaily(msgId, barKey, request);
        } else {
          requestMonthly(request);
        }
        break;
      default:
        log("ERROR", "Unknown message ID:" + msgId);
        return null;
    }
    // Reached only after a known msgId was dispatched.
    IndicatorChartHelper.notifyProgress(request);
    return null;
  }

  /**
   * Works on a copy of the criteria so requestEach can derive sub-requests without touching the
   * caller's object. Type-two codes use 26929 when the reason is 18737 and 29745 otherwise, with
   * 29764 for other periods; type-one codes use 20529 and 20548; any other reason sends nothing.
   * Always returns null.
   */
  @Override
  public int[] fetchPage(short reason, Criteria criteria) {
    final ChartRequest afterCopied = (ChartRequest) criteria.copy();
    if (IndicatorChartHelper.isTypeTwoCode(reason)) {
      requestEach(afterCopied, reason == 18737 ? (short) 26929 : (short) 29745, (short) 29764);
    } else if (IndicatorChartHelper.isTypeOneCode(reason)) {
      requestEach(afterCopied, (short) 20529, (short) 20548);
    }

    return null;
  }

  /**
   * Sends one parent fetchPage per name that MarketCodes.parseCode accepts, skipping those that
   * give -1. Each sub-request is built by request.with from the previous one, passed back in as
   * subReq; the reason is intradayReason when the sub-request's period passes
   * PeriodCodes.isInRange0to35, otherReason otherwise.
   */
  private void requestEach(ChartRequest request, short intradayReason, short otherReason) {
    String[] codes = request.names();
    int length = codes.length;
    ChartRequest subReq = null;
    for (int i = 0; i < length; i++) {
      if (MarketCodes.parseCode(codes[i]) != -1) {
        subReq = (ChartRequest) request.with(codes[i], i, subReq);
        super.fetchPage(PeriodCodes.isInRange0to35(subReq.getPeriod()) ? intradayReason : otherReason, subReq);
      }
    }
  }

  /**
   * Fetches the missing bar key 52 bars and the session of the key 50 chart, validating both.
   */
  void requestIntraday(ChartRequest request) {
    requestIntradayRange(request, true);
  }

  void requestIntradayRange(ChartRequest request, boolean updateTime) {
    requestRange(request, (short) 17201, (byte) 52, (byte) 50, (short) 17201, (short) 20529, updateTime, true);
  }

  /**
   * Passes true, so requestIntradaySeries first fetches bar key 53 history and then the 17201
   * session range.
   */
  void requestIntradayWithLive(ChartRequest request) {
    requestIntradaySeries(request, (short) 17205, (byte) 53, (byte) 50, (short) 17205, (short) 17201,
      (short) 20529, true);
  }

  /**
   * Bar key 55 history and the key 54 live month both go through requestPeriodicBars.
   */
  void requestDailyWithLive(ChartRequest request) {
    requestPeriodicBars(request, (short) 17220, (byte) 55, (byte) 54, (short) 17220, (short) 20548);
  }

  void requestMonthly(ChartRequest request) {
    requestPeriodicBars(request, (short) 21572, (byte) 60, (byte) 59, (short) 21572, (short) 29764);
  }

  void requestWeekly(ChartRequest request) {
    requestIntradaySeries(request, (short) 21557, (byte) 58, (byte) 56, (short) 21557, (short) 21553,
      (short) 29745, true);
  }

  void requestSpecialRange(ChartRequest request, boolean updateTime) {
    requestRange(request, (short) 18737, (byte) 68, (byte) 56, (short) 18737, (short) 26929, updateTime, true);
  }

  /**
   * Used when the request carries explicit dates in its param.
   */
  void requestSpecialDates(ChartRequest request) {
    requestByDates(request, (short) 18737, (byte) 68, (byte) 56, (short) 18737, (short) 26929);
  }

  void requestDailyRange(ChartRequest request, boolean updateTime) {
    requestRange(request, (short) 21553, (byte) 68, (byte) 56, (short) 21553, (short) 29745, updateTime, true);
  }

  void requestDailyDates(ChartRequest request) {
    requestByDates(request, (short) 21553, (byte) 68, (byte) 56, (short) 21553, (short) 29745);
  }

  void requestIntradayDates(ChartRequest request) {
    requestByDates(request, (short) 17201, (byte) 51, (byte) 50, (short) 17201, (short) 20529);
  }

  /**
   * Passes false, so only the session range through requestRange is fetched, with no bar key 53
   * history step.
   */
  void requestIntradayNoLive(ChartRequest request) {
    requestIntradaySeries(request, (short) 17205, (byte) 53, (byte) 50, (short) 17205, (short) 17201,
      (short) 20529, false);
  }

  /**
   * Loads older bars for each security whose chart is not ready, ending one trading day before the
   * oldest loaded day or the session. Charts that fail validateChart are skipped; ready charts are
   * logged and, when operation 1 was asked for, marked pending.
   */
  @SuppressWarnings("unchecked")
  private void requestHistoricalIntraday(short msgId, byte barKey, ChartRequest request) {
    CacheEngine tmpCache = this.cache;
    ChartRequest reqCriteria = (ChartRequest) request.copy();
    int tempPeriod = reqCriteria.find("req.chart.period", -1);
    for (int i = 0, len = reqCriteria.keyNames.length; i < len; i++) {
      int sid = MarketCodes.parseCode(reqCriteria.keyNames[i]);
      // Indicator id stored under req.indicator for this key and position, 0 when absent; 0
      // becomes a null indID so the cache key has no indicator part.
      int indicatorId = reqCriteria.indexOf(reqCriteria.keyNames[i], i, "req.indicator", 0);
      final TradingProfile market = MarketCodes.getMarket(sid);
      Calendar yesterday = MarketCodes.getSessionCalendar(market);
      Integer indID = (indicatorId != 0) ? indicatorId : null;

      if (MarketCodes.isNone(sid)) {
        continue;
      }
      ChartModel<TimedChartInfo> chart = (ChartModel<TimedChartInfo>) tmpCache.get(barKey, sid, indID);
      TimedChartInfo chartInfo = chart.getInfo();
      // With operation 1 the pending state is cleared before validation, so only this pass can set
      // it again.
      applyPending(reqCriteria, chart);

      // Message 17201 is checked as period code '1', any other message as '5'.
      boolean expired = validateChart(chart, indicatorId, msgId == 17201 ? '1' : '5', tempPeriod);

      synchronized (chart.getPayload()) {
        if (expired) {
          continue;
        }
        if (!chartInfo.isReady()) {
          // The negated calcCountUpper result for the viewable size and period; its sign picks the
          // direction of the range below.
          int numSlices = -calculator.calcCountUpper(market, reqCriteria.getViewableDimension(), reqCriteria.period);
          Calendar lastDay;
          // A kind-zero chart starts one trading day before the session calendar; otherwise one
          // trading day before its parsed start, falling back to the session calendar if parsing
          // throws.
          if (chartInfo.isKindZero()) {
            lastDay = market.subtractTradingDays(yesterday, 1);
          } else {
            try {
              lastDay = market.subtractTradingDays(parseStartDate(chartInfo), 1);
            } catch (Exception ex) {
              ex.printStackTrace();
              lastDay = market.subtractTradingDays(yesterday, 1);
            }
          }
          int endDate = DateUtils2.toDateKey(lastDay);
          int toDate;
          int startDate;
          // Negative count: the range runs back from lastDay. With numSlices -10, toDate is
          // lastDay moved by -9 trading days and startDate is lastDay, ten trading days in all. A
          // non-negative count moves startDate by numSlices - 1 and keeps toDate at lastDay.
          if (numSlices < 0) {
            toDate = DateUtils2.toDateKey(market.addTradingDaysAsTime(lastDay, numSlices + 1));
            startDate = endDate;
          } else {
            startDate = DateUtils2.toDateKey(market.addTradingDaysAsTime(lastDay, numSlices - 1));
            toDate = endDate;
          }
          WorkingContext bean = new WorkingContext();
          // Arguments in order: 0, barKey, 1, the end, to and start date keys, the signed count,
          // two zeros and the indicator id or null.
          bean.setParams((byte) 0, barKey, (byte) 1, endDate, toDate, startDate, numSlices, 0, 0, indID);
          if (indicatorId != 0) {
            bean.setIndType(indicatorId);
          }

          // A fresh single-security request carries the WorkingContext; copyFrom2 then brings over
          // further settings from the criteria copy.
          ChartRequest subReq = new ChartRequest();
          subReq.setStock(reqCriteria.keyNames[i]);
          subReq.setInternal(bean);
          subReq.copyFrom2(reqCriteria);

          super.requestBlock(msgId, subReq);
        } else {
          logSkip("IGNORE", "No need to fetch HISTORICAL intraday data due to EOS ", sid, msgId);
          if (reqCriteria.hasOperation(1)) {
            chart.setPendingRecursive(true);
          }
        }
      }
    }
  }

  /**
   * Loads older month-keyed bars for each security whose chart is not ready, validated with period
   * code 'D'. The start month is one month before now for a kind-zero chart, or one month before
   * the earliest known point otherwise; the end month is that start moved by delta + 1 months.
   */
  @SuppressWarnings("unchecked")
  private void requestHistoricalDaily(short msgId, byte barKey, ChartRequest request) {
    CacheEngine tmpCache = this.cache;
    ChartRequest req = (ChartRequest) request.copy();
    int tempPeriod = req.find("req.chart.period", -1);
    for (int i = 0, len = req.keyNames.length; i < len; i++) {
      int sid = MarketCodes.parseCode(req.keyNames[i]);
      if (MarketCodes.isNone(sid)) {
        continue;
      }
      final TradingProfile market = MarketCodes.getMarket(sid);
      final TimeZone zone = market.getTimeZone();
      int indicatorId = req.indexOf(req.keyNames[i], i, "req.indicator", 0);
      Integer indID = (indicatorId != 0) ? indicatorId : null;
      ChartModel<TimedChartInfo> chart = (ChartModel<TimedChartInfo>) tmpCache.get(barKey, sid, indID);
      TimedChartInfo chartInfo = chart.getInfo();

      applyPending(req, chart);
      boolean expired = validateChart(chart, indicatorId, 'D', tempPeriod);
      synchronized (chart.getPayload()) {
        if (expired) {
          continue;
        }
        // Default start: one month before the current time in the market's zone, with hour and
        // minute set to 0.
        Calendar from = MarketCodes.getCalendar(zone);
        from.add(Calendar.MONTH, -1);
        from.set(Calendar.HOUR, 0);
        from.set(Calendar.MINUTE, 0);
        if (chartInfo.isReady()) { // Ignore if the chart is EOS
          logSkip("IGNORE", "No need to fetch HISTORICAL interday data due to EOS", sid, msgId);
          if (req.hasOperation(1)) {
            chart.setPendingRecursive(true);
          }
        } else {
          int delta;
          if (chartInfo.isKindZero()) {
            delta = -calculator.calcCountUpper(market, req.getViewableDimension(), req.period);
          } else {
            try {
              from = getEarliestCalendar(chartInfo);
              from.add(Calendar.MONTH, -1);
              from.set(Calendar.HOUR, 0);
              from.set(Calendar.MINUTE, 0);
              delta = -calculator.calcCountUpper(market, req.getViewableDimension(), req.period);
            } catch (Exception ex) {
              ex.printStackTrace();
              // If the earliest point cannot be read the count falls back to -6, and from keeps
              // the default month unless it was already replaced.
              delta = -6;
            }
          }
          int startMonthKey = DateUtils2.toYearMonthKey(from);
          // Example: with delta -12 the end month is from moved by -11 months, twelve month keys
          // counting both ends.
          int endMonthKey = DateUtils2.toYearMonthKey(MarketCodes.addMonths(from, delta + 1));
          // Starts before 1990 are not fetched; flag 4 is added to the chart info instead, and
          // pending is set when operation 1 was asked for.
          if (from.get(Calendar.YEAR) < 1990) {
            logSkip("IGNORE", "No need to fetch HISTORICAL interday data due to less than 1990", sid, msgId);
            if (req.hasOperation(1)) {
              chart.setPendingRecursive(true);
            }
            chartInfo.addFlag((byte) 4);
          } else {
            WorkingContext params = new WorkingContext();

            params.setRangeParams((byte) 0, barKey, (byte) 1, startMonthKey,
                endMonthKey, delta, 0, 0, indID);
            if (indicatorId != 0) {
              params.setIndType(indicatorId);
            }

            // Create a new single sub-chart request for this security code.
            ChartRequest subReq = new ChartRequest();
            subReq.setStock(req.keyNames[i]);
            subReq.setInternal(params);
            subReq.copyFrom2(req);

            // Request this security.
            super.requestBlock(msgId, subReq);
          }
        }
      }
    }
  }

  /**
   * When isNoLiveRequest is true, the fiveMinColor chart is validated with '5' and the trading
   * days missing since its last bar are requested under req2; a chart with no such days is marked
   * pending instead. For each non-none security it then builds a param request holding the session
   * date and indicator id and calls requestRange with bar key -1, updateTime false and validate
   * false, so only the dailyColor chart's session is fetched, unvalidated.
   */
  @SuppressWarnings("unchecked")
  void requestIntradaySeries(ChartRequest request, short reason, byte fiveMinColor, byte dailyColor, short req2,
                             short reason2, short reason3, boolean isNoLiveRequest) {
    CacheEngine tempCache = this.cache;
    ChartRequest reqCriteria = (ChartRequest) request.copy(), param;
    int tempPeriod = reqCriteria.find("req.chart.period", -1);
    for (int i = 0, len = reqCriteria.keyNames.length; i < len; i++) {
      final int sid = MarketCodes.parseCode(reqCriteria.keyNames[i]);
      int indicatorId = reqCriteria.indexOf(reqCriteria.keyNames[i], i, "req.indicator", 0);
      final TradingProfile market = MarketCodes.getMarket(sid);
      Calendar yesterday = MarketCodes.getSessionCalendar(market);
      Integer indID = (indicatorId != 0) ? indicatorId : null;

      if (MarketCodes.isNone(sid)) {
        continue;
      }
      if (isNoLiveRequest) {
        ChartModel<TimedChartInfo> chart = (ChartModel<TimedChartInfo>) tempCache.get(fiveMinColor, sid, indID);
        // Pending is cleared first so validateChart or an up-to-date result can set it again.
        chart.setPendingRecursive(false);
        TimedChartInfo chartInfo = chart.getInfo();
        boolean expired = validateChart(chart, indicatorId, '5', tempPeriod);
        synchronized (chart.getPayload()) {
          if (!expired) {
            int endDate;
            Calendar startCalendar;
            boolean upToDate = false;
            if (!chartInfo.isKindZero()) {
              try {
                Calendar endCalendar = parseEndDate(chartInfo);
                // fetch number of dates between start and end
                endDate = market.countTradingDays(endCalendar, yesterday, false);
                // A count of zero or less marks the chart pending and requests nothing for it.
                if (endDate <= 0) {
                  chart.setPendingRecursive(true);
                  upToDate = true;
                  startCalendar = null;
                } else {
                  // Otherwise fetching starts on the trading day after the last bar.
                  startCalendar = market.nextTradingDays(endCalendar, 1);
                }
              } catch (Exception ex) {
                // When the end time cannot be parsed the chart is handled like a kind-zero one.
                endDate = -calculator.calcCountLower(market, reqCriteria.getViewableDimension(), reqCriteria.period);
                startCalendar = market.subtractTradingDays(yesterday, 1);
              }
            } else {
              endDate = -calculator.calcCountLower(market, reqCriteria.getViewableDimension(), reqCriteria.period);
              startCalendar = market.subtractTradingDays(yesterday, 1);
            }
            if (!upToDate) {
              int endDate2 = DateUtils2.toDateKey(startCalendar);
              int toDate;
              int startDate;
              // The sign of endDate picks the direction, as in requestRange: negative counts run
              // back from startCalendar, positive ones forward from it.
              if (endDate < 0) {
                toDate = DateUtils2.toDateKey(market.addTradingDays(startCalendar, endDate + 1));
                startDate = endDate2;
              } else {
                startDate = DateUtils2.toDateKey(market.addTradingDays(startCalendar, endDate - 1));
                toDate = endDate2;
              }
              WorkingContext bean = new WorkingContext();
              bean.setParams((byte) 1, fiveMinColor, (byte) 1, endDate2, toDate, startDate,
                  endDate, 0, 0, indID);
              if (indicatorId != 0) {
                bean.setIndType(indicatorId);
              }

              ChartRequest subReq = new ChartRequest();
              subReq.setStock(reqCriteria.keyNames[i]);
              subReq.setInternal(bean);
              subReq.setReload(reqCriteria.isLegacy());
              subReq.copyFrom2(reqCriteria);
              super.requestBlock(req2, subReq);
            }
          }
        }
      }
      // Runs for every non-none security whatever isNoLiveRequest is; the session date goes into
      // param.
      param = new ChartRequest();
      param.setStock(reqCriteria.keyNames[i]);
      param.setParam(yesterday.getTime());
      param.setReload(reqCriteria.isLegacy());
      param.copyFrom(reqCriteria);
      // renameKey and putAt carry the key name and its indicator id at position 0 into the new
      // request, since requestRange reads the indicator by key and index.
      param.renameKey(null, reqCriteria.keyNames[i]);
      param.putAt(reqCriteria.keyNames[i], 0, "req.indicator", indicatorId);
      param.copyFrom2(reqCriteria);
      requestRange(param, reason2, (byte) -1, dailyColor, reason2, reason3, false, false);
    }
  }

  /**
   * For each security, optionally fetches the missing bars of the barKey chart when updateTime is
   * true, then the current session of the sourceKey chart, then an auto-push request. With
   * validate false neither chart goes through validateChart. Both charts have pending cleared
   * before any check. req2 is the message id for both fetches and reason3 the one for the
   * auto-push.
   */
  @SuppressWarnings("unchecked")
  void requestRange(ChartRequest request, short reason, byte barKey, byte sourceKey, short req2, short reason3,
                    boolean updateTime, boolean validate) {
    CacheEngine tempCache = this.cache;
    ChartRequest reqCriteria = (ChartRequest) request.copy();
    int tempPeriod = reqCriteria.find("req.chart.period", -1);
    boolean autoPush = reqCriteria.isLiveUpdate();
    for (int i = 0, len = reqCriteria.keyNames.length; i < len; i++) {
      int sid = MarketCodes.parseCode(reqCriteria.keyNames[i]);
      int indicatorId = reqCriteria.indexOf(reqCriteria.keyNames[i], i, "req.indicator", 0);
      final TradingProfile market = MarketCodes.getMarket(sid);
      Calendar session = MarketCodes.getSessionCalendar(market);
      Integer indID = (indicatorId != 0) ? indicatorId : null;

      if (MarketCodes.isNone(sid)) {
        continue;
      }
      ChartModel<TimedChartInfo> chart;
      TimedChartInfo chartInfo;
      // With updateTime false no barKey chart is read, so barKey may be any value, such as -1 from
      // requestIntradaySeries.
      if (updateTime) {
        chart = (ChartModel<TimedChartInfo>) tempCache.get(barKey, sid, indID);
        chartInfo = chart.getInfo();
        chart.setPendingRecursive(false);
      } else {
        chart = null;
        chartInfo = null;
      }
      ChartModel<TimedChartInfo> liveChart = (ChartModel<TimedChartInfo>) tempCache.get(sourceKey, sid, indID);
      liveChart.setPendingRecursive(false);
      TimedChartInfo liveInfo = liveChart.getInfo();

      if (updateTime) {
        boolean fetch = !(validate && validateChart(chart, indicatorId, '1', tempPeriod));
        synchronized (chart.getPayload()) {
          if (fetch) {
            int count;
            Calendar from;
            boolean upToDate = false;
            if (!chartInfo.isKindZero()) {
              try {
                Calendar endCalendar = parseEndDate(chartInfo);
                // number of trading days between the last bar and the session
                count = market.countTradingDays(endCalendar, session, false);
                // A count of zero or less marks the chart pending and skips the history request.
                if (count <= 0) {
                  chart.setPendingRecursive(true);
                  upToDate = true;
                  from = null;
                } else {
                  from = market.nextTradingDays(endCalendar, 1);
                }
              } catch (Exception ex) {
                // An unparseable end time falls back to the kind-zero count and start.
                count = -calculator.calcCountLower(market, reqCriteria.getViewableDimension(), reqCriteria.period);
                from = market.subtractTradingDays(session, 1);
              }
            } else {
              count = -calculator.calcCountLower(market, reqCriteria.getViewableDimension(), reqCriteria.period);
              from = market.subtractTradingDays(session, 1);
            }
            if (!upToDate) {
              int baseKey = DateUtils2.toDateKey(from);
              int fromKey;
              int toKey;
              // Example: a kind-zero chart with count -5 starts one trading day before the
              // session; toKey is that day moved by -4 trading days and fromKey that day, five
              // days in all. A chart 3 trading days behind gets count 3, starts the day after its
              // last bar, and fromKey is 2 trading days later.
              if (count < 0) {
                toKey = DateUtils2.toDateKey(market.addTradingDays(from, count + 1));
                fromKey = baseKey;
              } else {
                fromKey = DateUtils2.toDateKey(market.addTradingDays(from, count - 1));
                toKey = baseKey;
              }
              WorkingContext bean = new WorkingContext();
              bean.setMsgId(req2);
              bean.setParams((byte) 1, barKey, (byte) 1, baseKey, toKey, fromKey, count, 0, 0, indID);
              if (indicatorId != 0) {
                bean.setIndType(indicatorId);
              }

              ChartRequest subReq = new ChartRequest();
              subReq.setStock(reqCriteria.keyNames[i]);
              subReq.setInternal(bean);
              subReq.setReload(reqCriteria.isLegacy());
              subReq.copyFrom2(reqCriteria);
              super.requestBlock(req2, subReq);
            }
          }
        }
      }

      // The live chart is also checked with period code '1', unless validate is false.
      boolean liveFetch = !(validate && validateChart(liveChart, indicatorId, '1', tempPeriod));
      synchronized (liveChart.getPayload()) {
        if (liveFetch) {
          int sessionKey = DateUtils2.toDateKey(session);
          // When the live info has flag 2 set, the chart is marked pending and no live request is
          // sent.
          if (liveInfo.hasFlag2()) {
            liveChart.setPendingRecursive(true);
          } else {
            Calendar now = MarketCodes.getCalendar(market.getTimeZone());
            int lastTime;
            try {
              int passed;
              // Existing live data is kept only when the session is today and the market time
              // number is past the cut-off and below 200000; lastTime is then the
              // month-day-hour-minute of the last value, or 0 without sources. Otherwise the live
              // info is cleared and time 0 is sent.
              if (DateUtils2.isSameDay(session, now)
                  && (passed = MarketCodes.getTimeNumber(market.getTimeZone())) > market.getCutOffTime()
                  && passed < 200000) {
                if (!liveInfo.isKindZero() && liveInfo.getSourceCount() != 0) {
                  lastTime = DateUtils2.toMonthDayHourMinute(DateUtils2.parseMonthDayTime(liveInfo.getLastValue()));
                } else {
                  lastTime = 0;
                }
              } else {
                liveInfo.clear();
                lastTime = 0;
              }
            } catch (Exception ex) {
              ex.printStackTrace();
              lastTime = 0;
            }
            WorkingContext bean = new WorkingContext();
            bean.setMsgId(req2);
            // Start, end and base are all the session key with a count of 1, and the third
            // argument is 0 here where the history request passes 1.
            bean.setParams((byte) 1, sourceKey, (byte) 0, sessionKey, sessionKey, sessionKey, 1, lastTime, 0, indID);
            if (indicatorId != 0) {
              bean.setIndType(indicatorId);
            }

            ChartRequest subReq = new ChartRequest();
            subReq.setStock(reqCriteria.keyNames[i]);
            subReq.setInternal(bean);
            subReq.setReload(reqCriteria.isLegacy());
            subReq.copyFrom2(reqCriteria);
            super.requestBlock(req2, subReq);
          }
        }
      }
      // Sent only when live updates were requested and the live chart was not rejected; it goes
      // under reason3 and copies no other settings from the criteria.
      if (autoPush && liveFetch) {
        // auto push to the cache
        WorkingContext bean11 = new WorkingContext();
        bean11.setMsgId(reason3);
        bean11.setDefaultLowParams((byte) 1, sourceKey, (byte) 2, 1, 1, 0, 0, indID);
        if (indicatorId != 0) {
          bean11.setIndType(indicatorId);
        }

        ChartRequest setReq1 = new ChartRequest();
        setReq1.setStock(reqCriteria.keyNames[i]);
        setReq1.setInternal(bean11);
        super.requestBlock(reason3, setReq1);
      }
    }
  }

  /**
   * Fetches the missing month-keyed bars of the barKey chart and the current month of the liveKey
   * chart, both validated with 'D', then optionally an auto-push under reason3. Both fetches use
   * reason as message id.
   */
  @SuppressWarnings("unchecked")
  void requestPeriodicBars(ChartRequest request, short reason, byte barKey, byte liveKey, short req2, short reason3) {
    CacheEngine tempCache = this.cache;
    ChartRequest req = (ChartRequest) request.copy();
    int tempPeriod = req.find("req.chart.period", -1);
    boolean autoPush = req.isLiveUpdate();
    boolean skipLive = false;
    boolean pushLive = false;
    for (int i = 0, len = req.keyNames.length; i < len; i++) {
      int sid = MarketCodes.parseCode(req.keyNames[i]);
      int indicatorId = req.indexOf(req.keyNames[i], i, "req.indicator", 0);
      final TradingProfile market = MarketCodes.getMarket(sid);
      final TimeZone zone = market.getTimeZone();
      Integer indID = (indicatorId != 0) ? indicatorId : null;

      if (MarketCodes.isNone(sid)) {
        continue;
      }
      ChartModel<TimedChartInfo> chart = (ChartModel<TimedChartInfo>) tempCache.get(barKey, sid, indID);
      chart.setPendingRecursive(false);
      TimedChartInfo chartInfo = chart.getInfo();
      ChartModel<TimedChartInfo> liveChart = (ChartModel<TimedChartInfo>) tempCache.get(liveKey, sid, indID);
      liveChart.setPendingRecursive(false);
      TimedChartInfo liveInfo = liveChart.getInfo();

      boolean expired = validateChart(chart, indicatorId, 'D', tempPeriod);
      // lastTime and skipLive are reset for each security, while pushLive is only cleared after an
      // auto-push is sent.
      int lastTime = 0;
      skipLive = false;
      synchronized (chart.getPayload()) {
        if (!expired) {
          Calendar from = MarketCodes.getCalendar(zone);
          from.add(Calendar.MONTH, -1);
          int delta;
          boolean upToDate = false;
          if (chartInfo.isKindZero()) {
            delta = -calculator.calcCountLower(market, req.getViewableDimension(), req.period);
          } else {
            try {
              Calendar latest = getLatestCalendar(chartInfo);
              Calendar lastMonth = MarketCodes.getCalendar(zone);
              latest.add(Calendar.MONTH, 1);
              lastMonth.add(Calendar.MONTH, -1);
              // months from the month after the latest bar up to last month
              int years = lastMonth.get(Calendar.YEAR) - latest.get(Calendar.YEAR);
              // Example: newest bar in month index 2, now month index 5 of the same year; latest
              // becomes index 3, lastMonth index 4, so delta is 5 - 4 = 1 and from becomes latest.
              delta = lastMonth.get(Calendar.MONTH) + 1 - (latest.get(Calendar.MONTH) + 1) + years * 12;
              // A negative delta, such as -1 when the newest bar is in last month, marks the chart
              // pending and requests no history.
              if (delta >= 0) {
                from = latest;
              } else {
                chart.setPendingRecursive(true);
                upToDate = true;
              }
            } catch (Exception ex) {
              ex.printStackTrace();
              // When the newest bar cannot be read, the count is the negated clampCount result for
              // the arguments 6, 48 and 22.0; from stays one month before now.
              delta = -calculator.clampCount(market, req.getViewableDimension(), 6, 48, 22.0F);
            }
          }
          if (!upToDate) {
            int startMonthKey = DateUtils2.toYearMonthKey(from);
            // The end month is offset one step toward from: delta + 1 for negative counts, delta -
            // 1 otherwise, so delta 1 makes it equal the start month.
            Calendar to = MarketCodes.addMonths(from, delta < 0 ? delta + 1 : delta - 1);
            int endMonthKey = DateUtils2.toYearMonthKey(to);
            WorkingContext bean = new WorkingContext();
            bean.setRangeParams((byte) 1, barKey, (byte) 1, startMonthKey, endMonthKey, delta, 0, 0, indID);
            if (indicatorId != 0) {
              bean.setIndType(indicatorId);
            }

            ChartRequest subReq = new ChartRequest();
            subReq.setStock(req.keyNames[i]);
            subReq.setInternal(bean);
            subReq.setReload(req.isLegacy());
            subReq.copyFrom2(req);
            super.requestBlock(reason, subReq);
          }
        }
      }

      boolean liveExpired = validateChart(liveChart, indicatorId, 'D', tempPeriod);
      synchronized (liveChart.getPayload()) {
        if (!liveExpired) {
          int today = MarketCodes.getDateNumber(zone);
          int sessionDate = DateUtils2.toDateKey(MarketCodes.getSessionDate(market));
          int sessionKey = DateUtils2.toDateKey(MarketCodes.getSessionCalendar(market));
          int monthKey = DateUtils2.toYearMonthKey(MarketCodes.getCalendar(zone));
          // Only when today equals the session date is live data kept: a newest point dated after
          // the session key marks the chart pending and downgrades the request to FETCH_CACHED. On
          // other days the live info is cleared and lastTime stays 0.
          if (today == sessionDate) {
            try {
              if (!liveInfo.isKindZero() && !liveInfo.isEmpty()) {
                lastTime = DateUtils2.toDateKey(DateUtils2.parseMonthDayTime(liveInfo.getLastValue()));
                if (lastTime > sessionKey) {
                  liveChart.setPendingRecursive(true);
                  skipLive = true;
                  log("IGNORE", "No need to fetch LIVE DAILY");
                }
              }
              // Set once today's live data was read without error; it enables the auto-push below.
              pushLive = true;
            } catch (Exception ex) {
              ex.printStackTrace();
              lastTime = 0;
            }
          } else {
            liveInfo.clear();
          }
          WorkingContext bean = new WorkingContext();
          // The month key is both start and end with a count of 1, so only the current month is
          // requested.
          bean.setRangeParams((byte) 1, liveKey, (byte) 0, monthKey, monthKey, 1, lastTime, 0, indID);
          if (indicatorId != 0) {
            bean.setIndType(indicatorId);
          }
          bean.setFetchMode(skipLive ? WorkingContext.FETCH_CACHED : WorkingContext.FETCH_FULL);

          ChartRequest subReq = new ChartRequest();
          subReq.setStock(req.keyNames[i]);
          subReq.setInternal(bean);
          subReq.setReload(req.isLegacy());
          subReq.copyFrom2(req);
          super.requestBlock(reason, subReq);
        }
      }
      // Needs live updates requested, a live chart that passed validation, and pushLive set by a
      // same-day session read.
      if (autoPush && !liveExpired && pushLive) {
        // auto push to the cache
        WorkingContext bean11 = new WorkingContext();
        bean11.setDefaultLowParams((byte) 1, liveKey, (byte) 2, 1, 1, 0, 0, indID);
        if (indicatorId != 0) {
          bean11.setIndType(indicatorId);
        }

        ChartRequest setReq1 = new ChartRequest();
        setReq1.setStock(req.keyNames[i]);
        setReq1.setInternal(bean11);
        super.requestBlock(reason3, setReq1);
        pushLive = false;
      }
    }
  }

  /**
   * Operation 1 makes a handler clear the chart's pending state before it is validated or skipped;
   * without it the existing state is left as is.
   */
  private void applyPending(ChartRequest req, ChartModel<?> chart) {
    if (req.hasOperation(1)) {
      chart.setPendingRecursive(false);
    }
  }

  /**
   * Requests one chart per security and per date in the param, or one for BASE_DATE when none are
   * given. A date other than BASE_DATE that is not the session day reads the barKey chart stored
   * for that date; the other cases use the sourceKey chart without a date. Source charts get a
   * time filter like requestRange's live step, and with live updates an auto-push under reason3
   * follows each non-dated request.
   */
  @SuppressWarnings("unchecked")
  void requestByDates(ChartRequest reqCriteria, short reason, byte barKey, byte sourceKey, short req2, short reason3) {

    Date[] dates = IndicatorChartHelper.toDateArray(reqCriteria.getParam());
    // Null or empty dates become a single BASE_DATE, which the loop recognises by reference.
    if(dates == null || dates.length==0) dates = new Date[]{ChartRequest.BASE_DATE};
    final int dateSize = dates.length;
    CacheEngine tempCache = this.cache;
    ChartRequest params;
    final int size = reqCriteria.keyNames.length;
    int sid;
    params = (ChartRequest) reqCriteria.copy();
    boolean autoPush = params.isLiveUpdate();
    boolean pending = false;
    for (int i = 0; i < size; i++) {
      sid = MarketCodes.parseCode(params.keyNames[i]);

      final TradingProfile market = MarketCodes.getMarket(sid);
      Calendar maEnd = MarketCodes.getSessionCalendar(market);
      final boolean typeTen = IndicatorChartHelper.isTypeTen(sid);

      if (MarketCodes.isNone(sid)) continue;

      for (int j = 0; j < dateSize; j++) {
        Calendar tempEnd;
        Date tempDate = dates[j];
        // BASE_DATE is matched by identity, not by value.
        boolean isInter = tempDate == ChartRequest.BASE_DATE;
        boolean isDated;
        byte fallback;
        if (!isInter && !DateUtils2.isSameDay(tempDate, maEnd)) {
          // a past date
          tempEnd = Calendar.getInstance(market.getTimeZone());
          tempEnd.setTimeInMillis(tempDate.getTime());
          isDated = true;
          fallback = barKey;
        } else if (isInter && !typeTen) {
          maEnd.getTime();
          tempDate = null;
          isInter = false;
          isDated = false;
          fallback = sourceKey;
          tempEnd = maEnd;
        } else {
          // Remaining cases: a date on the session day, or BASE_DATE for a type-ten security,
          // where isInter stays true and the keys below become -1.
          tempEnd = Calendar.getInstance(market.getTimeZone());
          tempEnd.setTimeInMillis(tempDate.getTime());
          fallback = sourceKey;
          tempDate = null;
          isDated = false;
        }

        // The cache key holds the date only for past dates; tempDate was set to null in the other
        // cases.
        ChartModel<TimedChartInfo> chart = (ChartModel<TimedChartInfo>) tempCache
                                                                                .get(fallback, sid, tempDate);
        TimedChartInfo chartInfo = chart.getInfo();
        chart.setPendingRecursive(false);

        if (chartInfo.hasFlag2()) {
          chart.setPendingRecursive(true);
        } else {
          // isInter, true here only for BASE_DATE on a type-ten security, sends -1 for both keys;
          // otherwise both are tempEnd's date key.
          int alt = isInter ? -1 : DateUtils2.toDateKey(tempEnd);
          int endSerial =isInter ? -1:alt;
          // Records whether this request used the source chart, which the auto-push below depends
          // on.
          pending = fallback == sourceKey;
          int time;
          if (fallback == sourceKey) {
            Calendar now = MarketCodes.getCalendar(market.getTimeZone());
            try {
              // Existing source data is kept, with the last value's time sent, only for BASE_DATE
              // or for the current day between the cut-off and 200000; otherwise the info is
              // cleared and time is 0.
              if (isInter || DateUtils2.isSameDay(tempEnd, now)) {
                int passed = MarketCodes.getTimeNumber(market.getTimeZone());
                if (isInter || (passed > market.getCutOffTime() && passed < 200000)) {
                  if (!chartInfo.isKindZero() && chartInfo.getSourceCount() != 0) {
                    time = DateUtils2.toMonthDayHourMinute(DateUtils2.parseMonthDayTime(chartInfo.getLastValue()));
                  } else {
                    time = 0;
                  }
                } else {
                  chartInfo.clear();
                  time = 0;
                }
              } else {
                chartInfo.clear();
                time = 0;
              }
            }catch (Exception ex){
              // A parse failure skips both the request and the auto-push for this date; the loop
              // goes on with the next date.
              ex.printStackTrace();continue;
            }
          } else {
            time = 0;
          }
          WorkingContext bean = new WorkingContext();
          // The fourth argument is 1 only for past dates, and the date takes the place other
          // handlers give the indicator id.
          bean.setRangeParams((byte) 1, fallback, (byte) (isDated ? 1 : 0), alt, endSerial, 1, time, 0, tempDate);

          ChartRequest subReq = new ChartRequest();
          subReq.setParam(params.getParam());
          subReq.setStock(params.keyNames[i]);
          subReq.setInternal(bean);
          subReq.setReload(params.isLegacy());
          subReq.copyFrom2(params);
          super.requestBlock(req2, subReq);
        }
        // pending is cleared after each push, so a later date sends one only if its own request
        // sets pending again.
        if (!isDated && pending && autoPush) {
          // auto push to the cache
          WorkingContext bean11 = new WorkingContext();
          bean11.setDefaultLowParams((byte) 1, sourceKey, (byte) 2, 1, 1, 0, 0, null);

          ChartRequest setReq1 = new ChartRequest();
          setReq1.setStock(params.keyNames[i]);
          setReq1.setInternal(bean11);
          setReq1.setReload(params.isLegacy());
          super.requestBlock(reason3, setReq1);
          pending = false;
        }
      }
    }
  }

}
