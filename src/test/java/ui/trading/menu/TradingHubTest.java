package ui.trading.menu;

import static com.valletro.trade.TradeDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.trade.TradeDriver;
import com.valletro.trading.ui.TradingDefaultBrokerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import prefs.BrokerPrefs;
import trading.ui.BrokerSelectionDialog;

/**
 * The home page's trade tab lists the brokers of the trade config, and a default broker
 * chosen for a market moves to the top of the list with its market's flag.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradingHubTest {

    @BeforeClass
    public static void servers() throws Exception {
        TradeDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        TradeDriver.stopStandIns();
    }

    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void listsTheConfiguredBrokersAndPutsTheDefaultsFirst() throws Exception {
        AppDriver.startToHome();
        TradingMenuFragment hub = TradeDriver.openHub();
        ViewGroup rows = TradeDriver.brokers(hub);
        // The expected order when no default is set; the count check below makes sure no row is
        // missing or extra.
        int[] names = {R.string.trading_citibank, R.string.trading_brilalix, R.string.trading_usmart, R.string.trading_kaisa,
                R.string.trading_boc_macau, R.string.trading_aatg, R.string.trading_mivonix};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(hub.getString(names[i]), text(rows.getChildAt(i), R.id.text_view_title));
        }
        // the markets each broker trades, from the config: the bank broker HK only, the app-link broker all three
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.layout_trade_us).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.layout_trade_us).getVisibility());

        // Edit: the app-link broker for HK stocks, uSmart for US stocks; saved
        AppDriver.tap(hub.getView(), R.id.text_view_edit);
        // Under Robolectric the tap only records the intent, so the test builds the default-broker
        // activity from it and runs it to the resumed state.
        ShadowActivity.IntentForResult edit = shadowOf(AppDriver.activity()).getNextStartedActivityForResult();
        FragmentActivity defaults = Robolectric.buildActivity(TradingDefaultBrokerActivity.class, edit.intent).setup().get();
        // Each code is matched against the tags of the dialog's rows, not against the names shown.
        pick(defaults, R.id.layout_spinner, "BCHK");
        pick(defaults, R.id.layout_spinner_us, "USSL");
        assertEquals(hub.getString(R.string.trading_brilalix), text(defaults.findViewById(R.id.layout_spinner), R.id.text_view_title));
        // btn_pos saves: the result is RESULT_OK and BrokerPrefs hold both codes.
        AppDriver.tap(defaults.findViewById(android.R.id.content), R.id.btn_pos);
        assertEquals(Activity.RESULT_OK, shadowOf(defaults).getResultCode());
        assertEquals("BCHK", BrokerPrefs.getHkBroker(defaults));
        assertEquals("USSL", BrokerPrefs.getUsBroker(defaults));

        // back on the hub: the HK default first, the US default next, each flagged
        hub.onResume();
        AppDriver.settle();
        assertEquals(hub.getString(R.string.trading_brilalix), text(rows.getChildAt(0), R.id.text_view_title));
        assertEquals(hub.getString(R.string.trading_usmart), text(rows.getChildAt(1), R.id.text_view_title));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.image_view_flag_hk).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.image_view_flag_us).getVisibility());
        // The third row carries no default label, so only the two chosen brokers are marked.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.layout_default_label).getVisibility());
        AppDriver.screenshot("target/jobs/43-hub.png");
    }

    /** Opens the market's broker list from its row and taps the broker. */
    private static void pick(FragmentActivity defaults, int row, String broker) {
        // Tapping the market's row opens BrokerSelectionDialog, which is looked up below by its
        // tag.
        AppDriver.tap(defaults.findViewById(android.R.id.content), row);
        DialogFragment dialog = (DialogFragment) defaults.getSupportFragmentManager().findFragmentByTag(BrokerSelectionDialog.TAG);
        ViewGroup list = dialog.getView().findViewById(R.id.layout_brokers);
        // Every row whose tag equals the code is tapped; with no match nothing is tapped and the
        // caller's later assertions fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (broker.equals(list.getChildAt(i).getTag())) {
                AppDriver.tap(list.getChildAt(i));
            }
        }
        // Settles the UI after the tap so the caller reads the row once the choice has been
        // applied.
        AppDriver.settle();
    }
}
