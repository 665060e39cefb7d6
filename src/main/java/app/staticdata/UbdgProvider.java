/*
 * Supplies market data from UBDG data groups and fills chart stock records from the cached static,
 * snapshot and derivative tables. loadProperties sets the local and remote locations, creates one
 * ValidatingTask loader per configured market and fills the time-sensitive and essential task
 * lists. Loading reports progress to a static Criteria.Tracker shared by every instance; while it
 * is null, init, prepare and resetFutureProfiles skip their tracked work and group errors are
 * ignored. onIndicator then copies names, prices, type flags and future or warrant details into
 * each StockData. The constructor installs SymbolClassifier as the global symbol provider, which
 * onIndicator reads back.
 */
package app.staticdata;

import app.App;
import app.AppRegistry;
import app.chart.StockData;
import app.data.MarketDataCache;
import app.groupinfo.GroupInfoLoader;
import app.model2.AbstractDataStore;
import app.model2.DataField;
import app.model2.DefaultDataStore;
import app.model2.TypedAccessor;
import app.params.Criteria;
import app.request.StockRequest;
import chart.StreamCallback;
import com.valletro.dataManager.MarketCodes;
import com.valletro.struc.Market;
import com.valletro.struc.ProductType;
import com.valletro.util.DateUtils2;
import com.valletro.util.SecurityProviders;
import com.valletro.util.Strings;
import com.valletro.util.SymbolChecker;
import com.valletro.util.SymbolMarketResolver;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Market data provider backed by UBDG data groups.
 **/
public class UbdgProvider extends MarketDataCache implements StreamCallback {

   /**
    * Static, so one tracker is shared by all providers and loaders; set it before init or prepare,
    * or they skip their tracked work.
    */
   private static Criteria.Tracker listener = null;
   public static void setListener(Criteria.Tracker lr) {
      listener = lr;
   }

   public UbdgProvider() {
      // onIndicator later reads this provider back through SecurityProviders.getProvider() to
      // resolve each stream code's market.
      SecurityProviders.setProvider(new SymbolClassifier());
   }


   /**
    * Disables the loader registered for the market when the current access controller does not
    * accept it; markets without a loader are left alone.
    */
   private void disableMarketTask(Market m) {
      if (!AppRegistry.getCurrent().getAccessController().acceptsRecord(m)) {
         RemoteDataManager hkUBDG = (GroupInfoLoader) getSeriesByKey(m);
         if (hkUBDG != null) {
             hkUBDG.setEnabled(false);
         }
      }
   }

   /**
    * Loader for one market that reports each group to the tracker, skips stale time-sensitive
    * groups and decides which errors stop loading.
    */
   private class ValidatingTask extends GroupInfoLoader {

      public ValidatingTask(CharSequence market) {
         super(market);
      }

      /**
       * Strips the market prefix from the lowercased group name before matching, so market "hk"
       * and group "HKQuote" are looked up as "quote" in both essential lists.
       */
      private boolean isEssentialTask(DataGroup remoteGroup){
         String group = remoteGroup.getName().toString().toLowerCase();
         if (group.startsWith(getMarket().toString())) {
            group = group.substring(getMarket().length(), group.length());
         }
         return getEssentialTasks(UbdgProvider.this).contains(group) || getEssentialGroups(UbdgProvider.this).contains(group);
      }

      /**
       * Same prefix stripping as isEssentialTask, matched against the time-sensitive task and
       * group lists.
       */
      private boolean isTimeSensitiveTask(DataGroup remoteGroup) {
         String group = remoteGroup.getName().toString().toLowerCase();
         if (group.startsWith(getMarket().toString())) {
            group = group.substring(getMarket().length(), group.length());
         }
         return getTimeSensitiveTasks(UbdgProvider.this).contains(group) || getTimeSensitiveGroups(UbdgProvider.this).contains(group);
      }

      @Override
      public void onLoadCompleted() throws Exception{
         super.onLoadCompleted();
      }

