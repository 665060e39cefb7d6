/*
 * Splits a time-sorted data set into consecutive groups by date or time of day, and sets how
 * grouped columns are combined. Each clause reads an integer timestamp from a row and turns it
 * into a group key through nextTime. nextGroupablePosition then walks the rows and returns the
 * index where that key next changes. Interday clauses read YYYYMMDD. Intraday clauses read
 * MMDDHHMM and build keys from month, day and a slot number. Scan position and last key are state
 * kept per instance, so reset or setActiveGroup must run before a fresh scan. The two aggregators
 * choose first, last, max, min or sum per column key.
 */
package com.valletro.ds.idata2;

import com.valletro.struc.IDataSet;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.query.AggregateClause;
import com.valletro.struc.query.Aggregator;
import com.valletro.struc.query.SortedRangeGroupClause;

import java.util.Calendar;

public class IDataTransformationClauseSet {
	
	/**
	 * Keys each date by quarter: months 1–3 give 0, 4–6 give 1, 7–9 give 2 and 10–12 give 3. Any
	 * other month is logged and gives -1. The year is not part of the key, so a group starts only
	 * when the quarter changes between neighbouring rows.
	 */
	public static class SeasonlyGroupClause extends InterdayGroupClause {
		@Override
		public int nextTime(int iYear, int iMonth, int iDay) {
			int quarter=0;
			if(iMonth < 1 || iMonth > 3){
				if(iMonth >= 4 && iMonth <= 6){
					quarter=1;
				}else if(iMonth >=7 && iMonth <= 9){
					quarter=2;
				}else if(iMonth >= 10 && iMonth <= 12){
					quarter=3;
				}else{
					System.err.printf("[Seasonly] Encouter invalid time: YYYY: %d, MM: %d, DD: %d\n" , iYear, iMonth, iDay);
					quarter=-1;
				}
			}
			return quarter;
		}
	}
	
	/**
	 * Months 1–6 give 1 and 7–12 give 2. An out-of-range month is logged and gives 0, so it forms
	 * its own group between valid rows.
	 */
	public static class HalfYearlyGroupClause extends InterdayGroupClause {
		@Override
		public int nextTime(int iYear, int iMonth, int iDay) {
			int half=1;
			if(iMonth < 1 || iMonth > 6){
				if(iMonth >= 7 && iMonth <= 12){
					half=2;
				}else{
					System.err.printf("[Halfly] Encouter invalid time: YYYY: %d, MM: %d, DD: %d\n" , iYear, iMonth, iDay);
					half=0;
				}
			}
			return half;
		}
	}
	
	public static class YearlyGroupClause extends InterdayGroupClause {
		@Override
		public int nextTime(int iYear, int iMonth, int iDay) {
			return iYear;
		}
	}
	
	/**
	 * The key is the month number alone; the year plays no part.
	 */
	public static class MonthlyGroupClause extends InterdayGroupClause {
		@Override
		public int nextTime(int iYear, int iMonth, int iDay) {
			return iMonth;
		}
	}
	
	public static class WeeklyGroupClause extends InterdayGroupClause {

		/**
		 * One Calendar is reused for every call, and its week numbering follows the default
		 * locale's rules. Calendar months are 0-based, hence iMonth - 1 below.
		 */
		protected Calendar m_oCal = Calendar.getInstance();

		@Override
		public int nextTime(int iYear, int iMonth, int iDay) {
			m_oCal.set(iYear, iMonth - 1, iDay);
			return m_oCal.get(Calendar.WEEK_OF_YEAR);
		}
		
	}
	
	/**
	 * Splits rows into runs with equal nextTime keys, taken from a YYYYMMDD timestamp. The value
	 * -32144 marks a fresh or reset scan and -32145 a scan restarted by setActiveGroup. Both make
	 * the next call seed the last key from row 0.
	 */
	public static abstract class InterdayGroupClause extends SortedRangeGroupClause {
		/**
		 * YYYYMMDD
		 */
		private static final int YEAR_MOD = 10000;
		private static final int MONTH_MOD = 100;
		private static final int DD_MOD = 1; 
		private static final int MASK_MOD = 1000000000;

