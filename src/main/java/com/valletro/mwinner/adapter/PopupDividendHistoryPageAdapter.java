/*
 * Builds one ViewPager page per DividendHistory entry, inflating the popup layout and filling
 * announce date, event, particular, type, book close period, ex date and pay date. The date extras
 * are epoch millisecond longs shown as four-digit year, month and day separated by slashes, and a
 * value of 0 means no date, so the field is left blank. instantiateItem adds each page to the
 * pager and returns the page view as its key, which isViewFromObject and destroyItem then use.
 */
package com.valletro.mwinner.adapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.dzh.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A pager adapter showing one dividend history entry per page in the pop up.
 */
public class PopupDividendHistoryPageAdapter extends PagerAdapter {
    /**
     * Formats with the device's default time zone and locale.
     */
    private static final DateFormat DATE_FORMAT_DIV_HISTORY = new SimpleDateFormat("yyyy/MM/dd");
    
    private List<DividendHistory> mListDividendHistory;
    
    /**
     * A constructor which assigns the parameter to a field.
     * @param listDividendHistory the dividend history list.
     */
    public PopupDividendHistoryPageAdapter(List<DividendHistory> listDividendHistory) {
        mListDividendHistory = listDividendHistory;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing.
        return mListDividendHistory == null ? 0 : mListDividendHistory.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a reference comparison is enough.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the page gets its layout params when it is added to the
        // pager.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.popup_content_dividend_history, null);
        
        DividendHistory mDividendHistory = mListDividendHistory.get(position);

        TextView tv = (TextView) page.findViewById(R.id.text_view_announce_date);
        // Zero means no announce date, so the text is cleared instead of showing the epoch start.
        long temp = mDividendHistory.getLongExtra("announced_date", 0);
        if (temp != 0) {
            tv.setText(DATE_FORMAT_DIV_HISTORY.format(new Date(temp)));
        } else  {
            tv.setText("");
        }
        
        tv = (TextView) page.findViewById(R.id.text_view_event);
        tv.setText(mDividendHistory.getStringExtra("event"));
        
        tv = (TextView) page.findViewById(R.id.text_view_particular);
        tv.setText(mDividendHistory.getStringExtra("particular"));
        
        tv = (TextView) page.findViewById(R.id.text_view_type);
        tv.setText(mDividendHistory.getStringExtra("type"));
        
        tv = (TextView) page.findViewById(R.id.text_view_book_close);
        tv.setText(mDividendHistory.getStringExtra("close_period"));
        
        tv = (TextView) page.findViewById(R.id.text_view_ex_date);
        // Same zero check for the ex date; here the extra is read a second time to format it.
        if (mDividendHistory.getLongExtra("ex_date", 0) != 0){
            tv.setText(DATE_FORMAT_DIV_HISTORY.format(new Date(mDividendHistory.getLongExtra("ex_date", 0))));
        } else {
            tv.setText("");
        }
        
        tv = (TextView) page.findViewById(R.id.text_view_payable);
        // The temporary variable is reused for the pay date with the same zero rule.
        temp = mDividendHistory.getLongExtra("pay_date", 0);
        if (temp != 0) {
            tv.setText(DATE_FORMAT_DIV_HISTORY.format(new Date(temp)));
        } else {
            tv.setText("");
        }
        
        ((ViewPager) container).addView(page);
        // The returned page is the key object that isViewFromObject and destroyItem receive.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a changed list is shown
        // in full.
        return POSITION_NONE;
    }

}