      @Override
      public void prepare() throws Exception {
         // With no tracker nothing is loaded here; the two property groups are tracked before
         // load("") so their failures are reported too.
         if (listener != null) {
           listener.begin(RemoteDataManager.remotePropGroup);
           listener.begin(RemoteDataManager.remoteGroupPropGroup);
            load("");
            Collection<DataGroup> groups = getGroups();
            // Top-level enabled groups are announced before any child group, so a tracker sees
            // each parent begin before its children.
            for (DataGroup g : groups) {
               if (g.isEnabled() && getParentGroup(g) == null) {
                  listener.begin(g);
               }

            }
            for (DataGroup g : groups) {
               if (g.isEnabled() && getParentGroup(g) != null) {
                  listener.begin(g);
               }
            }
         }
      }

      @Override
      public void onGroupLoadingCompleted(DataGroup group) {
         if (listener == null) {
            // safety switch
            return;
         }
         listener.onSuccess(group);
      }

      @Override
      public void onGroupLoadingStart(DataGroup group) {

      }

      @Override
      public void onGroupParsingStart(DataGroup group) {

      }

      @Override
      protected boolean shouldProcessGroup(DataGroup group) {
         boolean valid = true;

         // Other groups are always processed; only groups in a time-sensitive list are checked
         // against the session date.
         if (isTimeSensitiveTask(group)) {
            logger.infoTagged("VALIDATE", Calendar.getInstance().getTime().toString());
            // A time-sensitive data group is valid only if it was updated on or after the
            // session date. Both dates are compared as date keys in HK time.
            long timestamp = group.getTimestamp();
            // The group timestamp is read in HK time so its date key matches the session calendar;
            // e.g. a group stamped the day before the session date gives a smaller key and is
            // skipped.
            Calendar hk = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
            hk.setTimeInMillis(timestamp);
            int lastTradingDate = DateUtils2.toDateKey(MarketCodes.getSessionCalendar(getMarketInfo()));
            int updateDate = DateUtils2.toDateKey(hk);
            valid = updateDate >= lastTradingDate;
            logger.infoTagged("VERIFY", group.describe() + updateDate + " < " + lastTradingDate + " Valid: " + valid);
         }
         return valid;
      }

      @Override
      public boolean logError(Exception e) {
         // Errors not tied to a group go through logGroupError with a null group, which always
         // counts as a rejection.
         return logGroupError(null, e);
      }

      @Override
      public boolean logGroupError(DataGroup group, Exception e) {
         if (listener == null) {
            // safety switch
            return true;
         }
         super.logError(e);

         // A null group, an essential group or either property group rejects the market and
         // returns false; any other group is reported as a timeout and loading continues.
         if (group == null || isEssentialTask(group) || group == RemoteDataManager.remotePropGroup || group == RemoteDataManager.remoteGroupPropGroup) {
            listener.onReject(group, e);
            // halt discovery on the market
            return false;
         }
         listener.onTimeout(group, e);
         // skip this error and continue processing subsequent tasks
         return true;
      }

      @Override
      public void onStatus(String msg) {
      }

   }


   /**
    * Indexed by month number 1 to 12; index 0 holds the zero char, so month 3 maps to 'H' and
    * month 12 to 'Z'.
    */
   private static final char[] monthCodes = new char[] { 0, 'F', 'G', 'H', 'J', 'K', 'M', 'N', 'Q', 'U', 'V', 'X', 'Z' };

   /**
    * Four lowercased name lists filled by parseTaskList and read by ValidatingTask through the
    * static accessors below.
    */
   private List<CharSequence> timeSensitiveTasks = new ArrayList<CharSequence>();
   private List<CharSequence> timeSensitiveGroups = new ArrayList<CharSequence>();
   private List<CharSequence> essentialTasks = new ArrayList<CharSequence>();
   private List<CharSequence> essentialGroups = new ArrayList<CharSequence>();

   static List getEssentialGroups(UbdgProvider ubdgProvider) {
      return ubdgProvider.essentialGroups;
   }

   static List getEssentialTasks(UbdgProvider ubdgProvider) {
      return ubdgProvider.essentialTasks;
   }

   static List getTimeSensitiveGroups(UbdgProvider ubdgProvider) {
      return ubdgProvider.timeSensitiveGroups;
   }

   static List getTimeSensitiveTasks(UbdgProvider ubdgProvider) {
      return ubdgProvider.timeSensitiveTasks;
   }

   static Criteria.Tracker getListener() {
      return listener;
   }