		private int m_iNextGroupIdx = -32144;
		private int m_iLastTime = -1;

		public InterdayGroupClause() {

		}

		@Override
		protected void setActiveGroup(int iActiveGroup) {
			super.setActiveGroup(iActiveGroup);
			m_iNextGroupIdx = -32145;
		}

		@Override
		protected int nextGroupablePosition(ObservableDataSet<?> ds) {
			// The negative sentinels always pass this test, so a new scan starts in this branch.
			// Once the scan has passed the end, it rewinds to 0 and returns 2147483645 to signal
			// that no boundary is left.
			if(m_iNextGroupIdx < ds.getLength()){
				if(m_iNextGroupIdx == -32145) {
					m_iNextGroupIdx = 0;
					m_iLastTime = nextTimeInDataSet(ds, 0);
				}else if(m_iNextGroupIdx == -32144){
					m_iNextGroupIdx = 0;
					m_iLastTime = nextTimeInDataSet(ds, 0);
				}

				int iGroupIndex = -1, iLen = ds.getLength();
				// Finds the first row at or after the remembered position whose key differs from
				// the last key. That row opens the next group and becomes the next start. Example:
				// keys 5,5,6,6,7 give 2, then 4, then 5 (the length), then 2147483645.
				for (int i = m_iNextGroupIdx; i < iLen; i++) {
					int iNewTime = nextTimeInDataSet(ds, i);
					if(m_iLastTime != iNewTime) {
						iGroupIndex = i;
						m_iNextGroupIdx = iGroupIndex;
						m_iLastTime = iNewTime;
						break;
					}
				}
				// No change is left, so the end of the data closes the last group and the next
				// call reports exhaustion.
				if(iGroupIndex == -1){
					iGroupIndex = iLen;
					m_iNextGroupIdx = iLen;
				}
				return iGroupIndex;
			}else{
				m_iNextGroupIdx = 0;
				return 2147483645;
			}
			

		}

		protected int nextTimeInDataSet(ObservableDataSet<?> ds, int iIndex) {
			// Drops digits above the ninth, then year = value / 10000, month = (value % 10000) /
			// 100 and day = value % 100.
			int iTs = (ds.getDatum2I(iIndex) % MASK_MOD);
			final int iYear = iTs / YEAR_MOD;
			iTs = iTs % YEAR_MOD;
			final int iMonth = iTs / MONTH_MOD;
			iTs = iTs % MONTH_MOD;
			final int iDay = iTs;
			
			return nextTime(iYear, iMonth, iDay);
		}

		/**
		 * Maps a decoded date to its group key. Only whether neighbouring rows' keys are equal
		 * matters.
		 */
		public abstract int nextTime(int iYear, int iMonth, int iDay);

		@Override
		public void reset() {
			// Puts the scan back to its first sentinel so the next call starts again at row 0.
			super.reset();
			m_iNextGroupIdx = -32144;
			m_iLastTime = -1;
		}
	}

	/**
	 * Picks the target schedule by month and day, since no year is passed in. From March 7 onward
	 * the slots are 9:30, 10:00, 11:00, 12:00, 14:00, 15:00 and 16:00. Earlier days use 10:00,
	 * 11:00, 12:00, 15:00 and 16:00.
	 */
	public static class HourlyGroupClauseHK extends HourlyGroupClause {

		private static final int[][] HK_2011_03_07_TARGET_DATA = { { 9, 10, 11,
				12, 14, 15, 16 }, { 30, 0, 0, 0, 0, 0, 0 } };
		private static final int[][] HK_2012_03_05_TARGET_DATA = { { 9, 10, 11,
				12, 14, 15, 16 }, { 30, 0, 0, 0, 0, 0, 0 } };
		private static final int[][] HK_DEFAULT_TARGET_DATA = { { 10, 11, 12,
				15, 16 }, { 0, 0, 0, 0, 0 } };

