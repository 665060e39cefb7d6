package com.valletro.aatv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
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

import app.core2.SettingsStorage;
import app.feed2.ThumbnailListAdapter;
import app.model.AppComponent;
import app.model.VideoInfo2;

/**
 * The video home page's lists as the section keeps them: saved with SettingsStorage, read back on
 * the next start, listed by ThumbnailListAdapter in a RecyclerView, a tap reporting the row.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoListTest {

    @Test
    public void savedVideosAreListedAgainAndATapNamesTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Picasso's own PicassoProvider would set its context (Robolectric starts no providers), unless
        // an earlier test of this JVM has made the instance
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadyMade) {
            // kept
        }
        AppComponent component = SettingsStorage.loadSettings(activity);
        component.primaryVideos.add(video("v1", "Morning market", System.currentTimeMillis()));
        component.primaryVideos.add(video("v2", "Closing bell", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        SettingsStorage.saveLists(activity, component);

        AppComponent reloaded = SettingsStorage.loadSettings(activity);
        List<Integer> taps = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ThumbnailListAdapter(activity, reloaded.primaryVideos, taps::add));
        activity.setContentView(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // the window lays the list out
        shadowOf(Looper.getMainLooper()).idle();

        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Closing bell", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("3" + activity.getString(R.string.daysAgo),
                ((TextView) second.findViewById(R.id.time)).getText().toString());
        AppDriver.tap(second);
        assertEquals(List.of(1), taps);
    }

    private static VideoInfo2 video(String id, String title, long publishedAt) {
        VideoInfo2 v = new VideoInfo2();
        v.id = id;
        v.title = title;
        v.publishedAt = publishedAt;
        return v;
    }
}
