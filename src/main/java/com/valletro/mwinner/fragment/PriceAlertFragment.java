/*
 * Shows a price alert screen with two modes, alert settings (selectedTab 0) and records
 * (selectedTab 1), each filterable to all, Hong Kong or US codes through currentFilter. User
 * actions and broadcast events call selectTab or a request builder, which guards on the stored
 * device id and sends a Request through MainActivity with this fragment as the callback.
 * onResponse2 dispatches on the request's main flag: it fills hkAlerts, usAlerts and
 * nonEditableAlerts, updates the two adapters, then calls refreshView and updateTabs to pick
 * between content and empty views. Shared state lives in mSetting extras (device id, temporary
 * login flags, saved tab), in mAction, which steers the sync dialogs, and in the single reused
 * dialog field. The lists and adapters created in onViewCreated must exist before onBindViews
 * attaches them and before any response arrives.
 */
package com.valletro.mwinner.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PriceAlertAdapter;
import app.common.LogonConfig;
import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.PriceAlert;
import com.valletro.android.dm.model.PriceAlertSummary;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts both as the click listener for every wired view and as the adapters' row callback, so
 * adapter rows and header buttons end up in the same request paths.
 */
public class PriceAlertFragment extends BaseDataFragment implements View.OnClickListener, PriceAlertAdapter.AlertListener {

	/**
	 * Market filter for the lists: ALL shows both recyclers plus the non-editable block, HK and US
	 * show one recycler each.
	 */
	enum PriceAlertTab {
		ALL, HK, US
	}

	/**
	 * Application settings taken from MainActivity; it holds the device id that every request
	 * needs and the temporary flags that change how the server is asked.
	 */
	private Setting mSetting;

	private RecyclerView hkRecycler;
	private RecyclerView usRecycler;

	/**
	 * Alerts split by market from the last response; codes that are neither Hong Kong nor US codes
	 * are dropped when splitting.
	 */
	private ArrayList<PriceAlert> hkAlerts;
	private ArrayList<PriceAlert> usAlerts;
	/**
	 * Alerts the server marks with editable other than 1 in settings mode; they are listed
	 * separately with only a delete button.
	 */
	private ArrayList<PriceAlert> nonEditableAlerts;

	private Button alertSettingButton, dateRecordButton;
	private Button deleteAllButton;
	private TextView tabAllView, tabHkView, tabUsView;
	private View addAlertEmptyView;
	private TextView overallText, optionHeaderText;
	private View contentView;
	private View emptyRecordView, emptySettingView;
	private ToggleButton overallToggle;
	private View settingContainer;

	private AlertMessageReceiver receiver;

	/**
	 * One dialog slot shared by every popup here; the popup confirm and cancel buttons dismiss
	 * whatever dialog was last stored in it.
	 */
	private Dialog dialog;

	/**
	 * 0 means the alert settings tab and 1 the records tab; it also chooses which empty view and
	 * title format are used.
	 */
	private int selectedTab = 0;
	private PriceAlertTab currentFilter = PriceAlertTab.ALL;

	private TextView loginStateText;
	private TextView loginNameText;
	private View arrowDownView;

	private View optionPanelHeader;
	private View optionHeaderView;
	private View optionPanel;

	private View headerContainer;
	private View headerPanel;
	private View restoreLayout;
	private View backupLayout;
	private View aacloudStatusContainer;
	private View aacloudFooterContainer;
	private View aacloudHeaderContainer;

	private LinearLayout nonEditableContainer;
	private TextView messageText;
	private View nonEditableFooter;

	private ImageButton infoButton;

	private PriceAlertAdapter hkAdapter;
	private PriceAlertAdapter usAdapter;

	/**
	 * Selects what the summary response (flag 380) and the popup confirm button do: 0 imports from
	 * the cloud copy, 1 backs up. It is set to 2 by the info button and reset to -1 on any non-100
	 * response code.
	 */
	private int mAction = -1;

