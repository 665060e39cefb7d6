/*
 * Shows a popup panel with two tabs for the current stock: a POS/CAS page and a VCM page. Each
 * page is a map of label/value rows, shown through a ViewPager2 with a dot indicator. updateStock
 * is the main entry point. It stores the incoming Stock, clears the auto-prompt state when the
 * stock code changes, and then runs the POS, VCM and CAS checks in that order; each check may open
 * the popup, refresh the visible tab or close it. The two show methods clear and refill the rows
 * list that the adapter also holds, then notify the adapter. The adjustPosition methods only place
 * the panel and its connector line.
 */
package app.bubble;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;

import util.ListUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator3;

public class BubblePopupController2 {
    /**
     * Tag passed to every AppUtils logging and tracking call in this class.
     */
    private static final String LOG_TAG = "r";

    private ViewPager2 viewPager;
    private CircleIndicator3 indicator;
    private View contentLayout;
    private View rootView;
    private View toggleView;
    private Stock stock;
    private Button casButton;
    private Button vcmButton;
    private TextView titleView;
    private View lineView;
    private BubbleAdapter adapter;
    /**
     * Same list instance that the adapter reads, so it is only mutated in place and never
     * reassigned. Each map is one pager page, and its keys in insertion order are that page's
     * rows.
     */
    private List<Map<String, String>> rows;
    /**
     * Each auto-prompt flag is set once the popup has been opened automatically for that phase.
     * Later updates then only refresh data instead of forcing the panel visible again. resetFlags
     * or the end of the phase clears them.
     */
    private boolean isPosAutoPrompted = false;//自動彈出
    private boolean isVcmAutoPrompted = false;//自動彈出
    private boolean isCasAutoPrompted = false;//自動彈出
    /**
     * Hiding the root through setRootVisibility sets this back to -1. The show methods set it even
     * when no stock is loaded.
     */
    private int currentTab = -1;// -1 means invisible, 0 means POS/CAS, 1 means VCM
    /**
     * Holds the vcm_total seen at the last VCM auto-prompt. If a later update carries a different
     * total, the VCM flag is cleared so the new trigger can prompt again. Example: prompted at
     * total 1, next update has total 2, so the flag is cleared and the popup reopens if
     * cooling-off is active.
     */
    private int vcmAutoPromptedSize;// 用來判斷收到是否為新一筆data

    /**
     * Uses normal text, so the content width is narrowed to a fraction of the screen width.
     */
    public BubblePopupController2(View root, View toggle, Setting setting) {
        this(root, toggle, setting, false);
    }

    /**
     * Finds the child views, binds the adapter to the pager and wires the button clicks. With
     * largeText the content keeps its layout width and rows use the large text size.
     */
    public BubblePopupController2(View root, View toggle, Setting setting, boolean largeText) {
        rootView = root;
        toggleView = toggle;
        contentLayout = rootView.findViewById(R.id.layout_content);
        indicator = rootView.findViewById(R.id.indicator_view);
        viewPager = rootView.findViewById(R.id.view_pager);
        View infoButton = rootView.findViewById(R.id.image_view_bubble_pop_up_info);
        titleView = rootView.findViewById(R.id.text_view_title);
        casButton = rootView.findViewById(R.id.button_bubble_popup_cas);
        vcmButton = rootView.findViewById(R.id.button_bubble_popup_vcm);
        lineView = rootView.findViewById(R.id.view_bubble_popup_line);

        rows = ListUtils.newList();
        adapter = new BubbleAdapter(rows, largeText);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Lets the indicator redraw its dots whenever a show method calls notifyDataSetChanged.
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());

        casButton.setOnClickListener(this::onCasClick);
        vcmButton.setOnClickListener(this::onVcmClick);
        // Captures the setting so the info text language is read at click time.
        infoButton.setOnClickListener(view -> onInfoClick(setting, view));

