/*
 * Builds a Balloon popup sized to the screen width and fills its inflated layout with a symbol's
 * dividend history. DividendPopupViews finds the layout's child views and creates one page
 * indicator per history entry, wiring them to the ViewPager so the current page's dot is disabled.
 * showDividendHistoryWithTag picks one of three states: an empty message, a single event heading,
 * or a paged detailed view backed by DividendHistoryAdapter2. The remaining public methods forward
 * to createDividendPopup or showDividendHistoryWithTag.
 */
package com.valletro.mwinner.util;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import app.adapter.DividendHistoryAdapter2;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;

public class DividendBalloonHelper {

    /**
     * Holds the popup's child views, found by id under root; the constructor also builds the
     * indicator row and its page listener.
     */
    private static class DividendPopupViews {
        View root;
        TextView titleView;
        TextView eventTitleView;
        View emptyLayout;
        View moreButton;
        View detailedLayout;
        View simpleEventLayout;
        View viewPagerLayout;
        ViewPager viewPager;
        View[] indicators;

        /**
         * historyCount may be 0, which gives an empty indicator array and a hidden indicator row.
         */
        DividendPopupViews(View root, int historyCount) {
            this.root = root;
            titleView = root.findViewById(R.id.text_view_popup_title);
            eventTitleView = root.findViewById(R.id.text_view_event_title);
            emptyLayout = root.findViewById(R.id.layout_empty_text);
            moreButton = root.findViewById(R.id.button_dividend_history_more);
            detailedLayout = root.findViewById(R.id.layout_detailed);
            simpleEventLayout = root.findViewById(R.id.layout_simple_evevnt);
            viewPagerLayout = root.findViewById(R.id.layout_view_pager);
            viewPager = root.findViewById(R.id.view_pager_dividend_history);

            // An enabled indicator marks a page that is not shown and a disabled one marks the
            // current page, e.g. with 3 entries and page 1 selected, 0 and 2 are enabled and 1 is
            // disabled.
            indicators = new View[historyCount];
            ViewGroup layoutPagerIndicator = root.findViewById(R.id.layout_pager_indicator);
            for (int i = 0; i < historyCount; i++) {
                // Inflating against the container without attaching gives layout params of the
                // container's type; the cast relies on layout_pager_indicator being a
                // LinearLayout.
                View v = LayoutInflater.from(root.getContext()).inflate(R.layout.view_pager_indicator_v2, layoutPagerIndicator, false);
                LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                indicatorParams.width = ViewPager.LayoutParams.WRAP_CONTENT;
                indicatorParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
                v.setLayoutParams(indicatorParams);
                indicators[i] = v.findViewById(R.id.view_indicator);
                indicators[i].setEnabled(true);
                layoutPagerIndicator.addView(v);
            }
            // With one entry or none there is nothing to page, so the row is hidden; otherwise the
            // first page starts as current.
            if (historyCount < 2) {
                layoutPagerIndicator.setVisibility(View.GONE);
            } else {
                indicators[0].setEnabled(false);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Enables every dot except the selected position, so exactly one dot is
                    // disabled after each page change.
                    for (int j = indicators.length-1; j>= 0; --j) {
                        indicators[j].setEnabled(j != i);
                    }
                }
            });
        }

        /**
         * Empty state reuses the detailed layout, swapping its pager area for the empty text.
         */
        void showEmptyState() {
            showDetailedLayout();
            viewPagerLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        void showSimpleEventLayout() {
            detailedLayout.setVisibility(View.GONE);
            simpleEventLayout.setVisibility(View.VISIBLE);
        }

        void showDetailedLayout() {
            detailedLayout.setVisibility(View.VISIBLE);
            simpleEventLayout.setVisibility(View.GONE);
        }
    }

    public static Balloon createDividendPopup(Fragment fragment) {
        DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
        // 5% of the screen width in dp, split between the left and right margins
        float dp = metrics.widthPixels / metrics.density * 0.05f / 2;
        // Example margins: 1080 px wide at density 3 is 360 dp, times 0.05 and halved gives 9 dp
        // on each side. The arrow takes the background colour, both indexed by market type, and
        // the popup is tied to the fragment's view lifecycle.
        return new Balloon.Builder(fragment.requireContext())
                .setLayout(R.layout.view_popup_quote_page_dividend_history)
                .setWidthRatio(1.f)
                .setMarginLeft((int) dp)
                .setMarginRight((int) dp)
                .setElevation(3)
                .setArrowSize(10)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPosition(0.35f)
                .setArrowColor(ThemeResourceSets.whiteDarkTextColors[AppUtils.marketType])
                .setCornerRadius(10f)
                .setBackgroundColor(ThemeResourceSets.whiteDarkTextColors[AppUtils.marketType])
                .setBalloonAnimation(BalloonAnimation.ELASTIC)
                .setLifecycleOwner(fragment.getViewLifecycleOwner())
                .build();
    }

    public static void showDividendHistory(String symbol, String historyHeader, View dividendHistoryView, ArrayList<DividendHistory> history, View.OnClickListener moreButtonListener) {
        showDividendHistoryWithTag(symbol, historyHeader, dividendHistoryView, history, moreButtonListener, null);
    }

    /**
     * Expects a freshly inflated popup view: each call appends another set of indicators and
     * another page listener to it.
     */
    public static void showDividendHistoryWithTag(String symbol, String historyHeader, View dividendHistoryView, ArrayList<DividendHistory> history, View.OnClickListener moreButtonListener, Object tag) {
        DividendBalloonHelper.DividendPopupViews popup = new DividendBalloonHelper.DividendPopupViews(dividendHistoryView, history != null ? history.size() : 0);
        popup.moreButton.setOnClickListener(moreButtonListener);
        // A null tag leaves any tag already on the more button unchanged.
        if (tag != null) {
            popup.moreButton.setTag(tag);
        }
        popup.titleView.setText(symbol);
        // A null or empty list shows only the title, the more button and the empty message.
        if (history == null || history.isEmpty()) {
            popup.showEmptyState();
        } else {
            // A non-null header takes priority over the pager: only the heading is shown and no
            // adapter is set, though indicators were still created for every entry.
            if (historyHeader != null) {
                popup.showSimpleEventLayout();
                popup.eventTitleView.setText(historyHeader);
            } else {
                popup.showDetailedLayout();

                DividendHistoryAdapter2 pagerAdapter = new DividendHistoryAdapter2(history);
                popup.viewPager.setAdapter(pagerAdapter);
            }
        }
    }

    /**
     * This and the methods below forward to the two methods above with the same arguments.
     */
    public static Balloon createBalloon(Fragment fragment) {
        return createDividendPopup(fragment);
    }

    public static void bind(String symbol, String historyHeader, View dividendHistoryView, ArrayList<DividendHistory> history, View.OnClickListener moreButtonListener) {
        showDividendHistory(symbol, historyHeader, dividendHistoryView, history, moreButtonListener);
    }

    public static void bindBalloon(String symbol, String historyHeader, View dividendHistoryView, ArrayList<DividendHistory> history, View.OnClickListener moreButtonListener) {
        showDividendHistory(symbol, historyHeader, dividendHistoryView, history, moreButtonListener);
    }

    public static void bindContent(String symbol, String historyHeader, View dividendHistoryView, ArrayList<DividendHistory> history, View.OnClickListener moreButtonListener, Object tag) {
        showDividendHistoryWithTag(symbol, historyHeader, dividendHistoryView, history, moreButtonListener, tag);
    }
}
