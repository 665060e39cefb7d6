package standin.http.market;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;
import standin.http.quote.Market;
import standin.http.quote.Market.Quote;
import standin.http.quote.Market.Stock;

/**
 * Stand-in for the pages that set a stock's listings side by side: A+H pairs
 * ({@code getah.ashx}), ADRs against their HK shares ({@code getadr.ashx}, and
 * {@code getadrinfo.ashx} with the index boards). The pairs are the stock table's PAIR: groups that
 * hold an HK and an A share, and the data file's adr rows (HK share, ADR, HK shares per ADR); every
 * price, change and premium is computed from {@link Market}'s figures of the moment, the H and
 * A/ADR sides at the exchange rate of the table's CNY/HKD and USD/HKD rows.
 */
public final class Pairs {

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US);

    private final Lists lists;
    private final Market market;

    public Pairs(Lists lists) {
        this.lists = lists;
        this.market = lists.market();
    }

    /**
     * {@code getah.ashx?language=}: "D#" (delayed quotes), then the H update time, the A update time
     * and HKD per CNY; then per pair: name; H code; H last; change; % change; A code; A last;
     * change; % change; the A share's premium over the H share in percent.
     */
    public Reply ah(Call call) {
        int lang = Lists.language(call);
        double rate = market.find("CNYHKD.FX").quote().last;
        StringBuilder sb = new StringBuilder();
        String hTime = "", aTime = "";
        for (Stock h : market.market("HK")) {
            for (Stock a : h.otherListings()) {
                if (!a.exchange.equals("SH") && !a.exchange.equals("SZ")) {
                    continue;
                }
                Quote hq = h.delayed(), aq = a.delayed();
                hTime = later(hTime, hq);
                aTime = later(aTime, aq);
                sb.append('|').append(h.name(lang)).append(';').append(h.code).append(".HK;")
                        .append(n(hq.last)).append(';').append(n(hq.change)).append(';').append(n(hq.changePct)).append(';')
                        .append(a.code).append(';').append(n(aq.last)).append(';').append(n(aq.change)).append(';')
                        .append(n(aq.changePct)).append(';').append(n((aq.last * rate - hq.last) / hq.last * 100));
            }
        }
        return Reply.text("D#" + hTime + ";" + aTime + ";" + n(rate) + sb);
    }

    /**
     * {@code getadr.ashx?language=}: "D#", the HK update time, the US update time and HKD per USD;
     * then per ADR: name; HK code; HK last; HK % change; ADR symbol; ADR last in USD; ADR last in
     * HKD per HK share; ADR % change; ratio "1:n"; the ADR's premium over the HK share in percent.
     */
    public Reply adr(Call call) {
        int lang = Lists.language(call);
        double rate = market.find("USDHKD.FX").quote().last;
        StringBuilder sb = new StringBuilder();
        String hkTime = "", usTime = "";
        for (String[] r : lists.rows("adr")) {
            Stock hk = market.find(r[1]), us = market.find(r[2]);
            int shares = Integer.parseInt(r[3]);
            Quote hq = hk.delayed(), uq = us.delayed();
            hkTime = later(hkTime, hq);
            usTime = later(usTime, uq);
            double perShare = uq.last * rate / shares;
            sb.append('|').append(hk.name(lang)).append(';').append(hk.code).append(".HK;")
                    .append(n(hq.last)).append(';').append(n(hq.changePct)).append(';')
                    .append(us.code).append(';').append(n(uq.last)).append(';').append(n(perShare)).append(';')
                    .append(n(uq.changePct)).append(";1:").append(shares).append(';')
                    .append(n((perShare - hq.last) / hq.last * 100));
        }
        return Reply.text("D#" + hkTime + ";" + usTime + ";" + n(rate) + sb);
    }

    /**
     * {@code getadrinfo.ashx?type=1|2&lang=}: the ADRs of the HSI (type 1) or HSCEI (type 2)
     * constituents as JSON: ADate, both index boards (I, C, PC), the rate text, and per ADR its
     * name (N), symbol (US), premium in percent (P) and in HKD per HK share (PC), and the ADR's
     * figures in USD (L, DH, DL, C, PC, V). Another type lists none.
     */
    public Reply adrInfo(Call call) {
        int lang = Lists.language(call);
        String group = "1".equals(call.param("type")) ? "HSI" : "2".equals(call.param("type")) ? "HSCEI" : "";
        double rate = market.find("USDHKD.FX").quote().last;
        StringBuilder data = new StringBuilder();
        String time = later("", market.find("HSI.HK").quote());
        for (String[] r : lists.rows("adr")) {
            Stock hk = market.find(r[1]), us = market.find(r[2]);
            if (!hk.groups.contains(group)) {
                continue;
            }
            Quote hq = hk.quote(), uq = us.quote();
            double perShare = uq.last * rate / Integer.parseInt(r[3]);
            data.append(data.length() > 0 ? "," : "").append("{\"N\":").append(Lists.quote(us.name(lang)))
                    .append(",\"US\":").append(Lists.quote(us.code))
                    .append(",\"P\":").append(Lists.quote(n((perShare - hq.last) / hq.last * 100)))
                    .append(",\"PC\":").append(Lists.quote(n(perShare - hq.last)))
                    .append(",\"ADR\":{\"L\":").append(Lists.quote(n(uq.last)))
                    .append(",\"DH\":").append(Lists.quote(n(uq.high))).append(",\"DL\":").append(Lists.quote(n(uq.low)))
                    .append(",\"C\":").append(Lists.quote(n(uq.change))).append(",\"PC\":").append(Lists.quote(n(uq.changePct)))
                    .append(",\"V\":").append(Lists.quote(String.valueOf((long) uq.volume))).append("}}");
        }
        return Reply.json("{\"ADate\":" + Lists.quote(time) + ",\"HSI\":" + board("HSI.HK") + ",\"HSCEI\":" + board("HSCEI.HK")
                + ",\"Rate\":" + Lists.quote("USD/HKD " + n(rate)) + ",\"Data\":[" + data + "]}");
    }

    private String board(String index) {
        Quote q = market.find(index).quote();
        return "{\"I\":" + Lists.quote(String.format(Locale.US, "%,.2f", q.last)) + ",\"C\":"
                + Lists.quote(String.format(Locale.US, "%.2f", q.change)) + ",\"PC\":"
                + Lists.quote(String.format(Locale.US, "%.2f%%", q.changePct)) + "}";
    }

    /** The later of a time and a quote's update time in HK time, "yyyy-MM-dd HH:mm". */
    private static String later(String time, Quote q) {
        String t = MINUTE.format(q.updateTime().withZoneSameInstant(ZoneId.of("Asia/Hong_Kong")));
        return t.compareTo(time) > 0 ? t : time;
    }

    private static String n(double v) {
        return String.format(Locale.US, "%.3f", v);
    }
}
