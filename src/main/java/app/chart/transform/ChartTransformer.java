/*
 * Maps a chart's period code and a byte transformation mode to a grouping aggregate, then uses
 * that aggregate to resample the chart's data store into a new, derived chart info.
 * isTransformable checks the pairing and throws on unsupported ones. getTransformer or
 * getTransformerInto then adjusts the mode for the chart's trading profile, looks up a prototype
 * GroupIterator in the shared static map and installs it as group clause 0 of a copied
 * GroupedAggregate. transformInto or transformTimed runs that aggregate over the source store and
 * links the derived store back to the source as observer and synchronized data. getTransformMode
 * supplies a default mode for a period code.
 */
package app.chart.transform;

import aggregate.GroupIterator;
import aggregate.GroupedAggregate;
import app.trading.TradingProfile;
import com.valletro.struc.CompositeDataSet;
import com.valletro.struc.CursorDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.idata2.StockChartInfo;
import com.valletro.struc.idata2.TimedChartInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is resolve the transformation stuff for StockChartInfo objects.
 */
public class ChartTransformer {

   /**
    * Prototype group iterators keyed by transformation mode, filled once by the static block and
    * only read afterwards. Lookups go through copyReset, so callers work on what that returns
    * rather than on the map entry. Modes with no key here, such as 100 or 109, make getTransformer
    * return null.
    */
   private static final Map<Byte, GroupIterator> transformerMap = new HashMap<Byte, GroupIterator>();

   /**
    * Base aggregate that getTransformer copies on each call; getTransformerInto copies a
    * caller-supplied base instead.
    */
   private static final StandardPeriodSet builderFactory = new StandardPeriodSet();