   /**
    * Returns label 1 of the market model for the given type, or an empty string when no model is
    * cached.
    */
   private CharSequence getSymbolName(int type) {
      TypedAccessor uc = super.getMarketModel(type);
      if (uc != null) {
         return uc.getLabel(1);
      }
      return "";
   }

   @Override
   public Market lookupService(String symbol) {
      // A trailing "TABLET" or "MOBILE" is cut off first, so "X US TABLET" becomes "X US " and
      // then maps to US.
      symbol = symbol.toUpperCase();
      // handle X US TABLET, X US MOBILE = use the first part only
      if (symbol.contains("TABLET")) {
         symbol = symbol.substring(0, symbol.indexOf("TABLET"));
      }
      if (symbol.contains("MOBILE")) {
         symbol = symbol.substring(0, symbol.indexOf("MOBILE"));
      }
      // Any name containing "US" anywhere maps to US, and "IX" maps to FX; every other name must
      // match a Market constant exactly.
      if (symbol.contains("US")) {
        return Market.US;
      } else if (symbol.equalsIgnoreCase("IX")) {
         return Market.FX;
      }
      return Market.valueOf(symbol);
   }

   /**
    * Splits a pipe-delimited property into trimmed, lowercased names appended to the target; a
    * missing or empty property adds nothing, and repeated calls append again.
    */
   private void parseTaskList(Properties p, String propName, List<CharSequence> target) {
      String list = p.getProperty(propName, "");
      if (Strings.isNullOrEmpty(list)) {
         return;
      }
      TokenReader tokenizer = TokenizerFactory.createAuto(list, "|");
      while (tokenizer.hasNext()) {
         String group = tokenizer.nextToken().trim().toLowerCase();
         target.add(group);
      }
   }

   /**
    * Calculates the tick size for the given price.
    *
    * @param cp The current price of the stock.
    * @param bp The basic price to calculate the step size.
    * @return the tick size calculated from the price.
    */
   public double getTickSize(double cp, double bp) {
      // min { bp, cp} finds the smaller value of bp and cp
      // This method accepts both positive and negative prices
      cp = (cp < 0) ? -cp : cp;
      // The price is taken as its absolute value and bp is lowered to it when smaller; e.g. cp =
      // -12 and bp = 50 give bp = 12, which falls in the band below 30 and returns 0.050.
      bp = (bp < cp) ? bp : cp;
      // Each band's upper bound is exclusive, so a price of exactly 0.25 returns 0.005, and
      // anything from 500 up returns 1.000.
      if (bp < 0.25) {
         return 0.001;
      } else if (bp < 0.5) {
         return 0.005;
      } else if (bp < 10.00) {
         return 0.010;
      } else if (bp < 30.00) {
         return 0.050;
      } else if (bp < 100.00) {
         return 0.050;
      } else if (bp < 200.00) {
         return 0.200;
      } else if (bp < 500.00) {
         return 0.500;
      } else {
         return 1.000;
      }
   }

