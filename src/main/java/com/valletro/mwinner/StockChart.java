/*
 * Holds the chart option codes, default indicator parameters and period tables, and builds the
 * query URL for the chart servlet. getStockChartUrl reads the chart type, main indicator, three
 * sub-indicators, period and volume flag from a ChartSetting, picking setting keys by page: 63 has
 * its own set, and 15 uses fixed indicator strings. The position helpers map a type code to its
 * index in MAIN_CHART_TYPE or SUB_CHART_TYPE. That index selects the row of the parameter arrays,
 * so those arrays must stay aligned with the type lists.
 */
package com.valletro.mwinner;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.ChartSetting;

public class StockChart {

	public static final String URL_CHART = "http://charts.example/servlet/Charts";
	
	/**
	 * Server period codes sent as period=. They are not ordered by span: six months is 6 and three
	 * months is 7.
	 */
	public static final int PERIOD_1D = 0;
	public static final int PERIOD_1M = 5;
	public static final int PERIOD_3M = 7;
	public static final int PERIOD_6M = 6;
	public static final int PERIOD_1Y = 9;
	
 
	public static final int SUB_CHART_TYPE_VOLUME = 1;
	public static final int SUB_CHART_TYPE_RSI = 2;
	public static final int SUB_CHART_TYPE_MACD = 3;
	public static final int SUB_CHART_TYPE_MTM = 4;
	public static final int SUB_CHART_TYPE_ROC = 5;
	public static final int SUB_CHART_TYPE_FAST_STC = 6;
	public static final int SUB_CHART_TYPE_SLOW_STC = 7;
	public static final int SUB_CHART_TYPE_WILLIAM_R = 8;
	public static final int SUB_CHART_TYPE_OBV = 9;
	public static final int SUB_CHART_TYPE_PVT = 10;
	public static final int SUB_CHART_TYPE_DMI = 11;
	public static final int SUB_CHART_TYPE_VOLUME_PLUS = 12;
	public static final int SUB_CHART_TYPE_TURNOVER = 13;
	public static final int SUB_CHART_TYPE_TURNOVER_PLUS = 14;
	
	public static final int CHART_TYPE_CANDLE = 1;
	public static final int CHART_TYPE_OHLC = 2;
	public static final int CHART_TYPE_LINE = 5;

	public static final int MAIN_CHART_TYPE_NONE = 0;
	public static final int MAIN_CHART_TYPE_SMA = 1;
	public static final int MAIN_CHART_TYPE_WMA = 2;
	public static final int MAIN_CHART_TYPE_EMA = 3;
	/**
	 * Bollinger's code 9 is above SAR's 5, yet MAIN_CHART_TYPE lists SAR before Bollinger, so code
	 * order and position order differ.
	 */
	public static final int MAIN_CHART_TYPE_BOLLINGER = 9;
	public static final int MAIN_CHART_TYPE_SAR = 5;

	/**
	 * Position in this list is the row used for main-chart parameters: getMainChartPosition(9)
	 * returns 5, which picks the "20;2" Bollinger defaults in MAIN_CHART_DEFAULT_PARA.
	 */
	public static final int[] MAIN_CHART_TYPE = {
		MAIN_CHART_TYPE_NONE,
		MAIN_CHART_TYPE_SMA,
		MAIN_CHART_TYPE_WMA,
		MAIN_CHART_TYPE_EMA,
		 MAIN_CHART_TYPE_SAR,
		 MAIN_CHART_TYPE_BOLLINGER
	};
	/**
	 * Position i here matches row i of SUB_CHART_DEFAULT_PARA and of the stored sub-chart
	 * parameter arrays. Codes run 1 to 14, so code n sits at position n - 1.
	 */
	public static final int[] SUB_CHART_TYPE = {
		SUB_CHART_TYPE_VOLUME,
		SUB_CHART_TYPE_RSI,
		SUB_CHART_TYPE_MACD,
		SUB_CHART_TYPE_MTM,
		SUB_CHART_TYPE_ROC,
		SUB_CHART_TYPE_FAST_STC,
		SUB_CHART_TYPE_SLOW_STC,
		SUB_CHART_TYPE_WILLIAM_R,
		SUB_CHART_TYPE_OBV,
		SUB_CHART_TYPE_PVT,
		SUB_CHART_TYPE_DMI,
		SUB_CHART_TYPE_VOLUME_PLUS,
		SUB_CHART_TYPE_TURNOVER,
		SUB_CHART_TYPE_TURNOVER_PLUS
	};

