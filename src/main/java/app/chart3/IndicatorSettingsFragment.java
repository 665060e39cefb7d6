/*
 * Builds an editing screen for one chart indicator's parameters, either a main chart overlay or a
 * sub chart indicator across up to three sub charts. Fragment arguments pick the indicator and
 * mode, and the matching parameter groups are turned into inflated rows, each tagged with a
 * SettingRow bound to a ParamValue or LineSetting object. A group's remove button reloads defaults
 * for that chart and rebuilds its group. Confirm writes every row back into its bound object,
 * copies any reloaded defaults into ChartSettings, persists them and navigates away. Cancel and
 * back only navigate.
 */
package app.chart3;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.github.nitrico.stickyscrollview.StickyScrollView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.aadc.AadcSettings;
import app.aadc.ArrayIds;
import app.aadc.ChartStrings;
import app.aadc.DimenIds;
import app.aadc.LayoutIds;
import app.aadc.ResourceIdsMain;
import app.chart.combined.IndicatorChart;
import app.chart.settings.LineSetting;
import app.chart.settings.MainChartSetting;
import app.chart.settings.OverlayParams;
import app.chart.settings.ParamValue;
import app.chart.settings.SubChartSetting;
import app.chart.ui.ChartSettings;
import app.chart.ui.ScreenUtils;
import app.chart.ui.Util;
import app.dialog.input.NumberInputDialog;

/**
 * Serves as the click listener for the confirm and cancel buttons and as the IndexListener that
 * every RemovableItem calls with its group position.
 */
