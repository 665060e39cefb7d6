package com.valletro.mwinner.edge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.CocktailActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.NewsContentFragment;
import com.valletro.mwinner.fragment.IndicesFragment;

import standin.http.quote.Market;

/**
 * The edge panels, updated by the Edge host's broadcast, show the stand-ins' index,
 * latest-search (the stock the user looked up last first) and news figures once their services
 * have run, and a tap opens the page.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EdgePanelTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    /** What the Edge host shows on panel id: the views last set for it. */
    @SuppressWarnings("unchecked")
    private static View panel(Application app, int id) throws Exception {
        // The manager keeps the last RemoteViews per panel id in a private map, read here by
        // reflection; an id no provider has updated gives null and `views.apply` then throws.
        Field cocktails = SlookCocktailManager.class.getDeclaredField("cocktails");
        cocktails.setAccessible(true);
        RemoteViews views = ((Map<Integer, RemoteViews>) cocktails.get(SlookCocktailManager.getInstance(app))).get(id);
        // `apply` inflates a fresh copy of the views, and the FrameLayout only serves as the
        // parent for that inflation, so texts can be read as the host would show them.
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View panel, int id) {
        // Throws if the id is missing from the panel or is not a TextView, which fails the test at
        // that point.
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** Taps the view: CocktailActivity hands the tap on to the running app. */
    private static Intent tap(Application app, View panel, int id) {
        // A tap takes two hops: the panel's intent starts CocktailActivity, whose setup starts the
        // app's activity in turn.
        AppDriver.tap(panel, id);
        Intent edge = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(CocktailActivity.class, edge).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The second intent is delivered to the already running MainActivity through `newIntent`,
        // not to a new activity, so `AppDriver.page()` then reflects the page it opens.
        AppDriver.controller().newIntent(started);
        AppDriver.settle();
        return started;
    }

    @Test
    public void panelsShowTheStandInsFiguresAndATapOpensThePage() throws Exception {
        MainActivity main = AppDriver.startToHome();
        Application app = main.getApplication();
        // the user looks a stock up on the home page: it heads the latest search
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.edit_text_stock_search);
        ((EditText) main.findViewById(R.id.edit_text_stock_search)).setText("700");
        AppDriver.settle();
        AppDriver.tapRow((RecyclerView) main.findViewById(R.id.list_view_search_suggestion), 0);
        AppDriver.settle();
        // the Edge host's update broadcast reaches each panel's provider with its panel id
        SlookCocktailProvider[] providers = {new CocktailIndexProvider(), new CocktailLatestSearchProvider(), new CocktailNewsProvider()};
        // Panel ids 1, 2 and 3 follow the providers' order (index, latest search, news), and
        // `panel(app, 1..3)` below depends on that mapping.
        for (int i = 0; i < providers.length; i++) {
            providers[i].onReceive(app, new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE).putExtra("cocktailIds", new int[]{i + 1}));
        }
        AppDriver.settle();
        // the services the panels started run, as Android runs them
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        // Drains the queue of started services until `getNextStartedService` returns null,
        // building each one from its component's class name and starting it with flags 0 and start
        // id 1.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1));
        }
        // The services' work is allowed to finish and push its views before they are destroyed.
        AppDriver.settle();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }

        double hsi = Market.get().find("HSI.HK").quote().last;
        View index = panel(app, 1);
        assertEquals(hsi, Double.parseDouble(text(index, R.id.text_view_last_hsi).replace(",", "")), hsi * 0.005);
        assertFalse(text(index, R.id.text_view_last_update).isEmpty());
        View latest = panel(app, 2);
        assertEquals("Latest search", text(latest, R.id.text_view_latest_search));
        double tencent = Market.get().find("00700.HK").quote().last;
        assertEquals("TENCENT", text(latest, R.id.text_view_name));
        assertEquals(tencent, Double.parseDouble(text(latest, R.id.text_view_last).replace(",", "")), tencent * 0.005);
        View news = panel(app, 3);
        // Kept so that, after the news tap, the opened article's title can be checked against the
        // headline the panel showed.
        String headline = text(news, R.id.text_view_news_headline);
        assertFalse(headline.isEmpty());

        tap(app, index, R.id.layout_cocktail_index);
        assertTrue(AppDriver.page() instanceof IndicesFragment);
        tap(app, news, R.id.linear_layout_widget_bottom);
        assertTrue(AppDriver.page() instanceof NewsContentFragment);
        // The article loads asynchronously, so the title is polled rather than read once.
        AppDriver.waitFor(() -> headline.equals(text(AppDriver.page().getView(), R.id.text_view_title)));
    }
}
