/*
 * Controls a bubble popup that shows VCM details for one FutureIndex in a ViewPager2, one page per
 * entry. The constructor binds the child views of the given root and wires the pager to an adapter
 * that shares the contentRows list, with a CircleIndicator3 observing that adapter. updateStock
 * stores the latest FutureIndex and may auto-show or auto-hide the popup from its VCM cooling-off
 * state. refreshVcmContent rebuilds the pages from the stored index, and the two methods share
 * futureIndex, currentTab and the auto-prompt fields. updateStock only changes visibility, so the
 * rows come from a separate refreshVcmContent call.
 */
package app.bubble;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valletro.android.dm.model.FutureIndex;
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

public class BubblePopupController{

    private static final String logTag = "c";

    private View rootView;
    private View toggleView;
    private CircleIndicator3                  indicator;
    private ViewPager2                        viewPager;
    private TextView                          titleView;
    private View                              footerView;
    private View                              contentView;
    private View                              popupLine;
    /**
     * Same list object the adapter reads; refreshVcmContent clears and refills it in place, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<Map<String, String>>         contentRows;
    /**
     * Set once the popup has been auto-shown for the current vcm_total, so later updates in the
     * same cooling-off period do not show it again.
     */
    private boolean                           vcmAutoPrompted   = false;
    /**
     * The vcm_total seen at the last auto-show; a different total re-arms auto-show.
     */
    private int                               autoPromptedCount;
    /**
     * -1 when nothing is shown; refreshVcmContent sets 1 for the VCM page, and updateStock
     * auto-hides only when it is 1.
     */
    private int                               currentTab        = -1;
    private BubblePopupController.BubbleContentAdapter adapter;
    /**
     * Latest data from updateStock; null after resetFlags, in which case refreshVcmContent only
     * records the tab.
     */
    private FutureIndex                               futureIndex;

    private static class BubbleContentHolder extends RecyclerView.ViewHolder{

        public BubbleContentHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Each adapter item is one pager page built from one map; every entry of that map becomes an
     * inflated row with the key as label and the value beside it.
     */
    private static class BubbleContentAdapter extends RecyclerView.Adapter<BubblePopupController.BubbleContentHolder>{

        BubbleContentAdapter(List<Map<String, String>> list, boolean displayInLargeText){
            rows = list;
            largeText = displayInLargeText;
        }

        @Override
        public void onBindViewHolder(BubblePopupController.BubbleContentHolder holder, int position){
            Map<String, String> map = rows.get(position);
            if(holder.itemView instanceof LinearLayout){
                LinearLayout layout = (LinearLayout)holder.itemView;
                // Bound views are recycled, so rows from a previous page are removed before the
                // new ones are added.
                layout.removeAllViews();
                for(String key : map.keySet()){
                    final View rowView = LayoutInflater.from(layout.getContext())
                            .inflate(R.layout.bubble_popup_content_pos_vcm_cas_row, layout, false);
                    TextView     labelView = rowView.findViewById(R.id.text_view_left);
                    TextView     valueView = rowView.findViewById(R.id.text_view_right);
                    // The large size is read as pixels and applied to both label and value.
                    if(largeText){
                        float textSize = labelView.getResources().getDimension(R.dimen.bubble_popup_normal_text_size_large);
                        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    labelView.setText(key);
                    valueView.setText(map.get(key));
                    layout.addView(rowView);
                }
            }
        }

        @Override
        public BubblePopupController.BubbleContentHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas, parent, false);
            return new BubblePopupController.BubbleContentHolder(view);
        }

        @Override
        public int getItemCount(){
            return rows.size();
        }

        List<Map<String, String>> rows;
        boolean                   largeText;
    }

    /**
     * Returns the second space-separated token, e.g. "day 10:05" gives "10:05"; input without a
     * space makes the index throw and is returned whole, and null input comes back as null.
     */
    private static String extractValue(final String value){
        try{
            return value.split(" ")[1];
        }
        catch(Exception e){
            return value;
        }
    }

    /**
     * A LinkedHashMap keeps entries in the order they are put, which is the order the adapter
     * shows the rows.
     */
    private static Map<String, String> newRow(){
        return new LinkedHashMap<>();
    }

    private static String formatRange(final String start, final String stop){
        return String.format(Locale.US, "%s-%s", start, stop);
    }

    public BubblePopupController(final View root, final View reference, final Setting setting){
        this(root, reference, setting, false);
    }

