/*
 * Binds each SponsorPerformance item to a row of list_item_sponsor_performance. It writes the
 * name, IPO count, first-day rise and drop counts, average and accumulated percentage change, and
 * best and worst company figures, all read from the item's named extras. The best and worst
 * section backgrounds come from Res arrays indexed by Util.THEME, and Util.CHANGE_COLOR decides
 * which section gets the red set and which the green. Text colors come from Util.setChangeColor,
 * which is given either the actual change or a fixed 1 or -1.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.android.dm.model.SponsorPerformance;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.List;

/**
 * <h1>SponsorPerformanceAdapter</h1>
 * <p/>
 * <p/>
 * SponsorPerformanceAdapter
 * </p>
 */
public class SponsorPerformanceAdapter extends ArrayAdapter<SponsorPerformance> {

    /**
     * Instantiates a new sponsor performance adapter.
     *
     * @param context the context
     * @param objects the objects
     */
    public SponsorPerformanceAdapter(Context context, List<SponsorPerformance> objects) {
        // Passing text_view_name lets ArrayAdapter inflate the row when no recycled view is given
        // and put the item's toString() there; getView then overwrites that text with the name
        // extra.
        super(context, R.layout.list_item_sponsor_performance, R.id.text_view_name, objects);
    }

    /*
     * (non Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView handles inflation and recycling, so every lookup below runs on a fully
        // inflated row. Every field is reassigned on each call because a recycled row still holds
        // the previous item's values.
        View view = super.getView(position, convertView, parent);
        SponsorPerformance sp = getItem(position);

        // SP Perfomance Title Background Color
        if (Util.CHANGE_COLOR == -1) {
            // With CHANGE_COLOR at -1 the best section gets the red backgrounds and the worst
            // section the green; any other value swaps them. Each Res array is indexed by
            // Util.THEME, so THEME must be a valid index into all four arrays.
            view.findViewById(R.id.view_sponsor_performance_best)
                    .setBackgroundResource(Res.SP_BEST_RED[Util.THEME]);
            view.findViewById(R.id.view_sponsor_performance_worst)
                    .setBackgroundResource(Res.SP_WORST_GREEN[Util.THEME]);
            view.findViewById(R.id.view_sponsor_performance_best_line)
                    .setBackgroundResource(Res.SP_RED_LINE[Util.THEME]);
            view.findViewById(R.id.view_sponsor_performance_worst_line)
                    .setBackgroundResource(Res.SP_GREEN_LINE[Util.THEME]);
        } else {
            view.findViewById(R.id.view_sponsor_performance_best).setBackgroundResource(Res
                    .SP_BEST_GREEN[Util.THEME]);
            view.findViewById(R.id.view_sponsor_performance_worst).setBackgroundResource(Res
                    .SP_WORST_RED[Util.THEME]);
            view.findViewById(R.id.view_sponsor_performance_best_line).setBackgroundResource(Res
                    .SP_GREEN_LINE[Util.THEME]);
            view.findViewById(R.id.view_sponsor_performance_worst_line).setBackgroundResource(Res
                    .SP_RED_LINE[Util.THEME]);
        }

        // Name
        TextView tvName = (TextView) view.findViewById(R.id.text_view_name);
        tvName.setText(sp.getStringExtra("name"));

        // Total IPO
        TextView tvIpoCount = (TextView) view.findViewById(R.id.text_view_ipo_count);
        // getIntExtra falls back to 0, so a missing count shows as "0" rather than blank.
        tvIpoCount.setText(String.valueOf(sp.getIntExtra("ipo", 0)));
        // Initial Day Raise
        TextView tvInitialRaise = (TextView) view.findViewById(R.id.text_view_initial_raise);
        tvInitialRaise.setText(String.valueOf(sp.getIntExtra("raise", 0)));
        // The fixed 1 and -1 color the rise and drop counts by direction, independent of the
        // counts themselves.
        Util.setChangeColor(view.getResources(), tvInitialRaise, 1);
        // Initial Day Drops
        TextView tvInitialDrops = (TextView) view.findViewById(R.id.text_view_initial_drops);
        tvInitialDrops.setText(String.valueOf(sp.getIntExtra("drop", 0)));
        Util.setChangeColor(view.getResources(), tvInitialDrops, -1);
        // Avg. % change
        float change;
        TextView tvAvgPctChange = (TextView) view.findViewById(R.id.text_view_avg_pct_change);
        // change is reused for each percentage. The two averages pass the value itself, so the
        // color follows its sign; for example, -1.5 is colored like any other negative value.
        change = sp.getFloatExtra("pct_ch", 0);
        // The value is formatted with true and 2 as arguments, and a percent sign is appended.
        tvAvgPctChange.setText(Util.format(change, true, 2) + "%");
        Util.setChangeColor(view.getResources(), tvAvgPctChange, change);
        // Avg. Acc. % change
        TextView tvAvgAccPctChange = (TextView) view.findViewById(R.id.text_view_avg_acc_pct_change);
        change = sp.getFloatExtra("acc_pct_ch", 0);
        tvAvgAccPctChange.setText(Util.format(change, true, 2) + "%");
        Util.setChangeColor(view.getResources(), tvAvgAccPctChange, change);

        // Best Performance
        TextView tvBestCompanyLabel = (TextView) view.findViewById(R.id.text_view_best_company_label);
        // Every best-section view, labels included, is colored with a fixed 1, and every
        // worst-section view with a fixed -1. These colors therefore never depend on the stored
        // percentages.
        Util.setChangeColor(view.getResources(), tvBestCompanyLabel, 1);
        TextView tvBestCompanyPerChangeLabel = (TextView) view.findViewById(R.id.text_view_best_company_per_change_label);
        Util.setChangeColor(view.getResources(), tvBestCompanyPerChangeLabel, 1);
        TextView tvBestCompany = (TextView) view.findViewById(R.id.text_view_best_company);
        tvBestCompany.setText(sp.getStringExtra("best_com"));
        Util.setChangeColor(view.getResources(), tvBestCompany, 1);
        TextView tvBestCompanyPerChange = (TextView) view.findViewById(R.id.text_view_best_company_per_change);
        // A missing best_com_pct_ch extra shows as the formatted value of 0 followed by "%".
        change = sp.getFloatExtra("best_com_pct_ch", 0);
        tvBestCompanyPerChange.setText(Util.format(change, true, 2) + "%");
        Util.setChangeColor(view.getResources(), tvBestCompanyPerChange, 1);

        // Worst Performance
        TextView tvWorstCompanyLabel = (TextView) view.findViewById(R.id.text_view_worst_company_label);
        Util.setChangeColor(view.getResources(), tvWorstCompanyLabel, -1);
        TextView tvWorstCompanyPerChangeLabel = (TextView) view.findViewById(R.id.text_view_worst_company_per_change_label);
        Util.setChangeColor(view.getResources(), tvWorstCompanyPerChangeLabel, -1);
        TextView tvWorstCompany = (TextView) view.findViewById(R.id.text_view_worst_company);
        tvWorstCompany.setText(sp.getStringExtra("wrost_com"));
        Util.setChangeColor(view.getResources(), tvWorstCompany, -1);
        TextView tvWorstCompanyPerChange = (TextView) view.findViewById(R.id.text_view_worst_company_per_change);
        // The worst-company percentage is formatted the same way as the best one, with the same 0
        // fallback.
        change = sp.getFloatExtra("worst_com_pct_ch", 0);
        tvWorstCompanyPerChange.setText(Util.format(change, true, 2) + "%");
        Util.setChangeColor(view.getResources(), tvWorstCompanyPerChange, -1);

        return view;
    }
}
