/*
 * Fills and shows an empty-portfolio placeholder made of three row icons, an optional title and a
 * colored HTML subtitle, chosen for mixed, China, Hong Kong or US portfolios. The public show
 * methods post their work to the root view, so it runs later on the UI thread, while hide() acts
 * at once. Icons come from ThemeResourceSets arrays indexed by AppUtils.marketType, which must be
 * a valid index into each array. The remaining public methods are aliases that forward to these.
 */
package com.valletro.mwinner.util;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeResourceSets;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

public class EmptyPortfolioView {

    private TextView title, subTitle;
    private ImageView row1Icon, row2Icon, row3Icon;
    private View addButton;
    private View root;

    public EmptyPortfolioView(View emptyPortfolioView, View.OnClickListener addClickListener) {
        this.root = emptyPortfolioView;
        title = emptyPortfolioView.findViewById(R.id.text_view_empty_view_title);
        subTitle = emptyPortfolioView.findViewById(R.id.text_view_empty_view_sub_title);
        row1Icon = emptyPortfolioView.findViewById(R.id.image_view_empty_view_row_1);
        row2Icon = emptyPortfolioView.findViewById(R.id.image_view_empty_view_row_2);
        row3Icon = emptyPortfolioView.findViewById(R.id.image_view_empty_view_row_3);
        addButton = emptyPortfolioView.findViewById(R.id.layout_empty_view_add_portfolio);
        TextView addText = emptyPortfolioView.findViewById(R.id.text_view_add);
        addText.setText(R.string.add_stock);
        addButton.setOnClickListener(addClickListener);
    }

    private void showMixEmptyNow() {
        root.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        // Only the mixed view shows the title and one row per market. The single-market views hide
        // the title and repeat one market's icon on all three rows.
        row1Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewHkIcons[AppUtils.marketType]);
        row2Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewUsIcons[AppUtils.marketType]);
        row3Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewCnIcons[AppUtils.marketType]);
        subTitle.setText(toColoredHtml(subTitle.getContext().getString(R.string.mix_portfolio_empty_desp)));
    }

    private void showChinaEmptyNow() {
        root.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        row1Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewCnIcons[AppUtils.marketType]);
        row2Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewCnIcons[AppUtils.marketType]);
        row3Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewCnIcons[AppUtils.marketType]);
        subTitle.setText(toColoredHtml(subTitle.getContext().getString(R.string.mix_portfolio_empty_cn_desp)));
    }

    private void showHongKongEmptyNow() {
        root.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        row1Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewHkIcons[AppUtils.marketType]);
        row2Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewHkIcons[AppUtils.marketType]);
        row3Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewHkIcons[AppUtils.marketType]);
        subTitle.setText(toColoredHtml(subTitle.getContext().getString(R.string.mix_portfolio_empty_hk_desp)));
    }

    private void showUsEmptyNow() {
        root.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        row1Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewUsIcons[AppUtils.marketType]);
        row2Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewUsIcons[AppUtils.marketType]);
        row3Icon.setImageResource(ThemeResourceSets.mixPortfolioEmptyViewUsIcons[AppUtils.marketType]);
        subTitle.setText(toColoredHtml(subTitle.getContext().getString(R.string.mix_portfolio_empty_us_desp)));
    }

    /**
     * For marketType 1 or 3, two fixed hex strings in the markup are swapped before parsing, so
     * colors written into the string resources follow the theme. Other types parse the text
     * unchanged. replaceAll takes regexes, but these literals contain no special characters.
     */
    public static Spanned toColoredHtml(String html) {
        if (AppUtils.marketType == 1 || AppUtils.marketType == 3) {
            html = html.replaceAll("2d6af4", "2da7f4").replaceAll("f23f17", "f8451d");
        }
        return Html.fromHtml(html);
    }

    public void hide() {
        // Acts immediately, whereas the show calls are posted. A hide() made before a posted show
        // runs is therefore overridden when that show runs.
        root.setVisibility(View.GONE);
    }

    public void showMixEmpty() {
        // Posting defers the work until the root's handler runs it on the UI thread.
        root.post(this::showMixEmptyNow);
    }

    public void showChinaEmpty() {
        root.post(this::showChinaEmptyNow);
    }

    public void showHongKongEmpty() {
        root.post(this::showHongKongEmptyNow);
    }

    public void showUsEmpty() {
        root.post(this::showUsEmptyNow);
    }

    public void setTopMargin(float topMargin) {
        // The root must sit in a RelativeLayout; any other layout-params type throws
        // ClassCastException on this cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // Adding 0.5 before rounding maps every value from 10.0 up to 10.99 to 11. For example,
        // 10.0 gives round(10.5) = 11 and 10.9 gives round(11.4) = 11.
        lp.topMargin = Math.round(topMargin + 0.5f);
        root.setLayoutParams(lp);
    }

    public static Spanned formatDescription(String html) {
        return toColoredHtml(html);
    }

    /**
     * Only hides the view; icons and texts stay as they were until the next show.
     */
    public void reset() {
        hide();
    }

    public void showAllEmpty() {
        // All, hot and mixed use the same mixed layout.
        showMixEmpty();
    }

    public void showHotEmpty() {
        showMixEmpty();
    }

    public void showHkEmpty() {
        showHongKongEmpty();
    }

    public void showCnEmpty() {
        showChinaEmpty();
    }

    public void setTopOffset(float topOffset) {
        setTopMargin(topOffset);
    }
}
