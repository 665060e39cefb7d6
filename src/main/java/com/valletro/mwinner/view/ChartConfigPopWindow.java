package com.valletro.mwinner.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.dzh.R;
import com.valletro.mwinner.StockChart;
import com.valletro.mwinner.model.ChartSetting;

import java.util.HashMap;

/**
 * Popup for chart options. The constructor copies the ChartSetting into every control. All
 * controls share the one listener given to setOnClickListener, so that listener has to tell views
 * apart by id.
 */
public class ChartConfigPopWindow extends PopupWindow {

	/**
	 * button array indexed from 0 to 5
	 * button 0 is ok button, button 1 is cancel button and button 2, 3, 4, 5 are setting buttons
	 */
	private Button[] mButton = new Button[6];

	/**
	 * the checked display type ui text view corresponding to candle, line, and ohlc indexed from 0 to 2
	 */
	private CheckedTextView[] mDisplayTypeButton = new CheckedTextView[3];

	/**
	 * the chart type ui view button array corresponding to main chart, sub chart 1, sub chart 2, and sub chart 3 indexed from 0 to 3
	 */
	private View[] mChartTypeButton = new View[4];

	/**
	 * Index 0 shows the period type and index 1 shows the period within that type.
	 */
	private View[] mPeriodButton = new View[2];

	/**
	 * the display volume toggle button
	 */
	private ToggleButton mVolumeButton;

	/**
	 * Gets the shared click listener too, so taps on the empty area reach the caller.
	 */
	private View mViewSpace;

	/**
	 * Maps chart type to the index of its display type button
	 */
	private HashMap<Integer, Integer> mTypeMap;

	/**
	 * Constructor
	 *
	 * @param context       context
	 * @param contentView   content view
	 * @param width         width
	 * @param height        height
	 * @param chartSetting  Chart Setting
	 */
	public ChartConfigPopWindow(Context context, View contentView, int width, int height, ChartSetting chartSetting) {
		super(contentView,width, height);

		mButton[0] = (Button) contentView.findViewById(R.id.button_ok);
		mButton[1] = (Button) contentView.findViewById(R.id.button_cancel);
		mButton[2] = (Button) contentView.findViewById(R.id.button_setting1);
		mButton[3] = (Button) contentView.findViewById(R.id.button_setting2);
		mButton[4] = (Button) contentView.findViewById(R.id.button_setting3);
		mButton[5] = (Button) contentView.findViewById(R.id.button_setting4);
		mChartTypeButton[0] = contentView.findViewById(R.id.button_main_chart);
		mChartTypeButton[1] = contentView.findViewById(R.id.button_sub_chart_1);
		mChartTypeButton[2] = contentView.findViewById(R.id.button_sub_chart_2);
		mChartTypeButton[3] = contentView.findViewById(R.id.button_sub_chart_3);
		mDisplayTypeButton[0] = (CheckedTextView) contentView.findViewById(R.id.checked_text_view_candle);
		mDisplayTypeButton[1] = (CheckedTextView) contentView.findViewById(R.id.checked_text_view_line);
		mDisplayTypeButton[2] = (CheckedTextView) contentView.findViewById(R.id.checked_text_view_ohlc);
		mPeriodButton[0] = contentView.findViewById(R.id.button_period_type);
		mPeriodButton[1] = contentView.findViewById(R.id.button_period);
		mVolumeButton = (ToggleButton) contentView.findViewById(R.id.toggle_button_volume);
		mViewSpace = contentView.findViewById(R.id.view_empty_space);

		// Chart type 1 maps to candle (0), 5 to line (1) and 2 to OHLC (2). Any other type leaves
		// all three unchecked.
		mTypeMap = new HashMap<Integer, Integer>();
		mTypeMap.put(1, 0);
		mTypeMap.put(5, 1);
		mTypeMap.put(2, 2);

		// These defaults apply when the setting lacks a key: period type 7, chart type 2, volume
		// off, main type 1, sub types 2, 1 and 10. The type defaults are repeated in the
		// param-button calls below and must stay the same there.
		updateSelectedPeriod(chartSetting.getIntExtra("chart_period_type", 7));
		updateSelectedType(chartSetting.getIntExtra("chart_type", 2));
		updateVolume(chartSetting.getBooleanExtra("is_display_volume", false));
		updateSelectedMainChartType(chartSetting.getIntExtra("main_chart_type", 1));
		updateSelectedSubChartType(
				chartSetting.getIntExtra("sub_chart1_type", 2),
				chartSetting.getIntExtra("sub_chart2_type", 1),
				chartSetting.getIntExtra("sub_chart3_type", 10));
		// Button 2 belongs to the main chart and buttons 3 to 5 to sub charts 1 to 3. A null row
		// in the param array marks a type with no parameters, which disables its button.
		enableMainParamButton(chartSetting.getIntExtra("main_chart_type", 1),
				(String[][]) chartSetting.getSerializableExtra("main_chart_para"));
		enableSubParamButton(3, chartSetting.getIntExtra("sub_chart1_type", 2),
				(String[][]) chartSetting.getSerializableExtra("sub_chart1_para"));
		enableSubParamButton(4, chartSetting.getIntExtra("sub_chart2_type", 1),
				(String[][]) chartSetting.getSerializableExtra("sub_chart2_para"));
		enableSubParamButton(5, chartSetting.getIntExtra("sub_chart3_type", 10),
				(String[][]) chartSetting.getSerializableExtra("sub_chart3_para"));
	}

