package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.MenuItem;

import app.dialog.input.PriceAlertDialog;
import app.dialog.input.StockSearchDialog;

/**
 * From the app's start: the home menu's price alerts (past the reminder), two alerts set
 * in the alert dialog, their stocks typed on the search pad and prices on its number pad, and
 * both listed from the alert server's reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PriceAlertFragmentTest {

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

    @Test
    public void twoAlertsAreSetAndListed() throws Exception {
        MainActivity main = openPriceAlerts();
        assertTrue(AppDriver.page() instanceof PriceAlertFragment);

        addAlert(main, R.id.layout_empty_view_add_alert, "700", "400");
        addAlert(main, R.id.button_shortcut, "5", "60");
        RecyclerView hk = main.findViewById(R.id.recycler_view_hk);
        assertEquals(3, hk.getAdapter().getItemCount()); // the HK header and the two stocks
        assertEquals("HK (2)", ((TextView) main.findViewById(R.id.view_tab_hk)).getText().toString());
        AppDriver.screenshot("target/jobs/95-price-alerts.png");
    }

    @Test
    public void doubleZeroKeyStopsAtThePriceDecimalLimit() throws Exception {
        MainActivity main = openPriceAlerts();
        AppDriver.tap(main.getWindow().getDecorView(), R.id.layout_empty_view_add_alert);
        View v = ((PriceAlertDialog) main.getSupportFragmentManager().findFragmentByTag("PriceAlertDialog")).getView();
        pickStock(main, v, "5");
        // an HK price under 10 takes three decimals: "5.12" and 00 give "5.120", not "5.1200"
        AppDriver.tap(v, R.id.text_view_trigger_price_input_1);
        for (int key : new int[] {R.id.button_code_5, R.id.button_dot, R.id.button_code_1, R.id.button_code_2, R.id.button_code_00}) {
            AppDriver.tap(v, key);
        }
        assertEquals("5.120", ((TextView) v.findViewById(R.id.text_view_trigger_price_input_1)).getText().toString());
    }

    /** Starts the app and opens the price alerts from the home page's Tools tab. */
    private static MainActivity openPriceAlerts() throws Exception {
        MainActivity main = AppDriver.startToHome();
        AppDriver.waitFor(() -> main.getSetting().getStringExtra("aa_device_id") != null);
        AppDriver.tap(AppDriver.page().getView(), R.id.layout_main_menu_header_tools);
        ListView menu = AppDriver.page().getView().findViewById(R.id.section_list_view_menu);
        int row = 0;
        while (!(menu.getAdapter().getItem(row) instanceof MenuItem) || ((MenuItem) menu.getAdapter().getItem(row)).getIntExtra("page_id", 0) != 95) {
            row++;
        }
        AppDriver.tapRow(menu, row);
        AppDriver.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.settle();
        return main;
    }

    /** Opens the alert dialog from the view button, picks the stock and types the price on the pad. */
    private static void addAlert(MainActivity main, int button, String code, String price) {
        AppDriver.tap(main.getWindow().getDecorView(), button);
        PriceAlertDialog dialog = (PriceAlertDialog) main.getSupportFragmentManager().findFragmentByTag("PriceAlertDialog");
        View v = dialog.getView();
        pickStock(main, v, code);
        AppDriver.tap(v, R.id.text_view_trigger_price_input_1);
        for (char digit : price.toCharArray()) {
            AppDriver.tap(v, main.getResources().getIdentifier("button_code_" + digit, "id", main.getPackageName()));
        }
        AppDriver.tap(v, R.id.button_search);
        AppDriver.settle();
        AppDriver.tap(v, R.id.button_popup_confirm);
        AppDriver.settle();
    }

    /** Types the code on the stock search pad that the symbol field opens. */
    private static void pickStock(MainActivity main, View v, String code) {
        AppDriver.tap(v, R.id.text_view_symbol_input);
        View pad = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            pad = f instanceof StockSearchDialog ? f.getView() : pad;
        }
        for (char digit : code.toCharArray()) {
            AppDriver.tap(pad, main.getResources().getIdentifier("button_code_" + digit, "id", main.getPackageName()));
        }
        AppDriver.tap(pad, R.id.button_search);
        AppDriver.settle();
    }
}