    /**
     * Every view id looked up below must exist under root, since the results are used without null
     * checks.
     */
    public BubblePopupController(final View root, final View reference, final Setting setting, boolean largeText){
        rootView = root;
        toggleView = reference;
        contentView = root.findViewById(R.id.layout_content);
        indicator = (CircleIndicator3)root.findViewById(R.id.indicator_view);
        viewPager = (ViewPager2)root.findViewById(R.id.view_pager);
        View infoImage = root.findViewById(R.id.image_view_bubble_pop_up_info);
        titleView = (TextView)root.findViewById(R.id.text_view_title);
        popupLine = root.findViewById(R.id.view_bubble_popup_line);
        root.findViewById(R.id.layout_bubble_popup_button).setVisibility(View.GONE);
        footerView = root.findViewById(R.id.text_view_future_footer);
        contentRows = ListUtils.newList();
        adapter = new BubblePopupController.BubbleContentAdapter(contentRows, largeText);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // Registering the indicator's observer keeps its dot count in step with each
        // notifyDataSetChanged.
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        // Opens the full-screen info page only when the view's context is MainActivity; the
        // message is picked from BUBBLE_INFO_MESSAGES by the setting's "language" value, with 0 as
        // the default.
        infoImage.setOnClickListener((V)->{
            if(V.getContext() instanceof MainActivity){
                Bundle cookie = new Bundle();
                cookie.putString("message", AppConstants.BUBBLE_INFO_MESSAGES[setting.getIntExtra("language", 0)]);
                cookie.putBoolean("source", false);
                ((MainActivity)V.getContext()).showFullScreen(52, cookie, R.id.container_landing);
            }
        });
        if(!largeText){
            // scale holds the screen width in pixels; the content takes 43.75% of it, e.g. 1080 px
            // gives Math.round(472.5) = 473.
            float scale = contentView.getContext().getResources().getDisplayMetrics().widthPixels;
            contentView.getLayoutParams().width = Math.round(scale*0.4375f);
        }
    }