        if (!largeText) {
            Context context = contentLayout.getContext();
            // Example: on a 1080 px wide screen, 0.4375 × 1080 = 472.5, and Math.round gives 473
            // px.
            contentLayout.getLayoutParams().width = Math.round(0.4375f * context.getResources().getDisplayMetrics().widthPixels);
        }
    }

    /**
     * Pins the panel to the parent bottom with the given top and start margins. A bottom margin is
     * applied only when positive, otherwise the existing one stays. If the parent params are not
     * RelativeLayout params, nothing changes.
     */
    public void adjustPosition(int alignParentStart, int toolbarBelowPortrait, int bubbleIcon, int toolbarBelowPortraitTM) {
        AppUtils.logInfo(LOG_TAG, "[adjustPosition] " + alignParentStart + " ," + toolbarBelowPortrait + " ," + bubbleIcon);
        ViewGroup.LayoutParams layoutParamsParent = rootView.getLayoutParams();
        if (layoutParamsParent instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParamsParent).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) layoutParamsParent).topMargin = toolbarBelowPortrait;
            ((RelativeLayout.LayoutParams) layoutParamsParent).setMarginStart(alignParentStart);
            if (toolbarBelowPortraitTM > 0)
                 ((RelativeLayout.LayoutParams) layoutParamsParent).bottomMargin = toolbarBelowPortraitTM;

            ((LinearLayout.LayoutParams) lineView.getLayoutParams()).gravity = Gravity.START;
            AppUtils.logInfo(LOG_TAG, "[adjustPosition] lineHeight" + lineView.getHeight());
        }
        // Re-applying the params triggers a new layout pass after the in-place edits.
        rootView.setLayoutParams(layoutParamsParent);
    }

    /**
     * Places the panel against the parent end, clears the left margin, sets the right margin, and
     * gives the connector line the given height with end gravity.
     */
    public void adjustPositionForRight(int alignParentEnd, int toolbarBelowLandscape, int lineViewHeight ) {
        AppUtils.logInfo(LOG_TAG, "[adjustPositionForRight] " + alignParentEnd + " ," + toolbarBelowLandscape + " ," + lineViewHeight);
        ViewGroup.LayoutParams layoutParamsParent = rootView.getLayoutParams();
        if (layoutParamsParent instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParamsParent).addRule(RelativeLayout.ALIGN_PARENT_END);
            ((RelativeLayout.LayoutParams) layoutParamsParent).topMargin = toolbarBelowLandscape;
            ((RelativeLayout.LayoutParams) layoutParamsParent).leftMargin = 0;
            ((RelativeLayout.LayoutParams) layoutParamsParent).rightMargin = alignParentEnd;

            lineView.getLayoutParams().height = lineViewHeight;
            ((LinearLayout.LayoutParams) lineView.getLayoutParams()).gravity = Gravity.END;
            // The line's params were mutated in place, so they are set again to take effect.
            lineView.setLayoutParams(lineView.getLayoutParams());
        }
        rootView.setLayoutParams(layoutParamsParent);
    }


    /**
     * Aligns the panel's bottom with the view of the given id. Its height is what remains after
     * the top and bottom offsets, e.g. 1920 - 200 - 100 = 1620. The start margin is set from
     * leftDp, and the bottom margin only when bottomDP is positive.
     */
    public void adjustPositionTeletext(int leftDp, int topDp, int teletextRootViewId, int screenHeight, int bottomDP) {
        AppUtils.logInfo(LOG_TAG, "[adjustPositionTeletext] " + leftDp + " ," + topDp + " ," + bottomDP);
        ViewGroup.LayoutParams layoutParamsParent = rootView.getLayoutParams();
        if (layoutParamsParent instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParamsParent).addRule(RelativeLayout.ALIGN_BOTTOM, teletextRootViewId);
            ((RelativeLayout.LayoutParams) layoutParamsParent).height = screenHeight - topDp - bottomDP;
            ((RelativeLayout.LayoutParams) layoutParamsParent).topMargin = topDp;
            ((RelativeLayout.LayoutParams) layoutParamsParent).setMarginStart(leftDp);
            if (bottomDP > 0)
                ((RelativeLayout.LayoutParams) layoutParamsParent).bottomMargin = bottomDP;

            ((LinearLayout.LayoutParams) lineView.getLayoutParams()).gravity = Gravity.START;
        }
        rootView.setLayoutParams(layoutParamsParent);
    }

    public View getToggleView() {
        return toggleView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Checks only the root's own visibility flag, not whether any ancestor is shown.
     */
    public boolean isVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears the stock and all auto-prompt state so a different stock can prompt again. Visibility
     * and the shown rows are not touched.
     */
    public void resetFlags() {
        AppUtils.logInfo(LOG_TAG, "[resetFlags]");
        stock = null;
        vcmAutoPromptedSize = 0;
        isCasAutoPrompted = false;
        isVcmAutoPrompted = false;
        isPosAutoPrompted = false;
        currentTab = -1;
    }

    /**
     * Any value other than VISIBLE, so GONE or INVISIBLE, marks no tab as shown. updateStock then
     * treats the panel as free for either tab.
     */
    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            currentTab = -1;
        }
    }

    /**
     * Fills the POS/CAS page from the current stock.
     */
    public void showPosCasTab() {
        // Set before the null check, so a tab chosen before any stock arrives is still remembered
        // by the checks in updateStock.
        currentTab = 0;
        if (stock == null) {
            return;
        }

        casButton.setSelected(true);
        vcmButton.setSelected(false);
        // The POS/CAS content is always one page, so the dots are hidden.
        indicator.setVisibility(View.GONE);
        rows.clear();
        // CAS, DC and CT show the CAS title, and POS and NO the POS title. A null or other status
        // keeps the previous title.
        String marketStatus = stock.getStringExtra("market_status");
        if (marketStatus != null) {
            switch (marketStatus) {
                case "CAS":
                case "DC":
                case "CT":
                    titleView.setText(R.string.teletext_bubble_popup_cas_title);
                    break;
                case "POS":
                case "NO":
                    titleView.setText(R.string.teletext_bubble_popup_pos_title);
                    break;
                default:
                    break;
            }
        }
        Context context = viewPager.getContext();

        // One page: each key is a label and its value the text beside it. Message-only rows use an
        // empty value.
        Map<String, String> row = newRow();

        // Only a case-insensitive "Y" counts as eligible; null or any other value gives false.
        boolean isPOSEligible = "Y".equalsIgnoreCase(stock.getStringExtra("is_pos_eligible"));
        boolean isCASEligible = "Y".equalsIgnoreCase(stock.getStringExtra("is_cas_eligible"));
        if (!isPOSEligible && !isCASEligible) {
            // When neither flag is set, this message row is the only row, whatever the status.
            row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
        }
        else if (marketStatus != null) {
            switch (marketStatus) {
                case "NO":
                    if (isPOSEligible)
                        row.put(context.getString(R.string.teletext_bubble_popup_pos_start_time_text), "");
                    else
                        row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
                    break;
                case "POS":
                    // 使用POS資訊
                    if (isPOSEligible) {
                        // iep and iev default to 0 when absent and are turned into strings before
                        // formatting. The pair is shown as price/volume.
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_iep_iev),
                                AppUtils.formatPrice(AppUtils.formatPrice(stock.getFloatExtra("iep", 0) + ""))+
                                "/" + AppUtils.formatVolume(stock.getFloatExtra("iev", 0) + "", context));
                        // POS rows read the pos_* extras and split the limits into buy and sell
                        // ranges. The CAS branch below uses the cas_* extras with one price range.
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_ref_price), AppUtils.formatPrice(stock.getStringExtra("pos_reference_price")));
                        row.put(context.getString(R.string.teletext_bubble_popup_pos_buy_price_limit),
                                formatRange(AppUtils.formatPrice(stock.getStringExtra("pos_buy_lower_price")),
                                            AppUtils.formatPrice(stock.getStringExtra("pos_buy_upper_price"))));
                        row.put(context.getString(R.string.teletext_bubble_popup_pos_sell_price_limit),
                                formatRange(AppUtils.formatPrice(stock.getStringExtra("pos_sell_lower_price")),
                                            AppUtils.formatPrice(stock.getStringExtra("pos_sell_upper_price"))));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_imbalance), AppUtils.formatQuantity(stock.getStringExtra("pos_order_imbalance_quantity"), context));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_imbalance_side),imbalanceSideText(context, stock.getStringExtra("pos_order_imbalance_direction")));
                    } else {
                        row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
                    }
                    break;

                // During CT only a start-time message is shown, not figures.
                case "CT":
                    if (isCASEligible) {
                        row.put(context.getString(R.string.teletext_bubble_popup_start_time_text), "");
                    } else {
                        row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
                    }
                    break;

                case "DC":
                case "CAS":
                    // 使用CAS資訊.
                    if (isCASEligible) {
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_iep_iev),
                                AppUtils.formatPrice(AppUtils.formatPrice(stock.getFloatExtra("iep", 0) + ""))+
                                        "/" + AppUtils.formatVolume(stock.getFloatExtra("iev", 0) + "", context));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_ref_price), AppUtils.formatPrice(stock.getStringExtra("cas_reference_price")));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_price_limit),
                                formatRange(AppUtils.formatPrice(stock.getStringExtra("cas_lower_price")),
                                            AppUtils.formatPrice(stock.getStringExtra("cas_upper_price"))));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_imbalance), AppUtils.formatQuantity(stock.getStringExtra("cas_order_imbalance_quantity"), context));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_imbalance_side),imbalanceSideText(context, stock.getStringExtra("cas_order_imbalance_direction")));
                    } else {
                        row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
                    }
                    break;
                // An unknown status leaves the page empty.
                default:
                    break;
            }

        }
        // The page is added even when empty, so this tab always has exactly one page.
        rows.add(row);
        adapter.notifyDataSetChanged();
    }


    public void showVcmTab() {
        // As on the POS/CAS tab, the tab choice is stored before the null check.
        currentTab = 1;
        if (stock == null) {
            return;
        }

        titleView.setText(R.string.teletext_bubble_popup_vcm_title);
        casButton.setSelected(false);
        vcmButton.setSelected(true);
        indicator.setVisibility(View.GONE);
        rows.clear();
        Context context = viewPager.getContext();

        if ("Y".equalsIgnoreCase(stock.getStringExtra("is_vcm_eligible"))) {
            // One page is built per VCM trigger, up to vcm_total.
            int total = stock.getIntExtra("vcm_total", 0);
            // A total of 0 gives a single message page. A negative total adds no page at all,
            // leaving the pager empty.
            if (total == 0) { // None
                Map<String, String> row = newRow();
                row.put(context.getString(R.string.teletext_bubble_popup_no_trigger_text), "");
                rows.add(row);
            } else if (total > 0){
                // Dots are shown only when there is more than one page to swipe through.
                if (total > 1) {
                    indicator.setVisibility(View.VISIBLE);
                }
                // The five lists are read by index up to total. If any list is null or shorter,
                // the exception is logged and only the pages built so far remain. Example: total 3
                // with two-element lists gives pages 0 and 1.
                try {
                    List<String> references = stock.getStringListExtra("vcmReferencePrice");
                    List<String> uppers = stock.getStringListExtra("vcmUpperPrice");
                    List<String> lowers = stock.getStringListExtra("vcmLowerPrice");
                    List<String> startTimes = stock.getStringListExtra("vcmCoolingOffStartTime");
                    List<String> endTimes = stock.getStringListExtra("vcmCoolingOffEndTime");

                    for (int i = 0; i < total; i++) {
                        Map<String, String> row = newRow();
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_ref_price), AppUtils.formatPrice(references.get(i)));
                        row.put(context.getString(R.string.teletext_bubble_popup_cas_price_limit),
                                formatRange(AppUtils.formatPrice(lowers.get(i)),
                                            AppUtils.formatPrice(uppers.get(i))));
                        // Only the second space-separated token of each time is shown. Example:
                        // start "d 09:30:00" and end "d 09:35:00" give "09:30:00-09:35:00".
                        row.put(context.getString(R.string.teletext_bubble_popup_vcm_cooling_period),
                                formatRange(parseSecondToken(startTimes.get(i)),
                                            parseSecondToken(endTimes.get(i))));
                        rows.add(row);
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(LOG_TAG, e);
                }
            }
        } else {
            Map<String, String> row = newRow();
            row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
            rows.add(row);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only when this call opened or closed the popup by itself. Refreshing the data
     * does not count. The POS, VCM and CAS blocks run in this order, so a later block can rebuild
     * the pager after an earlier one.
     */
    public boolean updateStock(Stock stock) {
        AppUtils.logInfo(LOG_TAG, "[updateStock]");
        // The first call, with no previous stock, is never a refresh. Two stocks that both lack a
        // code compare as 0 == 0 and count as a refresh.
        boolean isRefresh = this.stock != null
                && this.stock.getIntExtra("code", 0) == stock.getIntExtra("code", 0);
        if (!isRefresh) {
            resetFlags();
        }

        boolean changed = false;
        // Assigned after resetFlags, because that call sets the stock to null.
        this.stock = stock;

        AppUtils.logInfo(LOG_TAG, "[updateStock] isRefresh=" + isRefresh);
        AppUtils.logInfo(LOG_TAG, "[updateStock] isVisible=" + isVisible());
        AppUtils.logInfo(LOG_TAG, "[updateStock] currentTab[-1: NA, 0: POSCAS, 1: VCM] =" + currentTab);
        AppUtils.logInfo(LOG_TAG, "[updateStock] isPOSAutoPrompted=" + isPosAutoPrompted);
        AppUtils.logInfo(LOG_TAG, "[updateStock] isVCMAutoPrompted=" + isVcmAutoPrompted);
        AppUtils.logInfo(LOG_TAG, "[updateStock] vcmAutoPromptedSize=" + vcmAutoPromptedSize);
        AppUtils.logInfo(LOG_TAG, "[updateStock] isCASAutoPrompted=" + isCasAutoPrompted );

        // NO and POS label the first button as POS; any other non-null status labels it CAS. A
        // null status keeps the current label.
        String marketStatus = stock.getStringExtra("market_status");
        if (marketStatus != null) {
            if (marketStatus.equals("NO") || marketStatus.equals("POS")) {
                casButton.setText(R.string.teletext_bubble_popup_pos_button_text);
            } else {
                casButton.setText(R.string.teletext_bubble_popup_cas_button_text);
            }
        }

        // POS
        if (stock.isPosEligible()) {
            AppUtils.trackEvent(LOG_TAG, "[updateStock] inPOS");
            // A missing or unparsable price gives NaN, and NaN > 0 is false, so it is handled like
            // a zero price.
            double posReferencePrice = AppUtils.parseDoubleOrNaN(stock.getStringExtra("pos_reference_price"));
            if (posReferencePrice > 0) {
                if (!isPosAutoPrompted) {
                    isPosAutoPrompted = true;
                    toggleView.setSelected(true);
                    setRootVisibility(View.VISIBLE);
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] POS Auto Prompted");
                    changed = true;
                }
                // After an auto-prompt currentTab is still -1, which passes this check, so
                // showPosCasTab fills the page and sets the tab to 0.
                if (isVisible() && currentTab != 1) {
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] POS Auto update data");
                    showPosCasTab();
                }
            } else if (isPosAutoPrompted) {
                isPosAutoPrompted = false;
                if (isVisible() && currentTab != 1) {
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] POS end, Auto dismiss");
                    toggleView.setSelected(false);
                    setRootVisibility(View.GONE);
                    changed = true;
                }
            }
        } else if (isRefresh && isPosAutoPrompted) {
            // On a refresh where the stock is no longer POS-eligible, the panel closes only while
            // the POS/CAS tab is showing. In any other state the flag stays set.
            if (isVisible() && currentTab == 0) {
                AppUtils.trackEvent(LOG_TAG, "[updateStock] POS Auto dismiss");
                isPosAutoPrompted = false;
                toggleView.setSelected(false);
                setRootVisibility(View.GONE);
                changed = true;
            }
        }

        //VCM
        if (stock.isVcmEligible()) {
            AppUtils.trackEvent(LOG_TAG, "[updateStock] hasVCM");
            // A changed trigger count marks this as new VCM data and allows another prompt.
            if (stock.getIntExtra("vcm_total", 0) != vcmAutoPromptedSize)
                isVcmAutoPrompted = false;
            // The cooling-off window is checked against server time, not device time.
            boolean isInCoolingPeriod = stock.isInVcmCoolingOff(AppUtils.getServerTime());

            if (isInCoolingPeriod) {
                if (!isVcmAutoPrompted) {
                    isVcmAutoPrompted = true;
                    vcmAutoPromptedSize = stock.getIntExtra("vcm_total", 0);
                    toggleView.setSelected(true);
                    setRootVisibility(View.VISIBLE);
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] VCM Auto Prompted");
                    changed = true;
                }
                // If the POS block already set tab 0 in this same call, the VCM page is not shown,
                // even though VCM may have just auto-prompted.
                if (isVisible() && currentTab != 0) {
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] VCM Auto update data");
                    showVcmTab();
                }
            } else if (isRefresh && isVcmAutoPrompted) {
                if (isVisible() && currentTab == 1) {
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] VCM Auto dismiss");
                    isVcmAutoPrompted = false;
                    toggleView.setSelected(false);
                    setRootVisibility(View.GONE);
                    changed = true;
                }
            }
        }

        //CAS
        if (stock.isCasEligible())  {
            // CAS has no auto-dismiss branch; once prompted, the panel stays open until another
            // block or the caller hides it.
            AppUtils.trackEvent(LOG_TAG, "[updateStock] inCAS");
            double casReferencePrice = AppUtils.parseDoubleOrNaN(stock.getStringExtra("cas_reference_price"));
            if (casReferencePrice > 0) {
                if (!isCasAutoPrompted ) {
                    isCasAutoPrompted = true;
                    toggleView.setSelected(true);
                    setRootVisibility(View.VISIBLE);
                    AppUtils.trackEvent(LOG_TAG, "[updateStock] CAS Auto Prompted");
                    changed = true;
                }
            }
            // The refresh runs whenever the panel is visible and not on VCM, whatever the CAS
            // price. After the POS block, this may rebuild the same page a second time.
            if (isVisible() && currentTab != 1) {
                AppUtils.trackEvent(LOG_TAG, "[updateStock] CAS Auto update data");
                showPosCasTab();
            }
        }

        AppUtils.logInfo(LOG_TAG, "[updateStock] changed=" + changed);
        return changed;
    }

    private void onCasClick(View view) {
        showPosCasTab();
    }

    private void onVcmClick(View view) {
        showVcmTab();
    }

    /**
     * Chooses the info text from the selected button, and for the first button also from the
     * market status. The language setting, default 0, indexes the message array, so it must be a
     * valid index into each array.
     */
    private void onInfoClick(Setting setting, View view) {
        String message = null;
        if (casButton.isSelected()) {
            if ("POS".equals(stock.getStringExtra("market_status")) ||
                "NO".equals(stock.getStringExtra("market_status")) ){
                message = AppConstants.POS_INFO_MESSAGES[setting.getIntExtra("language", 0)];
            }
            else {
                message = AppConstants.CAS_INFO_MESSAGES[setting.getIntExtra("language", 0)];
            }
        } else if (vcmButton.isSelected()) {
            message = AppConstants.VCM_INFO_MESSAGES[setting.getIntExtra("language", 0)];
        }
        if (!TextUtils.isEmpty(message)) {
            // The text is shown only when the view's context is MainActivity; in any other host
            // the click does nothing.
            if (view.getContext() instanceof MainActivity) {
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                bundle.putBoolean("source", false);
                ((MainActivity) view.getContext()).showFullScreen(52, bundle, R.id.container_landing);
            }
        }
    }


    /**
     * LinkedHashMap keeps rows in the order they are put. Putting a label that is already present
     * replaces its value in its original position.
     */
    private static Map<String, String> newRow() {
        return new LinkedHashMap<>();
    }

    private static String formatRange(String min, String max) {
        // Locale.US keeps the output independent of the device locale. Example: "10.00" and
        // "12.00" give "10.00-12.00"; a null side prints "null".
        return String.format(Locale.US, "%s-%s", min, max);
    }

    // Returns the part after the first space, or the input unchanged if there is none.
    private static String parseSecondToken(String str) {
        // Only the second token is kept: "a b c" gives "b", and "a  b" gives an empty string.
        // Input with no space throws inside the try and is returned unchanged, and null is
        // returned as null.
        try {
            str = str.split(" ")[1];
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Maps n, b or s, in either case, to their side labels. Null or any other code gives an empty
     * string.
     */
    private static String imbalanceSideText(Context context, String sideEndpoint) {
        if (sideEndpoint == null) {
            return "";
        } else if ("n".equalsIgnoreCase(sideEndpoint)) {
            return context.getString(R.string.teletext_bubble_popup_cas_imbalance_side_n);
        } else if ("b".equalsIgnoreCase(sideEndpoint)) {
            return context.getString(R.string.teletext_bubble_popup_cas_imbalance_side_b);
        } else if ("s".equalsIgnoreCase(sideEndpoint)) {
            return context.getString(R.string.teletext_bubble_popup_cas_imbalance_side_s);
        } else {
            return "";
        }
    }

    /**
     * Carries no fields of its own; binding works directly on itemView.
     */
    private static class BubbleViewHolder extends RecyclerView.ViewHolder {
        public BubbleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads the controller's shared rows list, with one page per map, so it sees every in-place
     * change.
     */
    private static class BubbleAdapter extends RecyclerView.Adapter<BubbleViewHolder> {
        List<Map<String, String>> rows;
        boolean largeText;

        BubbleAdapter(List<Map<String, String>> rows, boolean largeText) {
            this.rows = rows;
            this.largeText = largeText;
        }

        @Override
        public void onBindViewHolder(@NonNull BubbleViewHolder holder, int position) {
            // Rebuilds the page's row views on every bind. removeAllViews clears rows left over
            // from the page this holder showed before.
            Map<String, String> row = rows.get(position);
            View itemView = holder.itemView;
            // An item root that is not a LinearLayout is left unbound.
            if (itemView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) itemView;
                linearLayout.removeAllViews();
                for (String key : row.keySet()) {
                    View childView = LayoutInflater.from(linearLayout.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas_row, linearLayout, false);
                    TextView tvLeft = childView.findViewById(R.id.text_view_left);
                    TextView tvRight = childView.findViewById(R.id.text_view_right);
                    if (largeText) {
                        // The large size is a dimension in pixels, so it is applied with
                        // COMPLEX_UNIT_PX to avoid scaling it a second time.
                        float textSize = tvLeft.getResources().getDimension(R.dimen.bubble_popup_normal_text_size_large);
                        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    tvLeft.setText(key);
                    tvRight.setText(row.get(key));
                    linearLayout.addView(childView);
                }
            }
        }

        @NonNull
        @Override
        public BubbleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because ViewPager2's RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas, parent, false);
            return new BubbleViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // The page count follows the shared list, so the indicator's dots match the number of
            // maps.
            return rows.size();
        }
    }

}
