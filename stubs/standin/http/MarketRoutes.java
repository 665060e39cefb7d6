package standin.http;

import java.io.IOException;

import standin.http.market.Fundamentals;
import standin.http.market.Lists;
import standin.http.market.Pages;
import standin.http.market.Pairs;
import standin.http.quote.G2ce;
import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the market lists and data pages:
 * ranked and categorised lists, A+H and ADR, Stock Connect, money flow, fundamentals.
 * Each reply is computed from the data this class keeps ({@code data/market/}) and the quote
 * stand-ins' stock table ({@link Market}), in the layout the app's task parses.
 */
final class MarketRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) throws IOException {
        Lists lists = new Lists(Market.get(), server.dataLines("market/lists.txt"));
        // the top-20 rankings (Top20Fragment, 544) and the period highs and lows (HighLowListFragment, 56) come as g2ce list items
        G2ce.rankings = lists::top20;
        Pairs pairs = new Pairs(lists);
        Pages pages = new Pages(lists);
        Fundamentals fundamentals = new Fundamentals(lists);
        server.route("/apps/getmostviewed.ashx", lists::mostViewed);
        server.route("/apps/getmostviewedus.ashx", lists::mostViewed);
        server.route("/apps/gethotchinaconceptstock.ashx", lists::chinaConcept);
        server.route("/apps/getmostactiveussector.ashx", lists::mostActiveUsSector);
        server.route("/apps/getIndexConstituent.ashx", lists::indexConstituent);
        server.route("/apps/getDualCounter.ashx", lists::dualCounter);
        server.route("/apps/GetETFCategory.ashx", lists::etfCategories);
        server.route("getstocklist.ashx", lists::stockList);
        server.route("getah.ashx", pairs::ah);
        server.route("getadr.ashx", pairs::adr);
        server.route("getadrinfo.ashx", pairs::adrInfo);
        server.route("getindexrelated.ashx", lists::indexRelated);
        server.route("/apps/getquotabalance.ashx", pages::quotaBalance);
        server.route("/web/quotabalance.aspx", pages::quotaPage);
        server.route("cnhk-education.aspx", pages::education);
        server.route("szhk-education.aspx", pages::education);
        server.route("/web/moneyflow.aspx", pages::moneyFlow);
        server.route("/web/transaction.aspx", pages::transactions);
        server.route("/web/blocktrade.aspx", pages::blockTrades);
        for (String page : new String[]{"funda.aspx", "statistics.aspx", "profile.aspx", "earnings.aspx", "profitloss.aspx",
                "balanceSheet.aspx", "companyprofile", "earningsSummary", "ProfitLoss", "BalanceSheet"}) {
            server.route(page, pages::fundamentals);
        }
        server.route("getdividendhistory.ashx", fundamentals::dividendHistory);
        server.route("/web/dividendhistory.aspx", fundamentals::dividendPage);
        server.route("/web/dividendhistoryus.aspx", fundamentals::dividendPage);
        server.route("getcorpeventscdf.ashx", fundamentals::corporateEvents);
        server.route("getshortselling.ashx", fundamentals::shortSelling);
        server.route("getshortsellingrecords.ashx", fundamentals::shortSelling);
        server.route("getailivepickcdf.ashx", fundamentals::livePick);
        server.route("getsponsorperformance.ashx", fundamentals::sponsors);
        server.route("getassociatestockcdf.ashx", fundamentals::associateStocks);
        server.route("getrelatedquotecdf.ashx", fundamentals::relatedQuotes);
        server.route("getListedipo.ashx", lists::listedIpos);
    }
}