    /**
     * Margins are applied only when root sits in a RelativeLayout; popupLine must sit in a
     * LinearLayout for the gravity cast.
     */
    public void adjustPosition(final int left, final int topMargin, final int height){
        AppUtils.logInfo(logTag, "[adjustPosition] "+left+" ,"+topMargin+" ,"+height);
        ViewGroup.LayoutParams arg = rootView.getLayoutParams();
        if(arg instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)arg;
            params.topMargin = topMargin;
            params.setMarginStart(left);
            popupLine.getLayoutParams().height = height;
            ((LinearLayout.LayoutParams)popupLine.getLayoutParams()).gravity = Gravity.START;
        }
        rootView.setLayoutParams(arg);
    }

    public boolean isVisible(){
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the stored index and auto-prompt state; updateStock calls it whenever the index code
     * changes.
     */
    public void resetFlags(){
        AppUtils.logInfo(logTag, "[resetFlags]");
        this.futureIndex = null;
        this.autoPromptedCount = 0;
        this.vcmAutoPrompted = false;
        this.currentTab = -1;
    }

    public void setVisibility2(int visibility){
        rootView.setVisibility(visibility);
        // Any non-visible value, INVISIBLE or GONE, forgets the tab, so updateStock's auto-hide
        // check no longer matches after a hide.
        if(visibility != View.VISIBLE)
            currentTab = -1;
    }

    public void refreshVcmContent(){
        // Set before the null check, so the VCM tab counts as shown even when there is nothing to
        // display yet.
        currentTab = 1;
        if(futureIndex == null) return;
        titleView.setText(R.string.teletext_bubble_popup_vcm_title);
        indicator.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        contentRows.clear();
        Context context = viewPager.getContext();
        // Only "T" in any case counts as supported; anything else, null included, gives one
        // message row, a title ending in "*" and the footer.
        if(!"T".equalsIgnoreCase(futureIndex.getStringExtra("support_vcm"))){
            Map<String, String> row = BubblePopupController.newRow();
            row.put(context.getString(R.string.teletext_bubble_popup_no_suitable_text), "");
            contentRows.add(row);
            titleView.setText(titleView.getText().toString().concat("*"));
            footerView.setVisibility(View.VISIBLE);
        }
        else{
            // Zero entries gives the same message layout with a different text; a negative total
            // adds no rows, leaving the pager empty.
            int items = futureIndex.getIntExtra("vcm_total", 0);
            if(items == 0){
                Map<String, String> row = BubblePopupController.newRow();
                row.put(context.getString(R.string.teletext_bubble_popup_no_trigger_text), "");
                contentRows.add(row);
                titleView.setText(titleView.getText().toString().concat("*"));
                footerView.setVisibility(View.VISIBLE);
            }
            else if(items > 0){
                if(items > 1) indicator.setVisibility(View.VISIBLE);
                String[] referPrices       = futureIndex.getStringArrayExtra("vcmReferencePrice");
                String[] upperLimitPrices  = futureIndex.getStringArrayExtra("vcmUpperPrice");
                String[] lowerLimitPrices  = futureIndex.getStringArrayExtra("vcmLowerPrice");
                String[] startTimes        = futureIndex.getStringArrayExtra("vcmCoolingOffStartTime");
                String[] endTimes          = futureIndex.getStringArrayExtra("vcmCoolingOffEndTime");
                String   refPriceTitle     = context.getString(R.string.teletext_bubble_popup_cas_ref_price);
                String   priceLimitTitle   = context.getString(R.string.teletext_bubble_popup_cas_price_limit);
                String   pauseTimeTitle    = context.getString(R.string.teletext_bubble_popup_vcm_cooling_period);
                // Each array must hold at least vcm_total entries, as entry i is read from every
                // one; a row lists the reference price, the "lower-upper" limit and the
                // "start-end" cooling period.
                for(int i = 0; i < items; i ++){
                    Map<String, String> row = BubblePopupController.newRow();
                    row.put(refPriceTitle, AppUtils.formatPriceText(referPrices[i]));
                    row.put(priceLimitTitle, BubblePopupController.formatRange(AppUtils.formatPriceText(lowerLimitPrices[i]),
                            AppUtils.formatPriceText(upperLimitPrices[i])));
                    row.put(pauseTimeTitle, BubblePopupController.formatRange(BubblePopupController.extractValue(startTimes[i]),
                            BubblePopupController.extractValue(endTimes[i])));
                    contentRows.add(row);
                }
            }
        }
        // Notified in every branch, so an emptied list also clears stale pages.
        adapter.notifyDataSetChanged();
    }

    public boolean updateStock(final FutureIndex arg){
        AppUtils.logInfo(logTag, "[updateStock]");
        boolean isRefresh = false;
        boolean anyUpdate = false;
        // A stored index with the same code counts as a refresh and keeps the auto-prompt flags; a
        // new code, or no stored index, resets them first.
        if(futureIndex != null && futureIndex.getIntExtra("code", 0) == arg.getIntExtra("code", 0)) isRefresh = true;
        if(!isRefresh) resetFlags();
        this.futureIndex = arg;
        AppUtils.logInfo(logTag, "[updateStock] isRefresh="+isRefresh);
        AppUtils.logInfo(logTag, "[updateStock] isVisible="+isVisible());
        AppUtils.logInfo(logTag, "[updateStock] currentTab[-1: NA, 0: POSCAS, 1: VCM] ="+currentTab);
        AppUtils.logInfo(logTag, "[updateStock] isVCMAutoPrompted="+vcmAutoPrompted);
        AppUtils.logInfo(logTag, "[updateStock] vcmAutoPromptedSize="+autoPromptedCount);
        if(arg.isVcmEligible()){
            AppUtils.trackEvent(logTag, "[updateStock] hasVCM");
            // A changed vcm_total re-arms auto-show, e.g. prompted at 2 entries and now 3 shows
            // the popup again while in cooling-off.
            if(futureIndex.getIntExtra("vcm_total", 0) != autoPromptedCount)
                vcmAutoPrompted = false;
            // While the index is in cooling-off at server time, the popup is auto-shown once per
            // vcm_total, with the toggle view selected to match.
            if(futureIndex.isInVcmCoolingOff(AppUtils.getServerTime())){
                if(!vcmAutoPrompted){
                    vcmAutoPrompted = true;
                    anyUpdate = true;
                    autoPromptedCount = futureIndex.getIntExtra("vcm_total", 0);
                    toggleView.setSelected(true);
                    setVisibility2(View.VISIBLE);
                    AppUtils.trackEvent(logTag, "[updateStock] VCM Auto Prompted");
                }
            }
            else if(isRefresh && vcmAutoPrompted && isVisible() && currentTab == 1){
                AppUtils.trackEvent(logTag, "[updateStock] VCM Auto dismiss");
                vcmAutoPrompted = false;
                anyUpdate = true;
                toggleView.setSelected(false);
                setVisibility2(View.GONE);
            }
        }
        AppUtils.logInfo(logTag, "[updateStock] changed="+anyUpdate);
        // True only when this call auto-showed or auto-hid the popup.
        return anyUpdate;
    }
}