	/**
	 * Enable or disable main chart params button
	 * @param type
	 * @param mainChartParam
	 */
	public void enableMainParamButton(int type, String[][] mainChartParam) {
		// The array needs a row at the position StockChart returns for this type.
		int position = StockChart.getMainChartPosition(type);
		if (mainChartParam[position] == null) {
			mButton[2].setEnabled(false);
		}
		else {
			mButton[2].setEnabled(true);
		}
	}

	/**
	 * Enable or disable sub chart params button
	 * @param index
	 * @param type
	 * @param subChartParam
	 */
	public void enableSubParamButton(int index, int type, String[][] subChartParam) {
		int position = StockChart.getSubChartPosition(type);
		if (subChartParam[position] == null) {
			mButton[index].setEnabled(false);
		}
		else {
			mButton[index].setEnabled(true);
		}
	}

	/**
	 * Update the selected period type
	 * 
	 * @param selectedPeriod
	 *            the selected period type
	 */
	public void updateSelectedPeriod(int selectedPeriod) {
		// Argument 0 gives the index into period_type_list and argument 1 the index within the
		// chosen type. The type must be resolved first, because periodRes selects the string array
		// used for the second lookup.
		int position = StockChart.getPeriodTypePosition(selectedPeriod, 0);
		TextView tv = (TextView) mPeriodButton[0].findViewById(R.id.text_view_period_type);
		tv.setText(getContentView().getResources().getStringArray(R.array.period_type_list)[position]);
		int periodRes = StockChart.PERIOD_TYPE_ARRAY[position];

		position = StockChart.getPeriodTypePosition(selectedPeriod, 1);
		tv = (TextView) mPeriodButton[1].findViewById(R.id.text_view_period);
		tv.setText(getContentView().getResources().getStringArray(periodRes)[position]);
	}

	/**
	 * Update the selected type. Check the text view to indicate it is checked. Type 1 marks the first text view as checked;
	 * type 5 marks the second text view as checked; type 2 marks the third text view as checked
	 * 
	 * @param selectedType
	 *            the type is set to be selected
	 */
	public void updateSelectedType(int selectedType) {
		// Unknown types clear all three checks instead of leaving an old one selected.
		Integer id = mTypeMap.get(selectedType);
		if (id == null) {
			// Not provided types
			for (int i = 0; i < mDisplayTypeButton.length; i++) {
				mDisplayTypeButton[i].setChecked(false);
			}
			return;
		}
		setChecked(id);
	}

	/**
	 * Update the volume indicator. show the volume area or not by swithed on or off the toggle button. indicating on is display and
	 * off is non-display.
	 * 
	 * @param display
	 *            true for display and false for non-display
	 */
	public void updateVolume(boolean display) {
		mVolumeButton.setChecked(display);
	}

	/**
	 * Check the volume is display or non-display
	 * 
	 * @return true for display and false for non-display
	 */
	public boolean isVolumeChecked() {
		return mVolumeButton.isChecked();
	}

	/**
	 * Update the selected main chart type
	 * 
	 * @param mainChartType
	 *            The main chart type for selecting
	 */
	public void updateSelectedMainChartType(int mainChartType) {
		int position = StockChart.getMainChartPosition(mainChartType);
		TextView tv = (TextView) mChartTypeButton[0].findViewById(R.id.text_view_main_chart);
		tv.setText(getContentView().getResources().getStringArray(R.array.main_chart_type_display)[position]);

	}

	/**
	 * Update the selected sub chart types
	 * 
	 * @param subChart1Type
	 *            The type of sub chart 1
	 * @param subChart2Type
	 *            The type of sub chart 2
	 * @param subChart3Type
	 *            The type of sub chart 3
	 */
	public void updateSelectedSubChartType(int subChart1Type, int subChart2Type, int subChart3Type) {
		int position = StockChart.getSubChartPosition(subChart1Type);
		TextView tv = (TextView) mChartTypeButton[1].findViewById(R.id.text_view_sub_chart_1);
		tv.setText(getContentView().getResources().getStringArray(R.array.sub_chart_type_display)[position]);

		position = StockChart.getSubChartPosition(subChart2Type);
		tv = (TextView) mChartTypeButton[2].findViewById(R.id.text_view_sub_chart_2);
		tv.setText(getContentView().getResources().getStringArray(R.array.sub_chart_type_display)[position]);

		position = StockChart.getSubChartPosition(subChart3Type);
		tv = (TextView) mChartTypeButton[3].findViewById(R.id.text_view_sub_chart_3);
		tv.setText(getContentView().getResources().getStringArray(R.array.sub_chart_type_display)[position]);
	}

	/**
	 * Checks only the view at position and unchecks the rest. A position outside 0 to 2 unchecks
	 * all.
	 */
	public void setChecked(int position) {
		for (int i = 0; i < mDisplayTypeButton.length; i++) {
			if (i == position) {
				mDisplayTypeButton[i].setChecked(true);
			}
			else {
				mDisplayTypeButton[i].setChecked(false);
			}
		}
	}

	/**
	 * Set onclick listener
	 * 
	 * @param lister
	 */
	public void setOnClickListener(View.OnClickListener lister) {
		// Every control, including the empty space, gets the same listener.
		for (int i = 0; i < mButton.length; i++) {
			mButton[i].setOnClickListener(lister);
		}
		for (int i = 0; i < mChartTypeButton.length; i++) {
			mChartTypeButton[i].setOnClickListener(lister);
		}
		for (int i = 0; i < mDisplayTypeButton.length; i++) {
			mDisplayTypeButton[i].setOnClickListener(lister);
		}
		for (int i = 0; i < mPeriodButton.length; i++) {
			mPeriodButton[i].setOnClickListener(lister);
		}
		mVolumeButton.setOnClickListener(lister);
		mViewSpace.setOnClickListener(lister);
	}
}
