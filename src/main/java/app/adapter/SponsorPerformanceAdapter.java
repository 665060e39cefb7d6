/*
 * Fills one row per sponsor with its listing count, how many listings rose and fell, average and
 * accumulated percent change, and its best and worst company. The base ArrayAdapter inflates and
 * reuses the row and getView then sets every field from the item's extras. Colors come from
 * AppUtils.setChangeColor and from theme arrays indexed by AppUtils.marketType, and the best and
 * worst markers swap red and green depending on AppUtils.colorSign.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.SponsorPerformance;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import app.theme.ThemeResourceSets;

import java.util.List;

public class SponsorPerformanceAdapter extends ArrayAdapter<SponsorPerformance> {

    public SponsorPerformanceAdapter(Context context, List<SponsorPerformance> items) {
        super(context, R.layout.list_item_sponsor_performance, R.id.text_view_name, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        SponsorPerformance sponsorPerformance = getItem(position);

        int marketType = AppUtils.marketType;

        // A colorSign of -1 makes red the best color and green the worst; any other value uses
        // green for best and red for worst.
        if (AppUtils.colorSign == -1) {
            // Change backgrounds to Red as best
            // and green as worst.
            view.findViewById(R.id.view_sponsor_performance_best)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceBestRedIcons[marketType]);
            view.findViewById(R.id.view_sponsor_performance_worst)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceWorstGreenIcons[marketType]);
            view.findViewById(R.id.view_sponsor_performance_best_line)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceRedLineIcons[marketType]);
            view.findViewById(R.id.view_sponsor_performance_worst_line)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceGreenLineIcons[marketType]);
        } else {
            // Change backgrounds to Green as best
            // and red as worst.
            view.findViewById(R.id.view_sponsor_performance_best)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceBestGreenIcons[marketType]);
            view.findViewById(R.id.view_sponsor_performance_worst)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceWorstRedIcons[marketType]);
            view.findViewById(R.id.view_sponsor_performance_best_line)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceGreenLineIcons[marketType]);
            view.findViewById(R.id.view_sponsor_performance_worst_line)
                    .setBackgroundResource(ThemeResourceSets.sponsorPerformanceRedLineIcons[marketType]);
        }

        ((TextView) view.findViewById(R.id.text_view_name))
                .setText(sponsorPerformance.getStringExtra("name"));

        ((TextView) view.findViewById(R.id.text_view_ipo_count))
                .setText(String.valueOf(sponsorPerformance.getIntExtra("ipo", 0)));

        // The raise count is always colored as a gain (sign 1) whatever its value, and the drop
        // count below as a loss (sign -1).
        TextView textView = (TextView) view.findViewById(R.id.text_view_initial_raise);
        textView.setText(String.valueOf(sponsorPerformance.getIntExtra("raise", 0)));
        AppUtils.setChangeColor(view.getResources(), textView, 1.0F);

        textView = (TextView) view.findViewById(R.id.text_view_initial_drops);
        textView.setText(String.valueOf(sponsorPerformance.getIntExtra("drop", 0)));
        AppUtils.setChangeColor(view.getResources(), textView, -1.0F);

        // Missing extras read as 0. Both percent changes are colored by the sign of their own
        // value, unlike the fixed signs used for counts and companies.
        float pctChange = sponsorPerformance.getFloatExtra("pct_ch", 0);
        textView = (TextView) view.findViewById(R.id.text_view_avg_pct_change);
        // Formatted by AppUtils.formatSigned with a "%" suffix, so 0 shows as a formatted zero,
        // not as blank text.
        textView.setText(AppUtils.formatSigned(pctChange, true, 2) + "%");
        AppUtils.setChangeColor(view.getResources(), textView, pctChange);

        pctChange = sponsorPerformance.getFloatExtra("acc_pct_ch", 0);
        textView = (TextView) view.findViewById(R.id.text_view_avg_acc_pct_change);
        textView.setText(AppUtils.formatSigned(pctChange, true, 2) + "%");
        AppUtils.setChangeColor(view.getResources(), textView, pctChange);


        // The best-company labels and values always use the gain color.
        textView = (TextView) view.findViewById(R.id.text_view_best_company_label);
        AppUtils.setChangeColor(view.getResources(), textView, 1.0F);
        textView = (TextView) view.findViewById(R.id.text_view_best_company_per_change_label);
        AppUtils.setChangeColor(view.getResources(), textView, 1.0F);

        textView = (TextView) view.findViewById(R.id.text_view_best_company);
        textView.setText(sponsorPerformance.getStringExtra("best_com"));
        AppUtils.setChangeColor(view.getResources(), textView, 1.0F);

        textView = (TextView) view.findViewById(R.id.text_view_best_company_per_change);
        // The percent change is colored with a fixed gain sign, so a negative best-company change
        // still shows as a gain.
        textView.setText(AppUtils.formatSigned(
                sponsorPerformance.getFloatExtra("best_com_pct_ch", 0),
                true,
                2) + "%");
        AppUtils.setChangeColor(view.getResources(), textView, 1.0F);


        // The worst-company labels and values always use the loss color, mirroring the
        // best-company block.
        textView = (TextView) view.findViewById(R.id.text_view_worst_company_label);
        AppUtils.setChangeColor(view.getResources(), textView, -1.0F);
        textView = (TextView) view.findViewById(R.id.text_view_worst_company_per_change_label);
        AppUtils.setChangeColor(view.getResources(), textView, -1.0F);

        textView = (TextView) view.findViewById(R.id.text_view_worst_company);
        // A missing "wrost_com" extra gives whatever getStringExtra returns for an absent key.
        textView.setText(sponsorPerformance.getStringExtra("wrost_com"));
        AppUtils.setChangeColor(view.getResources(), textView, -1.0F);

        textView = (TextView) view.findViewById(R.id.text_view_worst_company_per_change);
        textView.setText(AppUtils.formatSigned(
                sponsorPerformance.getFloatExtra("worst_com_pct_ch", 0),
                true,
                2) + "%");
        // Colored with a fixed loss sign whatever the worst-company change is.
        AppUtils.setChangeColor(view.getResources(), textView, -1.0F);

        return view;

    }
}
