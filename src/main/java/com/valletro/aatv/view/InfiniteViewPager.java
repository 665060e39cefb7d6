/*
 * Makes a ViewPager appear to loop by shifting each requested page far into the adapter's range
 * and mapping the position back when it is read. With a BannerPagerAdapter, setCurrentItem adds
 * getVideoCount() times 100 to the item modulo getCount(), and getCurrentItem reduces the raw
 * position modulo getVideoCount(). Other adapters get no offset. setAdapter jumps straight to
 * logical page 0 without smooth scrolling.
 */
package com.valletro.aatv.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.feed2.BannerPagerAdapter;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    /**
     * Single-argument calls never smooth-scroll.
     */
    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // A missing or empty adapter skips the modulo, which would otherwise divide by zero.
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        // Map the logical position into the offset range of the repeated pages
        item = getOffsetAmount() + (item % getAdapter().getCount());
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        if (getAdapter().getCount() == 0) {
            return super.getCurrentItem();
        }
        // Example: with getCount() and getVideoCount() both 4, setCurrentItem(6) moves to raw page
        // 400 + 2 = 402, and 402 % 4 reads back as 2.
        int virtualPosition = super.getCurrentItem();
        if (getAdapter() instanceof BannerPagerAdapter) {
            return virtualPosition % ((BannerPagerAdapter) getAdapter()).getVideoCount();
        }
        return super.getCurrentItem();
    }

    public int getOffsetAmount() {
        if (getAdapter().getCount() == 0) {
            return 0;
        }
        if (getAdapter() instanceof BannerPagerAdapter) {
            return ((BannerPagerAdapter) getAdapter()).getVideoCount() * 100;
        }
        return 0;
    }

}
