package standin.http;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.http.market.Lists;
import standin.http.quote.Brokers;
import standin.http.quote.Dynamic;
import standin.http.quote.Forex;
import standin.http.quote.Futures;
import standin.http.quote.G2ce;
import standin.http.quote.Indices;
import standin.http.quote.Market;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for the quote screens and their feeds: the quote engines (g2ce getQuote, getDynamicQuote, getMobileQuote) that every list and page reads, quote page, teletext, grey market, indices, futures, FX, converter.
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
        server.route("/apps/getusquote.ashx", call -> usQuote(market, call));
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

    /**
     * Code 52 (the US basic quote page): one US stock's figures 15 minutes back as JSON, Code "100"
     * with Data; Code "0" (no data, which the page answers with "incorrect code") for a symbol the
     * table holds no US stock for. The table keeps only the 52-week band, so the 1- and 3-month
     * bands lie between the day's range and it, a fifth and a half of the way out.
     */
    private static HttpStandIn.Reply usQuote(Market market, HttpStandIn.Call call) {
        Market.Stock s = market.find(call.param("symbol", ""));
        if (s == null || !s.exchange.equals("US") || s.isIndex()) {
            return HttpStandIn.Reply.json("{\"Code\":\"0\",\"Message\":\"No data\",\"Data\":null}");
        }
        int lang = Forex.language(call);
        Market.Quote q = s.delayed();
        boolean open = q.progress > 0;
        double high = open ? q.high : q.last, low = open ? q.low : q.last;
        double high52 = Math.max(s.high52, high), low52 = Math.min(s.low52, low);
        String[] fields = {"LastUpdate", q.time("yyyy-MM-dd HH:mm"), "Symbol", s.symbol, "Desp", s.name(Market.EN),
                "DespCCS", s.name(lang == Market.SC ? Market.SC : Market.TC), "Last", G2ce.num(q.last),
                "Change", G2ce.num(q.change), "PctChange", G2ce.num(q.changePct) + "%", "Low", G2ce.num(low),
                "High", G2ce.num(high), "Bid", G2ce.num(q.bid), "Ask", G2ce.num(q.ask),
                "Open", G2ce.num(open ? q.open : q.last), "PrevClose", G2ce.num(s.prevClose),
                "Volume", String.valueOf((long) q.volume), "Currency", s.currency,
                "EPS", s.eps == 0 ? "" : G2ce.num(s.eps), "PERatio", s.eps <= 0 ? "" : G2ce.num(cents(q.last / s.eps)),
                "Yield", G2ce.num(cents(s.dividend / q.last * 100)) + "%",
                "DividendPayoutRatio", s.eps <= 0 ? "" : G2ce.num(cents(s.dividend / s.eps * 100)) + "%",
                "DPSCurrency", s.currency, "EPSCurrency", s.currency,
                "StockExchange", s.groups.contains("NASDAQ") ? "NASDAQ" : s.groups.contains("NYSE") ? "NYSE" : "OTC",
                "Low52Week", G2ce.num(low52), "High52Week", G2ce.num(high52),
                "Low1Month", G2ce.num(cents(low - (low - low52) * 0.2)), "High1Month", G2ce.num(cents(high + (high52 - high) * 0.2)),
                "Low3Month", G2ce.num(cents(low - (low - low52) * 0.5)), "High3Month", G2ce.num(cents(high + (high52 - high) * 0.5)),
                "HighLowIndicator", G2ce.highLow(s, q)};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            b.append(i > 0 ? "," : "").append(Lists.quote(fields[i])).append(':').append(Lists.quote(fields[i + 1]));
        }
        return HttpStandIn.Reply.json("{\"Code\":\"100\",\"Message\":\"\",\"Data\":{" + b + "}}");
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
