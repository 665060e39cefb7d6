package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;

import app.dialog.AddStockDialog;
import app.dialog.EditPortfolioDialog;
import app.dialog.PortfolioOptionDialog2;
import app.highlow.WatchlistContainerItem;

/**
 * From the app's start: two stocks looked up from the home page's search are in latest
 * search (page 1) with their prices, on its first screen under the cloud panel, and page 1 opens
 * in Traditional and Simplified Chinese too; a portfolio made on page 2 gets two stocks
 * from the add-stock search, shows them with prices, is sorted by another column and loses one in
 * its edit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PortfolioFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    private final Locale locale = Locale.getDefault();

    /** The language goes back to English for the tests after this one. */
    @After
    public void close() {
        AppDriver.closeApp();
        RuntimeEnvironment.getApplication().getSharedPreferences("MWinner", Context.MODE_PRIVATE).edit().putInt("language", 0).commit();
        Locale.setDefault(locale);
    }

    @Test
    public void latestSearchAndPortfolio() throws Exception {
        MainActivity main = AppDriver.startToHome();
        search(main, "700");
        search(main, "5");
        PortfolioFragment latest = (PortfolioFragment) AppDriver.openPage(1);
        AppDriver.waitFor(() -> priced(latest).size() >= 2);
        assertEquals("00005", priced(latest).get(0)); // newest first
        assertEquals("00700", priced(latest).get(1));
        AppDriver.waitFor(() -> onFirstScreen(latest).size() >= 2); // under the cloud panel
        assertEquals(List.of("00005", "00700"), onFirstScreen(latest).subList(0, 2));
        AppDriver.screenshot("target/jobs/1-latest-search.png");
        for (int language : new int[] {R.id.button_setting_tc, R.id.button_setting_sc}) {
            AppDriver.openPage(62);
            AppDriver.tap(AppDriver.page().getView(), R.id.button_main_menu_footer_setting);
            AppDriver.settle();
            AppDriver.tap(AppDriver.activity().getSupportFragmentManager().findFragmentByTag("54").getView(), language);
            AppDriver.settle();
            PortfolioFragment page = (PortfolioFragment) AppDriver.openPage(1);
            AppDriver.waitFor(() -> onFirstScreen(page).containsAll(List.of("00005", "00700")));
        }
        AppDriver.screenshot("target/jobs/1-latest-search-sc.png");
        main = AppDriver.activity(); // the one the language change left

        PortfolioFragment portfolio = (PortfolioFragment) AppDriver.openPage(2);
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.layout_empty_view_add_portfolio);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit_text_input)).setText("Tech");
        AppDriver.tap(name.findViewById(R.id.button_right));
        AppDriver.settle();
        EditPortfolioDialog edit = (EditPortfolioDialog) main.getSupportFragmentManager().findFragmentByTag(EditPortfolioDialog.TAG);
        addStock(edit, "5");
        addStock(edit, "700");
        AppDriver.tap(edit.getView(), R.id.text_view_done);
        AppDriver.settle();
        AppDriver.waitFor(() -> priced(portfolio).size() == 2);
        assertEquals("[00005, 00700]", priced(portfolio).toString());

        // sorted by code, descending: the title bar's sort button, the option dialog
        AppDriver.tap(main.findViewById(R.id.container_header), R.id.button_sorting);
        PortfolioOptionDialog2 sort = (PortfolioOptionDialog2) portfolio.getChildFragmentManager().findFragmentByTag(PortfolioOptionDialog2.TAG);
        RecyclerView sortTypes = sort.getView().findViewById(R.id.recycler_view_2);
        AppDriver.tapRow(sortTypes, 2);
        AppDriver.tap(sort.getView(), R.id.text_view_done);
        AppDriver.waitFor(() -> priced(portfolio).toString().equals("[00700, 00005]"));

        // one deleted: the title bar's more button, edit, the stock's row, delete, done
        AppDriver.tap(main.findViewById(R.id.container_header), R.id.button_more);
        AppDriver.tap(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), R.id.layout_edit);
        AppDriver.settle();
        edit = (EditPortfolioDialog) main.getSupportFragmentManager().findFragmentByTag(EditPortfolioDialog.TAG);
        RecyclerView rows = edit.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView code = rows.getChildAt(i).findViewById(R.id.text_view_code);
            if (code != null && code.getText().toString().contains("5") && !code.getText().toString().contains("700")) {
                AppDriver.tap(rows.getChildAt(i));
            }
        }
        AppDriver.tap(edit.getView(), R.id.text_view_delete);
        AppDriver.tap(edit.getView(), R.id.text_view_done);
        AppDriver.waitFor(() -> priced(portfolio).toString().equals("[00700]"));
        AppDriver.screenshot("target/jobs/2-portfolio.png");

        // the last one swiped away in the edit dialog, then done
        AppDriver.tap(main.findViewById(R.id.container_header), R.id.button_more);
        AppDriver.tap(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), R.id.layout_edit);
        AppDriver.settle();
        edit = (EditPortfolioDialog) main.getSupportFragmentManager().findFragmentByTag(EditPortfolioDialog.TAG);
        rows = edit.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView code = rows.getChildAt(i).findViewById(R.id.text_view_code);
            if (code != null && code.getText().toString().contains("700")) {
                NewsSteps.swipeLeft(rows.getChildAt(i));
            }
        }
        AppDriver.tap(edit.getView(), R.id.text_view_done);
        AppDriver.waitFor(() -> priced(portfolio).isEmpty());
    }

    /** Looks a stock up in the home page's search and opens its quote, as the user does. */
    private static void search(MainActivity main, String code) {
        if (!(AppDriver.page() instanceof MainMenuFragment)) {
            AppDriver.openPage(62);
        }
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.edit_text_stock_search);
        ((EditText) main.findViewById(R.id.edit_text_stock_search)).setText(code);
        AppDriver.settle();
        RecyclerView suggestions = main.findViewById(R.id.list_view_search_suggestion);
        AppDriver.tapRow(suggestions, 0);
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof DetailedQuoteFragment);
    }

    /** Adds a stock through the edit dialog's add-stock search. */
    private static void addStock(EditPortfolioDialog edit, String code) {
        AppDriver.tap(edit.getView(), R.id.text_view_add_stock);
        AddStockDialog add = (AddStockDialog) edit.getChildFragmentManager().findFragmentByTag(AddStockDialog.TAG);
        ((EditText) add.getView().findViewById(R.id.edit_text_input)).setText(code);
        AppDriver.settle();
        RecyclerView results = add.getView().findViewById(R.id.recycler_view);
        AppDriver.tapRow(results, 0);
        AppDriver.tap(add.getView(), R.id.text_view_done);
        AppDriver.settle();
    }

    /** The stock rows the page's list lays out on its first screen. */
    private static List<String> onFirstScreen(PortfolioFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int size : new int[] {R.id.view_normal, R.id.view_enlarge}) { // the row in the size shown
                View shown = row.findViewById(size);
                if (shown != null && shown.isShown() && row.getHeight() > 0 && row.getBottom() <= list.getHeight()) {
                    codes.add(((TextView) shown.findViewById(R.id.text_view_code)).getText().toString());
                }
            }
        }
        return codes;
    }

    /** The codes the page lists with a price, in their order. */
    private static List<String> priced(PortfolioFragment page) {
        List<String> codes = new ArrayList<>();
        for (Object item : page.getDisplayItems()) {
            if (item instanceof WatchlistContainerItem) {
                Stock stock = ((WatchlistContainerItem) item).getStock();
                if (stock != null && stock.hasExtra("last")) {
                    codes.add(stock.getStringExtra("code"));
                }
            }
        }
        return codes;
    }
}