   static {
      transformerMap.put((byte) 101, new TwoDayBucket());
      transformerMap.put((byte) 102, new ThreeDayBucket());
      transformerMap.put((byte) 103, new FiveDayBucket());
      transformerMap.put((byte) 104, new TenDayPeriod());
      transformerMap.put((byte) 105, new FifteenDayBucket());
      transformerMap.put((byte) 106, new ThirtyDayBucket());
      // The negative key holds the futures-profile variant of mode 106. getTransformer rewrites
      // 106 to -106 for those profiles, and here it maps to the same iterator class as 106.
      transformerMap.put((byte) -106, new ThirtyDayBucket());
      // Keys 115, 116 and 117 are the profile-specific variants of mode 107 chosen in
      // getTransformer. Each TableLookupPeriod here takes two parallel int arrays of equal length.
      transformerMap.put((byte) 115, new TableLookupPeriod(new int[] { 9, 10, 11, 14, 15 },
            new int[] { 30, 30, 30, 0, 0 }));
      transformerMap.put((byte) 107, new AltTableLookupPeriod());
      transformerMap.put((byte) 116, new TableLookupPeriod(new int[] { 9, 10, 11, 12, 13, 14, 15, 16 },
            new int[] { 30, 0, 0, 0, 0, 0, 0, 0 }));
      transformerMap.put((byte) 117, new TableLookupPeriod(new int[] { 9, 10, 11, 12, 13, 14, 15, 16, 17 },
            new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
      transformerMap.put((byte) 118, new FuturesPeriod());
      // Mode 108 uses the single-int TableLookupPeriod constructor rather than the two-array form.
      transformerMap.put((byte) 108, new TableLookupPeriod(2));

      // Modes 110 to 114 serve the period groups tested from isGroup50to90 onward in
      // isTransformable; 109 is accepted there too but has no entry in this map.
      transformerMap.put((byte) 110, new WeekOfYear());
      transformerMap.put((byte) 111, new MonthlyPeriod());
      transformerMap.put((byte) 112, new QuarterlyPeriod());
      transformerMap.put((byte) 113, new HalfYearly());
      transformerMap.put((byte) 114, new YearlyPeriod());
   }

   /**
    * Always throws; the message carries both values so the rejected pairing can be read from the
    * exception.
    */
   private static final void throwUnsupportedMode(int nPeriodCode, byte nTransformationMode)
            throws InvalidPeriodException {
      throw new InvalidPeriodException("Non-transformable way:" + Integer.toString(nPeriodCode) + " transformation mode:"
            + Integer.toString(nTransformationMode));
   }

   /**
    * Period groups are tested in order and the first match decides; each group allows a fixed set
    * of modes. Listed modes return true, while unlisted modes and period codes in no group throw
    * InvalidPeriodException. False comes back only for group 69or94 with 112, group 68or93 with
    * 113 and group 67or95 with 114, and transformInto then skips the work without an exception.
    */
   public boolean isTransformable(int nPeriodCode, byte nTransformationMode) throws InvalidPeriodException {
      if (PeriodCodes.isGroup1to26(nPeriodCode)) {
         if (nTransformationMode == 100 ||
               nTransformationMode == 101 ||
               nTransformationMode == 102 ||
               nTransformationMode == 103 ||
               nTransformationMode == 104 ||
               nTransformationMode == 105 ||
               nTransformationMode == 106 ||
               nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup4to28(nPeriodCode)) {
         if (nTransformationMode == 101 ||
               nTransformationMode == 104 ||
               nTransformationMode == 106 ||
               nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup7to30(nPeriodCode)) {
         if (nTransformationMode == 106 ||
               nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup10to14(nPeriodCode)) {
         if (nTransformationMode == 103 ||
               nTransformationMode == 104 ||
               nTransformationMode == 105 ||
               nTransformationMode == 106 ||
               nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup15to18(nPeriodCode)) {
         if (nTransformationMode == 104 ||
               nTransformationMode == 106 ||
               nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup19to32(nPeriodCode)) {
         if (nTransformationMode == 106 ||
               nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup21to34(nPeriodCode)) {
         if (nTransformationMode == 107 ||
               nTransformationMode == 108) {
            return true;
         } else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      }
      else if (PeriodCodes.isGroup50to90(nPeriodCode)) {
         if (nTransformationMode == 109 ||
               nTransformationMode == 110 ||
               nTransformationMode == 111 ||
               nTransformationMode == 112 ||
               nTransformationMode == 113 ||
               nTransformationMode == 114)
            return true;
         else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup57to91(nPeriodCode)) {
         if (nTransformationMode == 110 ||
               nTransformationMode == 111 ||
               nTransformationMode == 112 ||
               nTransformationMode == 113 ||
               nTransformationMode == 114)
            return true;
         else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else if (PeriodCodes.isGroup62to92(nPeriodCode)) {
         if (nTransformationMode == 112 ||
               nTransformationMode == 113 ||
               nTransformationMode == 114)
            return true;
         else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      }
      else if (PeriodCodes.isGroup69or94(nPeriodCode)) {
         if (nTransformationMode == 112)
            return false;
         else if (nTransformationMode == 113 ||
               nTransformationMode == 114)
            return true;
         else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      }
      else if (PeriodCodes.isGroup68or93(nPeriodCode)) {
         if (nTransformationMode == 113)
            return false;
         else if (nTransformationMode == 114)
            return true;
         else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      }
      else if (PeriodCodes.isGroup67or95(nPeriodCode)) {
         if (nTransformationMode == 114)
            return false;
         else
            throwUnsupportedMode(nPeriodCode, nTransformationMode);
      } else
         throwUnsupportedMode(nPeriodCode, nTransformationMode);

      // Every branch above returns or throws through throwUnsupportedMode. The compiler cannot see
      // that the helper always throws, so this statement is required.
      return false;
   }
   
   /**
    * Builds a fresh aggregate for one profile. Mode 107 is first replaced by the profile's own
    * variant, and 106 by -106 for futures profiles. The prototype for the final mode is then
    * copied, given the profile if it is an ObserverSubject, and set as group clause 0 of a copy of
    * builderFactory. Returns null when the mode has no prototype.
    */
   protected GroupedAggregate getTransformer(TradingProfile profile, byte nTransformationMode) {
	   // pick the profile specific variant of the mode
	   if ((nTransformationMode == 107)) {
		   if (profile == TradingProfile.shanghai)
			   nTransformationMode = 115;
		   
		   if (profile == TradingProfile.unitedStates)
			   nTransformationMode = 116; 
		   
		   if (profile == TradingProfile.singapore)
			   nTransformationMode = 117; 
		   
		   // This test runs after the three named profiles, so a futures profile overrides any
		   // earlier match: a profile named FUTURES_X with mode 107 ends at 118 and FuturesPeriod.
		   // profile must be non-null for modes 106 and 107 because getName is called on it.
		   if (profile.getName().startsWith("FUTURES_") ||
				   profile == TradingProfile.hongKongAhftFuture2012 ||
					profile == TradingProfile.hongKongAhftHoliday) 
			   nTransformationMode = 118; 
	   } else 
		   if (nTransformationMode == 106 && (
				   profile.getName().startsWith("FUTURES_") ||
				   profile == TradingProfile.hongKongAhftFuture2012 ||
					profile == TradingProfile.hongKongAhftHoliday))
			   nTransformationMode = -106;      
	   
      // The lookup uses the possibly rewritten mode; reassigning the parameter affects only this
      // call.
      final GroupIterator builder = transformerMap.get(nTransformationMode);
      if (builder != null) {
         final GroupedAggregate result = builderFactory.copy();
         // The profile and the group clause below are applied to what copyReset returns, not to
         // the map entry directly.
         final GroupIterator usedBuilder = builder.copyReset();
         if (usedBuilder instanceof ObserverSubject)
        	 ((ObserverSubject) usedBuilder).setProfile(profile);
         result.setGroupClause(0, usedBuilder);
         return result;
      } else
         return null;
   }
   
   /**
    * Same mode rewriting and lookup as getTransformer, but the result is a copy of newBuilder.
    * newBuilder must therefore be non-null whenever the mode has a prototype.
    */
   protected GroupedAggregate getTransformerInto(GroupedAggregate newBuilder,
		   TradingProfile profile, byte nTransformationMode) {
	   // pick the profile specific variant of the mode
	   if ((nTransformationMode == 107)) {
		   if (profile == TradingProfile.shanghai)
			   nTransformationMode = 115;
		   
		   if (profile == TradingProfile.unitedStates)
			   nTransformationMode = 116; 
		   
		   if (profile == TradingProfile.singapore)
			   nTransformationMode = 117; 
		   
		   if (profile.getName().startsWith("FUTURES_") ||
				   profile == TradingProfile.hongKongAhftFuture2012 ||
					profile == TradingProfile.hongKongAhftHoliday) 
			   nTransformationMode = 118; 
	   } else 
		   if (nTransformationMode == 106 && (
				   profile.getName().startsWith("FUTURES_") ||
				   profile == TradingProfile.hongKongAhftFuture2012 ||
				   profile == TradingProfile.hongKongAhftHoliday))
			   nTransformationMode = -106;      
	   
      final GroupIterator builder = transformerMap.get(nTransformationMode);
      if (builder != null) {
         final GroupedAggregate result = newBuilder.copy();
         final GroupIterator usedBuilder = builder.copyReset();
         if (usedBuilder instanceof ObserverSubject)
        	 ((ObserverSubject) usedBuilder).setProfile(profile);
         result.setGroupClause(0, usedBuilder);
         return result;
      } else
         return null;
   }

   // returns the transformation mode for a period code, -1 if there is none
   public byte getTransformMode(int nPeriodCode) {
      // Within range 0to35 the groups are tested in order and the first match decides. Groups
      // 1to26 and 50to90 give -1; the others give a mode from 101 to 114, for example a code in
      // group 10to14 gives 103.
      if (PeriodCodes.isInRange0to35(nPeriodCode)) {
         if (PeriodCodes.isGroup1to26(nPeriodCode)) {
            return -1;
         }
         else if (PeriodCodes.isGroup4to28(nPeriodCode)) {
            return 101;
         }
         else if (PeriodCodes.isGroup7to30(nPeriodCode)) {
            return 102;
         }
         else if (PeriodCodes.isGroup10to14(nPeriodCode)) {
            return 103;
         }
         else if (PeriodCodes.isGroup15to18(nPeriodCode)) {
            return 104;
         }
         else if (PeriodCodes.isGroup19to32(nPeriodCode)) {
            return 105;
         }
         else if (PeriodCodes.isGroup21to34(nPeriodCode)) {
            return 106;
         }

         else if (PeriodCodes.isGroup22to35(nPeriodCode)) {
            return 107;
         }

         else if (nPeriodCode == 24) {
            // Reached only when 24 matched none of the groups tested before it.
            return 108;
         }
      } else if (PeriodCodes.isInRange50to95(nPeriodCode)) {
         if (PeriodCodes.isGroup50to90(nPeriodCode)) {
            return -1;
         }
         else if (PeriodCodes.isGroup57to91(nPeriodCode)) {
            return 110;
         }
         else if (PeriodCodes.isGroup62to92(nPeriodCode)) {
            return 111;
         }
         else if (PeriodCodes.isGroup68or93(nPeriodCode)) {
            return 113;
         }
         else if (PeriodCodes.isGroup67or95(nPeriodCode)) {
            return 114;
         }
         else if (PeriodCodes.isGroup69or94(nPeriodCode)) {
            return 112;
         }
      }

      // Also reached for in-range codes that match no group.
      return -1;
   }

   /**
    * Passes a null destination, so transformInto creates a new one when it transforms.
    */
   public StockChartInfo transform(StockChartInfo oInfo, byte nTransformationMode) throws InvalidPeriodException {
      return transformInto(oInfo, nTransformationMode, null);
   }
   
   /**
    * An invalid pairing throws. dest is returned unchanged, possibly null, when isTransformable
    * returns false or the mode has no prototype. Otherwise dest, or a new empty copy of oInfo when
    * dest is null, receives the aggregated store and has its price range recomputed.
    */
   public StockChartInfo transformInto(StockChartInfo oInfo, byte nTransformationMode,
		   StockChartInfo dest) throws InvalidPeriodException {
      if (oInfo == null)
         throw new NullPointerException("Missing 'oInfo' in the arguments.");
      
      if (isTransformable(oInfo.getPeriod(), nTransformationMode)) {
         final GroupedAggregate result = getTransformer(oInfo.getChartKey(), nTransformationMode);
         if (result != null) {
            result.getGroups().reset();

            // The computed series is later cast to CompositeDataSet when stored in dest, so
            // computeSeries must return one.
            final ObservableDataSet data = result.computeSeries(oInfo.getStore(), null, 0);
            data.setEventFiringMode((byte) -2);

            // Only a newly created destination gets offset 2 set to 0; a supplied dest keeps its
            // own offsets.
            if (dest == null) {
               dest = (StockChartInfo) oInfo.newEmpty();
               dest.setOffset2(0);
            }
            dest.setStore((CompositeDataSet) data);
            // The derived store observes the source store, and the aggregate is its synchronizer
            // with the source as synchronizing source. This keeps the derived data tied to the
            // source after the call returns.
            oInfo.getStore().addObserver(dest.getStore());

            result.setSynchronizingSource(oInfo.getStore());
            dest.getStore().setDataSynchronizer(result);
            // Returns the same dest after updatePriceRange recomputes its four summary values from
            // the new store.
            return updatePriceRange(dest);
         }
      }
      return dest;
   }

   /**
    * Perform chart info transformation.
    * @param result aggregate whose copy does the transformation.
    */
   public <I extends TimedChartInfo> I transformTimed(I oInfo, byte nTransformationMode, GroupedAggregate result) throws InvalidPeriodException {
      if (oInfo == null)
         throw new NullPointerException("Missing 'oInfo' in the arguments.");

      // Unlike transformInto, this always creates a new destination, returns null when nothing is
      // done and leaves the price range unchanged. The result parameter is the base copied by
      // getTransformerInto and is then replaced by that copy.
      if (isTransformable(oInfo.getPeriod(), nTransformationMode)) {
    	  result = getTransformerInto(result, oInfo.getChartKey(), nTransformationMode);
         if (result != null) {
            result.getGroups().reset();

            final CompositeDataSet data = oInfo.getStore();
            final ObservableDataSet data2 = result.computeSeries(data, null, 0);
            data2.setEventFiringMode((byte) -2);
            
            TimedChartInfo dest = (TimedChartInfo) oInfo.newEmpty();
            dest.setStore((CompositeDataSet) data2);
            final ObservableDataSet destData = dest.getStore();
            data.addObserver(destData);

            result.setSynchronizingSource(data);
            destData.setDataSynchronizer(result);
            return (I) dest;
         }
      }
      return null;
   }
   
   /**
    * A cursor spanning the store from its padding to its limit is moved over the columns at
    * offsets 2, 3, 5 and 6 in turn. Each column gives its maximum, except offset 3, which gives
    * its minimum. Null input is returned unchanged.
    */
   protected StockChartInfo updatePriceRange(StockChartInfo oInfo) {
      if (oInfo != null) {
         final ObservableDataSet data = oInfo.getStore();
         final CursorDataSet oCursor = data.deriveCursor(0, 0, data.getPadding(), 1,
               data.getLimit(), Double.MIN_VALUE, Double.MAX_VALUE);
         final int[] fields = new int[] { oInfo.getOffset(2),
               oInfo.getOffset(3),
               oInfo.getOffset(5),
               oInfo.getOffset(6) };
         double[] result = new double[4];
         for (int i = 0; i < 4; i++) {
            oCursor.setRange(fields[i], data.getPadding(), 1, (byte) 2);
            oCursor.calculateMaxAndMin();
            result[i] = (i == 1) ? oCursor.getMin() : oCursor.getMax();
         }
         // Results apply in order: offset 2 becomes the scale factor, offset 3 the offset value,
         // offset 5 the minimum price and offset 6 the maximum price.
         oInfo.setScaleFactor(result[0]);
         oInfo.setOffsetValue(result[1]);
         oInfo.setMinPrice(result[2]);
         oInfo.setMaxPrice(result[3]);
      }
      return oInfo;
   }

}
