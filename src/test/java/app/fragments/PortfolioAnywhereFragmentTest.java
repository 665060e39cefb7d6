/*
 * Drives the app from home to page 42 as a guest, checking that the sign-in panel is laid out and
 * the portfolio list is gone. It then signs in and creates the "Growth" portfolio through the
 * list's add row, adding one holding to it with addHolding. It checks that every manageportfolio
 * request went out as an https GET. It then goes through the header shortcut to the edit page,
 * adds a second holding, steps back until the details page shows, and checks the cost total.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;

/**
 * From the app's start: Portfolio Anywhere shows a guest its sign-in panel, not the list;
 * after signing in a portfolio is made and two holdings are added to it; the portfolio's page
 * shows them with their totals.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PortfolioAnywhereFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startStandIns();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopStandIns();
    }

    /**
     * Closing the app after each test keeps pages and sign-in state from carrying into the next
     * test.
     */
    @After
    public void close() {
        AppDriver.closeApp();
    }

    @Test
    public void portfolioWithTwoHoldingsAfterSigningIn() throws Exception {
        MainActivity main = AppDriver.startToHome();
        AppDriver.openPage(42);
        View body = main.findViewById(R.id.container_body);
        View signIn = body.findViewById(R.id.linear_layout_login);
        // isShown and a positive height require the panel to be visible through its parents and
        // actually laid out.
        assertTrue(signIn.isShown() && signIn.getHeight() > 0);
        assertEquals(View.GONE, body.findViewById(R.id.list_view_portfolio).getVisibility());
        AppDriver.screenshot("target/jobs/42-guest.png");
        AppDriver.tap(body, R.id.button_login);
        // The login form is looked up in container_surface, not in the page body.
        View login = main.findViewById(R.id.container_surface);
        ((EditText) login.findViewById(R.id.edit_text_user_id)).setText("demo1");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("demo1pw");
        AppDriver.tap(login, R.id.button_login);
        AppDriver.settle();
        // Page 42 is opened again after sign-in, and the checks below look views up from main
        // rather than from the earlier body reference.
        AppDriver.openPage(42);

        ListView portfolios = main.findViewById(R.id.list_view_portfolio);
        assertTrue(portfolios.isShown());
        assertEquals(View.GONE, main.findViewById(R.id.linear_layout_login).getVisibility());
        assertEquals(1, portfolios.getCount()); // no portfolio yet: the add row
        AppDriver.tapRow(portfolios, 0);
        AppDriver.settle();
        ((EditText) main.findViewById(R.id.edit_text_input)).setText("Growth");
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.linear_layout_add_stock);
        AppDriver.settle();
        addHolding(main, "700", "350.5", "200");
        assertTrue(AppDriver.page() instanceof PortfolioAnywhereFragment);
        // The list is looked up again after the holding is added instead of reusing the earlier
        // reference.
        portfolios = main.findViewById(R.id.list_view_portfolio);
        assertEquals("Growth", ((TextView) portfolios.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());
        // the portfolio and its holding went to the server over TLS
        List<String> managed = AppDriver.http().getRequests().stream().filter(r -> r.contains("/manageportfolio.ashx?"))
                .collect(Collectors.toList());
        // The isEmpty check is needed because allMatch is true on an empty stream.
        assertTrue(managed.toString(), !managed.isEmpty() && managed.stream().allMatch(r -> r.startsWith("GET https://")));

        // the portfolio, its edit page and the second holding
        AppDriver.tapRow(portfolios, 0);
        AppDriver.settle();
        AppDriver.tap(main.findViewById(R.id.container_header), R.id.button_shortcut);
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof PortfolioEditFragment);
        AppDriver.tap(main.findViewById(R.id.container_body), R.id.linear_layout_add_portfolio);
        AppDriver.settle();
        addHolding(main, "5", "60", "400");
        // Steps back one page at a time until the details page is current.
        while (!(AppDriver.page() instanceof PortfolioDetailsFragment)) {
            AppDriver.back();
        }
        ListView holdings = main.findViewById(R.id.bounce_list_view);
        // Holdings are waited for because their rows arrive after the page opens.
        AppDriver.waitFor(() -> holdingsShown(holdings) == 2);
        TextView cost = holdings.findViewById(R.id.text_view_cost); // the totals header's
        // 350.5 x 200 = 70,100, plus 60 x 400 = 24,000, gives 94,100.
        assertEquals("94,100", cost.getText().toString()); // 350.5 x 200 + 60 x 400
        AppDriver.screenshot("target/jobs/45-anywhere.png");
    }

    /**
     * Counts adapter items of the holding type rather than child views, so other item types are
     * skipped and rows off screen still count.
     */
    private static int holdingsShown(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof com.valletro.android.dm.model.PortfolioAnywhereDetails ? 1 : 0;
        }
        return n;
    }

    /** Adds a holding on the holding page: the stock searched and picked, buy, entry price and shares, done. */
    private static void addHolding(MainActivity main, String code, String entry, String shares) {
        View page = main.findViewById(R.id.container_body);
        ((EditText) page.findViewById(R.id.edit_text_input)).setText(code);
        // Settling after the code is typed lets the search results fill before the first row is
        // picked.
        AppDriver.settle();
        ListView results = page.findViewById(R.id.list_view_stock_search);
        AppDriver.tapRow(results, 0);
        AppDriver.tap(page, R.id.linear_layout_portfolio_anywhere_buy);
        ((TextView) page.findViewById(R.id.text_view_entry)).setText(entry);
        ((TextView) page.findViewById(R.id.text_view_shares)).setText(shares);
        // Entry price and shares are set after the buy side is chosen, and done commits them.
        AppDriver.tap(page, R.id.text_view_done);
        AppDriver.settle();
    }
}