		@Override
		protected boolean nextDay(int iMonth, int iDay) {
			// Returns true only when switching into the later schedule, which is detected by array
			// identity, so the caller restarts at slot 0. Falling back to the default schedule
			// returns false.
			if (iMonth > 3 || (iMonth == 3 && iDay >= 7)) {
				if (m_aiTargetHours != HK_2011_03_07_TARGET_DATA[0]) {
					System.err.println("change next schedule");
					m_aiTargetHours = HK_2011_03_07_TARGET_DATA[0];
					m_aiTargetMins = HK_2011_03_07_TARGET_DATA[1];
					return true;
				}
			} else {
				m_aiTargetHours = HK_DEFAULT_TARGET_DATA[0];
				m_aiTargetMins = HK_DEFAULT_TARGET_DATA[1];
			}
			return false;
		}

	}

	/**
	 * Groups intraday rows into the spans between consecutive target times. The key is month *
	 * 1000000 + day * 10000 + slot index. A slot ends at a row whose time exactly equals the next
	 * target, and that row still gets the old key. Example: with targets 10:00, 11:00, 12:00, rows
	 * 10:01 to 11:00 get slot 0 and 11:01 gets slot 1. At least two targets are needed, because
	 * slot + 1 is always read.
	 */
	public static class HourlyGroupClause extends IntradayGroupClause {

		private boolean bFirst=true;
		private int m_iActiveHH;
		private int m_iActiveMM;
		private int m_iNextHH;
		private int m_iNextMM;
		private int m_iActiveDD = -1;
		private int m_iGroupIdx=1;
		
		protected int[] m_aiTargetHours = { 10, 11, 12, 15, 16 };
		protected int[] m_aiTargetMins = { 0, 0, 0, 0, 0 };

		public HourlyGroupClause(int iRepeatCount){
			super(iRepeatCount);
		}
		
		public HourlyGroupClause(){
			this(1);
		}

		/**
		 * @param aiTargetHours
		 *            The specific hours for grouping, coupled with
		 *            aiTargetMinutes
		 * @param aiTargetMinutes
		 *            The specific minutes for grouping, coupled with
		 *            aiTargetHours. Length of this array must be same as the
		 *            aiTargetHours
		 */
		public HourlyGroupClause(int[] aiTargetHours, int[] aiTargetMinutes) {
			this(1);
			m_aiTargetHours = aiTargetHours;
			m_aiTargetMins = aiTargetMinutes;
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			// On the first call, lets nextDay pick the schedule for this date, then starts at slot
			// 0.
			if(bFirst){
				m_iActiveDD = iDay;
				nextDay(iMonth, iDay);
				m_iActiveHH = m_aiTargetHours[0];
				m_iActiveMM = m_aiTargetMins[0];
				m_iNextHH = m_aiTargetHours[1];
				m_iNextMM = m_aiTargetMins[1];
				m_iGroupIdx=0;
				bFirst = false;
			}
			
			// A new day restarts at slot 0 only if nextDay reports a schedule change. Otherwise
			// the slot and the recorded day carry on.
			if(iDay != m_iActiveDD){
				if(nextDay(iMonth,iDay)){
					m_iGroupIdx=0;
					m_iActiveHH = m_aiTargetHours[m_iGroupIdx];
					m_iActiveMM = m_aiTargetMins[m_iGroupIdx];
					m_iNextHH = m_aiTargetHours[m_iGroupIdx+1];
					m_iNextMM = m_aiTargetMins[m_iGroupIdx+1];
				}
			}
			
			
			// Seeding call from nextGroupablePosition: the row goes into the slot whose target
			// hour equals its hour. A match at the last slot, or no match at all, gives slot 0.
			// The day is recorded again and the key for that slot is returned at once.
			if(bAdjust){
				//change the calendar
				nextDay(iMonth,iDay);
				
				//Find index 
				int iIdx = 0;
				m_iGroupIdx = iIdx;
				for (int i = 0, iLen = m_aiTargetHours.length; i < iLen; i++) {
					if (iHH == m_aiTargetHours[i]) {
						iIdx = i;
						m_iGroupIdx=iIdx;
						if (m_iGroupIdx + 1 >= m_aiTargetHours.length) {
							m_iGroupIdx=0;
						}
						break;
					}
				}
				m_iActiveDD = iDay;
				m_iActiveHH = m_aiTargetHours[m_iGroupIdx];
				m_iActiveMM = m_aiTargetMins[m_iGroupIdx];
				
				m_iNextHH = m_aiTargetHours[m_iGroupIdx + 1];
				m_iNextMM = m_aiTargetMins[m_iGroupIdx + 1];
				
				return iMonth * 1000000 + iDay * 10000 + m_iGroupIdx;
			}	
			
			
			// The key is captured before any advance, so the row that reaches the boundary belongs
			// to the closing slot. The day in the key is the one recorded at the last seeding or
			// boundary, which may differ from the row's own day.
			int iGroupDay = m_iActiveDD, iGroupIdx = m_iGroupIdx;
			if((m_iNextHH == iHH && m_iNextMM == iMM)){
				if(iDay != m_iActiveDD){
					m_iActiveDD = iDay; 
					nextDay(iMonth,iDay);
				}
				for (int i = 0, iLen = m_aiTargetHours.length; i < iLen; i++) {
					if (m_iNextHH == m_aiTargetHours[i]) {
						m_iGroupIdx=i;
						// Reaching the last target wraps to slot 0 and lets nextDay load the
						// schedule again.
						if (m_iGroupIdx + 1 >= m_aiTargetHours.length) {
							m_iGroupIdx = 0;
							nextDay(iMonth,iDay);
						}
						break;
					}
				}
				m_iActiveHH = m_aiTargetHours[m_iGroupIdx];
				m_iActiveMM = m_aiTargetMins[m_iGroupIdx];
				
				m_iNextHH = m_aiTargetHours[m_iGroupIdx + 1];
				m_iNextMM = m_aiTargetMins[m_iGroupIdx + 1];

			}
			return iMonth * 1000000 + iGroupDay * 10000 + iGroupIdx;
		}
		
		
		@Override
		public void reset() {
			super.reset();
			// Makes the next call seed again from the schedule. The slot index set here is
			// replaced on that call.
			bFirst=true;
			m_iGroupIdx = 1;
		}

