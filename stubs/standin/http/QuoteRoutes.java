package standin.http;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.http.quote.Brokers;
import standin.http.quote.Dynamic;
import standin.http.quote.Forex;
import standin.http.quote.Futures;
import standin.http.quote.G2ce;
import standin.http.quote.Indices;
import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the quote screens and their feeds (jobs 11-17, 59, 61): the quote engines (g2ce getQuote, getDynamicQuote, getMobileQuote) that every list and page reads, quote page, teletext, grey market, indices, futures, FX, converter.
 * Each reply is computed from the data this class keeps, in the layout the app's task parses.
 */
final class QuoteRoutes implements HttpStandIn.Routes {

    @Override
    public void register(HttpStandIn server) throws IOException {
        Market market = Market.get();
        G2ce g2ce = new G2ce(market, server.data("quote/layouts.txt"));
        Dynamic dynamic = new Dynamic(market);
        Brokers brokers = new Brokers(server.data("quote/brokers.txt"));
        server.route("/g2ce/Quote/getQuote", g2ce::reply);
        server.route("/servlet/getDynamicQuote", dynamic::dynamicQuote);
        server.route("/servlet/getMobileQuote", dynamic::mobileQuote);
        server.route("getdelayquotecdf.ashx", dynamic::delayQuote);
        server.route("getsnapshotquote.ashx", dynamic::delayQuote);
        server.route("/bkrIDEng.htm", call -> brokers.list(0));
        server.route("/bkrIDGb.htm", call -> brokers.list(1));
        server.route("/bkrIDChi.htm", call -> brokers.list(2));
        server.route("GetUpcomingIPOGM.ashx", call -> upcomingIpos(market, call));
        server.route("getdelayindex.ashx", dynamic::delayIndex);
        Indices indices = new Indices(market);
        server.route("/web/indicesb2c.aspx", indices::regions);
        server.route("/web/indicesdetail.aspx", indices::detail);
        // the dividend countdown of one stock ("1" when it has none)
        server.route("getcorpeventscountdown.ashx", call -> {
            Market.Stock s = market.find(call.param("symbol", ""));
            String text = s == null ? "" : g2ce.eventCountdown(s, Forex.language(call));
            return HttpStandIn.Reply.text(text.isEmpty() ? "1" : text);
        });
        Forex forex = new Forex(market);
        server.route("getforex.ashx", forex::forex);
        server.route("getforexchartindexlist.ashx", forex::chartIndexList);
        server.route("getforexdollarindex.ashx", forex::dollarIndex);
        server.route("getmetal.ashx", forex::metals);
        server.route("getforexcurrencyconvert.ashx", forex::convert);
        server.route("getfxcache.ashx", forex::fxCache);
        Futures futures = new Futures(market, server.data("quote/futures.txt"));
        server.route("getfuturesindexlist.ashx", futures::list);
        server.route("getfuturesindexcdf.ashx", futures::summary);
        server.route("getfutureslatestsearchcdf.ashx", futures::latest);
    }

    /**
     * Code 124: the upcoming listings (the table's IPO group) as JSON, each listing tomorrow by this
     * server's clock, with today's grey-market sessions (16:15 to 18:30) at the providers PH and FU.
     */
    private static HttpStandIn.Reply upcomingIpos(Market market, HttpStandIn.Call call) {
        String l = call.param("lang", "en");
        int lang = l.equals("sc") ? Market.SC : l.equals("tc") ? Market.TC : Market.EN;
        // grey market today by this server's clock (as the search's "gm" date), listing tomorrow
        LocalDate today = MemberRoutes.today();
        DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        String gm = today.format(slash);
        String listing = today.plusDays(1).format(slash);
        StringBuilder b = new StringBuilder("[");
        for (Market.Stock s : market.group("IPO")) {
            b.append(b.length() > 1 ? "," : "").append("{\"Symbol\":\"").append(s.id).append("\",\"Desp\":\"")
                    .append(s.name(lang)).append("\",\"IndustryDesp\":\"").append(market.sectorName(s.sector, lang))
                    .append("\",\"IndustryCode\":\"").append(s.sector).append("\",\"ListingPrice\":\"\",\"ListingDate\":\"")
                    .append(listing).append("\",\"OfferingPrice\":\"").append(G2ce.num(s.prevClose))
                    .append("\",\"ApplicationClose\":\"").append(listing).append("\",\"Lotsize\":\"").append(s.lot)
                    .append("\",\"EntryFee\":\"").append(G2ce.num(s.prevClose * s.lot * 1.0100777))
                    .append("\",\"TransactionLevy\":\"0.0027\",\"HKEXTradingFee\":\"0.00565\",\"UpperLimit\":\"")
                    .append(G2ce.num(s.prevClose)).append("\",\"GM\":[");
            String[] providers = {"PH", "FU"};
            for (int i = 0; i < providers.length; i++) {
                b.append(i > 0 ? "," : "").append("{\"Symbol\":\"").append(s.code).append("\",\"ExCode\":\"").append(s.code)
                        .append("\",\"LaunchDate\":\"").append(providers[i])
                        .append("\",\"StartTime\":\"").append(gm).append(" 16:15\",\"EndTime\":\"").append(gm)
                        .append(" 18:30\",\"LastUpdate\":\"\"}");
            }
            b.append("]}");
        }
        return HttpStandIn.Reply.json(b.append("]").toString());
    }
}
