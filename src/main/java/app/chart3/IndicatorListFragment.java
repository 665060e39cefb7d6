/*
 * Fragment that lists chart options. The list has three header rows (main chart, sub chart,
 * indicators), the configured overlay types other than NA, and the sub-indicator types other than
 * PVT, OBV, VOLUME and TURNOVER. buildItems fills the shared items list, and IndicatorAdapter
 * displays it. The adapter's selection listener writes the main chart's showVolume flag and saves
 * settings. Row clicks and the back button go through chartListener, which must be set before
 * onCreateView for the settings header, dialogs and back navigation to work.
 */
package app.chart3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.aadc.AadcConfigLoader;
import app.aadc.ChartStrings;
import app.aadc.LayoutIds;
import app.aadc.ResourceIdsMain;
import app.chart.combined.IndicatorChart;
import app.chart.settings.ChartViewState;
import app.chart.ui.ChartSettings;
import app.chart.ui.SettingsViewBinder;

import adapter.IndicatorAdapter;

public class IndicatorListFragment extends BaseChartFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  private ListView listView;
  private IndicatorAdapter adapter;
  private View backButton;
  private List<ChartViewState> items;
  private boolean changed = false;

  // Stores the selected value as the main chart tag and saves the settings
  private IndicatorAdapter.IndicatorSelectListener selectionListener = new IndicatorAdapter.IndicatorSelectListener() {

    @Override
    public void onIndicatorSelected(ChartViewState item) {
      changed = true;
      ChartSettings.getSettings().mainChart.showVolume = item.expanded;
      ChartSettings.saveCurrent(getActivity());

    }
  };

  /**
   * Reuses and clears the list, so repeated calls rebuild it rather than append to it. Header rows
   * set visible to true, so onItemClick never opens a dialog for them.
   */
  private void buildItems() {
    if (items == null) {
      items = new ArrayList<>();
    }

    items.clear();
    ChartViewState item = null;

    // main header
    item = new ChartViewState();
    item.tag = getString(ChartStrings.mainChartLabel);
    item.visible = true;
    item.selected = true;
    item.expanded = ChartSettings.getSettings().mainChart.showVolume;
    items.add(item);

    item = new ChartViewState();
    item.tag = getString(ChartStrings.subChartLabel);
    item.visible = true;
    items.add(item);

    IndicatorChart.OverlayType[] overlayTypes = AadcConfigLoader.getInstance().maTypes;
    String[] overlayParams = AadcConfigLoader.getInstance().maPeriodNames;
    // Types and period names are read by the same index, so maPeriodNames must be at least as long
    // as maTypes.
    for (int i = 0; i < overlayTypes.length; i++) {
      if (!overlayTypes[i].equals(IndicatorChart.OverlayType.NA)) {
        item = new ChartViewState();
        item.label = overlayTypes[i].name();
        item.tag = overlayParams[i];
        // NA entries are skipped above, so this is always true here.
        item.enabled = !overlayTypes[i].equals(IndicatorChart.OverlayType.NA);
        item.changed = true;
        items.add(item);
      }
    }

    item = new ChartViewState();
    item.tag = getString(ChartStrings.indicatorLabel);
    item.visible = true;
    items.add(item);

    IndicatorChart.SubIndicatorType[] subTypes = AadcConfigLoader.getInstance().indicatorTypes;
    String[] tags = AadcConfigLoader.getInstance().indicatorParams;
    for (int i = 0; i < subTypes.length; i++) {
      item = new ChartViewState();
      item.label = subTypes[i].name();
      item.tag = tags[i];
      // The four listed types are never added to the list; every other type is added as enabled.
      switch (subTypes[i]) {
        case PVT:
        case OBV:
        case VOLUME:
        case TURNOVER:
          item.enabled = false;
          break;
        default:
          item.enabled = true;
          items.add(item);
          break;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutIds.indicatorListLayout, container, false);
    backButton = v.findViewById(ResourceIdsMain.backButton);
    listView = (ListView) v.findViewById(ResourceIdsMain.indicatorList);

    if (chartListener != null) {
      // The header is added before setAdapter, which older platform versions require for header
      // views.
      View header = inflater.inflate(LayoutIds.headerLayout, listView, false);
      SettingsViewBinder.bind(chartListener, header);
      listView.addHeaderView(header);
    }

    buildItems();

    adapter = new IndicatorAdapter(getActivity(), selectionListener, items);

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    backButton.setOnClickListener(this);

    return v;
  }

  @Override
  public boolean handleBackPressed() {
    // Returning true marks back as handled after switching to the detail fragment.
    if (chartListener != null) {
      chartListener.showFragment(getActivity(), chartListener.newDetailFragment());
      return true;
    } else {
      return super.handleBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == ResourceIdsMain.backButton) {
      handleBackPressed();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // The item is taken from the AdapterView's adapter so the header offset is accounted for. The
    // header's item is not a ChartViewState, so it is ignored.
    Object clicked = adapterView.getAdapter().getItem(position);
    if (clicked instanceof ChartViewState) {
      ChartViewState item = (ChartViewState) clicked;
      if (!item.visible && item.enabled) {
        if (chartListener != null) {
          chartListener.showFragment(getActivity(), chartListener.newDialog(1, item.changed, item.tag, item.label));
        }
      }
    }
  }
}