	/**
	 * Defaults per main-chart position, as semicolon-separated values split by
	 * getDefaultMainChartDataFromPosition. The null at position 0 means the none type takes no
	 * parameters.
	 */
	public static final String[] MAIN_CHART_DEFAULT_PARA = {
		null,
		"10;20;50;100;250", // SMA
		"10;20;50;100;250", // WMA
		"10;20;50;100;250", // EMA
		"0.02;0.2", // SAR
		"20;2" //Bollinger Band
	};
	/**
	 * Defaults per sub-chart position. The null rows (volume, OBV, PVT, volume plus and both
	 * turnover types) take no parameters.
	 */
	public static final String[] SUB_CHART_DEFAULT_PARA = {
		null,
		"14", //RSI
		"12;26;9", //MACD
		"9", //MTM
		"12", //ROC
		"20;5", //STC
		"20;5", //STC
		"14", //williams
		null, //OBV
		null, //PVT
		"14", //DMI
		null, //Volume+
		null, //Turnover
		null  //turnover++
	};
	
	/**
	 * Maps the caller's language index to the lang= value, swapping 1 and 2. An index outside 0 to
	 * 2 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] CHART_LANGUAGE = {
		0,
		2,
		1,
	};
	
	/**
	 * Period codes grouped by category, one row per entry of PERIOD_TYPE_ARRAY. Each code appears
	 * once, so getPeriodTypePosition finds a single row and column; PERIOD_1D (0) sits at row 0,
	 * column 1.
	 */
	public static final int[][] PERIOD_TYPE = {
		{
			5007, 0, 5012, 1, 2, 3
		},
		{
		 4,  5023
		},
		{
		 5, 7,6, 9    ,15,16
		},
		{
		 8,   10, 11, 13, 17
		},
		{
		 12, 14, 18
		}
	};
	public static final int[][] PERIOD_TYPE_DELAY = {
		{
			5107, 20, 5112, 21, 22,23
		},
		{
		 24, 5123
		},
		{
		 45, 47, 46, 49    , 55    , 56
		},
		{
		 48   ,50       , 51    , 53      , 57
		},
		{
		 52, 54, 58
		}
	};
	
	
	/**
	 * Option-list resources, indexed by the same category row as PERIOD_TYPE.
	 */
	public static final int[] PERIOD_TYPE_ARRAY = {
		R.array.period_min_list,
		R.array.period_hourly_list,
		R.array.period_daily_list,
		R.array.period_weekly_list,
		R.array.period_monthly_list
	};
	
