package com.valletro.aatv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valletro.aatv.view.InfiniteViewPager;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Config;

import app.feed2.BannerPagerAdapter;
import app.model.VideoInfo2;

/** The home banner: a pager of 3000 pages cycling over the videos, a tap naming the real video. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerPagerTest {

    @Test
    public void bannerPagesWrapOntoTheVideosAndATapNamesTheVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Picasso's own PicassoProvider would set its context (Robolectric starts no providers), unless
        // an earlier test of this JVM has made the instance
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadyMade) {
            // kept
        }

        List<Integer> taps = new ArrayList<>();
        BannerPagerAdapter adapter = new BannerPagerAdapter(activity, null, 0, taps::add);
        for (String title : new String[] {"Open", "Midday", "Close"}) {
            VideoInfo2 v = new VideoInfo2();
            v.title = title;
            v.viewCount = 1234;
            adapter.addVideo(v);
        }
        InfiniteViewPager pager = new InfiniteViewPager(activity, null);
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        // setAdapter starts the pager part-way into its pages, on the first video
        assertEquals(300, pager.getOffsetAmount());
        assertEquals(0, pager.getCurrentItem());

        // a logical position is placed after the offset: video 2 is page 302
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
        View page = pager.findViewWithTag(302);
        assertEquals("Close", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("1,234", ((TextView) page.findViewById(R.id.viewCount)).getText().toString());
        AppDriver.tap(page);
        assertEquals(List.of(2), taps);
    }
}
