/*
 * Edits up to five chart parameters, shown as text rows under a title. initParam shows and fills
 * one row per value and records how many there are. getParam reads that many values back from the
 * rows, and the restore methods overwrite the rows with StockChart defaults. All button and row
 * clicks go to the listener the caller passes in, which decides what each one does.
 */
package com.valletro.mwinner.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.StockChart;

public class ChartParamDialog extends Dialog {

	private String[] mParam;
	/**
	 * Number of parameters in use, set by initParam; before that call getParam returns an empty
	 * array.
	 */
	private int totalParam = 0;

	public ChartParamDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.Theme_CustomDialog);
		setContentView(R.layout.dialog_stock_para_input);
		findViewById(R.id.button_param_cancel).setOnClickListener(onClickListener);
		findViewById(R.id.button_param_ok).setOnClickListener(onClickListener);
		findViewById(R.id.button_param_reset).setOnClickListener(onClickListener);
		findViewById(R.id.text_view_param1).setOnClickListener(onClickListener);
		findViewById(R.id.text_view_param2).setOnClickListener(onClickListener);
		findViewById(R.id.text_view_param3).setOnClickListener(onClickListener);
		findViewById(R.id.text_view_param4).setOnClickListener(onClickListener);
		findViewById(R.id.text_view_param5).setOnClickListener(onClickListener);
	}

	/**
	 * Returns one entry per parameter counted by initParam, filled in row order from the current
	 * row texts, so user edits and restored defaults are both included.
	 */
	public String[] getParam() {
		String param1;
		String param2;
		String param3;
		String param4;
		String param5;
		String[] param = new String[totalParam];
		if (param.length >= 1) {
			param1 = ((TextView) findViewById(R.id.text_view_param1)).getText().toString();
			param[0] = param1;
		}
		if (param.length >= 2) {
			TextView param2Tv = (TextView) findViewById(R.id.text_view_param2);
			param2 = param2Tv.getText().toString();
			param[1] = param2;
		}
		if (param.length >= 3) {
			TextView param3Tv = (TextView) findViewById(R.id.text_view_param3);
			param3 = param3Tv.getText().toString();
			param[2] = param3;
		}
		if (param.length >= 4) {
			TextView param4Tv = (TextView) findViewById(R.id.text_view_param4);
			param4 = param4Tv.getText().toString();
			param[3] = param4;
		}
		if (param.length >= 5) {
			TextView param5Tv = (TextView) findViewById(R.id.text_view_param5);
			param5 = param5Tv.getText().toString();
			param[4] = param5;
		}
		return param;
	}

	public void initParam(String title, String[] param) {

		TextView textViewTitle = (TextView) findViewById(R.id.text_view_title);
		textViewTitle.setText(title);

		// All rows are hidden first, so rows left over from a longer earlier call do not stay
		// visible.
		findViewById(R.id.linear_layout_param1).setVisibility(View.GONE);
		findViewById(R.id.linear_layout_param2).setVisibility(View.GONE);
		findViewById(R.id.linear_layout_param3).setVisibility(View.GONE);
		findViewById(R.id.linear_layout_param4).setVisibility(View.GONE);
		findViewById(R.id.linear_layout_param5).setVisibility(View.GONE);

		// For example, a three-value array shows rows 1 to 3, leaves rows 4 and 5 hidden, and
		// makes getParam return three strings.
		totalParam = param.length;
		mParam = new String[totalParam];
		mParam = param;
		TextView param1;
		TextView param2;
		TextView param3;
		TextView param4;
		TextView param5;
		
		if (param.length >= 1) {
			findViewById(R.id.linear_layout_param1).setVisibility(View.VISIBLE);
			param1 = (TextView) findViewById(R.id.text_view_param1);
			param1.setText(mParam[0]);
		}

		if (param.length >= 2) {
			findViewById(R.id.linear_layout_param2).setVisibility(View.VISIBLE);
			param2 = (TextView) findViewById(R.id.text_view_param2);
			param2.setText(mParam[1]);
		}

		if (param.length >= 3) {
			findViewById(R.id.linear_layout_param3).setVisibility(View.VISIBLE);
			param3 = (TextView) findViewById(R.id.text_view_param3);
			param3.setText(mParam[2]);
		}

		if (param.length >= 4) {
			findViewById(R.id.linear_layout_param4).setVisibility(View.VISIBLE);
			param4 = (TextView) findViewById(R.id.text_view_param4);
			param4.setText(mParam[3]);
		}

		if (param.length >= 5) {
			findViewById(R.id.linear_layout_param5).setVisibility(View.VISIBLE);
			param5 = (TextView) findViewById(R.id.text_view_param5);
			param5.setText(mParam[4]);
		}
	}

	/**
	 * type selects the main-chart defaults through StockChart.getDefaultMainChartDataFromPosition;
	 * only the row texts change.
	 */
	public void restoreDefaultMainChartParam(int type) {
		String[] param = StockChart.getDefaultMainChartDataFromPosition(type);
		setParam(param);
	}

	/**
	 * Same as the main-chart restore, but using the sub-chart defaults.
	 */
	public void restoreDefaultSubChartParam(int type) {
		String[] param = StockChart.getDefaultSubChartDataFromPosition(type);
		setParam(param);
	}
	
	/**
	 * Writes texts only, leaving row visibility and totalParam as initParam set them. A default
	 * with more values than visible rows therefore fills hidden rows that getParam does not read.
	 */
	private void setParam(String[] param) {
		if (param.length >= 1) {
			TextView param1;
			param1 = (TextView) findViewById(R.id.text_view_param1);
			param1.setText(param[0]);
		}

		if (param.length >= 2) {
			TextView param2;
			param2 = (TextView) findViewById(R.id.text_view_param2);
			param2.setText(param[1]);
		}

		if (param.length >= 3) {
			TextView param3;
			param3 = (TextView) findViewById(R.id.text_view_param3);
			param3.setText(param[2]);
		}

		if (param.length >= 4) {
			TextView param4;
			param4 = (TextView) findViewById(R.id.text_view_param4);
			param4.setText(param[3]);
		}

		if (param.length >= 5) {
			TextView param5;
			param5 = (TextView) findViewById(R.id.text_view_param5);
			param5.setText(param[4]);
		}
	}
}