		protected boolean nextDay(int iMonth, int iDay){
			return false;
		}
	}
	
	
	/**
	 * Minutes 1–30 give slot 1, minutes 31–60 and 0 give slot 2, and anything else gives 0, so
	 * minute 0 joins the previous half hour. The hour is not part of the key, so only a slot
	 * change between neighbouring rows splits groups. Example: month 3, day 7, minute 45 gives
	 * 3070002.
	 */
	public static class HalfHourlyGroupClause extends IntradayGroupClause {
		public HalfHourlyGroupClause(){
			super(1);
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			int iGroupIdx=0;
			if(iMM>0 && iMM <= 30){
				iGroupIdx=1;
			}else if((iMM>=31 && iMM<=60) || iMM == 0){
				iGroupIdx=2;
			}else{
				iGroupIdx=0;
			}
			return iMonth * 1000000 + iDay * 10000 + iGroupIdx;
		}
	}
	
	/**
	 * Same scheme with four slots: 1–15, 16–30, 31–45, and 46–60 or 0.
	 */
	public static class FifteenMinutesGroupClause extends IntradayGroupClause {
		public FifteenMinutesGroupClause(){
			super(1);
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			int iGroupIdx=0;
			if(iMM>0 && iMM <= 15){
				iGroupIdx=1;
			}else if(iMM >= 16 && iMM <= 30){
				iGroupIdx=2;
			}else if(iMM >= 31 && iMM <= 45){
				iGroupIdx=3;
			} else if(iMM >= 46 && iMM <= 60 || iMM == 0){
				iGroupIdx=4;
			}else{
				iGroupIdx=0;
			}
			return iMonth * 1000000 + iDay * 10000 + iGroupIdx;
		}
	}
	
	/**
	 * Six ten-minute slots, with minute 0 joining the 51–60 slot.
	 */
	public static class TenMinutesGroupClause extends IntradayGroupClause {
		public TenMinutesGroupClause(){
			super(1);
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			int iGroupIdx=0;
			if(iMM>0 && iMM <= 10){
				iGroupIdx=1;
			}else if(iMM >= 11 && iMM <= 20){
				iGroupIdx=2;
			}else if(iMM >= 21 && iMM <= 30){
				iGroupIdx=3;
			} else if(iMM >= 31 && iMM <= 40){
				iGroupIdx=4;
			}  else if(iMM >= 41 && iMM <= 50){
				iGroupIdx=5;
			}else if(iMM >= 51 && iMM <= 60 || iMM == 0){
				iGroupIdx=6;
			}else{
				iGroupIdx=0;
			}
			return iMonth * 1000000 + iDay * 10000 + iGroupIdx;
		}
	}