	/**
	 * Sends the flag-6 request that createRequest maps to main flag 392; its success response
	 * triggers fetchAlerts. It is offered as the confirm choice for response codes 102 and 103.
	 */
	private void syncDeviceAlerts() {
		// With no device id nothing can be addressed, so the request is skipped; the same guard
		// opens every request builder here.
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();

		Request request = getRequest(6);
		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
		} else {
			// The temporary flags only apply to a logged-in user, so a logged-out request clears
			// them first.
			clearTempFlags();
		}
		activity.showProgressDialog();
		activity.sendRequest(request, this);
	}

	/**
	 * Joins the symbols of all non-editable alerts with commas, e.g. symbols A and B become "A,B",
	 * and asks for confirmation before deleting them in one request. An empty or null symbol
	 * leaves the text empty, so the next symbol starts the list without a leading comma.
	 */
	private void confirmDeleteAll() {
		String symbols = "";
		for (PriceAlert a : nonEditableAlerts) {
			if (TextUtils.isEmpty(symbols)) {
				symbols = a.getStringExtra("symbol");
			} else {
				symbols = symbols + "," + a.getStringExtra("symbol");
			}
		}
		final String joinedSymbols = symbols;
		dialog = AppUtils.createDialogWithNegative(getActivity(), getString(R.string.portfolio_confirm_delete),
				getString(R.string.confirm), (dialog, which) -> deleteAlerts(joinedSymbols, dialog, which), getString(R.string.cancel), null);
		dialog.show();
	}

	/**
	 * Builds the query string for the service detail page loaded in the event-53 web view. For
	 * example, with marketType 1 and no login the result is the language label, then
	 * "&style=4&memberid=&cs=" followed by the MD5 hex of the fixed suffix alone.
	 */
	private String buildServiceDetailUrl() {
		MainActivity activity = ((MainActivity) getActivity());

		StringBuilder builder = new StringBuilder();
		builder.append(AppConstants.languageLabels[mSetting.getIntExtra("language", 0)]);

		// Maps marketType 0, 1, 3 and 2 to styles 3, 4, 5 and 6; any other value keeps the default
		// 3.
		int style = 3;
		if (AppUtils.marketType == 0) {
			style = 3;
		} else if (AppUtils.marketType == 1) {
			style = 4;
		} else if (AppUtils.marketType == 3) {
			style = 5;
		} else if (AppUtils.marketType == 2) {
			style = 6;
		}
		builder.append("&style=" + style);

		String memberid = "";
		if (activity.isLoggedIn()) {
			memberid = activity.getCurrentUser().getStringExtra("member_id");
		}
		builder.append("&memberid=" + memberid);

		// The checksum is the MD5 hex of the member id with a fixed suffix appended, so it changes
		// with the login.
		String cs = memberid + "CHECKSUM_SALT_PLACEHOLDER";
		builder.append("&cs=" + AppUtils.md5Hex(cs));

		// Tablets and devices for which AppUtils.isQnx is true get the viewport disabled in the
		// page.
		if (getString(R.string.is_tablet).equalsIgnoreCase("true") || AppUtils.isQnx()) {
			builder.append("&enableviewport=0");
		}

		return builder.toString();
	}

	/**
	 * Confirm handler of confirmDeleteAll: sends action "D" with the comma-joined codes so all
	 * listed alerts go in one request. The dialog is dismissed first so it closes even when the
	 * device id is missing.
	 */
	private void deleteAlerts(String symbols, DialogInterface dialog, int which) {
		dialog.dismiss();
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		activity.showProgressDialog();
		Request request = getRequest(1);
		request.putExtra("action", "D");
		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		request.putExtra("code", symbols);
		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
		}
		activity.sendRequest(request, this);
	}

	/**
	 * Switches all alerts on or off at once: action "EM" when the toggle is checked, "DM" when it
	 * is not.
	 */
	private void setOverallStatus(boolean b) {
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		activity.showProgressDialog();
		Request request = getRequest(1);
		request.putExtra("action", b ? "EM" : "DM");
		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
		}
		activity.sendRequest(request, this);
	}

	/**
	 * Loads the alert settings list (main flag 364), the request onResponse2 uses to fill the
	 * settings view and overall toggle.
	 */
	private void fetchAlerts() {
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();

		Request request = createRequest(0);
		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		request.putExtra("app_version", activity.getAppVersion());
		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
			// After the user cancels the code-102 prompt, the treat-as-free-user flag is set, and
			// the request then carries not_to_bound_device 0.
			if (mSetting.getBooleanExtra("temp_price_alert_treat_as_free_user", false)) {
				request.putExtra("not_to_bound_device", 0);
			}
		} else {
			clearTempFlags();
		}

		activity.showProgressDialog();

		activity.sendRequest(request, this);

		// Reports the settings screen view once the request has been sent.
		onRequestPrepared(request);
	}

	/**
	 * Loads the records list (flag 2, main flag 376); the response fills both recyclers in view
	 * mode 1.
	 */
	private void fetchRecords() {
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		Request request = getRequest(2);

		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
		} else {
			clearTempFlags();
		}
		activity.showProgressDialog();
		activity.sendRequest(request, this);

		onRequestPrepared(request);
	}

	/**
	 * Resets both temporary flags set by the code-102 and code-103 prompts, so a later login
	 * starts without them.
	 */
	private void clearTempFlags() {
		mSetting.putExtra("temp_price_alert_treat_as_free_user", false);
		mSetting.putExtra("temp_price_alert_diff_user_login", false);
	}

	/**
	 * Enables every tab button except the current one, so the selected tab reads as disabled, and
	 * shows only the recyclers that have rows for the filter. When the filtered lists are empty it
	 * switches to the empty state, which overrides the content shown by refreshView.
	 */
	private void updateTabs() {
		// Scrolls back to the top so a filter change does not leave the view partway down a longer
		// list.
		contentView.scrollTo(0, 0);
		switch (currentFilter) {
		case HK:
			tabAllView.setEnabled(true);
			tabHkView.setEnabled(false);
			tabUsView.setEnabled(true);
			if (hkAlerts.isEmpty()) {
				showEmptyState();
			}
			hkRecycler.setVisibility(hkAlerts.isEmpty() ? View.GONE : View.VISIBLE);
			usRecycler.setVisibility(View.GONE);
			break;
		case US:
			tabAllView.setEnabled(true);
			tabHkView.setEnabled(true);
			tabUsView.setEnabled(false);
			if (usAlerts.isEmpty()) {
				showEmptyState();
			}
			hkRecycler.setVisibility(View.GONE);
			usRecycler.setVisibility(usAlerts.isEmpty() ? View.GONE : View.VISIBLE);
			break;
		case ALL:
			tabAllView.setEnabled(false);
			tabHkView.setEnabled(true);
			tabUsView.setEnabled(true);
			if (hkAlerts.isEmpty() && usAlerts.isEmpty()) {
				showEmptyState();
			}
			hkRecycler.setVisibility(hkAlerts.isEmpty() ? View.GONE : View.VISIBLE);
			usRecycler.setVisibility(usAlerts.isEmpty() ? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the content and option panels and shows the empty view for the current mode: the
	 * setting empty view on tab 0, the record empty view on tab 1.
	 */
	private void showEmptyState() {
		contentView.setVisibility(View.GONE);
		optionHeaderView.setVisibility(View.GONE);
		optionPanel.setVisibility(View.GONE);
		switch (selectedTab) {
		case 0:
			emptyRecordView.setVisibility(View.GONE);
			emptySettingView.setVisibility(View.VISIBLE);
			break;
		case 1:
			emptyRecordView.setVisibility(View.VISIBLE);
			emptySettingView.setVisibility(View.GONE);
		default:
			break;
		}
	}

	/**
	 * First resets to the content layout, then lets updateTabs and the tab-0 checks switch to the
	 * empty state when there is nothing to show.
	 */
	private void refreshView() {
		MainActivity activity = (MainActivity) getActivity();
		optionHeaderView.setVisibility(View.VISIBLE);
		optionPanel.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.VISIBLE);
		emptyRecordView.setVisibility(View.GONE);
		emptySettingView.setVisibility(View.GONE);

		updateTabs();
		updateTabTitles();
		switch (selectedTab) {
		case 0:
			// Counts the non-editable alerts as well, so a settings list with only non-editable
			// alerts is not treated as empty.
			boolean empty = hkAlerts.isEmpty() && usAlerts.isEmpty() && nonEditableAlerts.isEmpty();
			messageText.setVisibility(View.VISIBLE);
			populateNonEditableList();
			// && binds tighter than ||, so this is entered when the different-user flag is set
			// while logged in, or when everything is empty. Traced: flag off and empty shows the
			// empty state; flag on and logged in does nothing; flag on, logged out and empty only
			// clears the flags.
			if (mSetting.getBooleanExtra("temp_price_alert_diff_user_login", false) && activity.isLoggedIn() || empty) {
				if (mSetting.getBooleanExtra("temp_price_alert_diff_user_login", false)) {
					if (!activity.isLoggedIn()) {
						clearTempFlags();
					}
				} else {
					if (empty) {
						showEmptyState();
					}
				}
			}
			break;
		case 1:
			// Records mode has no overall on/off panel and no disclaimer text.
			optionPanel.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
		default:
			break;
		}
	}

	/**
	 * Puts the counts in the tab labels, e.g. 3 HK and 2 US alerts give total "5" on the all tab,
	 * and "3" and "2" on the HK and US tabs.
	 */
	private void updateTabTitles() {
		String total = (hkAlerts.size() + usAlerts.size()) + "";

		switch (selectedTab) {
		case 0:
			// The settings label takes a second value: 20 by default, 70 when the current user's
			// is_price_alert_paid flag is true.
			int c = 20;
			if (((MainActivity) getContext()).getCurrentUser() != null)
				if (((MainActivity) getContext()).getCurrentUser().getBooleanExtra("is_price_alert_paid", false)) {
					c = 70;
				}
			tabAllView.setText(getString(R.string.price_alert_tab_all, total, c + ""));
			break;
		case 1:
			tabAllView.setText(getString(R.string.watchlist_tab_all) + " (" + total + ")");
		default:
			break;
		}

		tabHkView.setText(getString(R.string.price_alert_tab_hk, hkAlerts.size() + ""));
		tabUsView.setText(getString(R.string.price_alert_tab_us, usAlerts.size() + ""));
	}

	/**
	 * Restyles the two mode buttons and list backgrounds for the chosen tab, then starts its
	 * fetch; the theme arrays are indexed by AppUtils.marketType, so that value must be a valid
	 * index. The tab is stored in mSetting, where onRestoreState reads it back.
	 */
	private void selectTab(int tab) {
		MainActivity activity = (MainActivity) getActivity();
		switch (tab) {
		case 0:
			alertSettingButton.setSelected(true);
			dateRecordButton.setSelected(false);
			alertSettingButton.setBackgroundResource(ThemeResourceSets.priceAlertConfigRightBgs[AppUtils.marketType]);
			dateRecordButton.setBackgroundResource(ThemeResourceSets.priceAlertTabSelectedBgs[AppUtils.marketType]);
			hkRecycler.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertConfigBgColors[AppUtils.marketType]));
			usRecycler.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertConfigBgColors[AppUtils.marketType]));
			emptySettingView.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertConfigBgColors[AppUtils.marketType]));
			messageText.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertConfigBgColors[AppUtils.marketType]));
			optionPanelHeader.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertConfigBgColors[AppUtils.marketType]));
			fetchAlerts();
			break;
		case 1:
			alertSettingButton.setSelected(false);
			dateRecordButton.setSelected(true);
			alertSettingButton.setBackgroundResource(ThemeResourceSets.priceAlertTabSelectedBgs[AppUtils.marketType]);
			dateRecordButton.setBackgroundResource(ThemeResourceSets.priceAlertRecordLeftBgs[AppUtils.marketType]);
			hkRecycler.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertRecordBgColors[AppUtils.marketType]));
			usRecycler.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertRecordBgColors[AppUtils.marketType]));
			emptyRecordView.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertRecordBgColors[AppUtils.marketType]));
			messageText.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertRecordBgColors[AppUtils.marketType]));
			optionPanelHeader.setBackgroundColor(
					getResources().getColor(ThemeResourceSets.priceAlertRecordBgColors[AppUtils.marketType]));
			fetchRecords();
		default:
			break;
		}

		selectedTab = tab;
		mSetting.putExtra("price_alert_tab_id", tab);
	}

	/**
	 * Rebuilds the non-editable rows from scratch on each call, and only under the ALL filter;
	 * otherwise it clears them and hides their footer.
	 */
	private void populateNonEditableList() {
		if (nonEditableAlerts.isEmpty() || currentFilter != PriceAlertTab.ALL) {
			nonEditableContainer.removeAllViews();
			nonEditableFooter.setVisibility(View.GONE);
		} else {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view;
			TextView symbolText;
			Button deleteButton;
			nonEditableFooter.setVisibility(View.VISIBLE);
			nonEditableContainer.removeAllViews();
			for (PriceAlert alert : nonEditableAlerts) {
				view = inflater.inflate(R.layout.list_item_price_alert_non_editable, nonEditableContainer, false);
				symbolText = (TextView) view.findViewById(R.id.text_view_symbol_and_name);
				symbolText.setText(getString(R.string.price_alert_text_format, alert.getStringExtra("name"),
						alert.getStringExtra("symbol")));
				deleteButton = (Button) view.findViewById(R.id.button_delete);
				// The alert is kept as the button's tag so onClick can find which alert to delete
				// without an index.
				deleteButton.setTag(alert);
				deleteButton.setOnClickListener(this);
				nonEditableContainer.addView(view);
			}
		}
	}

	/**
	 * Copies alerts between device and cloud (flag 4, main flag 384): "D2M" when backup is true,
	 * "M2D" for a restore. A successful response reloads the current tab.
	 */
	private void backupOrRestore(boolean backup) {
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		Request request = getRequest(4);
		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
		} else {
			clearTempFlags();
		}
		request.putExtra("action", backup ? "D2M" : "M2D");

		activity.showProgressDialog();
		activity.sendRequest(request, this);
	}

	/**
	 * Maps each local flag to a main flag, each with language and app version: 0 to 364, 1 to 368,
	 * 2 to 376, 3 to 380, 4 to 384, 5 to 388, 6 to 392, 7 to 372. Any other flag gives a request
	 * with only its action set.
	 */
	@Override
	protected Request createRequest(int flag) {
		Request request = new Request();
		request.setAction(logTag);
		switch (flag) {
		case 0:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(364);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 1:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(368);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 2:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(376);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 3:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(380);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 4:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(384);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 5:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(388);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 6:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(392);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		case 7:
			request.putExtra("language", mSetting.getIntExtra("language", 0));
			request.addMainFlags(372);
			request.putExtra("app_version", ((MainActivity) getActivity()).getAppVersion());
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * Only looks up and stores the views; listeners and adapters are attached later in
	 * onBindViews.
	 */
	@Override
	protected android.view.View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View view = inflater.inflate(R.layout.fragment_price_alert, container, false);

		{
			hkRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_hk);
			usRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_us);
			addAlertEmptyView = (View) view.findViewById(R.id.layout_empty_view_add_alert);
			contentView = (View) view.findViewById(R.id.view_content);
			emptyRecordView = (View) view.findViewById(R.id.layout_empty_record);
			emptySettingView = (View) view.findViewById(R.id.layout_empty_setting);

			settingContainer = (View) view.findViewById(R.id.layout_price_alert_setting_container);
			overallToggle = (ToggleButton) view.findViewById(R.id.toggle_button_overall_status);

			headerContainer = (View) view.findViewById(R.id.view_header);
			headerPanel = (View) view.findViewById(R.id.view_header_1);
			optionPanelHeader = (View) view.findViewById(R.id.view_header_2);

			// These views sit inside the first header panel and the next group inside the option
			// panel header, so they are looked up from those parents.
			restoreLayout = (View) headerPanel.findViewById(R.id.layout_restore);
			backupLayout = (View) headerPanel.findViewById(R.id.layout_backup);
			infoButton = (ImageButton) headerPanel.findViewById(R.id.button_info);
			loginStateText = (TextView) headerPanel.findViewById(R.id.text_view_login_state);
			loginNameText = (TextView) headerPanel.findViewById(R.id.text_view_login_name);
			aacloudStatusContainer = (View) headerPanel.findViewById(R.id.layout_aacloud_status_container);
			aacloudHeaderContainer = (View) headerPanel.findViewById(R.id.layout_aacloud_status_header_container);
			aacloudFooterContainer = (View) headerPanel.findViewById(R.id.layout_aacloud_status_footer_container);
			arrowDownView = (ImageView) headerPanel.findViewById(R.id.image_view_arrow_down);

			dateRecordButton = (Button) optionPanelHeader
					.findViewById(R.id.button_last_trading_day_record);
			alertSettingButton = (Button) optionPanelHeader.findViewById(R.id.button_alert_setting);

			optionPanel = (View) optionPanelHeader.findViewById(R.id.layout_option_panel);
			optionHeaderView = (View) optionPanelHeader.findViewById(R.id.layout_option_header);
			overallText = (TextView) optionPanelHeader.findViewById(R.id.text_view_overall);
			optionHeaderText = (TextView) optionPanelHeader.findViewById(R.id.text_view_option_header);

			tabAllView = (TextView) view.findViewById(R.id.view_tab_all);
			tabHkView = (TextView) view.findViewById(R.id.view_tab_hk);
			tabUsView = (TextView) view.findViewById(R.id.view_tab_us);

			deleteAllButton = (Button) view.findViewById(R.id.button_delete_all);

			messageText = (TextView) view.findViewById(R.id.text_view_msg);
			nonEditableContainer = (LinearLayout) view.findViewById(R.id.layout_non_editable_alert_container);
			nonEditableFooter = (View) view.findViewById(R.id.layout_non_editable_footer_container);
		}
		return view;
	}

	/**
	 * Creates the lists and adapters with this fragment as their listener; onBindViews and every
	 * response handler assume these already exist.
	 */
	@Override
	protected void onViewCreated(View view) {
		hkAlerts = new ArrayList<PriceAlert>();
		usAlerts = new ArrayList<PriceAlert>();
		nonEditableAlerts = new ArrayList<PriceAlert>();

		{
			hkAdapter = new PriceAlertAdapter(getContext(), 0);
			usAdapter = new PriceAlertAdapter(getContext(), 0);

			hkAdapter.setListener(this);
			usAdapter.setListener(this);
		}
	}

	/**
	 * Back press first closes the overall settings container opened from the overall text,
	 * restoring the quote status and fragment state 0; otherwise the key is left to others.
	 */
	@Override
	public boolean handleKeyEvent(int key, KeyEvent event) {
		if (settingContainer.getVisibility() == View.VISIBLE) {
			settingContainer.setVisibility(View.GONE);
			((MainActivity) getActivity()).forwardQuoteStatus(View.VISIBLE);
			((MainActivity) getActivity()).setFragmentState(0);
			return true;
		}
		return false;
	}

	/**
	 * Restores the mode from the tab id saved by selectTab, defaulting to the settings tab.
	 */
	@Override
	protected void onRestoreState(Bundle savedState) {
		mSetting = ((MainActivity) getActivity()).getSetting();
		selectedTab = mSetting.getIntExtra("price_alert_tab_id", 0);
	}

	/**
	 * Handles activity events: 1 and 52 reload the current tab, 22 closes the settings container
	 * before falling back to the base handling, 51 acts like the add-alert click, and 53 opens the
	 * service detail page.
	 */
	@Override
	public void onReceiveEvent(int action) {
		switch (action) {
		case 1:
			selectTab(selectedTab);
			break;
		case 22:
			if (settingContainer.getVisibility() == View.VISIBLE) {
				settingContainer.setVisibility(View.GONE);
				((MainActivity) getActivity()).forwardQuoteStatus(View.VISIBLE);
				((MainActivity) getActivity()).setFragmentState(0);
				break;
			}
			super.onReceiveEvent(action);
			break;
		case 51:
			addAlertEmptyView.performClick();
			break;
		case 52:
			selectTab(selectedTab);
			break;
		case 53:
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_price_alert_service_detail, null);
			WebView detailWeb = (WebView) view.findViewById(R.id.web_view_service_detail);
			// The page is loaded with JavaScript on, overview mode and wide viewport, and text
			// zoom fixed at 100 percent; its links go through webViewClient.
			detailWeb.getSettings().setJavaScriptEnabled(true);
			detailWeb.getSettings().setLoadWithOverviewMode(true);
			detailWeb.getSettings().setUseWideViewPort(true);
			detailWeb.getSettings().setTextZoom(100);
			detailWeb.setWebViewClient(webViewClient);
			detailWeb.loadUrl(buildServiceDetailUrl());
			((MainActivity) getActivity()).showAnchoredDialog("", view);
			break;
		default:
			super.onReceiveEvent(action);
			break;
		}

	}

	/**
	 * Wires the adapters, their market labels and all click targets, then shows the login state.
	 */
	@Override
	protected void onBindViews(View view) {
		messageText.setText(R.string.price_alert_disclaimer_msg);
		hkAdapter.setMarketInfo(StockCodes.Market.HK, getString(R.string.hk_stock_short),
				R.drawable.stock_search_market_hk);
		hkRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		hkRecycler.setAdapter(hkAdapter);

		usAdapter.setMarketInfo(StockCodes.Market.US, getString(R.string.us_stock_short),
				R.drawable.stock_search_market_us);
		usRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
		usRecycler.setAdapter(usAdapter);

		infoButton.setOnClickListener(this);
		addAlertEmptyView.setOnClickListener(this);
		restoreLayout.setOnClickListener(this);
		backupLayout.setOnClickListener(this);

		dateRecordButton.setOnClickListener(this);
		alertSettingButton.setOnClickListener(this);
		overallText.setOnClickListener(this);
		overallToggle.setOnClickListener(this);

		aacloudHeaderContainer.setOnClickListener(this);
		aacloudFooterContainer.setOnClickListener(this);

		tabAllView.setOnClickListener(this);
		tabHkView.setOnClickListener(this);
		tabUsView.setOnClickListener(this);

		deleteAllButton.setOnClickListener(this);

		MainActivity activity = (MainActivity) getActivity();
		loginStateText.setText(
				activity.isLoggedIn() ? R.string.price_alert_account_logged_in : R.string.price_alert_account_not_log_in);
		// The login name is shown only when logged in; when logged out the temporary flags are
		// cleared instead.
		if (activity.isLoggedIn()) {
			loginNameText.setText(activity.getCurrentUser().getStringExtra("user_id"));
			loginNameText.setVisibility(View.VISIBLE);
		} else {
			clearTempFlags();
		}

	}

	// Reports the screen shown for the settings and records requests.
	@Override
	public void onRequestPrepared(Request request) {
		// The screen name is the activity's prefix for its category and language followed by a
		// fixed suffix per request type.
		MainActivity activity = (MainActivity) getActivity();
		int language = activity.getSetting().getIntExtra("language", 0);
		switch (request.getMainFlags()) {
		case 364:
			activity.sendScreenView(activity.getScreenNamePrefix(activity.getScreenCategory(), language) + "pricealert_settings");
			break;
		case 376:
			activity.sendScreenView(activity.getScreenNamePrefix(activity.getScreenCategory(), language) + "pricealert_records");
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the page for the market detected from the alert's code after saving the portfolio;
	 * alerts without a symbol are ignored.
	 */
	@Override
	public void onQuoteClick(int position, PriceAlert alert) {
		String code = alert.getStringExtra("symbol");
		if (code == null) {
			return;
		}
		PortfolioManager.getInstance().containsStockCode(code);
		PortfolioManager.getInstance().savePortfolio(getContext());
		((MainActivity) getActivity())
				.openPage(((MainActivity) getActivity()).getPageForMarket(StockCodes.detectMarket(code)));
	}

	/**
	 * Editing is blocked while the different-user flag is set. The fourth argument is true in
	 * records mode, and a missing symbol is passed as an empty id.
	 */
	@Override
	public void onSettingClick(int position, PriceAlert alert) {
		if (mSetting.getBooleanExtra("temp_price_alert_diff_user_login", false)) {
			return;
		}
		String id = alert.getStringExtra("symbol") == null ? "" : alert.getStringExtra("symbol");
		((MainActivity) getActivity()).showPriceAlert(null, 1, alert,
				selectedTab == 1, id, false);
	}

	/**
	 * Asks for confirmation, then sends action "D" with the single alert's code. It is also used
	 * for the non-editable rows, which pass position -1.
	 */
	@Override
	public void onDeleteClick(int position, PriceAlert alert) {
		dialog = AppUtils.createDialogWithNegative(getActivity(), getString(R.string.portfolio_confirm_delete),
				getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mSetting.getStringExtra("aa_device_id") == null) {
							return;
						}
						MainActivity activity = (MainActivity) getActivity();
						activity.showProgressDialog();
						Request request = getRequest(1);
						request.putExtra("action", "D");
						request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
						request.putExtra("code", alert.getStringExtra("symbol"));
						if (activity.isLoggedIn()) {
							request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
						}
						activity.sendRequest(request, PriceAlertFragment.this);
					}
				}, getString(R.string.cancel), null);
		dialog.show();
	}

	/**
	 * Sends "ER" to enable or "DR" to disable one record of an alert. The adapter's action value
	 * goes out as record_id, with the market id detected from the symbol.
	 */
	@Override
	public void onAlertToggled(int position, PriceAlert alert, boolean enable, int action) {
		if (mSetting.getStringExtra("aa_device_id") == null) {
			return;
		}
		MainActivity activity = (MainActivity) getActivity();
		activity.showProgressDialog();
		Request request = getRequest(1);

		request.putExtra("action", enable ? "ER" : "DR");
		request.putExtra("record_id", action);
		request.putExtra("device_id", mSetting.getStringExtra("aa_device_id"));
		request.putExtra("code", alert.getStringExtra("symbol"));
		request.putExtra("market_id", StockCodes.detectMarket(alert.getStringExtra("symbol")).toString());

		if (activity.isLoggedIn()) {
			request.putExtra("member_id", activity.getCurrentUser().getStringExtra("member_id"));
		}
		activity.sendRequest(request, this);
	}

	/**
	 * Handles every response from this fragment's requests in three stages: transport failure,
	 * non-100 response codes, then success dispatched on the request's main flag.
	 */
	@Override
	public void onResponse2(Response response) {
		super.onResponse2(response);
		MainActivity activity = ((MainActivity) getActivity());
		activity.dismissLoadingDialog();
		Request request = response.getParcelableExtra("request");

		// A missing status reads as 5 and counts as a failure. The settings and records requests
		// still refresh the view so it leaves the loading state.
		if (response.getIntExtra("status", 5) != 0) {
			if (request.getMainFlags() == 376
					|| request.getMainFlags() == 364) {
				refreshView();
			}
			dialog = AppUtils.createSimpleDialog(activity, getResources().getString(R.string.network_error),
					getResources().getString(R.string.ok), null);
			dialog.show();
			return;
		}

		// 100 is the success code; a missing code reads as -1111 and falls to the generic message
		// dialog.
		int returnCode = response.getIntExtra("response_code", -1111);

		if (returnCode != 100) {
			int code = response.getIntExtra("response_code", -1111);
			// Any rejected call ends a pending import or backup sequence.
			mAction = -1;
			switch (code) {
			case 101:
				dialog = AppUtils.createSimpleDialog(getActivity(), response.getStringExtra("message"),
						getString(R.string.confirm), null);
				dialog.show();
				fetchAlerts();
				return;
			// Code 102: confirm runs the sync request; cancel marks the user as a free user for
			// now and reloads, so the next fetch carries not_to_bound_device.
			case 102:
				dialog = AppUtils.createDialogWithNegative(getActivity(), response.getStringExtra("message"),
						getString(R.string.confirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								syncDeviceAlerts();
							}
						}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mSetting.putExtra("temp_price_alert_treat_as_free_user", true);
								fetchAlerts();
							}
						});
				dialog.show();
				return;
			// Code 103: if the user already chose to keep the different-user state, the lists are
			// simply emptied. Otherwise they choose between syncing and setting that flag, which
			// empties the lists.
			case 103:
				if (mSetting.getBooleanExtra("temp_price_alert_diff_user_login", false)) {
					hkAlerts.clear();
					usAlerts.clear();
					nonEditableAlerts.clear();

					hkAdapter.notifyDataSetChanged();
					usAdapter.notifyDataSetChanged();

					refreshView();
					updateTabs();
				} else {
					dialog = AppUtils.createDialogWithNegative(getActivity(), response.getStringExtra("message"),
							getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									syncDeviceAlerts();
								}
							}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mSetting.putExtra("temp_price_alert_diff_user_login", true);

									hkAlerts.clear();
									usAlerts.clear();
									nonEditableAlerts.clear();

									hkAdapter.notifyDataSetChanged();
									usAdapter.notifyDataSetChanged();

									refreshView();
									updateTabs();
								}
							});
					dialog.show();
				}
				break;
			default:
				dialog = AppUtils.createSimpleDialog(getActivity(), response.getStringExtra("message"),
						getString(R.string.confirm), null);
				dialog.show();
				break;
			}
			return;
		}

		switch (request.getMainFlags()) {
		// Records response: splits the body by market, leaves nonEditableAlerts empty, and stores
		// the full body size (dropped codes included) as price_alert_count.
		case 376:
			hkAlerts.clear();
			usAlerts.clear();
			nonEditableAlerts.clear();

			ArrayList<PriceAlert> records1 = response.getParcelableArrayListExtra("body");

			for (PriceAlert alert : records1) {
				String code = alert.getStringExtra("symbol");

				if (StockCodes.isHongKongCode(code)) {
					hkAlerts.add(alert);
				} else if (StockCodes.isUsCode(code)) {
					usAlerts.add(alert);
				}
			}

			hkAdapter.setViewMode(1);
			hkAdapter.setAlerts(hkAlerts);
			hkAdapter.notifyDataSetChanged();
			usAdapter.setViewMode(1);
			usAdapter.setAlerts(usAlerts);
			usAdapter.notifyDataSetChanged();

			refreshView();
			updateTabs();

			populateNonEditableList();
			mSetting.putExtra("price_alert_count", records1.size());
			break;
		case 364:
			// A header of 1 means alerts are on overall; it sets the label and toggle, and rows
			// are enabled only in that state.
			int status = response.getIntExtra("header", 0);
			overallText.setText(status == 1 ? R.string.price_alert_enable : R.string.price_alert_disable);
			overallToggle.setChecked(status == 1);

			hkAlerts.clear();
			usAlerts.clear();
			nonEditableAlerts.clear();
			ArrayList<PriceAlert> records2 = response.getParcelableArrayListExtra("body");

			for (PriceAlert alert : records2) {
				// Only alerts with editable equal to 1 go to the market lists; all others are
				// shown in the non-editable block whatever their market.
				if (alert.getIntExtra("editable", 0) == 1) {
					String code = alert.getStringExtra("symbol");

					if (StockCodes.isHongKongCode(code)) {
						hkAlerts.add(alert);
					} else if (StockCodes.isUsCode(code)) {
						usAlerts.add(alert);
					}
				} else {
					nonEditableAlerts.add(alert);
				}
			}
			hkAdapter.setViewMode(0);
			hkAdapter.setAlerts(hkAlerts);
			hkAdapter.setRowsEnabled(status == 1);
			hkAdapter.notifyDataSetChanged();
			usAdapter.setViewMode(0);
			usAdapter.setAlerts(usAlerts);
			usAdapter.setRowsEnabled(status == 1);
			usAdapter.notifyDataSetChanged();

			refreshView();
			updateTabs();
			populateNonEditableList();
			break;
		// After a successful change, reloads the current tab. When auto backup is on, it also
		// starts a backup and stores the server time as the last auto backup time.
		case 368:
			selectTab(selectedTab);
			if (mSetting.getBooleanExtra("aacloud_auto_backup", false)) {
				backupOrRestore(true);
				String dateTime = LogonConfig.dateTimeSlashFormat.format(new Date(AppUtils.getServerTime()));
				mSetting.putExtra("aacloud_auto_backup_last_update_time", dateTime);
				PreferenceStore.saveAacloudAutoBackupTime(getActivity(), mSetting);
			}
			break;
		case 380:
			// A missing summary is replaced by an empty one, so the counts read as 0 and the dates
			// as null.
			PriceAlertSummary summary = response.getParcelableExtra("body");
			if (summary == null) {
				summary = new PriceAlertSummary();
			}
			String localUpdate = summary.getStringExtra("device_price_alert_last_update");
			String cloudUpdate = summary.getStringExtra("aacloud_price_alert_last_update");
			int localCount = summary.getIntExtra("device_price_alert_count", 0);
			int cloudCount = summary.getIntExtra("aacloud_price_alert_count", 0);

			switch (mAction) {
			case 0:
				// For an import with no cloud alerts only a notice is shown; otherwise a popup
				// compares cloud and local counts and dates, and its confirm button runs the
				// restore.
				if (cloudCount == 0) {
					dialog = AppUtils.createSimpleDialog(getActivity(),
							getString(R.string.price_alert_no_clould_alert_msg), getString(R.string.cancel), null);
					dialog.show();
				} else {
					// import
					dialog = new Dialog(getActivity(), R.style.AddPortfolioDialog);

					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View view = inflater.inflate(R.layout.popup_price_alert_sync, null);

					View confirmButton = view.findViewById(R.id.button_popup_confirm);
					if (confirmButton != null) {
						confirmButton.setOnClickListener(this);
					}

					View cancelButton = view.findViewById(R.id.button_popup_cancel);
					if (cancelButton != null) {
						cancelButton.setOnClickListener(this);
					}
					((TextView) view.findViewById(R.id.text_view_cloud_stock_number))
							.setText(getString(R.string.price_alert_stock_number, cloudCount));
					((TextView) view.findViewById(R.id.text_view_cloud_update)).setText(getString(
							R.string.price_alert_last_update,
							cloudUpdate == null || cloudUpdate.equalsIgnoreCase("null") ? "" : cloudUpdate));
					((TextView) view.findViewById(R.id.text_view_local_stock_number))
							.setText(getString(R.string.price_alert_stock_number, localCount));
					((TextView) view.findViewById(R.id.text_view_local_update)).setText(getString(
							R.string.price_alert_last_update,
							localUpdate == null || localUpdate.equalsIgnoreCase("null") ? "" : localUpdate));

					dialog.setContentView(view);
					dialog.show();
				}
				break;
			case 1:
				if (localCount == 0) {
					dialog = AppUtils.createSimpleDialog(getActivity(),
							getString(R.string.price_alert_no_local_alert_msg), getString(R.string.cancel), null);
					dialog.show();
				} else {
					// Backup is skipped when the cloud date is real and equal to the local date
					// and both counts match, e.g. 5 local and 5 cloud with the same date;
					// otherwise it goes ahead.
					if (cloudUpdate != null && !cloudUpdate.equalsIgnoreCase("null")
							&& cloudUpdate.equals(localUpdate) && localCount == cloudCount) {
						mAction = -1;
						dialog = AppUtils.createSimpleDialog(getActivity(),
								getString(R.string.price_alert_alert_setting_same_msg), getString(R.string.confirm),
								null);
						dialog.show();
					} else {
						backupOrRestore(true);
					}
				}
				break;
			}
			break;
		case 384:
			selectTab(selectedTab);
			break;
		// The sync finished, so the settings list is loaded again.
		case 392:
			fetchAlerts();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends each link the page tries to open to an external ACTION_VIEW activity in a new task;
	 * returning true keeps the web view from loading it.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
	};

	@Override
	public void onClick(View view) {
		MainActivity activity = (MainActivity) getActivity();
		switch (view.getId()) {
		// Restore and backup open the same full-screen page 102 on page 95, with type 200 for
		// restore and 100 for backup.
		case R.id.layout_restore:
			Bundle args = new Bundle();
			args.putInt("type", 200);
			args.putInt("page", 95);
			activity.showFullScreen(102, args, R.id.container_surface_2);
			break;
		case R.id.button_delete:
			if (view.getTag() != null && view.getTag() instanceof PriceAlert) {
				onDeleteClick(-1, (PriceAlert) view.getTag());
			}
			break;
		// Uses mAction from the summary step: 0 restores from the cloud copy, 1 backs up.
		case R.id.button_popup_confirm:
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (mAction) {
			case 0:
				backupOrRestore(false);
				break;
			case 1:
				backupOrRestore(true);
				break;
			default:
				break;
			}
			break;
		case R.id.button_popup_cancel:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		// Switching mode resets the market filter to ALL before reloading.
		case R.id.button_last_trading_day_record:
			currentFilter = PriceAlertTab.ALL;
			selectTab(1);
			break;
		case R.id.button_alert_setting:
			currentFilter = PriceAlertTab.ALL;
			selectTab(0);
			break;
		// Opens the overall settings container and sets fragment state 8; back press or event 22
		// closes it again.
		case R.id.text_view_overall:
			settingContainer.setVisibility(View.VISIBLE);
			activity.forwardQuoteStatus(View.GONE);
			activity.setFragmentState(8);
			break;
		case R.id.toggle_button_overall_status:
			setOverallStatus(overallToggle.isChecked());
			break;
		case R.id.layout_add_alert:
		case R.id.layout_empty_view_add_alert:
			activity.showPriceAlert(null, 0, null, false, "", false);
			break;
		case R.id.button_info:
			mAction = 2;
			dialog = AppUtils.createInfoDialog(getActivity(), getString(R.string.setting_aa_cloud_backup_info_title),
					AppUtils.InfoType.AACLOUD, null, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			dialog.show();
			break;
		case R.id.layout_backup:
			Bundle args2 = new Bundle();
			args2.putInt("type", 100);
			args2.putInt("page", 95);
			activity.showFullScreen(102, args2, R.id.container_surface_2);
			break;

		// Filter changes only rebuild the view from the lists already loaded; no request is sent.
		case R.id.view_tab_all:
			currentFilter = PriceAlertTab.ALL;
			refreshView();
			return;
		case R.id.view_tab_hk:
			currentFilter = PriceAlertTab.HK;
			refreshView();
			return;
		case R.id.view_tab_us:
			currentFilter = PriceAlertTab.US;
			refreshView();

			return;
		// Expanding or collapsing the status area swaps the arrow and container visibility, then
		// rebuilds the views.
		case R.id.layout_aacloud_status_header_container:
			arrowDownView.setVisibility(View.INVISIBLE);
			aacloudStatusContainer.setVisibility(View.VISIBLE);
			refreshView();
			updateTabs();
			return;
		case R.id.layout_aacloud_status_footer_container:
			arrowDownView.setVisibility(View.VISIBLE);
			aacloudStatusContainer.setVisibility(View.GONE);
			refreshView();
			updateTabs();
			return;
		// Delete-all is ignored when there are no non-editable alerts.
		case R.id.button_delete_all:
			if (nonEditableAlerts == null || nonEditableAlerts.isEmpty()) {
				break;
			}
			confirmDeleteAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the current tab when an alert message broadcast carries type "9".
	 */
	private class AlertMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if (type.equals("9")) {
				selectTab(selectedTab);
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, which is ignored here.
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException iae) {
		}
	}

	@Override
	public void onResume() {
		// Reloads the saved tab on every resume, then registers the receiver that onPause removes.
		super.onResume();
		selectTab(selectedTab);
		mSetting = ((MainActivity) getActivity()).getSetting();
		if (receiver == null) {
			receiver = new AlertMessageReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valletro.dzh.action.ALERT_MESSAGE");
		// From API 33 the receiver is registered as not exported
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(receiver, filter);
	}

}