	/**
	 * Every page except 15 indexes the stored String[][] parameter arrays, so the setting must
	 * hold one for each key read here or a NullPointerException follows. A stored row longer than
	 * five main or three sub parameters throws ArrayIndexOutOfBoundsException when copied.
	 */
	public static String getStockChartUrl(final int width, final int height,final int language,
			final String stockId, final ChartSetting setting, final MainActivity mainActivity, final int fromPage) {
		
		int scheme = 3;
		String mainChartPara = "&Indicator=%s&indpara1=%s&indpara2=%s&indpara3=%s&indpara4=%s&indpara5=%s";
		String subChart1Para = "&subChart1=%s&ref1para1=%s&ref1para2=%s&ref1para3=%s";
		String subChart2Para = "&subChart2=%s&ref2para1=%s&ref2para2=%s&ref2para3=%s";
		String subChart3Para = "&subChart3=%s&ref3para1=%s&ref3para2=%s&ref3para3=%s";
		
		// Fixed parameters used for the US quote chart (page 15)
		String secMainChartPara = "&Indicator=1&indpara1=10&indpara2=20&indpara3=50&indpara4=100&indpara5=150";
		// Page 15 always shows volume, RSI with 14, and MACD with 12, 26 and 9 in its three
		// sub-charts, whatever the stored settings say.
		String secSubChartPara = "&subChart1=1&ref1para1=&ref1para2=&ref1para3=&subChart2=2&ref2para1=14&ref2para2=&ref2para3=&subChart3=3&ref3para1=12&ref3para2=26&ref3para3=9";
		
		int mainChartType = 0;
		int idx = 0;
		switch (fromPage){
			case 15:
				mainChartType = setting.getIntExtra("us_main_chart_type", CHART_TYPE_CANDLE);
				break;
			case 63:
				mainChartType = setting.getIntExtra("futures_main_chart_type", CHART_TYPE_CANDLE);
				break;
			default:
				mainChartType = setting.getIntExtra("main_chart_type", CHART_TYPE_CANDLE);
		}
		// An unknown type code maps to position 0, the same row as the none type.
		idx = getMainChartPosition(mainChartType);
		// Five empty slots, so an indicator with fewer parameters leaves the rest blank. A SAR row
		// {"0.02","0.2"} gives indpara1=0.02&indpara2=0.2&indpara3=&indpara4=&indpara5=.
		String[] headPara = {"", "", "", "", ""};
		String[][] totalPara = null;
		switch (fromPage){
			case 63:
				totalPara = (String[][])setting.getSerializableExtra("futures_main_chart_para");
				break;
			default:
				totalPara = (String[][])setting.getSerializableExtra("main_chart_para");
		}
       switch (fromPage){
			case 15:
				// Page 15 replaces the fixed string only for Bollinger, SMA and EMA. Any other
				// type, such as WMA (2), keeps the initial Indicator=1 string.
				if(mainChartType == MAIN_CHART_TYPE_BOLLINGER){
					secMainChartPara = "&Indicator=" + mainChartType + "&indpara1=20&indpara2=2";
				}else if(mainChartType == MAIN_CHART_TYPE_SMA || mainChartType == MAIN_CHART_TYPE_EMA){
					secMainChartPara = "&Indicator=" + mainChartType + "&indpara1=10&indpara2=20&indpara3=50&indpara4=100&indpara5=150";
				}
				break;
			case 63:
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				mainChartPara = String.format(mainChartPara, mainChartType, headPara[0], headPara[1], headPara[2], headPara[3], headPara[4]);
				break;
			default:
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
 				mainChartPara = String.format(mainChartPara, mainChartType, headPara[0], headPara[1], headPara[2], headPara[3], headPara[4]);
				break;
		}
		
		
		 
		int subChart1Type = 0;
		switch (fromPage){
			case 15:
				// Page 15 leaves the sub-chart templates unformatted; they are never appended,
				// because its URL uses secSubChartPara.
				break;
			case 63:
				// Sub-chart defaults differ per slot: RSI for the first, volume for the second and
				// PVT for the third.
				subChart1Type = setting.getIntExtra("futures_sub_chart1_type", SUB_CHART_TYPE_RSI);
				idx = getSubChartPosition(subChart1Type);
				// A fresh three-slot array, so values copied for the main chart or an earlier
				// sub-chart do not carry over.
				headPara = new String[]{"", "", ""};
				totalPara = (String[][])setting.getSerializableExtra("futures_sub_chart1_para");
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				subChart1Para = String.format(subChart1Para, subChart1Type, headPara[0], headPara[1], headPara[2]);
				break;
			default:
				subChart1Type = setting.getIntExtra("sub_chart1_type", SUB_CHART_TYPE_RSI);
				idx = getSubChartPosition(subChart1Type);
				headPara = new String[]{"", "", ""};
				totalPara = (String[][])setting.getSerializableExtra("sub_chart1_para");
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				subChart1Para = String.format(subChart1Para, subChart1Type, headPara[0], headPara[1], headPara[2]);
				break;
		}
		
		 
		int subChart2Type = 0;
		switch (fromPage){
			case 15:
				break;
			case 63:
				subChart2Type = setting.getIntExtra("futures_sub_chart2_type", SUB_CHART_TYPE_VOLUME);
				idx = getSubChartPosition(subChart2Type);
				headPara = new String[]{"", "", ""};
				totalPara = (String[][])setting.getSerializableExtra("futures_sub_chart2_para");
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				subChart2Para = String.format(subChart2Para, subChart2Type, headPara[0], headPara[1], headPara[2]);
				break;
			default:
				subChart2Type = setting.getIntExtra("sub_chart2_type", SUB_CHART_TYPE_VOLUME);
				idx = getSubChartPosition(subChart2Type);
				headPara = new String[]{"", "", ""};
				totalPara = (String[][])setting.getSerializableExtra("sub_chart2_para");
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				subChart2Para = String.format(subChart2Para, subChart2Type, headPara[0], headPara[1], headPara[2]);
				break;
		}

		 
		int subChart3Type = 0;
		switch (fromPage){
			case 15:
				break;
			case 63:
				subChart3Type = setting.getIntExtra("futures_sub_chart3_type", SUB_CHART_TYPE_PVT);
				idx = getSubChartPosition(subChart3Type);
				headPara = new String[]{"", "", ""};
				totalPara = (String[][])setting.getSerializableExtra("futures_sub_chart3_para");
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				subChart3Para = String.format(subChart3Para, subChart3Type, headPara[0], headPara[1], headPara[2]);
				break;
			default:
				subChart3Type = setting.getIntExtra("sub_chart3_type", SUB_CHART_TYPE_PVT);
				idx = getSubChartPosition(subChart3Type);
				headPara = new String[]{"", "", ""};
				totalPara = (String[][])setting.getSerializableExtra("sub_chart3_para");
				if( totalPara[idx] != null ) {
					for (int i = 0; i < totalPara[idx].length; i++) {
						headPara[i] = totalPara[idx][i];
					}
				}
				subChart3Para = String.format(subChart3Para, subChart3Type, headPara[0], headPara[1], headPara[2]);
				break;
		}
	
		int periodType = 0; 
		switch (fromPage){
			case 15: 
				// Pages 15 and 63 keep their own period keys. Every other page shares
				// chart_period_type, which defaults to one day.
				periodType = setting.getIntExtra("us_chart_period_type", PERIOD_1D);
				break;
			case 63:
				periodType = setting.getIntExtra("futures_chart_period_type", PERIOD_1D);
				break;
			default: 
				periodType = setting.getIntExtra("chart_period_type", PERIOD_1D);
		}
		
		// For example, width 320 and height 240 end this string with
		// &chartwidth=320&chartheight=240.
		String url = URL_CHART 
					+ "?"
					+ "com=100&fontsize=12&15MinDelay=T&titlestyle=7"
					+ "&stockid=" 
					+ stockId 
					+ "&period=" 
					+ periodType 
					+ "&lang="
					+ CHART_LANGUAGE[language]
					+ "&scheme=" +scheme
					+ "&chartwidth="
					+ width
					+ "&chartheight="
					+ height;

		switch (fromPage){
			case 15:
				// The flag is sent as 1 or 0, and page 15 reads the same key as the default pages.
				url += "&vol=" + (setting.getBooleanExtra("is_display_volume", false)? 1:0);
				break;
			case 63:
				url += "&vol=" + (setting.getBooleanExtra("futures_is_display_volume", false)? 1:0);
				break;
			default:
				url += "&vol=" + (setting.getBooleanExtra("is_display_volume", false)? 1:0);
		}
	
		// Pages 15 and 63 read their own chart type keys, and only page 15 appends the fixed main
		// and sub strings.
		switch (fromPage) {
			default:
				url	+= "&type="
					+ setting.getIntExtra("chart_type", 0)
					+ mainChartPara
					+ subChart1Para
					+ subChart2Para
					+ subChart3Para;
                break;
			case 15:
			    url += "&type="
					+ setting.getIntExtra("us_chart_type", 0) 
					+ secMainChartPara
					+ secSubChartPara;
				break;
			case 63:
				url += "&type="
					+ setting.getIntExtra("futures_chart_type", 0)
					+ mainChartPara
					+ subChart1Para
					+ subChart2Para
					+ subChart3Para;
				break;
		}

		Util.e("StockChart", "chart url::::"+url);
		return url;
	}