	/**
	 * Twelve five-minute slots; minutes 56–59 and 0 form slot 12.
	 */
	public static class FiveMinutesGroupClause extends IntradayGroupClause {
		public FiveMinutesGroupClause(){
			super(1);
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			int iGroupIdx=0;
			if(iMM>0 && iMM <= 5){
				iGroupIdx=1;
			}else if(iMM >= 6 && iMM <= 10){
				iGroupIdx=2;
			}else if(iMM >= 11 && iMM <= 15){
				iGroupIdx=3;
			}else if(iMM >= 16 && iMM <= 20){
				iGroupIdx=4;
			}else if(iMM >= 21 && iMM <= 25){
				iGroupIdx=5;
			}else if(iMM >= 26 && iMM <= 30){
				iGroupIdx=6;
			}else if(iMM >= 31 && iMM <= 35){
				iGroupIdx=7;
			}else if(iMM >= 36 && iMM <= 40){
				iGroupIdx=8;
			}  else if(iMM >= 41 && iMM <= 45){
				iGroupIdx=9;
			}else if(iMM >= 46 && iMM <= 50){
				iGroupIdx=10;
			}else if(iMM >= 51 && iMM <= 55){
				iGroupIdx=11;
			} else if(iMM >= 56 && iMM <= 59 || iMM == 0){
				iGroupIdx=12;
			}else{
				iGroupIdx=0;
			}
			return iMonth * 1000000 + iDay * 10000 + iGroupIdx;
		}
	}
	
	public static class ThreeMinutesGroupClause extends IntradayGroupClause {
		public ThreeMinutesGroupClause(){
			super(1);
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			int iGroupIdx=0;
			if(iMM !=0){
				// (iMM - 1) / 3 maps minutes 1–3 to 0 and 58–59 to 19; minute 0 is also placed in
				// slot 19.
				iGroupIdx=(iMM-1) / 3;
			}else{
				iGroupIdx=19;
			}
			
			return iMonth * 1000000 + iDay * 10000 + iGroupIdx;
		}
	}
	
	public static class TwoMinutesGroupClause extends IntradayGroupClause {
		public TwoMinutesGroupClause(){
			super(1);
		}
		