   @Override
   public void onIndicator(StockData stock) {

      // Later steps overwrite float 100005 in turn, so the value from the last matching source
      // wins: static price, then table 10060, then table 10059, then the 10055 lookup.
      CharSequence streamCode = stock.getStockName();
      int stockUid = StockRequest.parseCode(streamCode);
      Market m = Market.UNDEFINED;

      AbstractDataStore staticData = (DefaultDataStore) super.getCachedModel(stockUid);
      DataField snapData = super.getStatModel(stockUid);
      SymbolChecker sc = SecurityProviders.getProvider();
      // Stays empty unless the symbol resolves to HK, so the per-domain map lookups below use the
      // "hk" tables only for HK symbols.
      String cacheDomain = "";

      if (sc != null) {
         m = Market.HK;
         m = sc.resolveMarket(streamCode, m);
         if (m == Market.HK) {
            cacheDomain = "hk";
         } 
      }

 
      if (snapData != null) {
         // The snapshot record gets offset 500 before being attached to the stock as its module.
         snapData.setOffset(500);
        stock.setModule(snapData);
      }
      if (staticData != null) {
         double price = staticData.getDouble(150000);
         // When the static record's price is zero, the snapshot value is used instead, if a
         // snapshot exists.
         if (price == 0 && snapData != null) {
            price = snapData.getDouble(150500);
         }
         String shortName = staticData.getLabel(1);
         String longName = staticData.getLabel(3);
         String streamName = staticData.getLabel(2);
         // A long name containing '?' is replaced by the short name.
         if (!Strings.isNullOrEmpty(longName) && longName.contains("?")) {
            longName = shortName;
         }
         stock.setFloat(100005, (float) price);

         stock.setShort(10000, staticData.getShort(10000));

         stock.setText(1, shortName);
         stock.setText(3, longName);
         stock.setText(2, streamName);
         stock.setText(6, staticData.getLabel(6));
          
         String exchCode = getSymbolName(staticData.getShort(10000)).toString();
         // With no exchange label for the security type, HK symbols fall back to "HKEX"; other
         // markets keep the empty label.
         stock.setText(7, (Strings.isNullOrEmpty(exchCode) && m == Market.HK ) ? "HKEX" : exchCode);
         stock.setDouble(150001, getTickSize(price, price));

         if (m == Market.US) {
            stock.setInt(30000, 1); // market code: US
         }
         // Type flags are reset before one is set from the security type code; codes not listed in
         // the switch leave every flag cleared.
         stock.resetState();
         short ssc =  staticData.getShort(10000);
         switch (ssc) {
            case 1: // Stock
               stock.setStock(true);
               break;
            case 2: // Warrant
            case 3:
            case 21: // Warrant
            case 22: // Warrant
            case 23: // Warrant
               stock.setWarrant(true);
               break;
            case 24: // CBBC
               stock.setCbbc(true);
               break;
            case 4:
            case 5:
               stock.setStock(true);
               break;
            case 7: // Index
               stock.setIndex(true);
               break;
         }
         
      }

      // Every entry of table 10060 whose field 30001 equals this stock's uid overrides the price
      // and sets text 6 to "HSI".
      Map<CharSequence, DataField> warrants = super.getMap(cacheDomain, 10060);
      Iterator<DataField> iter = warrants.values().iterator();
      while (iter.hasNext()) {
         DataField info = iter.next();
         if (info.getInt(30001) == stockUid) {
            stock.setFloat(100005, info.getFloat(100001));
            stock.setText(6, "HSI");
         }
      }

      // The entry is keyed by joinKeys of the stock uid; its field 30002 is split into expiry
      // month (remainder by 100) and expiry year (quotient by 100).
      DataField ubdgData = super.getMap(cacheDomain, 10059).get(super.joinKeys(stockUid));
      if (ubdgData != null) {
         try {

            stock.setFloat(100005, ubdgData.getFloat(100001));
            stock.setFloat(100416, ubdgData.getFloat(100002));
            stock.setFloat(100417, ubdgData.getFloat(100003));
            stock.setInt(30401, (ubdgData.getInt(30002) % 100)); // expiry
                                                                        // month
            stock.setInt(30402, (ubdgData.getInt(30002) / 100)); // expiry year
            stock.setFloat(30401, (ubdgData.getInt(30002) % 100)); // expiry
                                                                          // month
            stock.setInt(30402, (ubdgData.getInt(30002) / 100)); // expiry year


            stock.setFloat(100423, ubdgData.getFloat(100005));
            stock.setFloat(100410, ubdgData.getFloat(100004));
            
            // The linked entry is found through this entry's field 30000; when present it supplies
            // field 30403, the formatted code in text 301 and the label used for text 6.
            DataField future = super.getMap(cacheDomain, 10060).get(super.joinKeys(ubdgData.getInt(30000)));
            if (future != null) {
               stock.setInt(30403, future.getInt(30002));
               stock.setText(301, StockRequest.formatCode(future.getInt(30001)).toString());

                String label = future.getLabel(4);

               // The month and year are read back from the stock; e.g. month 7 and year 12 give
               // text 6 as the label followed by 'N' and '2'.
               int monthCode = stock.getInt(30401);
               int yearCode = stock.getInt(30402);

               String text;
               // A month outside 0 to 12 throws here, and the empty catch leaves whatever fields
               // were already set.
               text = label + monthCodes[monthCode];
               text += String.valueOf(yearCode % 10);

               stock.setText(6, text);
               stock.setText(7, "HKF");
            }
         } catch (Exception e) {
         }
      }

      Map<CharSequence, DataField> futures = super.getMap(cacheDomain, 10055);
      // Only numeric codes scan table 10055; each entry linked to this uid takes its price from
      // the 10059 entry keyed by its field 30000.
      if (sc.isNumericCode(streamCode)) {
         Iterator<DataField> fiter = futures.values().iterator();
         while (fiter.hasNext()) {
            DataField info = fiter.next();
            if (info.getInt(30001) == stockUid) {
               DataField ud = super.getMap(cacheDomain, 10059).get(super.joinKeys(info.getInt(30000)));
               if (ud != null) {
                  stock.setFloat(100005, ud.getFloat(100001));
               }
            }
         }
      }
   }

