/*
 * Binds futures index quotes to list rows. It inflates list_item_bmp_future itself and attaches
 * the given click listener to the real-time button and the chart image once per inflated row. Each
 * bind fills the contract fields and picks arrow and text colors from the sign of the change under
 * the Util.CHANGE_COLOR scheme. It then measures the row so the chart image has a size, which is
 * converted to density-independent units and put into the URL from getFutureIndexChartUrl. A
 * ChartImageDownloadTask fetches the bitmap off the main thread and sets it only if the image view
 * has not been rebound since.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.FutureIndex;
import com.valletro.dzh.R;
import com.valletro.mwinner.Util;

import java.util.ArrayList;

public class FutureIndexAdapter extends ArrayAdapter<FutureIndex> {
    private LayoutInflater mInflater;

    private View.OnClickListener mOnClickListener;

    public FutureIndexAdapter(Context context, ArrayList<FutureIndex> aFutureIndexList, View.OnClickListener onClickListener) {
        // Resource 0 is given because getView inflates rows itself and never calls the base
        // getView.
        super(context, 0, aFutureIndexList);
        mOnClickListener = onClickListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_bmp_future, parent, false);
            // Listeners are attached only on inflation, and recycled rows keep them.
            view.findViewById(R.id.button_real_time).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.image_view_chart).setOnClickListener(mOnClickListener);
        }

        FutureIndex item = getItem(position);

        // month
        TextView textViewMonth = (TextView) view.findViewById(R.id.text_view_month);
        textViewMonth.setText(item.getStringExtra("contract_month"));
        // last update
        TextView textViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);
        textViewLastUpdate.setText(item.getStringExtra("last_update"));
        // data type
        TextView buttonRealTime = (TextView) view.findViewById(R.id.button_real_time);
        // option = R: real time, D: delay
        if (!item.getStringExtra("data_type").equals("R")) {
            // Any data_type other than exactly R, not only D, gets the delay label in gray, a
            // darker gray when THEME is 1.
            if (Util.THEME == 1) {
                buttonRealTime.setTextColor(getContext().getResources().getColor(R.color.gray_dark));

            } else {
                buttonRealTime.setTextColor(getContext().getResources().getColor(R.color.gray));
            }
            buttonRealTime.setText(R.string.delay_15_mins_2);
        } else {
            buttonRealTime.setTextColor(getContext().getResources().getColor(R.color.orange));
            buttonRealTime.setText(R.string.real_time);
        }
        // The row position is tagged under the button's own id, so the shared listener can tell
        // which row was clicked.
        view.findViewById(R.id.button_real_time).setTag(R.id.button_real_time, position);

        // up & down arrow
        ImageView imageViewArrow = (ImageView) view.findViewById(R.id.image_view_arrow);
        float chg = item.getFloatExtra("change", 0);
        // When CHANGE_COLOR is 1, rises show green and falls red; otherwise the two swap.
        // getUpDownColor applies the same scheme to the text colors.
        if (Util.CHANGE_COLOR == 1) {
            if (chg > 0) {
                imageViewArrow.setImageResource(R.drawable.quote_arrow_green_up);
            } else if (chg < 0) {
                imageViewArrow.setImageResource(R.drawable.quote_arrow_red_down);
            } else {
                // Resource 0 clears the arrow, so a recycled row shows no arrow for an unchanged
                // price.
                imageViewArrow.setImageResource(0);
            }
        } else {
            if (chg > 0) {
                imageViewArrow.setImageResource(R.drawable.quote_arrow_red_up);
            } else if (chg < 0) {
                imageViewArrow.setImageResource(R.drawable.quote_arrow_green_down);
            } else {
                imageViewArrow.setImageResource(0);
            }
        }

        int upDownColor = getUpDownColor(chg);

        // last
        TextView textViewLast = (TextView) view.findViewById(R.id.text_view_last);
        textViewLast.setTextColor(upDownColor);
        textViewLast.setText(Util.format(item.getFloatExtra("last", 0), 0, true));
        // qty
        TextView textViewQty = (TextView) view.findViewById(R.id.text_view_qty);
        textViewQty.setTextColor(upDownColor);
        textViewQty.setText("(" + Util.format(item.getIntExtra("trade_volume", 0), 0) + ")");
        // change
        TextView textViewChange = (TextView) view.findViewById(R.id.text_view_change);
        textViewChange.setTextColor(upDownColor);
        textViewChange.setText(Util.format(item.getFloatExtra("change", 0), true, 0));
        // pct_change
        TextView textViewChangePct = (TextView) view.findViewById(R.id.text_view_change_pct);
        textViewChangePct.setTextColor(upDownColor);
        textViewChangePct.setText("(" + Util.format(Math.abs(item.getFloatExtra("pct_change", 0)), 3) + "%)");
        // premium
        TextView textViewPremium = (TextView) view.findViewById(R.id.text_view_premium);
        // The premium is colored by its own sign, independently of the change.
        textViewPremium.setTextColor(getUpDownColor(item.getFloatExtra("premium", 0)));
        textViewPremium.setText(Util.format(item.getFloatExtra("premium", 0), true, 0));
        // day high
        TextView textViewDayHi = (TextView) view.findViewById(R.id.text_view_day_hi);
        textViewDayHi.setText(Util.format(item.getFloatExtra("high", 0), 0));
        // day low
        TextView textViewDayLo = (TextView) view.findViewById(R.id.text_view_day_lo);
        textViewDayLo.setText(Util.format(item.getFloatExtra("low", 0), 0));
        // month high
        TextView textViewMthHi = (TextView) view.findViewById(R.id.text_view_mth_hi);
        textViewMthHi.setText(Util.format(item.getFloatExtra("_1_month_high", 0), 0));
        // month low
        TextView textViewMthLo = (TextView) view.findViewById(R.id.text_view_mth_lo);
        textViewMthLo.setText(Util.format(item.getFloatExtra("_1_month_low", 0), 0));
        // open interest
        TextView textViewOpInter = (TextView) view.findViewById(R.id.text_view_op_inter);
        textViewOpInter.setText(Util.format(item.getFloatExtra("op_inter", 0), 0));
        // today open
        TextView textViewOp = (TextView) view.findViewById(R.id.text_view_op);
        textViewOp.setText(Util.format(item.getFloatExtra("open", 0), 0));
        // prev close
        TextView textViewPreCl = (TextView) view.findViewById(R.id.text_view_pre_cl);
        textViewPreCl.setText(Util.format(item.getFloatExtra("prev_close", 0), 0));
        // vol
        TextView textViewVol = (TextView) view.findViewById(R.id.text_view_vol);
        textViewVol.setText(Util.format(item.getFloatExtra("volume", 0), 0, true));

        // Used to turn the measured pixel sizes into density-independent units for the chart
        // request.
        float density = getContext().getResources().getDisplayMetrics().density;
        // Measuring here, before the row is laid out, gives the chart image a measured size for
        // the URL. Width is capped at the parent's measured width and height is left unbounded.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED));

        // future index chart
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_chart);
        // The symbol is tagged under the image's own id for the shared listener.
        imageView.setTag(imageView.getId(), item.getStringExtra("symbol"));

        // Every bind starts a new download. The bitmap is set on the ImageView passed in only if
        // its task is still the latest one started for that view.
        ChartImageDownloadTask task = new ChartImageDownloadTask(imageView);
        // The task is kept under the image_view_arrow id used as a tag key; onPostExecute compares
        // itself against this entry.
        imageView.setTag(R.id.image_view_arrow, task);
        // Example: a chart measured at 720 by 300 pixels with density 2.0 requests width 360 and
        // height 150.
        task.execute(getFutureIndexChartUrl(item, (int) (imageView.getMeasuredWidth() / density),
                (int) (imageView.getMeasuredHeight() / density)));
        return view;
    }

    /**
     * Appends fixed chart parameters and then the size, symbol and two flags as query parameters.
     */
    private String getFutureIndexChartUrl(FutureIndex item, int chartWidth, int chartHeight) {
        String url = "http://charts.quotes.example/servlet/Charts?";
        url += "period=10";
        url += "&com=50005";
        url += "&scheme=1";
        url += "&type=1";
        // The current time makes each request URL different.
        url += "&t=" + Util.currentTimeMillis();
        url += "&width=" + chartWidth;
        url += "&height=" + chartHeight;
        url += "&stockid=" + item.getStringExtra("symbol");
        url += "&AHFT=" + isAHFTSupport(item.getStringExtra("symbol"));
        // option = R: real time, D: delay
        if (item.getStringExtra("data_type").equals("D")) {
            url += "&15MinDelay=T";
        } else {
            url += "&15MinDelay=F";
        }

        // Logs the full URL through Util.e each time a chart is requested.
        Util.e("FutureIndexAdapter", "future index chart url: " + url);
        return url;
    }

    /**
     * Returns the string true or false, ready to append to the URL: true only for a fixed set of
     * eight symbol ids.
     */
    private String isAHFTSupport(String stockid) {
        return (stockid.equals("221000") || stockid.equals("221002") || stockid.equals("222000")
                || stockid.equals("222002") || stockid.equals("221006") || stockid.equals("221007")
                || stockid.equals("222006") || stockid.equals("222007")) ? "true" : "false";
    }

    /**
     * Maps a value's sign to green, red or gray, with green and red swapped unless
     * Util.CHANGE_COLOR is 1; zero is always gray.
     */
    private int getUpDownColor(double value) {
        if (Util.CHANGE_COLOR == 1) {
            return getContext().getResources().getColor(
                    (value > 0) ? R.color.green : ((value < 0) ? R.color.red : R.color.gray));
        } else {
            return getContext().getResources().getColor(
                    (value > 0) ? R.color.red : ((value < 0) ? R.color.green : R.color.gray));
        }
    }

    /**
     * Fetches one chart bitmap in the background for the image view it was created with.
     */
    private class ChartImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView mImageView;

        public ChartImageDownloadTask(ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the chart URL passed to execute.
            return Util.getNetworkBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Identity check against the image's tag: if the row was rebound, a newer task is
            // stored there and this result is dropped.
            if (mImageView.getTag(R.id.image_view_arrow) == this) {
                mImageView.setImageBitmap(result);
            }
            // Dropping the reference lets the view be released once the task is done.
            mImageView = null;
        }
    }
}