		@Override
		public int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust) {
			int iGroupIdx=0;
			if(iMM !=0){
				// Minutes 1–2 give 0 and 59 gives 29; minute 0 also joins slot 29.
				iGroupIdx=(iMM-1) / 2;
			}else{
				iGroupIdx=29;
			}
			return iMonth * 1000000 + iDay * 10000 + iGroupIdx;
		}
	}
	
	
	/**
	 * Works like the interday clause but reads MMDDHHMM. It can also require several key changes
	 * per group: it moves past m_iRepeatCount key changes and returns the row of the last one.
	 */
	public static abstract class IntradayGroupClause extends SortedRangeGroupClause{
		/**
		 * MMDDHHMM
		 */
		private static final int DAILY_MOD = 10000;
		private static final int HOUR_MOD = 100;
		private static final int MIN_MOD = 1;
		private static final int MONTH_MOD = 1000000;
		private static final int MASK_MOD = 100000000;

		private int m_iNextGroupIdx = -32144;
		private int m_iLastTime = -1;
		private int m_iRepeatCount = 1;
		
		public IntradayGroupClause(int iRepeatCount){
			m_iRepeatCount = iRepeatCount;
		}
		
		@Override
		protected void setActiveGroup(int iActiveGroup) {
			super.setActiveGroup(iActiveGroup);
			m_iNextGroupIdx = -32145;
		}

		@Override
		public int nextGroupablePosition(ObservableDataSet<?> ds) {
			if(m_iNextGroupIdx < ds.getLength()){
				if(m_iNextGroupIdx == -32145) {
					m_iNextGroupIdx = 0;
					m_iLastTime = nextTimeInDataSet(ds, 0, true, false);
				}else if(m_iNextGroupIdx == -32144){
					m_iNextGroupIdx = 0;
					m_iLastTime = nextTimeInDataSet(ds, 0, true, false);
				}
	
				int iLen = ds.getLength(), iGroupIndex = -1, iRepeatCount = 0;
				for (int i = m_iNextGroupIdx; i < iLen; i++) {
					// bFirstAfterAdjust is true only for the row where the scan resumes.
					int iNewTime = nextTimeInDataSet(ds, i, false, (i == m_iNextGroupIdx));
					if(m_iLastTime != iNewTime) {
						iGroupIndex = i;
						m_iNextGroupIdx = iGroupIndex;
						m_iLastTime = iNewTime;
						// Counts key changes. Example: with a repeat count of 2 and keys
						// a,a,b,b,c,d, the first call passes b at row 2 and returns 4 at c.
						iRepeatCount++;
						if(iRepeatCount >= m_iRepeatCount){
							break;
						}
					}
				}
				// If too few changes are left, the group runs to the end. The exhausted branch
				// does not rewind, so later calls keep returning 2147483645 until reset or
				// setActiveGroup runs.
				if(iGroupIndex == -1 || iRepeatCount < m_iRepeatCount){
					iGroupIndex = iLen;
					m_iNextGroupIdx = iLen;
				}
				return iGroupIndex;
			}else{
				return 2147483645;
			}
		}

		protected int nextTimeInDataSet(ObservableDataSet<?> ds, int iIndex, boolean bAdjust, boolean bFirstAfterAdjust) {
			// Drops digits above the eighth, then month = value / 1000000, day = next two digits,
			// hour = next two, and minute = last two.
			int iTs = (ds.getDatum2I(iIndex) % MASK_MOD);
			final int mm = iTs / MONTH_MOD;
			iTs = iTs % MONTH_MOD;
			final int dd = iTs / DAILY_MOD;
			iTs = iTs % DAILY_MOD;
			final int HH = iTs / HOUR_MOD;
			iTs = iTs % HOUR_MOD;
			final int MM = iTs / MIN_MOD;
			
			return nextTime(mm, dd, HH, MM, bAdjust, bFirstAfterAdjust);
		}

		/**
		 * A sub-class has to implement this method to return the group key of
		 * the given time; consecutive data with the same key are grouped together.
		 * 
		 * @param iMonth
		 *            Month
		 * @param iDay
		 *            Day
		 * @param iHH
		 *            Hour
		 * @param iMM
		 *            Minute
		 */
		public abstract int nextTime(int iMonth, int iDay, int iHH, int iMM, 
				boolean bAdjust, boolean bFirstAfterAdjust);

		protected int toGroupedTime(int iMM, int iDD, int iHH, int imm){
			return 0;
		}
		
		@Override
		public void reset() {
			super.reset();
			m_iNextGroupIdx = -32144;
			m_iLastTime = -1;
		}
	}
	
	/**
	 * Each of keys 1 to 4 keeps the last value in the group.
	 */
	public static class MarketIndexAggregator extends Aggregator {
		public MarketIndexAggregator() {
			setAggregateClause(0x01, AggregateClause.LAST);
			setAggregateClause(0x02, AggregateClause.LAST);
			setAggregateClause(0x03, AggregateClause.LAST);
			setAggregateClause(0x4, AggregateClause.LAST);
		}

	}
	
	/**
	 * Per group, key 1 keeps the first value, 2 the maximum, 3 the minimum and 4 the last value,
	 * while keys 5 and 6 are summed.
	 */
	public static class IDataAggregator extends Aggregator {
		public IDataAggregator() {
			setAggregateClause(0x01, AggregateClause.FIRST);
			setAggregateClause(0x02, AggregateClause.MAX);
			setAggregateClause(0x03, AggregateClause.MIN);
			setAggregateClause(0x4, AggregateClause.LAST);
			setAggregateClause(0x5, AggregateClause.SUM);
			setAggregateClause(0x6, AggregateClause.SUM);
		}
	}

}
