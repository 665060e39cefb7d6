package com.valletro.mwinner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valletro.dzh.AppDriver;
import com.valletro.dzh.NewsSteps;
import com.valletro.dzh.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.fragment.app.Fragment;

import app.dialog.input.StockSearchDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The news screens from the app's start: headline lists, the article, commentary, financial articles. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsPagesTest {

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

    /** The news menu's news alerts (page 115, category 1112) and most read (page 6, 1113), newest first. */
    @Test
    public void newsMenuListsNewsAlertsAndMostRead() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        assertTrue(AppDriver.page() instanceof app.fragments.TopNewsHeadlineFragment);
        assertEquals(Arrays.asList("Banks close higher on rate hopes", "Tencent buys back shares", "HSBC and Tencent lead the open"),
                NewsSteps.rows(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline"));
        // the rows are on the screen with their headlines: the first, and the next as the user scrolls on
        ListView alerts = NewsSteps.find(AppDriver.page().getView(), ListView.class);
        assertTrue(NewsSteps.shown(alerts).toString(), NewsSteps.shown(alerts).contains("Banks close higher on rate hopes"));
        int next = 0;
        while (!(alerts.getAdapter().getItem(next) instanceof Intent && "Tencent buys back shares".equals(((Intent) alerts.getAdapter().getItem(next)).getStringExtra("headline")))) {
            next++;
        }
        alerts.setSelection(next);
        AppDriver.settle();
        assertTrue(NewsSteps.shown(alerts).toString(), NewsSteps.shown(alerts).contains("Tencent buys back shares"));

        AppDriver.back();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), 2);
        assertTrue(AppDriver.page() instanceof NewsHeadlineFragment3);
        assertEquals(Arrays.asList("Tech index ends the day up 2%", "Tencent buys back shares", "HSBC and Tencent lead the open"),
                NewsSteps.rows(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline"));
    }

    /** Company news (page 114) lists the news of the code typed on its pad; a code with none lists none. */
    @Test
    public void companyNewsListsTheCodesNews() throws Exception {
        AppDriver.startToHome();
        ListView menu = NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class);
        int row = 0;
        while (!(menu.getAdapter().getItem(row) instanceof Intent && ((Intent) menu.getAdapter().getItem(row)).getIntExtra("menu_name", 0) == R.string.news_company_news)) {
            row++;
        }
        NewsSteps.tapRow(menu, row);
        assertTrue(companyNews("883").containsAll(Arrays.asList("CNOOC rises with oil prices", "No more")));
        List<String> shown = companyNews("2318");
        assertTrue(shown.toString(), shown.contains("Ping An reports premium growth") && !shown.contains("CNOOC rises with oil prices"));

        shown = companyNews("99999");
        assertTrue(shown.toString(), shown.contains("No more") && !shown.contains("Ping An reports premium growth") && !shown.contains("CNOOC rises with oil prices"));
    }

    /** Results announcements (page 98) list a code's news, and its announcements and disclosures under their tabs. */
    @Test
    public void resultsAnnouncementsTabsListAnnouncementsAndDisclosures() throws Exception {
        AppDriver.startToHome();
        AppDriver.openPage(98);
        assertTrue(companyNews("883").contains("CNOOC rises with oil prices"));
        ListView list = NewsSteps.find(AppDriver.page().getView(), ListView.class);
        AppDriver.tap(AppDriver.page().getView(), R.id.layout_announcement);
        AppDriver.settle();
        List<String> shown = NewsSteps.shown(list);
        assertTrue(shown.toString(), shown.contains("CNOOC announces its interim dividend") && !shown.contains("CNOOC rises with oil prices"));
        AppDriver.tap(AppDriver.page().getView(), R.id.layout_disclosure);
        AppDriver.settle();
        shown = NewsSteps.shown(list);
        assertTrue(shown.toString(), shown.contains("CNOOC: disclosure of a director's interests") && !shown.contains("CNOOC announces its interim dividend"));
    }

    /**
     * Types the code on company news' stock-code pad (open, or opened by a tap on the code), searches, and answers what
     * the list shows from its top to its end.
     */
    private static List<String> companyNews(String code) {
        View pad = null;
        for (int tries = 0; pad == null && tries < 2; tries++) {
            if (tries > 0) {
                AppDriver.tap(AppDriver.page().getView(), R.id.text_view_input);
            }
            for (Fragment f : AppDriver.activity().getSupportFragmentManager().getFragments()) {
                pad = f instanceof StockSearchDialog ? f.getView() : pad;
            }
        }
        for (char digit : code.toCharArray()) {
            AppDriver.tap(pad, AppDriver.activity().getResources().getIdentifier("button_code_" + digit, "id", AppDriver.activity().getPackageName()));
        }
        AppDriver.tap(pad, R.id.button_search);
        AppDriver.settle();
        // what the list shows, and its end as the user scrolls down to it
        ListView list = NewsSteps.find(AppDriver.page().getView(), ListView.class);
        List<String> shown = NewsSteps.shown(list);
        list.setSelection(list.getCount() - 1);
        AppDriver.settle();
        shown.addAll(NewsSteps.shown(list));
        list.setSelection(0);
        AppDriver.settle();
        return shown;
    }

    /** My page's recommended news (page 120) shows its rows, newest first. */
    @Test
    public void myPageOpensRecommendedNews() throws Exception {
        AppDriver.startToHome();
        AppDriver.tap(AppDriver.page().getView(), R.id.button_main_menu_footer_my);
        AppDriver.waitFor(() -> {
            Fragment page = AppDriver.activity().getSupportFragmentManager().findFragmentByTag("118");
            return page != null && page.getView() != null;
        });
        AppDriver.tap(AppDriver.activity().getSupportFragmentManager().findFragmentByTag("118").getView(), R.id.relative_layout_recommended_news);
        AppDriver.settle();
        assertTrue(AppDriver.page() instanceof TopNewsHeadlineFragment);
        ListView list = NewsSteps.find(AppDriver.page().getView(), ListView.class);
        List<String> rows = NewsSteps.rows(list, "headline");
        List<String> shown = NewsSteps.shown(list);
        assertTrue(rows + " " + shown, !rows.isEmpty() && shown.containsAll(rows.subList(0, Math.min(3, rows.size()))));
    }

    /** An article opened from the news alerts (page 33) shows its text, its photos (a tap opens them) and related quotes. */
    @Test
    public void articleShowsTextPhotosAndRelatedQuotes() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline", "HSBC and Tencent lead the open");

        assertTrue(AppDriver.page() instanceof NewsContentFragment);
        ViewGroup page = (ViewGroup) AppDriver.page().getView();
        assertEquals("HSBC and Tencent lead the open", ((TextView) page.findViewById(R.id.text_view_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.text_view_content)).getText().toString().startsWith("Hong Kong shares opened higher"));
        ViewGroup stocks = page.findViewById(R.id.layout_related_stocks);
        assertEquals(2, stocks.getChildCount());
        assertTrue(((TextView) stocks.getChildAt(1)).getText().toString().startsWith("00700 "));

        ViewGroup photos = page.findViewById(R.id.layout_news_photos);
        assertEquals(2, photos.getChildCount());
        AppDriver.tap(photos.getChildAt(1));
        Activity photoPage = NewsSteps.startNext(AppDriver.activity());
        AppDriver.waitFor(() -> "2 of 2".equals(((TextView) photoPage.findViewById(R.id.text_view_index)).getText().toString()));
        assertEquals(1, NewsSteps.requests("/news/image/medialib/n1001b.jpg").size());
    }

    /** An article opened from the news alerts (page 115) steps through the alerts: the first has no previous, its next is the second. */
    @Test
    public void alertArticleStepsThroughTheAlerts() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(5).getView(), ListView.class), 1);
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), "headline", "Banks close higher on rate hopes");
        View page = AppDriver.page().getView();
        assertFalse(page.findViewById(R.id.text_view_headline_prev).isShown());
        AppDriver.tap(page, R.id.text_view_headline_next);
        AppDriver.settle();
        assertEquals("Tencent buys back shares", ((TextView) page.findViewById(R.id.text_view_title)).getText().toString());
    }

    /** The commentary list (page 68) pages on to its last page as the user scrolls and opens a commentary's content (page 69) built from its template. */
    @Test
    public void commentaryListOpensItsContent() throws Exception {
        AppDriver.startToHome();
        ListView list = NewsSteps.find(AppDriver.openPage(68).getView(), ListView.class);
        assertTrue(NewsSteps.texts(list).containsAll(Arrays.asList("Market wrap: banks lead the rebound", "Ann Lee", "Morning view: watch turnover")));
        // the user scrolls to the end of the list: page 2 of the 12 commentaries comes, and the end of that
        list.setSelection(list.getCount() - 1);
        AppDriver.settle();
        list.setSelection(list.getCount() - 1);
        AppDriver.settle();
        List<String> shown = NewsSteps.shown(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Early December review", "No more")));
        assertEquals(1, NewsSteps.requests("pageno=2").size());

        // the scroll-top button brings the user back to the top, which reloads the list in place of the one held
        int rows = list.getCount();
        int reloads = NewsSteps.requests("pageno=1").size();
        AppDriver.tap(AppDriver.page().getView(), R.id.image_view_scroll_top_button);
        AppDriver.settle();
        list.setSelection(0);
        AppDriver.settle();
        assertTrue(NewsSteps.requests("pageno=1").size() > reloads);
        assertEquals(rows, list.getCount());

        // back at the top, the user opens the first commentary
        NewsSteps.tapRow(list, 1);
        assertTrue(AppDriver.page() instanceof CommentaryContentFragment);
        String html = shadowOf((WebView) AppDriver.page().getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Market wrap: banks lead the rebound") && html.contains("Banks led the market higher."));
    }

    /** From commentary C504 (page 69) the bar's Next opens C505, the page's own previous link C504 again; Previous on the first stays. */
    @Test
    public void commentaryStepsThroughItsList() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(68).getView(), ListView.class), "title", "Property stocks steady");
        assertEquals(Arrays.asList("Previous", "Next"), NewsSteps.shown(AppDriver.page().getView().findViewById(R.id.layout_headline)));
        AppDriver.tap(AppDriver.page().getView(), R.id.text_view_headline_next);
        AppDriver.settle();
        assertTrue(commentaryPage().contains(">Tech earnings preview</h1>"));
        // a tap on the page's previous: the web view asks the app what to do with its link
        WebView web = AppDriver.page().getView().findViewById(R.id.web_view);
        Matcher prev = Pattern.compile("<a id=\"prev\" href=\"([^\"]+)\"").matcher(commentaryPage());
        assertTrue(commentaryPage(), prev.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, prev.group(1));
        AppDriver.settle();
        assertTrue(commentaryPage().contains(">Property stocks steady</h1>"));

        AppDriver.back();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), "title", "Market wrap: banks lead the rebound");
        AppDriver.tap(AppDriver.page().getView(), R.id.text_view_headline_prev);
        AppDriver.settle();
        assertTrue(commentaryPage().contains(">Market wrap: banks lead the rebound</h1>"));
    }

    /** The HTML the commentary page (69) shows. */
    private static String commentaryPage() {
        return shadowOf((WebView) AppDriver.page().getView().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    /** A plain commentary (page 69) shows no PDF download; a PDF one tapped in the list (page 68) starts a view of its file. */
    @Test
    public void onlyAPdfCommentaryOpensAFile() throws Exception {
        AppDriver.startToHome();
        NewsSteps.tapRow(NewsSteps.find(AppDriver.openPage(68).getView(), ListView.class), "title", "Market wrap: banks lead the rebound");
        assertTrue(AppDriver.page() instanceof CommentaryContentFragment);
        assertFalse(AppDriver.page().getView().findViewById(R.id.button_pdf_download).isShown());

        AppDriver.back();
        while (shadowOf(AppDriver.activity()).getNextStartedActivity() != null) {
            // what the app started before: the user's tap below starts the next
        }
        NewsSteps.tapRow(NewsSteps.find(AppDriver.page().getView(), ListView.class), "title", "Weekly outlook (PDF)");
        Intent file = shadowOf(AppDriver.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("http://portal.example/commentary/C503.pdf", file.getDataString());
    }

    /** Financial specials (page 34) and people (35) list their articles; one opens on page 36. */
    @Test
    public void financialSpecialsAndPeople() throws Exception {
        AppDriver.startToHome();
        ListView people = NewsSteps.find(AppDriver.openPage(35).getView(), ListView.class);
        assertEquals(Arrays.asList("Interview: a fund manager on tech", "Profile: the exchange's new chief"), NewsSteps.rows(people, "headline"));
        ListView specials = NewsSteps.find(AppDriver.openPage(34).getView(), ListView.class);
        assertEquals(Arrays.asList("Year-end rally: what the charts say", "Rates and property: the link"), NewsSteps.rows(specials, "headline"));

        NewsSteps.tapRow(specials, 0);
        assertTrue(AppDriver.page() instanceof app.fragments.NewsArticleFragment);
        assertEquals("Year-end rally: what the charts say",
                ((TextView) AppDriver.page().getView().findViewById(R.id.text_view_financial_content)).getText().toString());
        String url = shadowOf((WebView) AppDriver.page().getView().findViewById(R.id.web_view_financial_content)).getLastLoadedUrl();
        assertTrue(url, url.contains("facontent.aspx") && url.contains("F301"));
    }
}