	/**
	 * Splits the default string at position i into parameters, returning null for a null or
	 * literal "null" entry; position 4 gives {"0.02","0.2"}. An out-of-range i throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] getDefaultMainChartDataFromPosition(int i) {
		String result = MAIN_CHART_DEFAULT_PARA[i];
		
		if (result == null || result.equals("null")) {
			return null;
		} else  {
			return result.split(";");
		}
	}
	
	/**
	 * Same as the main-chart version, but over SUB_CHART_DEFAULT_PARA; position 2 gives
	 * {"12","26","9"}.
	 */
	public static String[] getDefaultSubChartDataFromPosition(int i) {
		String result = SUB_CHART_DEFAULT_PARA[i];
		
		if (result == null || result.equals("null")) {
			return null;
		} else {
			return result.split(";");
		}
	}
	
	/**
	 * Scans every category row for the code and returns its row when periodCategory is 0,
	 * otherwise its column. PERIOD_1M (5) gives 2 or 0, and an unknown code returns 0 either way.
	 */
	public static int getPeriodTypePosition(int periodType, int periodCategory ) {
		for( int i = 0; i < PERIOD_TYPE.length; i++ ) {
			for( int j = 0; j < PERIOD_TYPE[i].length; j++ ) {
				if( periodType == PERIOD_TYPE[i][j] ) {
					return periodCategory == 0 ? i : j;
				}
			}
		}
		return 0;
	}
	
	/**
	 * An unknown code returns 0, the same as the none type.
	 */
	public static int getMainChartPosition(int mainChartType) {
		for (int i = 0; i < MAIN_CHART_TYPE.length; i++) {
			if (mainChartType == MAIN_CHART_TYPE[i]) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * An unknown code returns 0, the same position as volume.
	 */
	public static int getSubChartPosition(int subChartType) {
		for (int i = 0; i < SUB_CHART_TYPE.length; i++) {
			if (subChartType == SUB_CHART_TYPE[i]) {
				return i;
			}
		}
		return 0;
	}
 
	public interface ChartDialog {
		public static final int CHART_DIALOG_INDEX = 1;
		public static final int CHART_DIALOG_PERIOD = 2;
		public static final int CHART_DIALOG_PERIOD_TYPE = 3;
		public static final int CHART_DIALOG_MAIN_CHART = 4;
		public static final int CHART_DIALOG_SUB_CHART_1 = 5;
		public static final int CHART_DIALOG_SUB_CHART_2 = 6;
		public static final int CHART_DIALOG_SUB_CHART_3 = 7;
		public static final int CHART_DIALOG_FOREX = 8;
	}

}
