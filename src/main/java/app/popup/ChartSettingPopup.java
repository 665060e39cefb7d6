/*
 * Chart-settings popup that finds its buttons, chart-type checks, period pickers and volume toggle
 * in a supplied content view and fills them from a ChartSetting. The constructor picks one of
 * three key sets by selectedEx (3, 63, or anything else). It then shows the period, chart type,
 * volume state and indicator names, and enables each settings button. Chart type codes become
 * array indices through ChartUrlBuilder and select display strings from resource arrays. A single
 * listener given to setClickListeners serves every control.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.ChartSetting;

import app.theme.ChartUrlBuilder;

import java.util.HashMap;

public class ChartSettingPopup extends PopupWindow {

	/**
	 * Index 0 is OK, 1 is cancel, 2 is the main chart's settings button and 3 to 5 are the three
	 * sub charts' settings buttons; updateMainChartButton and updateSubChartButton depend on this
	 * order.
	 */
	private Button[] mButtons = new Button[6];

	private CheckedTextView[] mCheckedTextViews = new CheckedTextView[3];

	/**
	 * Index 0 is the main chart row and 1 to 3 the sub chart rows; each holds the TextView that
	 * setMainChartText or setSubChartTexts writes.
	 */
	private View[] mLayouts = new View[4];

	private View[] mPeriodType;

	private ToggleButton mToggleButtonVolume;

	private View mViewEmptySpace;

	/**
	 * Maps a chart type code to its index in mCheckedTextViews: 1 to candle (0), 5 to line (1), 2
	 * to OHLC (2).
	 */
	private HashMap<Integer, Integer> mChartTypeIndexMap;

	public ChartSettingPopup(Context context, View contentView, int height,
			int type, ChartSetting chartSetting, int selectedEx) {
		// The constructor's height and type arguments go to PopupWindow as its width and height,
		// in that order.
		super(contentView, height, type);
		mPeriodType = new View[2];
		mButtons[0] = (Button) contentView.findViewById(R.id.button_ok);
		mButtons[1] = (Button) contentView.findViewById(R.id.button_cancel);
		mButtons[2] = (Button) contentView.findViewById(R.id.button_setting1);
		mButtons[3] = (Button) contentView.findViewById(R.id.button_setting2);
		mButtons[4] = (Button) contentView.findViewById(R.id.button_setting3);
		mButtons[5] = (Button) contentView.findViewById(R.id.button_setting4);

		mLayouts[0] = contentView.findViewById(R.id.button_main_chart);
		mLayouts[1] = contentView.findViewById(R.id.button_sub_chart_1);
		mLayouts[2] = contentView.findViewById(R.id.button_sub_chart_2);
		mLayouts[3] = contentView.findViewById(R.id.button_sub_chart_3);
		
		
		mCheckedTextViews[0] = (CheckedTextView) contentView
				.findViewById(R.id.checked_text_view_candle);
		mCheckedTextViews[1] = (CheckedTextView) contentView
				.findViewById(R.id.checked_text_view_line);
		mCheckedTextViews[2] = (CheckedTextView) contentView
				.findViewById(R.id.checked_text_view_ohlc);

		mPeriodType[0] = contentView.findViewById(R.id.button_period_type);
		mPeriodType[1] = contentView.findViewById(R.id.button_period);

		mToggleButtonVolume = (ToggleButton) contentView
				.findViewById(R.id.toggle_button_volume);

		mViewEmptySpace = contentView.findViewById(R.id.view_empty_space);

		mChartTypeIndexMap = new HashMap<Integer, Integer>();
		mChartTypeIndexMap.put(1, 0);
		mChartTypeIndexMap.put(5, 1);
		mChartTypeIndexMap.put(2, 2);

		ChartSetting setting = chartSetting;

		// The forex branch reads forex_ keys but shares is_display_volume with the default branch,
		// while futures has its own volume key. Defaults differ too: period 7 for forex and the
		// default branch but 0 for futures, and sub charts 2, 3, 5 for forex against 2, 1, 10
		// otherwise. All views are found above, so the setters can run.
		if (selectedEx == 3) { // Forex
			setPeriodType(setting.getIntExtra("forex_chart_period_type", 7));
			selectChartType(setting.getIntExtra("forex_chart_type", 2));
			setVolumeChecked(setting.getBooleanExtra("is_display_volume",
					false));

			setMainChartText(setting.getIntExtra("forex_main_chart_type",
					1));
			setSubChartTexts(
					setting.getIntExtra("forex_sub_chart1_type",
							2),
					setting.getIntExtra("forex_sub_chart2_type",
							3),
					setting.getIntExtra("forex_sub_chart3_type",
							5));

			// The chart type is read with the same key and default as in setMainChartText, so the
			// enabled state matches the text shown.
			updateMainChartButton(setting.getIntExtra("forex_main_chart_type",
					1), (String[][]) setting
					.getSerializableExtra("forex_main_chart_para"));
			updateSubChartButton(
					3,
					setting.getIntExtra("forex_sub_chart1_type",
							2),
					(String[][]) setting
							.getSerializableExtra("forex_sub_chart1_para"));
			updateSubChartButton(
					4,
					setting.getIntExtra("forex_sub_chart2_type",
							3),
					(String[][]) setting
							.getSerializableExtra("forex_sub_chart2_para"));
			updateSubChartButton(
					5,
					setting.getIntExtra("forex_sub_chart3_type",
							5),
					(String[][]) setting
							.getSerializableExtra("forex_sub_chart3_para"));
		} else if (selectedEx == 63) { // Futures
			setPeriodType(setting.getIntExtra("futures_chart_period_type", 0));
			selectChartType(setting.getIntExtra("futures_chart_type", 2));
			setVolumeChecked(setting.getBooleanExtra(
					"futures_is_display_volume", false));
			setMainChartText(setting.getIntExtra("futures_main_chart_type",
					1));
			setSubChartTexts(
					setting.getIntExtra("futures_sub_chart1_type",
							2),
					setting.getIntExtra("futures_sub_chart2_type",
							1),
					setting.getIntExtra("futures_sub_chart3_type",
							10));
			updateMainChartButton(setting.getIntExtra("futures_main_chart_type",
					1), (String[][]) setting
					.getSerializableExtra("futures_main_chart_para"));
			updateSubChartButton(
					3,
					setting.getIntExtra("futures_sub_chart1_type",
							2),
					(String[][]) setting
							.getSerializableExtra("futures_sub_chart1_para"));
			updateSubChartButton(
					4,
					setting.getIntExtra("futures_sub_chart2_type",
							1),
					(String[][]) setting
							.getSerializableExtra("futures_sub_chart2_para"));
			updateSubChartButton(
					5,
					setting.getIntExtra("futures_sub_chart3_type",
							10),
					(String[][]) setting
							.getSerializableExtra("futures_sub_chart3_para"));
		} else {
			setPeriodType(setting.getIntExtra("chart_period_type",
					7));
			selectChartType(setting.getIntExtra("chart_type", 2));
			setVolumeChecked(setting.getBooleanExtra("is_display_volume",
					false));
			setMainChartText(setting.getIntExtra("main_chart_type",
					1));
			setSubChartTexts(
					setting.getIntExtra("sub_chart1_type",
							2),
					setting.getIntExtra("sub_chart2_type",
							1),
					setting.getIntExtra("sub_chart3_type",
							10));
			updateMainChartButton(setting.getIntExtra("main_chart_type",
					1), (String[][]) setting.getSerializableExtra("main_chart_para"));
			updateSubChartButton(
					3,
					setting.getIntExtra("sub_chart1_type",
							2),
					(String[][]) setting
							.getSerializableExtra("sub_chart1_para"));
			updateSubChartButton(
					4,
					setting.getIntExtra("sub_chart2_type",
							1),
					(String[][]) setting
							.getSerializableExtra("sub_chart2_para"));
			updateSubChartButton(
					5,
					setting.getIntExtra("sub_chart3_type",
							10),
					(String[][]) setting
							.getSerializableExtra("sub_chart3_para"));
		}

	}

	/**
	 * Enables button 2 only when para holds a non-null row at the main chart type's index; para
	 * must be non-null and long enough for that index.
	 */
	public void updateMainChartButton(int chartType, String[][] para) {
		int chartTypeIdx = ChartUrlBuilder.indexOfMainChartType(chartType);
		if (para[chartTypeIdx] == null) {
			mButtons[2].setEnabled(false);
		} else {
			mButtons[2].setEnabled(true);
		}
	}

	/**
	 * resId is an index into mButtons (3, 4 or 5 from the constructor), not a resource id; the row
	 * is chosen by indicator index.
	 */
	public void updateSubChartButton(int resId, int chartType, String[][] para) {
		int chartTypeIdx = ChartUrlBuilder.indexOfIndicatorType(chartType);
		if (para[chartTypeIdx] == null) {
			mButtons[resId].setEnabled(false);
		} else {
			mButtons[resId].setEnabled(true);
		}
	}

	public boolean isVolumeChecked() {
		return mToggleButtonVolume.isChecked();
	}

	/**
	 * Exactly one view is checked for an index from 0 to 2; any other index leaves all three
	 * unchecked.
	 */
	public void selectChartTypeView(int index) {
		for (int i = 0; i < mCheckedTextViews.length; i++) {
			if (i == index) {
				mCheckedTextViews[i].setChecked(true);
			} else {
				mCheckedTextViews[i].setChecked(false);
			}
		}
	}

	/**
	 * One listener serves 6 buttons, 4 chart rows, 3 chart-type views, 2 period views, the volume
	 * toggle and the empty space, so it must tell them apart by view.
	 */
	public void setClickListeners(View.OnClickListener listener) {
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setOnClickListener(listener);
		}
		for (int i = 0; i < mLayouts.length; i++) {
			mLayouts[i].setOnClickListener(listener);
		}
		for (int i = 0; i < mCheckedTextViews.length; i++) {
			mCheckedTextViews[i].setOnClickListener(listener);
		}
		for (int i = 0; i < mPeriodType.length; i++) {
			mPeriodType[i].setOnClickListener(listener);
		}
		mToggleButtonVolume.setOnClickListener(listener);
		mViewEmptySpace.setOnClickListener(listener);
	}

	public void setMainChartText(int chartType) {
		int chartTypeIdx = ChartUrlBuilder.indexOfMainChartType(chartType);
		String[] mainChartTypes = getContentView().getResources()
				.getStringArray(R.array.main_chart_type_display);
		((TextView) mLayouts[0].findViewById(R.id.text_view_main_chart))
				.setText(mainChartTypes[chartTypeIdx]);
	}

	public void setPeriodType(int period) {
		// Two-level lookup: findPeriodGroup with 0 picks the group shown from period_type_list,
		// periodListResIds gives that group's string array, and findPeriodGroup with 1 picks the
		// entry inside it.
		int displayItemIdx = ChartUrlBuilder.findPeriodGroup(period, 0);
		((TextView) mPeriodType[0].findViewById(R.id.text_view_period_type))
				.setText(getContentView().getResources().getStringArray(
						R.array.period_type_list)[displayItemIdx]);
		int resId = ChartUrlBuilder.periodListResIds[displayItemIdx];
		int idx = ChartUrlBuilder.findPeriodGroup(period, 1);
		((TextView) mPeriodType[1].findViewById(R.id.text_view_period))
				.setText(getContentView().getResources()
						.getStringArray(resId)[idx]);
	}

	public void setSubChartTexts(int chartType1, int chartType2, int chartType3) {
		// All three sub charts go through indexOfIndicatorType into the same
		// sub_chart_type_display array.
		int chartTypeIdx = ChartUrlBuilder.indexOfIndicatorType(chartType1);
		String[] subChartTypes = getContentView().getResources()
				.getStringArray(R.array.sub_chart_type_display);
		((TextView) mLayouts[1].findViewById(R.id.text_view_sub_chart_1))
				.setText(subChartTypes[chartTypeIdx]);

		chartTypeIdx = ChartUrlBuilder.indexOfIndicatorType(chartType2);
		((TextView) mLayouts[2].findViewById(R.id.text_view_sub_chart_2))
				.setText(subChartTypes[chartTypeIdx]);

		chartTypeIdx = ChartUrlBuilder.indexOfIndicatorType(chartType3);
		((TextView) mLayouts[3].findViewById(R.id.text_view_sub_chart_3))
				.setText(subChartTypes[chartTypeIdx]);
	}

	/**
	 * Example: code 2 maps to index 2, so only the OHLC view is checked; a code missing from the
	 * map, such as 3, leaves none checked.
	 */
	public void selectChartType(int chartType) {
		Integer index = mChartTypeIndexMap.get(chartType);
		if (index == null) {
			for (int i = 0; i < mCheckedTextViews.length; i++) {
				mCheckedTextViews[i].setChecked(false);
			}
		} else {
			selectChartTypeView(index);
		}
	}

	public void setVolumeChecked(boolean checked) {
		mToggleButtonVolume.setChecked(checked);
	}

}
