package com.valletro.mwinner.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;
import app.adapter.ExpandableWrapperAdapter;
import app.adapter.SectionedListAdapter;
import adapter.WarrantCBBCListAdapter;
import app.dialog.input.StockInputFragment;
import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.TouchInterceptor;
import java.util.ArrayList;
import java.util.List;
import trading.ui.BrokerSelectionDialog;

/**
 * Watchlist screen that handles clicks for trading buttons, category tabs, sort headers, row
 * delete, broker choice, cloud backup panels and chart opening, all through one onClick.
 */
public class WatchlistFragment2 extends BaseDataFragment implements AdapterView.OnItemClickListener,
		ExpandableWrapperAdapter.ExpandListener, View.OnClickListener, AbsListView.OnScrollListener,
		StockInputFragment.SelectionListener, TouchInterceptor.DragListener, AdapterView.OnItemLongClickListener {

	private ArrayList<Stock> originalStocks;
	private View aacloudStatusHeader;
	private View aacloudStatusFooter;
	private Setting settings;
	private int pageType;
	private int[] categoryIndexes;
	private Button editButton;
	private ArrayList<Pair<Integer, String>> choices;
	private int filterMode;
	private Button confirmButton;
	private View codeColumnView;
	private View accountView;
	private TextView changeHeader;
	private TextView changeHeader2;
	private TextView priceLabel;
	private TextView changeLabel;
	private TextView relatedCodeLabel;
	private TextView changeDisplayView;
	private TextView changeView;
	private SectionedListAdapter<Stock, Object> stockAdapter2;
	private List<Stock> displayedStocks;

	@Override
	public void onClick(View v) {
		final MainActivity a = (MainActivity) getActivity();
		// Outside market types 2 and 3, every header label's shadow goes back to the theme colour
		// before dispatching, so only the header selected below ends up with the black shadow.
		if (AppUtils.marketType != 2
				&& AppUtils.marketType != 3) {

			if (codeColumnView != null) {
				((TextView) codeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (changeHeader != null) {
				changeHeader.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (changeHeader2 != null) {
				changeHeader2.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (priceLabel != null) {
				priceLabel.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (changeLabel != null) {
				changeLabel.setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}

			if (accountView != null) {
				((TextView) accountView).setShadowLayer(1, 1, 1, getResources().getColor(ThemeResourceSets.whiteBlackAlternate[AppUtils.marketType]));
			}
		}

		switch (v.getId()) {
			case R.id.btn_buy:
			case R.id.btn_buy_2:
			case R.id.btn_third_party:
			case R.id.btn_third_party_2: {
				MainActivity main = (MainActivity) getActivity();
				if (main != null) {
					Stock data = (Stock) v.getTag();
					int extraMode = 1;

					Stock requestData = data;

					// Special market types send a rebuilt request instead of the row's own Stock.
					// Page types 125 to 128 use string codes and modes 9 and 10 for buy and sell.
					// Other special pages use numeric codes and modes 7 and 8.
					if (!isNotSpecialType()) {
						if (pageType == 125
								|| pageType == 128
								|| pageType == 126
								|| pageType == 127) {
							requestData = new Stock();
							requestData.putExtra("stock_code_type", 1);
							String code = data.getStringExtra("code");
							// Strips the market suffix, so "ABC.US" becomes "ABC".
							if (code.endsWith(".US")) {
								code = code.substring(0, code.length() - 3);
							}
							requestData.putExtra("code", code);
							extraMode = 9;

						} else {
							if (!data.isStockCodeType()) {
								requestData = new Stock();
								requestData.putExtra("stock_code_type", 1);
								// Numeric codes are sent as six unsigned digits, so -700 or 700
								// becomes "000700".
								requestData.putExtra("code", String.format("%06d", Math.abs(data.getIntExtra("code", 0))));
							}
							extraMode = 7;
						}
					}

					main.handleBidAskClick(requestData, pageType, extraMode, "watchlist");
				}
				break;
			}
			case R.id.btn_sell:
			case R.id.btn_sell_2: {
				MainActivity main = (MainActivity) getActivity();
				if (main != null) {
					Stock data = (Stock) v.getTag();
					int extraMode = 2;

					Stock requestData = data;

					// Same mapping as the buy branch, with sell modes 10 and 8 in place of 9 and
					// 10.
					if (!isNotSpecialType()) {
						if (pageType == 125
								|| pageType == 128
								|| pageType == 126
								|| pageType == 127) {
							requestData = new Stock();
							requestData.putExtra("stock_code_type", 1);
							String code = data.getStringExtra("code");
							if (code.endsWith(".US")) {
								code = code.substring(0, code.length() - 3);
							}
							requestData.putExtra("code", code);
							extraMode = 10;

						} else {
							if (!data.isStockCodeType()) {
								requestData = new Stock();
								requestData.putExtra("stock_code_type", 1);
								requestData.putExtra("code", String.format("%06d", Math.abs(data.getIntExtra("code", 0))));
							}
							extraMode = 8;
						}
					}

					main.handleBidAskClick(requestData, pageType, extraMode, "watchlist");
				}
				break;
			}

			case R.id.button_stocks: {
				categoryIndexes[0] = 0;
				updateTabSelection();
				break;
			}
			case R.id.button_warrants: {
				categoryIndexes[0] = 1;
				updateTabSelection();
				break;
			}
			case R.id.button_cbbcs: {
				categoryIndexes[0] = 2;
				updateTabSelection();
				break;
			}
			case R.id.button_gem:
				categoryIndexes[0] = 3;
				updateTabSelection();
				break;

			// In these tabs, slot 0 values do not follow button order: H is 0, A is 1, SZHK H is 2
			// and SZHK A is 3. Data is requested before the tab state redraws.
			case R.id.button_h_share: {
				categoryIndexes[0] = 0;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_a_share: {
				categoryIndexes[0] = 1;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_szhk_a_share: {
				categoryIndexes[0] = 3;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_szhk_h_share: {
				categoryIndexes[0] = 2;
				requestTopActive(categoryIndexes);
				updateTabSelection2();
				break;
			}
			case R.id.button_related_index: {
				if ((choices != null) && (choices.size() > 0)) {
					filterMode = 6;
					int index = 0;
					// Preselects the popup row whose id matches the stored related code. It stays
					// at -1 when no row matches.
					int selectedRICIndex = settings.getIntExtra(pageType == 16 ? "related_warrant_stock_code" : "related_cbbc_stock_code", 0);
					int selected = -1;
					ArrayList<String> titles = new ArrayList<String>();
					while (index < choices.size()) {
						titles.add(choices.get(index).second);
						if (selectedRICIndex == choices.get(index).first) {
							selected = index;
						}
						++index;
					}
					a.showPopupList(R.string.popup_window_desp, titles, this, selected);
				}
				break;
			}
			case R.id.button_delete: {
				final Stock target = (Stock) v.getTag();
				// Entries are removed only after the user confirms. Cancel does nothing.
				progressDialog = AppUtils.createDialogWithNegative(getActivity(),
						getString(R.string.portfolio_confirm_delete),
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Page 125 keys its code list by string code. Other pages key it
								// by integer.
								if (getPageType(WatchlistFragment2.this) == 125) {
									getCodeList(WatchlistFragment2.this).remove(target.getStringExtra("code"));
									getStockItems(WatchlistFragment2.this).remove(target);

									getWarrantAdapter(WatchlistFragment2.this).notifyDataSetChanged();
								}
								else {
									int intCode = target.getIntExtra("code", 0);
									// On page 76, codes in 1..599999 are held negated, so 700 must
									// be removed as -700.
									if ((getPageType(WatchlistFragment2.this) == 76)
											&& ((intCode > 0) && (intCode < 600000))
										)
									{
										intCode = -intCode;
									}
									// Boxing keeps remove(Object) chosen, so a List removes by
									// value and not by index.
									getCodeList(WatchlistFragment2.this).remove(Integer.valueOf(intCode));
									getStockItems(WatchlistFragment2.this).remove(target);

									getWarrantAdapter(WatchlistFragment2.this).notifyDataSetChanged();
								}
							}
						},
						getString(R.string.cancel),
						null);
				progressDialog.show();
				break;
			}
			case R.id.text_view_related_stock_input: {
				if ((pageType == 16) ||
						(pageType == 17)) {
					((MainActivity) getActivity()).showStockCodeInput(
							relatedCodeLabel,
							stockCodeText -> applyStockCode(a, stockCodeText),
							true,
							6,
							false,
							null
					);
				}
				else {
					((MainActivity) getActivity()).showRelatedStockInput(relatedCodeLabel, this);
				}
				break;
			}

			case R.id.text_view_trading_btn: {
				MainActivity main = (MainActivity) getActivity();
				if (main == null) {
					break;
				}

				int stockCodeModel;
				if (isNotSpecialType()) {
					stockCodeModel = 0;
				}
				else if (pageType == 125) {
					stockCodeModel = 6;
				}
				else {
					stockCodeModel = 5;
				}

				// With a broker tag set, the matching trading flow opens and the method returns.
				// An unknown tag opens nothing and shows no picker.
				String brokerProjectName = getMarketTag();
				if (brokerProjectName != null) {
					switch (brokerProjectName) {
						case "AATG":
							main.startTradingAATG(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						case "BCHK":
							main.startTradingBchk(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						case "BOCM":
							main.startTradingBocm(
									null,
									pageType,
									stockCodeModel,
									"watchlist");
							break;

						case "CBHK":
							main.openTrading(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						case "KGCL":
							main.startTradingKgcl(
									null,
									pageType,
									stockCodeModel,
									"watchlist");
							break;

						case "USSL":
							main.startTradingUssl(
									null,
									pageType,
									stockCodeModel,
									"watchlist");
							break;

						case "MIVONIX":
							main.startTradingMIVONIX(
								null,
								pageType,
								stockCodeModel,
								"watchlist");
							break;

						default:
							break;
					}
					return;
				}

				// no broker chosen yet: let the user pick one from the matching group
				int fixedType = 2;
				if (isNotSpecialType()) {
					fixedType = 0;
				}
				else if (isChinaType()) {
					fixedType = 1;
				}

				BrokerSelectionDialog.newInstance(
						fixedType,
						true,
						brokerName -> saveWatchlistName(brokerName)
				)
				.show(getChildFragmentManager(), BrokerSelectionDialog.TAG);
				break;
			}

			case R.id.text_view_sort_code: {
				// Code sort toggles. A second click restores the original order and stores state
				// 0. The first click sorts and stores 1. Page types 100 and 125 to 128 sort codes
				// with mode 3.
				if (codeColumnView.isSelected()) {
					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					settings.putExtra(getSortingPrefKey(), 0);
					stockAdapter2.notifyDataSetChanged();
				}
				else {
					// The null check on priceLabel also covers changeLabel and accountView.
					if (priceLabel != null) {
						priceLabel.setSelected(false);
						changeLabel.setSelected(false);
						accountView.setSelected(false);
					}
					if (changeHeader != null) {
						changeHeader.setSelected(false);
						changeHeader2.setSelected(false);
					}
					settings.putExtra(getSortingPrefKey(), 1);

					switch (pageType) {
						case 100:
						case 125:
						case 126:
						case 127:
						case 128:
							sortStockList(true, "code", 3);
							break;

						default:
							sortStockList(true, "code", 0);
							break;
					}
				}
				// The flip comes after sorting, so the shadow check below sees the new selection.
				codeColumnView.setSelected(!codeColumnView.isSelected());

				if (AppUtils.marketType != 2
						&& AppUtils.marketType != 3
						&& codeColumnView.isSelected()) {
					((TextView) codeColumnView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
				}

				PreferenceStore.saveSortingSettings(getActivity(), settings);
				break;
			}
			case R.id.text_view_sort_data_field_1:
			case R.id.text_view_sort_data_field_2: {
				// Unwraps nested adapters to reach the innermost one. Mode stays -1 when it is not
				// a warrant or CBBC adapter.
				ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
				while (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}

				int mode = -1;

				if (adapter instanceof WarrantCBBCListAdapter) {
					mode = ((WarrantCBBCListAdapter) adapter).getMode();
				}

				int fieldIndex;
				int sortState = settings.getIntExtra(getSortingPrefKey(), 0);
				// One preference value holds the sort state for every column. Here it cycles price
				// (stored 2), then change (3), then unsorted (0). Mode 3 skips the price step and
				// mode 10 skips the change step by falling through. For example, stored 0 with
				// mode 3 goes straight to change.
				switch (sortState) {
					case 0:
					case 1:
					case 4:
					case 5:
						if (mode != 3) {
							this.codeColumnView.setSelected(false);
							if (changeHeader != null) {
								changeHeader.setSelected(false);
								changeHeader2.setSelected(false);
							}
							this.accountView.setSelected(false);
							this.priceLabel.setSelected(true);
							if (AppUtils.marketType != 2
									&& AppUtils.marketType != 3) {
								this.priceLabel.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
							}
							this.changeLabel.setSelected(false);
							fieldIndex = 0;
							break;
						}
						// falls through
					case 2:
						if (mode != 10) {
							this.codeColumnView.setSelected(false);
							if (changeHeader != null) {
								changeHeader.setSelected(false);
								changeHeader2.setSelected(false);
							}
							this.accountView.setSelected(false);
							this.priceLabel.setSelected(false);
							this.changeLabel.setSelected(true);
							if (AppUtils.marketType != 2
									&& AppUtils.marketType != 3) {
								this.changeLabel.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
							}
							fieldIndex = 1;
							break;
						}
						// falls through
					case 3:
						this.codeColumnView.setSelected(false);
						if (changeHeader != null) {
							changeHeader.setSelected(false);
							changeHeader2.setSelected(false);
						}
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						fieldIndex = -2;
						break;

					default:
						fieldIndex = 0;
						break;
				}

				// update setting with changed setting
				settings.putExtra(getSortingPrefKey(), fieldIndex + 2);
				PreferenceStore.saveSortingSettings(getActivity(), settings);
				if (fieldIndex >= 0) {
					String[] fieldKeys = getSortFieldsForType(mode);

					int listMode = 1;
					// Modes 1 and 10 sort with list mode 2. All others use 1.
					if (mode == 1 || mode == 10) {
						listMode = 2;
					}
					// A null key set leaves the order unchanged, though the new state is already
					// saved.
					if (fieldKeys != null) {
						sortStockList(false, fieldKeys[fieldIndex], listMode);
					}
				}
				else {
					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					stockAdapter2.notifyDataSetChanged();
				}
				break;
			}
			case R.id.text_view_header_pct_change:
			case R.id.text_view_header_change: {
				ListAdapter adapter = stockAdapter2.getWrappedAdapterAt(0);
				while (adapter instanceof WrapperListAdapter) {
					adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
				}
				if (adapter instanceof WarrantCBBCListAdapter) {
					((WarrantCBBCListAdapter) adapter).getMode();
				}

				int key = settings.getIntExtra(getSortingPrefKey(), 0);
				// Cycles change (stored 4), then percent change (5), then unsorted (0). Any other
				// state starts at change.
				switch (key) {
					case 0:
					case 1:
					case 2:
					case 3:
						this.codeColumnView.setSelected(false);
						this.changeHeader.setSelected(true);
						if (AppUtils.marketType != 2
								&& AppUtils.marketType != 3) {
							this.changeHeader.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
						}
						this.changeHeader2.setSelected(false);
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						key = 0;
						break;

					case 4:
						this.codeColumnView.setSelected(false);
						this.changeHeader.setSelected(false);
						this.changeHeader2.setSelected(true);
						if (AppUtils.marketType != 2
								&& AppUtils.marketType != 3) {
							this.changeHeader2.setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
						}
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						key = 1;
						break;

					case 5:
						this.codeColumnView.setSelected(false);
						this.changeHeader.setSelected(false);
						this.changeHeader2.setSelected(false);
						this.accountView.setSelected(false);
						this.priceLabel.setSelected(false);
						this.changeLabel.setSelected(false);
						key = -4;
						break;

					default:
						key = 0;
						break;
				}

				// update setting with changed setting
				settings.putExtra(getSortingPrefKey(), key + 4);
				PreferenceStore.saveSortingSettings(getActivity(), settings);

				if (key >= 0) {
					final String[] SORT_FIELDS = new String[]{
							"change",
							"pct_change",
					};

					sortStockList(false, SORT_FIELDS[key], 1);
				}
				else {
					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					stockAdapter2.notifyDataSetChanged();
				}
				break;
			}

			case R.id.text_view_header_premium: {
				// Stored 2 means a second click, which restores the original order. State 2 is
				// also what the price column stores.
				if (settings.getIntExtra(getSortingPrefKey(), 0)
						== 2) {
					this.codeColumnView.setSelected(false);
					this.priceLabel.setSelected(false);
					this.changeLabel.setSelected(false);
					this.accountView.setSelected(false);
					settings.putExtra(getSortingPrefKey(), 0);
					PreferenceStore.saveSortingSettings(getActivity(), settings);

					displayedStocks.clear();
					displayedStocks.addAll(originalStocks);
					stockAdapter2.notifyDataSetChanged();
					break;
				}

				this.codeColumnView.setSelected(false);
				if (changeHeader != null) {
					changeHeader.setSelected(false);
					changeHeader2.setSelected(false);
				}
				this.priceLabel.setSelected(false);
				this.changeLabel.setSelected(false);
				this.accountView.setSelected(true);
				if (AppUtils.marketType != 2
						&& AppUtils.marketType != 3) {
					((TextView) accountView).setShadowLayer(1, 1, 1, getResources().getColor(R.color.black));
				}

				settings.putExtra(getSortingPrefKey(), 2);
				sortStockList(false, "premium_pct", 1);
				PreferenceStore.saveSortingSettings(getActivity(), settings);
				break;
			}

			case R.id.button_info: {
				progressDialog = AppUtils.createInfoDialog(
					getActivity(),
					getString(R.string.setting_aa_cloud_backup_info_title),
					AppUtils.InfoDialogType.AACLOUD,
					null,
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
				);
				progressDialog.show();
				break;
			}
			case R.id.button_popup_confirm: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}

			case R.id.layout_aacloud_status_header_container: {
				// Tapping the header shows the header and only hides the footer as INVISIBLE, so
				// its space is kept. Tapping the footer removes the header with GONE.
				aacloudStatusFooter.setVisibility(View.INVISIBLE);
				aacloudStatusHeader.setVisibility(View.VISIBLE);
				break;
			}
			case R.id.layout_aacloud_status_footer_container: {
				aacloudStatusFooter.setVisibility(View.VISIBLE);
				aacloudStatusHeader.setVisibility(View.GONE);
				break;
			}

			case R.id.layout_backup:
			case R.id.layout_restore: {
				Bundle data = new Bundle();
				data.putInt("page", pageType);
				if (v.getId() == R.id.layout_backup) {
					// Backup opens full-screen page 102 with type 100. Restore opens it with type
					// 200.
					data.putInt("type", 100);

				} else {
					data.putInt("type", 200);
				}

				a.showFullScreen(102, data, R.id.container_surface_2);
				return;
			}

			case R.id.layout_chart: {
				// The code is stored in the tag keyed by this view's id. A missing code, or page
				// type 100, opens no chart.
				String code = (String) v.getTag(v.getId());
				if (code == null) {
					return;
				}

				if (pageType == 100) {
					return;
				}

				settings.putExtra("last_access_page", 8);
				ChartSetting chartSetting = a.getChartSetting();
				chartSetting.putExtra("from_page",
					pageType
				);

				// A-share codes are saved under "stock_id_sh" and pick the A-share chart type. All
				// other codes use "stock_id".
				if (AppUtils.isAShareCode(code)) {
					chartSetting.putExtra("stock_id_sh", code);
					PreferenceStore.saveStockIds(a, chartSetting);

					AppUtils.openStock(getActivity(), code);
					a.openPage(AppUtils.getChartTypeByFlag(settings, true));
				}
				else {
					chartSetting.putExtra("stock_id", code);
					PreferenceStore.saveStockIds(a, chartSetting);

					AppUtils.openStock(getActivity(), code);
					a.openPage(AppUtils.getChartTypeByFlag(settings, false));
				}
				break;
			}

			default:
				break;
		}
	}
}
