/*
 * Shows live pick signals as a grid list under two model tabs, and reloads them whenever the
 * rating, the model or the lifecycle changes. The rating and model id come from the shared Setting
 * in onRestoreState and are saved back in onPause. Each change sets the field, calls updateTabs to
 * restyle the header and tabs, then calls requestData. onResponse2 splits the returned picks into
 * fixed-width rows for LivePickAdapter. A click on a pick cell opens a full-screen chart page
 * whose address comes from buildUrl and the current selection.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.LivePick;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;

import app.adapter.LivePickAdapter;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;

public class InvestmentAdviceFragment extends BaseDataFragment implements View.OnClickListener, BounceListView.RefreshListener {

    /**
     * Indexed by the "up_down_color" setting, so stored value 0 gives ChgStyle=1 and 1 gives
     * ChgStyle=2; any other stored value would throw ArrayIndexOutOfBoundsException in buildUrl.
     */
    private static final int[] CHART_STYLES = new int[]{1, 2};

    private Setting settings;
    private BounceListView listView;
    /**
     * Grid rows handed to the adapter; each array is picksPerRow long, and unused slots in the
     * last row stay null.
     */
    private ArrayList<LivePick[]> pickRows;
    /**
     * Flat copy of the last response body; it is kept in step with pickRows and cleared together
     * with it.
     */
    private ArrayList<LivePick> picks;
    private LivePickAdapter livePickAdapter;
    /**
     * Only 5 is tested; other values, such as the 1 set by event 17, take the else branches
     * everywhere.
     */
    private int rating;
    /**
     * The left tab sets 5 and the right tab sets 8; every check is against 5, so 8 falls into the
     * else branches.
     */
    private int modelId;
    private int picksPerRow;
    /**
     * Symbol of the last clicked pick; buildUrl reads it, so it must be set before the URL is
     * built.
     */
    private int selectedSymbol;
    private LinearLayout leftTab;
    private LinearLayout rightTab;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftTitle;
    private TextView rightTitle;

    /**
     * The request must carry rating and model_id so the server returns picks for the current tab;
     * a progress dialog stays up until onResponse2 dismisses it.
     */
    private void requestData() {
        Request request = getDefaultRequest();
        request.putExtra("rating", rating);
        request.putExtra("model_id", modelId);
        ((MainActivity) getActivity()).sendRequest(request, this);
        ((MainActivity) getActivity()).showProgressDialog();
        // Called by hand after sending so the page-view event is reported for this fetch.
        onRequestPrepared(request);
    }

    /**
     * The selected tab is the one matching modelId: with modelId 5 the left tab gets the
     * "selected" background, otherwise the two backgrounds swap. Only the selected tab gets a
     * signed icon and the signed title colour, and the other tab uses the plain icon and the
     * normal text colour.
     */
    private void updateTabs() {
        // Passed as the last argument to every setColorByChange call; it stays 0 throughout.
        int color = 0;
        MainActivity activity = ((MainActivity) getActivity());
        // Update the header title
        if (rating == 5) {
            activity.updateHeaderTitle(activity.getResources().getString(R.string.investment_advice_bullish_signal));
            leftTitle.setText(R.string.investment_advice_head_shoulders_bottom);
            rightTitle.setText(R.string.investment_advice_golden_cross);
            int leftImageBgList = ThemeResourceSets.positiveSelectedTabBackgrounds[AppUtils.marketType];
            int rightImageBgList = ThemeResourceSets.positiveTabBackgrounds[AppUtils.marketType];

            // A colorSign of -1 swaps the positive and negative palettes, so the same rating shows
            // in the opposite colour scheme.
            if (AppUtils.colorSign == -1) {
                leftImageBgList = ThemeResourceSets.negativeSelectedTabBackgrounds[AppUtils.marketType];
                rightImageBgList = ThemeResourceSets.negativeTabBackgrounds[AppUtils.marketType];
            }

            if (modelId == 5) {
                leftTab.setBackgroundResource(leftImageBgList);
                rightTab.setBackgroundResource(rightImageBgList);
                if (AppUtils.colorSign == 1) {
                    leftIcon.setImageResource(ThemeResourceSets.headShouldersBottomPositiveIcons[AppUtils.marketType]);
                } else {
                    leftIcon.setImageResource(ThemeResourceSets.headShouldersBottomNegativeIcons[AppUtils.marketType]);
                }

                rightIcon.setImageResource(ThemeResourceSets.goldenCrossIcons[AppUtils.marketType]);

                // Passes +1.0F here and -1.0F in the other rating branch, so the title's colour
                // follows the rating's sign.
                AppUtils.setColorByChange(getResources(), leftTitle, 1.0F, ThemeResourceSets.positiveTextColors[AppUtils.marketType],
                        ThemeResourceSets.negativeTextColors[AppUtils.marketType], color);
                rightTitle.setTextColor(getResources().getColor(ThemeResourceSets.normalTextColors[AppUtils.marketType]));
            } else {

                leftTab.setBackgroundResource(rightImageBgList);
                rightTab.setBackgroundResource(leftImageBgList);
                leftIcon.setImageResource(ThemeResourceSets.headShouldersBottomIcons[AppUtils.marketType]);
                if (AppUtils.colorSign == 1) {
                    rightIcon.setImageResource(ThemeResourceSets.goldenCrossPositiveIcons[AppUtils.marketType]);
                } else {
                    rightIcon.setImageResource(ThemeResourceSets.goldenCrossNegativeIcons[AppUtils.marketType]);
                }
                leftTitle.setTextColor(getResources().getColor(ThemeResourceSets.normalTextColors[AppUtils.marketType]));
                AppUtils.setColorByChange(getResources(), rightTitle, 1.0F,
                        ThemeResourceSets.positiveTextColors[AppUtils.marketType], ThemeResourceSets.negativeTextColors[AppUtils.marketType], color);
            }
        } else {
            activity.updateHeaderTitle(activity.getResources().getString(R.string.investment_advice_bearish_signal));
            leftTitle.setText(R.string.investment_advice_head_shoulders_top);
            rightTitle.setText(R.string.investment_advice_death_cross);
            // Mirrors the rating-5 branch but starts from the negative palette; colorSign -1 swaps
            // it back to the positive one.
            int leftImageBgList = ThemeResourceSets.negativeSelectedTabBackgrounds[AppUtils.marketType];
            int rightImageBgList = ThemeResourceSets.negativeTabBackgrounds[AppUtils.marketType];

            if (AppUtils.colorSign == -1) {
                leftImageBgList = ThemeResourceSets.positiveSelectedTabBackgrounds[AppUtils.marketType];
                rightImageBgList = ThemeResourceSets.positiveTabBackgrounds[AppUtils.marketType];
            }
            if (modelId == 5) {
                leftTab.setBackgroundResource(leftImageBgList);
                rightTab.setBackgroundResource(rightImageBgList);

                if (AppUtils.colorSign == 1) {
                    leftIcon.setImageResource(ThemeResourceSets.headShouldersTopPositiveIcons[AppUtils.marketType]);
                } else {
                    leftIcon.setImageResource(ThemeResourceSets.headShouldersTopNegativeIcons[AppUtils.marketType]);
                }
                rightIcon.setImageResource(ThemeResourceSets.deathCrossIcons[AppUtils.marketType]);
                AppUtils.setColorByChange(getResources(), leftTitle, -1.0F, ThemeResourceSets.positiveTextColors[AppUtils.marketType],
                        ThemeResourceSets.negativeTextColors[AppUtils.marketType], color);
                rightTitle.setTextColor(getResources().getColor(ThemeResourceSets.normalTextColors[AppUtils.marketType]));
            } else {

                leftTab.setBackgroundResource(rightImageBgList);
                rightTab.setBackgroundResource(leftImageBgList);

                leftIcon.setImageResource(ThemeResourceSets.headShouldersTopIcons[AppUtils.marketType]);
                if (AppUtils.colorSign == 1) {
                    rightIcon.setImageResource(ThemeResourceSets.deathCrossPositiveIcons[AppUtils.marketType]);
                } else {
                    rightIcon.setImageResource(ThemeResourceSets.deathCrossNegativeIcons[AppUtils.marketType]);
                }
                leftTitle.setTextColor(getResources().getColor(ThemeResourceSets.normalTextColors[AppUtils.marketType]));
                AppUtils.setColorByChange(getResources(), rightTitle, -1.0F, ThemeResourceSets.positiveTextColors[AppUtils.marketType],
                        ThemeResourceSets.negativeTextColors[AppUtils.marketType], color);
            }
        }
    }

    private String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://www.quotes.example/apps/data/iphone/livepickchart.aspx?");
        sb.append("platform=").append("android").append("&");
        // The stored language index picks from AppConstants.LANGUAGE_CODES and defaults to 2 when
        // unset.
        sb.append("language=").append(AppConstants.LANGUAGE_CODES[settings.getIntExtra("language", 2)]).append("&");
        sb.append("rating=").append(rating).append("&");
        sb.append("model_id=").append(modelId).append("&");
        // Sends the symbol set by onClick, formatted through AppUtils.formatFixed with width 5.
        sb.append("symbol=").append(AppUtils.formatFixed(selectedSymbol, 5, false)).append("&");
        sb.append("run_id=").append(1).append("&");
        sb.append("ChgStyle=").append(CHART_STYLES[settings.getIntExtra("up_down_color", 0)]);

        String isTablet = getString(R.string.is_tablet);
        // Compares against the string resource, so which builds add enableviewport=0 depends on
        // that resource's value.
        if (isTablet.equalsIgnoreCase("true")) {
            sb.append("&").append("enableviewport=0");
        }

        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Request createRequest(int id) {
        // Only id 0 gets main flag 40 and the language extra; any other id returns a request
        // carrying only the action tag.
        Request request = new Request();
        request.setAction(logTag);
        switch (id) {
            case 0:
                request.addMainFlags(40);
                // Reads the language from the activity's Setting at request time, so a later
                // language change applies to the next request.
                request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
                break;
        }

        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_investment_advice, container, false);
        leftTab = (LinearLayout) view.findViewById(R.id.linear_layout_tab_left);
        rightTab = (LinearLayout) view.findViewById(R.id.linear_layout_tab_right);
        leftIcon = (ImageView) view.findViewById(R.id.image_view_tab_left);
        rightIcon = (ImageView) view.findViewById(R.id.image_view_tab_right);
        leftTitle = (TextView) view.findViewById(R.id.text_view_tab_left);
        rightTitle = (TextView) view.findViewById(R.id.text_view_tab_right);
        listView = (BounceListView) view.findViewById(R.id.bounce_list_view);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onViewCreated(View content) {
        MainActivity activity = ((MainActivity) getActivity());

        selectedSymbol = 0;

        // The lists and adapter are built once and kept across view recreation, so a re-created
        // view re-attaches the same adapter and keeps its rows.
        if (pickRows == null) {
            pickRows = new ArrayList<>();
            picks = new ArrayList<>();
            livePickAdapter = new LivePickAdapter(getActivity(), pickRows, this);
        }

        listView.setAdapter(livePickAdapter);

        // Two pages side by side give 4 picks per row and any other count gives 3; rows already
        // built keep their old width until the next response rebuilds them.
        if (activity.getPageCount() == 2) {
            picksPerRow = 4;
        } else {
            picksPerRow = 3;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        MainActivity activity = ((MainActivity) getActivity());
        // settings must be set here before buildUrl reads it; the rating and model both default to
        // 5 on first use.
        settings = activity.getSetting();
        rating = settings.getIntExtra("live_pick_rating", 5);
        modelId = settings.getIntExtra("live_pick_model_id", 5);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveEvent(int event) {
        // Event 16 sets rating 5 and event 17 sets rating 1; the tabs are restyled before the
        // fetch so the header matches the data being loaded.
        switch (event) {
            case 16:
                rating = 5;
                updateTabs();
                requestData();
                break;
            case 17:
                rating = 1;
                updateTabs();
                requestData();
                break;
            default:
                super.onReceiveEvent(event);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBindViews(View content) {
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        updateTabs();
    }

    /**
     * Reports a page-view event only for requests with main flag 40, as createRequest(0) builds;
     * the event name is one of four, chosen by rating and model.
     */
    @Override
    public void onRequestPrepared(Request request) {
        if (request.getMainFlags() == 40) {
            String eventName = "";
            if (rating == 5) {
                if (modelId == 5) {
                    eventName = "ia_headshouldersbottom";
                } else {
                    eventName = "ia_goldencross";
                }
            } else {
                if (modelId == 5) {
                    eventName = "ia_headshoulderstop";
                } else {
                    eventName = "ia_deathcross";
                }
            }
            MainActivity activity = ((MainActivity) getActivity());
            int language = activity.getSetting().getIntExtra("language", 0);
            activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), language) + eventName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();
        // A missing status reads as 5, which is neither 0 nor 6, so the response is ignored apart
        // from closing the dialog. Status 6 clears the grid and adds nothing, which leaves an
        // empty list.
        if (0 == response.getIntExtra("status", 5)
                || 6 == response.getIntExtra("status", 5)) {
            // Remove all picks first
            pickRows.clear();
            picks.clear();
            if (6 != response.getIntExtra("status", 5)) {
                // Add the new picks
                ArrayList<LivePick> pickList = response.getParcelableArrayListExtra("body");
                picks.addAll(pickList);
                // Insert the picks into each record as grid layout
                if (picks != null) {
                    int counter = 0;
                    // Chunking: counter is the slot in the current row, and a new row starts
                    // whenever it wraps to 0. For example, 7 picks at 3 per row give rows
                    // [p0,p1,p2], [p3,p4,p5] and [p6,null,null].
                    for (int i = 0; i < picks.size(); i++) {
                        if (counter == 0) {
                            LivePick[] row = new LivePick[picksPerRow];
                            pickRows.add(row);
                        }
                        pickRows.get(pickRows.size() - 1)[counter++] = picks.get(i);
                        if (counter == picksPerRow) {
                            counter = 0;
                        }
                    }
                }
            }
            // Highlighting follows the rating, so rating 5 rows are highlighted and any other
            // rating's rows are not.
            if (rating == 5) {
                livePickAdapter.setHighlighted(true);
            } else {
                livePickAdapter.setHighlighted(false);
            }

            livePickAdapter.notifyDataSetChanged();
            // Ends the pull-to-refresh indicator when the fetch came from a pull; otherwise the
            // refresh state is left alone.
            if (listView.isRefreshing()) {
                listView.setRefreshing(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Stores the current rating and model so the next onRestoreState restores the same tab and
        // signal.
        MainActivity activity = ((MainActivity) getActivity());
        activity.getSetting().putExtra("live_pick_rating", rating);
        activity.getSetting().putExtra("live_pick_model_id", modelId);
        PreferenceStore.saveLivePickSettings(activity, activity.getSetting());
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefreshTick() {
        // A pull on the list repeats the same request as a tab change, with the current rating and
        // model.
        requestData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches again, so data is refreshed after returning from the full-screen
        // chart.
        requestData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = null;
        MainActivity activity = ((MainActivity) getActivity());
        switch (view.getId()) {
            case R.id.relative_layout_live_pick_1:
            case R.id.relative_layout_live_pick_2:
            case R.id.relative_layout_live_pick_3:
            case R.id.relative_layout_live_pick_4:
                // Pick cells carry their symbol as an Integer tag; a tag of 0 means there is
                // nothing to open, and the click is ignored.
                selectedSymbol = (int) view.getTag();
                if (selectedSymbol != 0) {
                    bundle = new Bundle();
                    bundle.putInt("source", 24);
                    bundle.putInt("symbol", selectedSymbol);
                    bundle.putString("message", buildUrl());
                    if (rating == 5) {
                        bundle.putString("main_title", activity.getString(R.string.investment_advice_bullish_signal));
                        if (modelId == 5) {
                            bundle.putString("sub_title", activity.getString(R.string.investment_advice_head_shoulders_bottom));
                        } else {
                            bundle.putString("sub_title", activity.getString(R.string.investment_advice_golden_cross));
                        }
                    } else {
                        bundle.putString("main_title", activity.getString(R.string.investment_advice_bearish_signal));
                        if (modelId == 5) {
                            bundle.putString("sub_title", activity.getString(R.string.investment_advice_head_shoulders_top));
                        } else {
                            bundle.putString("sub_title", activity.getString(R.string.investment_advice_death_cross));
                        }
                    }
                    // The titles repeat the rating and model choice from updateTabs, so the chart
                    // page's header matches the tab that was clicked.
                    activity.showFullScreen(61, bundle, 0);
                }
                break;
            case R.id.linear_layout_tab_left:
                // Switching tabs keeps the rating and changes only the model, then restyles and
                // fetches as event handling does.
                modelId = 5;
                updateTabs();
                requestData();
                break;
            case R.id.linear_layout_tab_right:
                modelId = 8;
                updateTabs();
                requestData();
                break;
            default:
                break;
        }
    }

}