   @Override
   public final boolean accepts(String dataType) {
      // Returns true for every data type.
      return true;
   }

   @Override
   public void end() {

   }

   @Override
   public void init() throws Exception {
      if (listener != null) {
         // super.init runs only with a tracker present; each registered loader is then reported to
         // the tracker as succeeded.
         super.init();
         for (DataManager t : getSeries()) {
            listener.onSuccess(t);
         }
      }
   }

   @Override
   public void resetFutureProfiles() throws Exception {
      // The base reset runs first and, with a tracker present, once more after the tracker is
      // reset.
      super.resetFutureProfiles();
      Criteria.Tracker listener = getListener();
      if (listener != null) {
         listener.reset();
         super.resetFutureProfiles();
         Collection<DataManager> markets = getSeries();
         // Markets the access controller rejects are disabled before the remaining loaders are
         // announced to the tracker.
         disableMarketTask(Market.HK);
         disableMarketTask(Market.US);
         disableMarketTask(Market.SZ);
         disableMarketTask(Market.SH);
         for (DataManager market : markets) {
            listener.begin(market);
         }
      }  
   }

   @Override
   public void start() {

   }

   public void loadProperties(Properties p) {
      String localUri = p.getProperty("UBDG.localURI");
      if (Strings.isNullOrEmpty(localUri)) {
         // Without a local URI the group name defaults to the data folder under the application
         // home.
         setGroupName(AppRegistry.getCurrent().getAppHome() + "/data/");
      } else {
         setGroupName(localUri);
      }
      String remoteUri = p.getProperty("UBDG.remoteURI");
      if (Strings.isNullOrEmpty(remoteUri)) {
         // Without a remote URI the source is chosen by running mode; any other mode leaves the
         // source unset.
         App.RunningMode environment = AppRegistry.getCurrent().getRunningMode();
         switch (environment) {
            case DEVELOPMENT:
               setSourceName("http://203.0.113.10:8091/ubdg/");
               break;
            case UAT:
               setSourceName("http://data-uat.example/ubdg/");
               break;
            case PRODUCTION:
               setSourceName("http://data1.example/ubdg/");
               break;
            default:
               break;
         }
      } else {
         setSourceName(remoteUri);
      }
      String aggregatedUri = p.getProperty("UBDG.aggregatedURI");
      // A URI that is only whitespace counts as empty and clears the aggregate key; a non-blank
      // one is stored untrimmed.
      if (!Strings.isNullOrEmpty(aggregatedUri == null ? null : aggregatedUri.trim())) {
         setAggregateKey(aggregatedUri);
      } else {
         setAggregateKey("");
      }
      // the connect timeout is parsed but not applied
      Strings.toIntOrDefault(p.getProperty("UBDG.connectTimeout"), 5000);
      // The read timeout, 5000 ms by default, is applied to each market loader created below.
      int readTimeout = Strings.toIntOrDefault(p.getProperty("UBDG.readTimeout"), 5000);
      String markets = p.getProperty("UBDG.markets", "");
      if (!Strings.isNullOrEmpty(markets)) {
         TokenReader tokenizer = TokenizerFactory.createAuto(markets, "|");
         while (tokenizer.hasNext()) {
            // Each market name is uppercased for lookupService but passed lowercased to the
            // loader, which uses it as the group name prefix.
            String name = tokenizer.nextToken().toUpperCase();
            Market m = lookupService(name);
            try {
               RemoteDataManager loader = new ValidatingTask(name.toLowerCase());
               loader.setTimeoutMillis(readTimeout);
               addSeries(m, loader);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      parseTaskList(p, "UBDG.timeSensitveTasks", this.timeSensitiveTasks);
      parseTaskList(p, "UBDG.timeSensitveGroups", timeSensitiveGroups);
      parseTaskList(p, "UBDG.essentialGroups", essentialGroups);
      parseTaskList(p, "UBDG.essentialTasks", essentialTasks);
   }

   /**
    * Resolves markets, security types and display names of symbols from the
    * cached static data.
    */
   public class SymbolClassifier extends SymbolMarketResolver {

      /**
       * Classifies an HK symbol by the security type code of its cached static
       * record; symbols of other markets are treated as stocks.
       *
       * @param symbolCode The symbol to test
       * @return the product type of the symbol.
       */
      private ProductType getSecurityType(CharSequence symbolCode) {
         // Symbols that resolve to a market other than HK, or have no cached static record, are
         // classed as STOCK.
         Market m = Market.HK;
         
         m = resolveMarket(symbolCode, m);
         if (m != Market.HK) {
            return ProductType.STOCK;
         }

         int uid = MarketCodes.parseCode(symbolCode);
         TypedAccessor info = UbdgProvider.this.getCachedModel(uid);
         if (info == null) {
            return ProductType.STOCK;
         }
         // Field 10000 holds the security type code; unlisted codes fall through to STOCK.
         switch (info.getShort(10000)) {
            case 1: // Stock
               return ProductType.STOCK;
            case 21: // Warrant
            case 22: // Warrant
            case 23: // Warrant
               return ProductType.WARRANT;
            case 24: // CBBC
               return ProductType.CBBC;
            case 4:
            case 5:
               return ProductType.STOCK;
            case 7: // Index
               return ProductType.INDEX;
         }
         return ProductType.STOCK;
      }

      @Override
      public boolean isIndexCode(CharSequence symbolCode) {
         return getSecurityType(symbolCode) == ProductType.WARRANT;
      }

      @Override
      public boolean isStockCode(CharSequence symbolCode) {
         return getSecurityType(symbolCode) == ProductType.CBBC;
      }

      @Override
      public CharSequence formatCode(CharSequence symbolCode, byte format) {
         // Format 0 gives label 1, format 1 gives label 2 and format 2 gives label 3; an unknown
         // format or uncached uid gives an empty string.
         int uid = StockRequest.parseCode(symbolCode);
         TypedAccessor info = UbdgProvider.this.getCachedModel(uid);
         if (info == null) {
            return "";
         }
         if (format == 0) {
            return info.getLabel(1);
         }
         if (format == 2) {
            return info.getLabel(3);
         }
         if (format == 1) {
            return info.getLabel(2);
         }
         return "";
      }

      @Override
      public boolean isNumericCode(CharSequence symbolCode) {
         Market m = this.getMarket(symbolCode);
         // An HK symbol counts as numeric when its uid has an entry in the "hk" table 10059 or is
         // at least 200000; symbols of every other market return false.
         if (m == Market.HK) {
            int uid = MarketCodes.parseCode(symbolCode);
            DataField info = UbdgProvider.this.getMap("hk", 10059).get(UbdgProvider.this.joinKeys(uid));
            if (info != null) {
               return true;
            }
            if (uid >= 200000) {
               return true;
            }
         }
         return false;
      }

      public Market getMarket(CharSequence symbolCode) {

         // Without a dot the whole string is taken as the suffix, since lastIndexOf returns -1.
         String symbol = symbolCode.toString();
         // market suffix after the dot
         String suffix = symbol.substring(symbol.lastIndexOf(".") + 1);

         if ("HK".equalsIgnoreCase(suffix)) {
            // HK symbols whose text starts with "2" are treated as HK futures; e.g. "20001.HK"
            // gives HK_FUTURES and "00005.HK" gives HK.
            if (symbol.startsWith("2")) {
               return Market.HK_FUTURES;
            }
            return Market.HK;
         } else if ("SZ".equalsIgnoreCase(suffix)) {
            return Market.SZ;
         } else if ("SH".equalsIgnoreCase(suffix)) {
           return Market.SH;
         } else if ("US".equalsIgnoreCase(suffix)) {
            return Market.US;
         }
         return Market.UNDEFINED;
      }
   }
}