public class IndicatorSettingsFragment extends BaseChartFragment
  implements View.OnClickListener,ChartSettings.IndexListener
 {
 	/**
 	 * Shared by every SettingRow so that edits in any row can enable the confirm button, resize
 	 * the scroll area and request a reset.
 	 */
 	private PanelListener panelListener = new PanelListener(){
		// Runs after any row change or after defaults are reloaded.
		@Override
		public void onReady(){
			confirmButton.setEnabled(true);
		}
		// Undoes the bottom margin added in onEditStart once the input dialog is dismissed.
		@Override
		public void onPanelClosed(){
			((LinearLayout.LayoutParams)scrollView.getLayoutParams()).bottomMargin = 0;
        	scrollView.invalidate();
        	scrollView.requestLayout();
		}
		// Adds a 300dp bottom margin to the scroll view so the edited row can still be scrolled
		// into view while the number input dialog is showing.
		@Override
		public void onEditStart(final View view){
			((LinearLayout.LayoutParams)scrollView.getLayoutParams()).bottomMargin =
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,300,getResources().getDisplayMetrics());
        	scrollView.invalidate();
        	scrollView.requestLayout();

        	// Posting twice defers the scroll until after the layout requested above, so
        	// scrollToView measures with the extra margin already applied.
        	itemContainer.post(new Runnable(){
				@Override
				public void run(){
					scrollView.post(new Runnable(){
						@Override
						public void run(){
							ScreenUtils.scrollToView(scrollView,view);
						}
					});
				}
			});
		}
		// Reached when the number dialog is cancelled; it reports code 101 to the chart listener.
		@Override
		public void onResetRequested(){
			if(chartListener!=null){
				chartListener.onSelected(101);
			}
		}
	};
	
	/**
	 * Receives the extra bottom margin while a value is being edited.
	 */
	private StickyScrollView scrollView;
	/**
	 * Holds one inflated group view per OverlayParams; a group's index here is the position used
	 * when it is rebuilt.
	 */
	private LinearLayout itemContainer;
	/**
	 * Enabled by onReady after any edit or reset.
	 */
	private View confirmButton;

	private String title;
	/**
	 * Sub chart index from the arguments; -1 means all three sub charts are shown at once.
	 */
	private int selectedIndex;
	/**
	 * Chooses between main chart overlays and sub chart indicators for building, resetting and
	 * saving.
	 */
	private boolean isMainChart;
	/**
	 * Must match an OverlayType or SubIndicatorType constant name, since it is passed to valueOf.
	 */
	private String indicatorName;
	/**
	 * Nonzero sends cancel navigation to the keypad fragment; zero sends it to the detail
	 * fragment.
	 */
	private int fromSource;

	private MainChartSetting maSettings;
	
	/**
	 * Null until onIndexSelected reloads defaults for sub chart 0; saveSettings copies only
	 * non-null ones into ChartSettings.
	 */
	private SubChartSetting firstSettings;
	/**
	 * Same role as firstSettings, for sub chart 1.
	 */
	private SubChartSetting secondSettings;
	/**
	 * Same role as firstSettings, for sub chart 2.
	 */
	private SubChartSetting thirdSettings;
	
	/**
	 * Maps a line name key to its display label for color rows.
	 */
	private HashMap<String,String> labelMap;
	/**
	 * Maps a parameter name to its display label for number rows.
	 */
	private HashMap<String,String> hintMap;

 	/**
 	 * Only navigates and saves nothing, so it serves cancel, back and the end of confirm. Without
 	 * a chart listener it does nothing.
 	 */
 	private void notifyCancel(){
 		if(chartListener!=null){
			if(fromSource!=0){
				chartListener.showFragment(getActivity(),chartListener.newKeypadFragment());
			}else{
				chartListener.showFragment(getActivity(),chartListener.newDetailFragment());
			}
		}
 	}

 	/**
 	 * Must run before any row is built, because SettingRow looks up its label once, in its
 	 * constructor. Clearing the maps lets repeated view creation reuse them without stale entries.
 	 */
 	private void loadLabelMaps(){
 		if(labelMap==null){
			labelMap = new HashMap<>();
		}
		if(hintMap==null){
			hintMap = new HashMap<>();
		}
		labelMap.clear();
 		String[] keys = getResources().getStringArray(ArrayIds.labelKeys);
 		String[] values = getResources().getStringArray(ArrayIds.labelValues);
 		// Pairs keys and values by index, so each values array must be at least as long as its
 		// keys array; a later duplicate key overwrites an earlier one.
 		for(int i=0;i<keys.length;i++){
 			labelMap.put(keys[i],values[i]);
 		}

		hintMap.clear();
 		String[] ks = getResources().getStringArray(ArrayIds.hintKeys);
 		String[] hs = getResources().getStringArray(ArrayIds.hintValues);
 		for(int i=0;i<ks.length;i++){
 			hintMap.put(ks[i],hs[i]);
 		}
 	}
	
 	/**
 	 * A negative itemPos lets the removable header take atPos as its reset position.
 	 */
 	private void addRow(int atPos,OverlayParams item,String removableLabel,String removableBtnLabel,String colorSettingTitle){
 		addRowAt(atPos,item,removableLabel,removableBtnLabel,colorSettingTitle,-1);
 	}
 	/**
 	 * Inflates one group for item at atPos in itemContainer, where -1 appends. The group gets an
 	 * optional removable header and an optional title row in its param group, then the rows.
 	 * itemPos overrides the position reported by the remove button, so in single sub chart mode
 	 * the header reports the sub chart index rather than the view index.
 	 */
 	private void addRowAt(int atPos,OverlayParams item,String removableLabel,String removableBtnLabel,String colorSettingTitle,int itemPos){
 		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View groupItem = inflater.inflate(LayoutIds.groupLayout, itemContainer, false);
		// Adding the group before filling it keeps its container position fixed to atPos.
		itemContainer.addView(groupItem,atPos);

		LinearLayout paramGroup = groupItem.findViewById(ResourceIdsMain.paramGroup);
		LinearLayout lineGroup = groupItem.findViewById(ResourceIdsMain.lineGroup);

		if(!TextUtils.isEmpty(removableLabel)){
			View removableItem = inflater.inflate(LayoutIds.removableItemLayout, paramGroup, false);
			// Uses the keyed tag form so the plain tag stays free; saveSettings only looks at
			// plain tags that are SettingRow instances.
			removableItem.setTag(LayoutIds.removableItemLayout,new RemovableItem(removableItem,removableLabel,itemPos>=0?itemPos:atPos,IndicatorSettingsFragment.this));
			paramGroup.addView(removableItem);
		}
		
		// Creates a label-only row that has no bound setting, so its saveValue does nothing.
		if(!TextUtils.isEmpty(removableBtnLabel)){
			View config_section_layout = inflater.inflate(LayoutIds.rowLayout, paramGroup, false);
			SettingRow table_config_section = new SettingRow(config_section_layout,removableBtnLabel,labelMap,hintMap);
			table_config_section.setListener(panelListener);
			config_section_layout.setTag(table_config_section);
			paramGroup.addView(config_section_layout);
		}
		
		// In one-to-one mode each line is paired with the parameter at the same index, so params
		// must have at least as many entries as lines. For example, two lines and two params give
		// two combined rows, each with a divider after it.
		if(item.one2one){
			for(int i=0;i<item.lines.size();i++){
				View itemView = inflater.inflate(LayoutIds.rowLayout, paramGroup, false);
				SettingRow table_item = new SettingRow(itemView,item.lines.get(i),item.params.get(i),labelMap,hintMap);
				// With only one line its show toggle is locked, so a single line cannot be
				// switched off.
				table_item.setToggleEnabled(item.lines.size()>1);
				table_item.setListener(panelListener);
				itemView.setTag(table_item);
				paramGroup.addView(itemView);
				View divider = inflater.inflate(LayoutIds.dividerLayout, paramGroup, false);
				paramGroup.addView(divider);
			}
		}else{
			// Otherwise parameters and lines are listed separately: every ParamValue becomes a
			// number row in paramGroup, and every LineSetting becomes a toggle row in lineGroup.
			for(ParamValue paramItem:item.params){
				View itemView = inflater.inflate(LayoutIds.rowLayout, paramGroup, false);
				SettingRow table_item = new SettingRow(itemView,labelMap,hintMap);
				table_item.bindNumberSetting(paramItem);
				table_item.setListener(panelListener);
				itemView.setTag(table_item);
				paramGroup.addView(itemView);
				View divider = inflater.inflate(LayoutIds.dividerLayout, paramGroup, false);
				paramGroup.addView(divider);
			}

			View config_section_layout = inflater.inflate(LayoutIds.rowLayout, lineGroup, false);
			SettingRow config_section = new SettingRow(config_section_layout,colorSettingTitle,labelMap,hintMap);
			config_section.setListener(panelListener);
			config_section_layout.setTag(config_section);
			// Inserting at index 0 keeps this title above the line rows added below.
			lineGroup.addView(config_section_layout,0);

			for(LineSetting setting:item.lines){
				View itemView = inflater.inflate(LayoutIds.rowLayout, lineGroup, false);
				SettingRow table_item = new SettingRow(itemView,labelMap,hintMap);
				table_item.setToggleEnabled(item.lines.size()>1);
				table_item.setListener(panelListener);
				table_item.bindColorSetting(setting);
				itemView.setTag(table_item);
				lineGroup.addView(itemView);
				View divider = inflater.inflate(LayoutIds.dividerLayout, lineGroup, false);
				lineGroup.addView(divider);
			}
		}
 	}

 	/**
 	 * Chooses decimal places from the step size: spread 0 gives up to three decimals (12.5 becomes
 	 * "12.5"), spread 0.005 gives two to three (0.5 becomes "0.50"), spread 0.1 gives one to two
 	 * (2 becomes "2.0"). Spread 1 or more, or a negative spread, gives whole numbers, where 2.6
 	 * becomes "3" under DecimalFormat's half-even rounding. Locale.US keeps the separator a dot on
 	 * every device.
 	 */
 	private static String formatValue(double paramVal,double spread){
		String format = "#0";
		if(spread==0.0){
			format = "#0.###";
		}else if(spread>0.0 && spread<0.01){
			format = "#0.00#";
		}else if(spread>=0.01 && spread<1.0){
			format = "#0.0#";
		}
		return new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US)).format(paramVal);
	}

	/**
	 * Callbacks a SettingRow makes into the fragment; every row created here gets panelListener.
	 */
	interface PanelListener {
		void onReady();

		void onPanelClosed();

		void onEditStart(View view);

		void onResetRequested();
	}

	/**
	 * Controller for one inflated row. Depending on the constructor or bind call it is a title, a
	 * number editor (ParamValue), a line toggle (LineSetting) or both together. Edits live only in
	 * the row's views until saveValue copies them into the bound objects.
	 */
	private static class SettingRow implements View.OnClickListener,NumberInputDialog.ValueListener,CompoundButton.OnCheckedChangeListener {
		View rowView;

		View numberBox;
		TextView labelView;
		TextView valueView;
		ImageButton increaseButton;
		ImageButton decreaseButton;
		ToggleButton toggle;
		
		View colorBox;
		ImageView colorIcon;

		ParamValue numberSetting;
		LineSetting colorSetting;

		PanelListener listener;

		HashMap<String,String> labelMap;
		HashMap<String,String> hintMap;

		/**
		 * Builds a title row with both the color and the number areas hidden.
		 */
		SettingRow(View rowView,String label,HashMap<String,String> labelMap,HashMap<String,String> hintMap){
			this(rowView,labelMap,hintMap);
			labelView.setText(label);
			colorBox.setVisibility(View.GONE);
			numberBox.setVisibility(View.GONE);
		}

		/**
		 * Used in one-to-one mode. The label comes from hintMap by parameter name, and the line's
		 * order value is passed as the icon's color filter.
		 */
		SettingRow(View rowView,LineSetting colorSetting,ParamValue numberSetting,HashMap<String,String> labelMap,HashMap<String,String> hintMap){
			this(rowView,labelMap,hintMap);
			this.colorSetting = colorSetting;
			this.numberSetting = numberSetting;
			toggle.setChecked(colorSetting.show);
			labelView.setText(lookupLabel(hintMap,numberSetting.paramName));
			valueView.setText(formatValue(numberSetting.value,numberSetting.spread));
			colorIcon.setColorFilter(colorSetting.order);
		}

		/**
		 * Base constructor that every other constructor chains to. It finds the views and attaches
		 * this row as the listener for the step buttons, the value text and the toggle, so all
		 * input flows back into this object.
		 */
		SettingRow(View configView,HashMap<String,String> labelMap,HashMap<String,String> hintMap){
			this.labelMap = labelMap;
			this.hintMap = hintMap;
			rowView = configView;

			numberBox = configView.findViewById(ResourceIdsMain.numberBox);
			colorBox = configView.findViewById(ResourceIdsMain.colorBox);

			labelView = configView.findViewById(ResourceIdsMain.label);
			valueView = configView.findViewById(ResourceIdsMain.value);

			toggle = configView.findViewById(ResourceIdsMain.toggle);

			increaseButton = configView.findViewById(ResourceIdsMain.increaseButton);
			decreaseButton = configView.findViewById(ResourceIdsMain.decreaseButton);

			colorIcon = configView.findViewById(ResourceIdsMain.colorIcon);
			increaseButton.setOnClickListener(this);
			decreaseButton.setOnClickListener(this);
			valueView.setOnClickListener(this);
			
			toggle.setOnCheckedChangeListener(this);
		}
		
		/**
		 * Parses the displayed text rather than the bound value, since edits are not saved yet.
		 * For example, with min 1, max 250 and text "250", the increase button is disabled and the
		 * decrease button enabled. Empty text leaves both buttons as they are.
		 */
		private void refreshButtons(){
			if(listener!=null){
				listener.onReady();
			}

			if(numberSetting!=null){
				String v = valueView.getText().toString();
				if(!TextUtils.isEmpty(v)){
					double param = Util.parseDoubleSafe(v);
					increaseButton.setEnabled(param<numberSetting.maxValue);
					decreaseButton.setEnabled(param>numberSetting.minValue);
				}
			}
		}

		/**
		 * Step buttons move the displayed value by one spread and clamp it to the range; tapping
		 * the value opens the number dialog. Only number rows reach this, since only their buttons
		 * are visible.
		 */
		@Override
		public void onClick(View view){
			if(view.getId()==ResourceIdsMain.increaseButton){  // increase
				double param = Util.parseDoubleSafe(valueView.getText().toString());
				// With value 12, spread 1 and max 13, one click shows "13". A second click stays
				// at 13, and refreshButtons then disables the increase button.
				valueView.setText(formatValue(Math.min(numberSetting.maxValue,param+numberSetting.spread),numberSetting.spread));
				refreshButtons();
			}else if(view.getId()==ResourceIdsMain.decreaseButton){  // decrease
				double param = Util.parseDoubleSafe(valueView.getText().toString());
				valueView.setText(formatValue(Math.max(numberSetting.minValue,param-numberSetting.spread),numberSetting.spread));
				refreshButtons();
			}else if(view.getId()==ResourceIdsMain.value){
				NumberInputDialog inputDlg = new NumberInputDialog();
				// The decimal key is offered only when steps are fractional, so whole-number
				// parameters cannot be given decimals through the keypad.
				inputDlg.setDotButtonVisible(numberSetting.spread<1.0);
				inputDlg.setTargetTextView((TextView)view);
				inputDlg.setValueListener(SettingRow.this);
				inputDlg.show(((FragmentActivity)view.getContext()).getSupportFragmentManager(),NumberInputDialog.class.getSimpleName());
				if(listener!=null){
					listener.onEditStart(view);
				}
			}
		}

		/**
		 * Replaces NaN with the minimum and clamps other input to the range. For example, with min
		 * 2 and max 100, 150 shows "100" and 0.5 shows "2". Formatting with spread 0 keeps up to
		 * three decimals, and the value passes through float, so a double bound loses precision.
		 */
		@Override
		public boolean onValueSet(float f){
			if(Float.isNaN(f)){
				f = Double.valueOf(numberSetting.minValue).floatValue();
			}else if(Double.compare(f,numberSetting.minValue)<0){
				f = Double.valueOf(numberSetting.minValue).floatValue();
			}else if(Double.compare(f,numberSetting.maxValue)>0){
				f = Double.valueOf(numberSetting.maxValue).floatValue();
			}
			valueView.setText(formatValue(f,0));
			refreshButtons();
			return true;
		}
		
		void setToggleEnabled(boolean enabled){
			toggle.setEnabled(enabled);
		}
		
		/**
		 * Cancelling input asks the fragment's listener for a reset, which reports code 101.
		 */
		public void onNumberCanceled(){
			if(listener!=null){
				listener.onResetRequested();
			}
		}

		/**
		 * Shows raw dialog text without clamping; clamping only happens in onValueSet.
		 */
		public void onInputText(String text){
			valueView.setText(text);
		}

		/**
		 * Lets the fragment remove the extra bottom margin.
		 */
		public void onDismiss(){
			if(listener!=null){
				listener.onPanelClosed();
			}
		}

		/**
		 * Returns an empty string instead of null, so a missing key gives a blank label.
		 */
		String lookupLabel(HashMap<String,String> map,String keyedString){
			String label = map.get(keyedString);
			if(label==null){
				label = "";
			}
			return label;
		}

		/**
		 * Binds a line-only row. Its label comes from labelMap by line name key, whereas number
		 * rows use hintMap.
		 */
		void bindColorSetting(LineSetting setting){
			this.colorSetting = setting;

			colorBox.setVisibility(View.GONE);

			toggle.setChecked(setting.show);
			
			labelView.setText(lookupLabel(labelMap,setting.lineNameKey));

			colorIcon.setColorFilter(setting.order);
		}

		/**
		 * Binds a number-only row, with its label from hintMap and its value formatted by the step
		 * size, and indents the label by the labelLeftMargin dimension.
		 */
		void bindNumberSetting(ParamValue setting){
			this.numberSetting = setting;

			numberBox.setVisibility(View.GONE);

			labelView.setText(lookupLabel(hintMap,setting.paramName));
			
			valueView.setText(formatValue(setting.value,setting.spread));
			
			((LinearLayout.LayoutParams)labelView.getLayoutParams()).leftMargin = labelView.getContext().getResources().getDimensionPixelSize(DimenIds.labelLeftMargin);
		}
		
		/**
		 * Copies the on-screen state into the bound objects that saveSettings later reads. Text
		 * that parseDoubleSafe cannot read becomes whatever that method returns.
		 */
		void saveValue(){
			if(numberSetting!=null){
				numberSetting.value = Util.parseDoubleSafe(valueView.getText().toString());
			}
			if(colorSetting!=null){
				colorSetting.show = toggle.isChecked();
			}
		}
		
		void setListener(PanelListener listener){
			this.listener = listener;
		}

		/**
		 * A toggle change only refreshes state, which enables the confirm button; the show flag is
		 * written later, in saveValue.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
			refreshButtons();
		}
	}
	
	/**
	 * Group header whose button reports the stored position to the fragment; onIndexSelected then
	 * reloads defaults for that group rather than deleting it.
	 */
	private static class RemovableItem implements View.OnClickListener{
		int position;
		ChartSettings.IndexListener listener;
		
		TextView titleView;
		TextView removeView;

		/**
		 * pos is -1 for main chart groups and the sub chart index otherwise.
		 */
		RemovableItem(View item,String title,int pos,ChartSettings.IndexListener listener){
			this.position = pos;
			this.listener = listener;

			titleView = item.findViewById(ResourceIdsMain.itemTitle);
			titleView.setText(title);
			removeView = item.findViewById(ResourceIdsMain.removeButton);
			removeView.setVisibility(View.VISIBLE);
			removeView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v){
			if(v.getId()==ResourceIdsMain.removeButton){
				if(listener!=null){
					listener.onIndexSelected(position);
				}
			}
		}
	}

 	/**
 	 * Reloads default settings for one group and rebuilds only that group's views. A negative
 	 * position means the main chart, and 0 to 2 name sub charts. The reloaded objects are kept in
 	 * fields so that confirm can copy them into ChartSettings, and any exception is logged rather
 	 * than thrown.
 	 */
 	@Override
 	public void onIndexSelected(int position){
 		try{
 			// Every main chart group is replaced, since defaults apply to the whole main chart
 			// setting.
 			if(position<0){
 				itemContainer.removeAllViews();
 
				String s_config = indicatorName;
				
				boolean isDefault = s_config.equalsIgnoreCase(ChartSettings.getSettings().mainChart.indicator);
				
				// Loading into a new object leaves the current settings untouched until confirm.
				maSettings = ChartSettings.loadMainChartDefault(getActivity());
				ChartSettings.applyMainChart(getActivity(),AadcSettings.pendingLanguage,maSettings);
				
				List<OverlayParams> allItems = getMaItems(s_config,maSettings);
				String groupTitle = getString(ChartStrings.maTitle) + (isDefault?getString(ChartStrings.defaultSuffix):"");
				for(OverlayParams item:allItems){
					addRow(-1,item,groupTitle,getString(ChartStrings.rowLabel),getString(ChartStrings.groupTitle));
				}
 			}else{
 				// Positions outside 0 to 2 reload nothing here.
 				switch(position){
					case 0:
						firstSettings = ChartSettings.loadSubChartDefault(getActivity());
 						ChartSettings.applySubChart(getActivity(),AadcSettings.pendingLanguage,firstSettings);
 						break;
					case 1:
						secondSettings = ChartSettings.loadSubChartDefault(getActivity());
 						ChartSettings.applySubChart(getActivity(),AadcSettings.pendingLanguage,secondSettings);
 						break;
					case 2:
						thirdSettings = ChartSettings.loadSubChartDefault(getActivity());
 						ChartSettings.applySubChart(getActivity(),AadcSettings.pendingLanguage,thirdSettings);
 						break;
				}
 				
				// A single child means single sub chart mode, where the only group sits at index 0
				// whatever the sub chart index is.
				if(itemContainer.getChildCount()==1){
					itemContainer.removeViewAt(0);
					
					String s_config = indicatorName;
					// only one sub chart is shown: use whichever setting has been reset
					SubChartSetting resetSettings = firstSettings;
					if(resetSettings==null){
						resetSettings = secondSettings;
						if(resetSettings==null){
							resetSettings = thirdSettings;
						}
					}
					// In single mode only one field was reset, so the first non-null one is the
					// one just loaded.
					List<OverlayParams> allItems = getIndicatorItems(s_config,resetSettings,null,null);
					String[] indicatorNames = new String[]{
						ChartSettings.getIndicatorName(0),
						ChartSettings.getIndicatorName(1),
						ChartSettings.getIndicatorName(2)
					};
					// Adds the default suffix when the edited indicator is the one currently set
					// on that sub chart.
					boolean isDefault = indicatorNames[position].equalsIgnoreCase(indicatorName);
					addRowAt(0,allItems.get(0),getString(ChartStrings.indexTitle)+(position+1)+(isDefault?getString(ChartStrings.defaultSuffix):""),getString(ChartStrings.rowLabel),getString(ChartStrings.groupTitle),position);
				}else{
					// In three-chart mode the group's view index equals its sub chart index.
					itemContainer.removeViewAt(position);

					String s_config = indicatorName;
					// Sub charts that were not reset fall back to their current settings, so
					// allItems keeps three entries and can be indexed by position.
					List<OverlayParams> allItems = getIndicatorItems(s_config,
						firstSettings==null?ChartSettings.getSubChart(0):firstSettings,
						secondSettings==null?ChartSettings.getSubChart(1):secondSettings,
						thirdSettings==null?ChartSettings.getSubChart(2):thirdSettings);
					String[] indicatorNames = new String[]{
						ChartSettings.getIndicatorName(0),
						ChartSettings.getIndicatorName(1),
						ChartSettings.getIndicatorName(2)
					};
					boolean isDefault = indicatorNames[position].equalsIgnoreCase(indicatorName);
					addRow(position,allItems.get(position),getString(ChartStrings.indexTitle)+(position+1)+(isDefault?getString(ChartStrings.defaultSuffix):""),getString(ChartStrings.rowLabel),getString(ChartStrings.groupTitle));
				}
 			}
 			// Lets confirm be pressed right after a reset.
 			panelListener.onReady();
 		}catch(Exception e){
 			// The log entry includes the position so a failing reset can be traced.
 			Util.logError(logTag,"Cannot Load Default Settings, pos="+position,e);
 		}
 	}
 	
 	/**
 	 * Reads the mode from the arguments. Without arguments the fields keep their defaults: the
 	 * main chart flag false and the index 0.
 	 */
 	@Override
 	public void onCreate(Bundle savedInstanceState){
 		super.onCreate(savedInstanceState);

 		if(getArguments()!=null){
 			title = getArguments().getString("d_title");
 			// A missing index defaults to -1, which means all three sub charts.
 			selectedIndex = getArguments().getInt("d_csm",-1);
			indicatorName = getArguments().getString("d_em");
 			isMainChart = getArguments().getBoolean("d_ismc");
 			fromSource = getArguments().getInt("d_from");
		}
	}

 	/**
 	 * Builds the rows from the current ChartSettings objects, so edits go into those objects until
 	 * a reset swaps in fresh defaults.
 	 */
 	@Override
 	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
 		View rootView = inflater.inflate(LayoutIds.fragmentLayout,container,false);
 		scrollView = rootView.findViewById(ResourceIdsMain.scrollView);
 		TextView titleText = rootView.findViewById(ResourceIdsMain.titleText);
 		itemContainer = rootView.findViewById(ResourceIdsMain.itemContainer);

 		titleText.setText(title);
 		
 		confirmButton = rootView.findViewById(ResourceIdsMain.confirmButton);
 		confirmButton.setOnClickListener(IndicatorSettingsFragment.this);
		
		rootView.findViewById(ResourceIdsMain.cancelButton).setOnClickListener(IndicatorSettingsFragment.this);
		
		// Maps must be filled before the addRow calls below.
		loadLabelMaps();
		
 		// The suffix marks the overlay that the main chart currently uses.
 		if(isMainChart){
			String s_config = indicatorName;
			
			boolean isDefault = s_config.equalsIgnoreCase(ChartSettings.getSettings().mainChart.indicator);
			
			// Rows are bound to the parameter objects reached through
			// ChartSettings.getSettings().mainChart, so saveValue writes into those objects
			// directly. maSettings stays null until a reset.
			List<OverlayParams> allItems = getMaItems(s_config,ChartSettings.getSettings().mainChart);
			String groupTitle = getString(ChartStrings.maTitle) + (isDefault?getString(ChartStrings.defaultSuffix):"");
			for(OverlayParams item:allItems){
				addRow(-1,item,groupTitle,getString(ChartStrings.rowLabel),getString(ChartStrings.groupTitle));
			}
 		}else{
 			if(selectedIndex==-1){
				String s_config = indicatorName;
				// allItems has one entry per non-null sub chart, in order, and entry i is inserted
				// at view index i.
				List<OverlayParams> allItems = getIndicatorItems(s_config,ChartSettings.getSubChart(0),ChartSettings.getSubChart(1),ChartSettings.getSubChart(2));
				String[] indicatorNames = new String[]{
					ChartSettings.getIndicatorName(0),
					ChartSettings.getIndicatorName(1),
					ChartSettings.getIndicatorName(2)
				};
				// Example: if the edited indicator equals getIndicatorName(1), only the group
				// titled with index 2 gets the default suffix.
				for(int i=0;i<allItems.size();i++){
					boolean isDefault = indicatorNames[i].equalsIgnoreCase(indicatorName);
					addRow(i,allItems.get(i),getString(ChartStrings.indexTitle)+(i+1)+(isDefault?getString(ChartStrings.defaultSuffix):""),getString(ChartStrings.rowLabel),getString(ChartStrings.groupTitle));
				}
 			}else{
				String s_config = indicatorName;
				// Only the chosen sub chart is passed, so the list has at most one entry.
				List<OverlayParams> allItems = getIndicatorItems(s_config,ChartSettings.getSubChart(selectedIndex),null,null);
				String[] indicatorNames = new String[]{
					ChartSettings.getIndicatorName(0),
					ChartSettings.getIndicatorName(1),
					ChartSettings.getIndicatorName(2)
				};
				// selectedIndex must be 0 to 2 here, or the array lookup throws.
				boolean isDefault = indicatorNames[selectedIndex].equalsIgnoreCase(indicatorName);
				for(int i=0;i<allItems.size();i++){
					addRowAt(i,allItems.get(i),getString(ChartStrings.indexTitle)+(selectedIndex+1)+(isDefault?getString(ChartStrings.defaultSuffix):""),getString(ChartStrings.rowLabel),getString(ChartStrings.groupTitle),selectedIndex);
				}
 			}
 		}
 		
 		return rootView;
 	}
 	
 	/**
 	 * Consumes back only when a chart listener exists to navigate with; otherwise the caller's
 	 * default handling runs.
 	 */
 	@Override
 	public boolean handleBackPressed(){
 		if(chartListener!=null){
 			notifyCancel();
 			return true;
 		}
 		return false;
 	}
 
 	/**
 	 * Picks the overlay's parameter group from the given setting. valueOf throws for names that
 	 * are not OverlayType constants, and other constants give an empty list, so no rows are built.
 	 */
 	private List<OverlayParams> getMaItems(String configKey,MainChartSetting maSettings){
		List<OverlayParams> allItems = new ArrayList<>();
 		switch(IndicatorChart.OverlayType.valueOf(configKey)){
			case SMA:
				allItems.add(maSettings.smaParams);
				break;
			case EMA:
				allItems.add(maSettings.emaParams);
				break;
			case WMA:
				allItems.add(maSettings.wmaParams);
				break;
			case SAR:
				allItems.add(maSettings.sarParams);
				break;
			case BOLLINGER:
				allItems.add(maSettings.bbParams);
				break;
		}
		return allItems;
	}
 
 	/**
 	 * Collects the chosen indicator's parameters from each non-null setting, in sub chart order.
 	 * List index equals sub chart index only when all three are non-null; with a single setting
 	 * the list has one entry.
 	 */
 	private List<OverlayParams> getIndicatorItems(String configKey,SubChartSetting firstSettings,SubChartSetting secondSettings,SubChartSetting thirdSettings){
		List<OverlayParams> allItems = new ArrayList<>();
 		// Throws for names that are not SubIndicatorType constants; constants not handled below
 		// give an empty list.
 		switch(IndicatorChart.SubIndicatorType.valueOf(configKey)){
			case VOLUME_PLUS:
				if(firstSettings!=null){
					allItems.add(firstSettings.volPlusParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.volPlusParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.volPlusParams);
				}
				break;
			case TURNOVER_PLUS:
				if(firstSettings!=null){
					allItems.add(firstSettings.turnPlusParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.turnPlusParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.turnPlusParams);
				}
				break;
			case MACD:
				if(firstSettings!=null){
					allItems.add(firstSettings.macdParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.macdParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.macdParams);
				}
				break;
			case KDJ:
				if(firstSettings!=null){
					allItems.add(firstSettings.kdjParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.kdjParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.kdjParams);
				}
				break;
			case TRIX:
				if(firstSettings!=null){
					allItems.add(firstSettings.trixParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.trixParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.trixParams);
				}
				break;
			case PSY:
				if(firstSettings!=null){
					allItems.add(firstSettings.psyParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.psyParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.psyParams);
				}
				break;
			case CHAIKIN:
				if(firstSettings!=null){
					allItems.add(firstSettings.chaikinParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.chaikinParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.chaikinParams);
				}
				break;
			case RSI:
				if(firstSettings!=null){
					allItems.add(firstSettings.rsiParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.rsiParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.rsiParams);
				}
				break;
			case FAST_STC:
				if(firstSettings!=null){
					allItems.add(firstSettings.fastSTCParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.fastSTCParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.fastSTCParams);
				}
				break;
			case SLOW_STC:
				if(firstSettings!=null){
					allItems.add(firstSettings.slowSTCParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.slowSTCParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.slowSTCParams);
				}
				break;
			case CMF:
				if(firstSettings!=null){
					allItems.add(firstSettings.cmfParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.cmfParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.cmfParams);
				}
				break;
			case ROC:
				if(firstSettings!=null){
					allItems.add(firstSettings.rocParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.rocParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.rocParams);
				}
				break;
			case WILLIAM_PCT_R:
				if(firstSettings!=null){
					allItems.add(firstSettings.willRParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.willRParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.willRParams);
				}
				break;
			case DMI:
				if(firstSettings!=null){
					allItems.add(firstSettings.dmiParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.dmiParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.dmiParams);
				}
				break;
			case BIAS:
				if(firstSettings!=null){
					allItems.add(firstSettings.biasParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.biasParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.biasParams);
				}
				break;
			case MTM:
				if(firstSettings!=null){
					allItems.add(firstSettings.mtmParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.mtmParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.mtmParams);
				}
				break;
			case ULT:
				if(firstSettings!=null){
					allItems.add(firstSettings.ultParams);
				}
				if(secondSettings!=null){
					allItems.add(secondSettings.ultParams);
				}
				if(thirdSettings!=null){
					allItems.add(thirdSettings.ultParams);
				}
				break;
		}
		return allItems;
	}

 	/**
 	 * First each row writes its view state into its bound object, then reloaded defaults replace
 	 * the matching parameter objects in ChartSettings, then everything is persisted. The row pass
 	 * must come first, because after a reset the rows are bound to the reloaded objects, so their
 	 * edits only reach ChartSettings through the copy step.
 	 */
 	private void saveSettings(){
 		//Save values to memory first
 		for(int i=0;i<itemContainer.getChildCount();i++){
 			View groupItem = itemContainer.getChildAt(i);
 			
 			LinearLayout paramGroup = groupItem.findViewById(ResourceIdsMain.paramGroup);
			LinearLayout lineGroup = groupItem.findViewById(ResourceIdsMain.lineGroup);
 			for(int j=0;j<paramGroup.getChildCount();j++){
	 			View itemView = paramGroup.getChildAt(j);
	 			// Removable headers use a keyed tag and dividers have none, so only SettingRow
	 			// tags are saved.
	 			if(itemView.getTag()!=null && itemView.getTag() instanceof SettingRow){
	 				SettingRow row = (SettingRow)itemView.getTag();
	 				row.saveValue();
	 			}
	 		}
			for(int j=0;j<lineGroup.getChildCount();j++){
	 			View itemView = lineGroup.getChildAt(j);
	 			if(itemView.getTag()!=null && itemView.getTag() instanceof SettingRow){
	 				SettingRow row = (SettingRow)itemView.getTag();
	 				row.saveValue();
	 			}
	 		}
 		}
 		
 		//then copy them into the chart settings
 		if(isMainChart){
 			// When no reset happened the rows already wrote into mainChart's objects, so there is
 			// nothing to copy.
 			if(maSettings!=null){
				switch(IndicatorChart.OverlayType.valueOf(indicatorName)){
					case EMA:
						ChartSettings.getSettings().mainChart.emaParams = maSettings.emaParams;
						break;
					case BOLLINGER:
						ChartSettings.getSettings().mainChart.bbParams = maSettings.bbParams;
						break;
					case SMA:
						ChartSettings.getSettings().mainChart.smaParams = maSettings.smaParams;
						break;
					case WMA:
						ChartSettings.getSettings().mainChart.wmaParams = maSettings.wmaParams;
						break;
					case SAR:
						ChartSettings.getSettings().mainChart.sarParams = maSettings.sarParams;
						break;
				}
 			}
 		}else{
			// Only sub charts reset in this session are copied; the others were edited in place
			// through the objects from getSubChart.
			switch(IndicatorChart.SubIndicatorType.valueOf(indicatorName)){
				case VOLUME_PLUS:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.volPlusParams = firstSettings.volPlusParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.volPlusParams = secondSettings.volPlusParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.volPlusParams = thirdSettings.volPlusParams;
					}
					break;
				case TURNOVER_PLUS:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.turnPlusParams = firstSettings.turnPlusParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.turnPlusParams = secondSettings.turnPlusParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.turnPlusParams = thirdSettings.turnPlusParams;
					}
					break;
				case MACD:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.macdParams = firstSettings.macdParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.macdParams = secondSettings.macdParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.macdParams = thirdSettings.macdParams;
					}
					break;
				case KDJ:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.kdjParams = firstSettings.kdjParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.kdjParams = secondSettings.kdjParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.kdjParams = thirdSettings.kdjParams;
					}
					break;
				case TRIX:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.trixParams = firstSettings.trixParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.trixParams = secondSettings.trixParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.trixParams = thirdSettings.trixParams;
					}
					break;
				case PSY:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.psyParams = firstSettings.psyParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.psyParams = secondSettings.psyParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.psyParams = thirdSettings.psyParams;
					}
					break;
				case CHAIKIN:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.chaikinParams = firstSettings.chaikinParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.chaikinParams = secondSettings.chaikinParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.chaikinParams = thirdSettings.chaikinParams;
					}
					break;
				case RSI:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.rsiParams = firstSettings.rsiParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.rsiParams = secondSettings.rsiParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.rsiParams = thirdSettings.rsiParams;
					}
					break;
				case FAST_STC:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.fastSTCParams = firstSettings.fastSTCParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.fastSTCParams = secondSettings.fastSTCParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.fastSTCParams = thirdSettings.fastSTCParams;
					}
					break;
				case SLOW_STC:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.slowSTCParams = firstSettings.slowSTCParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.slowSTCParams = secondSettings.slowSTCParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.slowSTCParams = thirdSettings.slowSTCParams;
					}
					break;
				case CMF:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.cmfParams = firstSettings.cmfParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.cmfParams = secondSettings.cmfParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.cmfParams = thirdSettings.cmfParams;
					}
					break;
				case ROC:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.rocParams = firstSettings.rocParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.rocParams = secondSettings.rocParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.rocParams = thirdSettings.rocParams;
					}
					break;
				case WILLIAM_PCT_R:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.willRParams = firstSettings.willRParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.willRParams = secondSettings.willRParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.willRParams = thirdSettings.willRParams;
					}
					break;
				case DMI:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.dmiParams = firstSettings.dmiParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.dmiParams = secondSettings.dmiParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.dmiParams = thirdSettings.dmiParams;
					}
					break;
				case BIAS:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.biasParams = firstSettings.biasParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.biasParams = secondSettings.biasParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.biasParams = thirdSettings.biasParams;
					}
					break;
				case MTM:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.mtmParams = firstSettings.mtmParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.mtmParams = secondSettings.mtmParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.mtmParams = thirdSettings.mtmParams;
					}
					break;
				case ULT:
					if(firstSettings!=null){
						ChartSettings.getSettings().subChart1.ultParams = firstSettings.ultParams;
					}
					if(secondSettings!=null){
						ChartSettings.getSettings().subChart2.ultParams = secondSettings.ultParams;
					}
					if(thirdSettings!=null){
						ChartSettings.getSettings().subChart3.ultParams = thirdSettings.ultParams;
					}
					break;
			}
 		}
		// Runs in every case, so plain edits are persisted even when nothing was copied.
		ChartSettings.saveCurrent(getActivity());
 	}

 	/**
 	 * Order matters: settings are saved and the edit time recorded before code 100 is reported,
 	 * and only then does the screen navigate away.
 	 */
 	private void notifyKlineSelected(){
 		saveSettings();
 		ChartSettings.saveEditTime(getActivity());
 		if(chartListener!=null){
 			chartListener.onSelected(100);
 		}
		notifyCancel();
 	}
 
 	/**
 	 * Handles only the confirm and cancel buttons; rows have their own listeners.
 	 */
 	@Override
 	public void onClick(View view){
 		if(view.getId()==ResourceIdsMain.cancelButton){
 			notifyCancel();
 		}else if(view.getId()==ResourceIdsMain.confirmButton){
 			notifyKlineSelected();
 		}
 	}
 }
