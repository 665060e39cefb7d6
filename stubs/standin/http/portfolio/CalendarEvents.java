/*
 * Dates each IPO stage as today's Hong Kong date plus the day offsets in columns 2 to 6 of the
 * file, so every listing moves along with the current day. Real offerings have fixed dates.
 */
package standin.http.portfolio;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import standin.http.HttpStandIn;

/**
 * Stand-in for the market calendar's event feeds: the IPO events of a month (getipoevents.ashx,
 * IpoDownloadTask) from the listings in data/portfolio/ipos.txt, dated from today, and the days the
 * exchange cancelled trading (getcanceltradingevent.ashx, CancelTradingEventTask).
 */
public final class CalendarEvents {

    /** The stage types as the calendar files them (CalendarEvent.TIME_CODES). */
    private static final int START = -5, END = -6, FIXED = -7, LISTING = -8, IN_PROGRESS = -9, RESULT = -10;

    private final List<String[]> ipos;
    private final List<String[]> cancelled = new ArrayList<>();

    public CalendarEvents(HttpStandIn server) throws IOException {
        ipos = new ArrayList<>();
        for (String line : server.dataLines("portfolio/ipos.txt")) {
            ipos.add(line.split("\\|"));
        }
        for (String line : server.dataLines("portfolio/canceltrading.txt")) {
            cancelled.add(line.split("\\|"));
        }
    }

    /** "yyyy-MM-dd;type;name|..." for year and month (1-12); "1" when either is missing. */
    public HttpStandIn.Reply ipoEvents(HttpStandIn.Call call) {
        int[] ym = yearMonth(call);
        if (ym == null) {
            return HttpStandIn.Reply.text("1");
        }
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Hong_Kong"));
        StringBuilder b = new StringBuilder();
        for (String[] ipo : ipos) {
            String name = ipo[0] + " " + ipo[1];
            LocalDate start = today.plusDays(Integer.parseInt(ipo[2]));
            LocalDate end = today.plusDays(Integer.parseInt(ipo[3]));
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                append(b, d, d.equals(start) ? START : d.equals(end) ? END : IN_PROGRESS, name, ym);
            }
            append(b, today.plusDays(Integer.parseInt(ipo[4])), FIXED, name, ym);
            append(b, today.plusDays(Integer.parseInt(ipo[5])), RESULT, name, ym);
            append(b, today.plusDays(Integer.parseInt(ipo[6])), LISTING, name, ym);
        }
        return HttpStandIn.Reply.text(b.toString());
    }

    /** "updated#yyyy-MM-dd;reason|..." for year and month (1-12). */
    public HttpStandIn.Reply cancelledTrading(HttpStandIn.Call call) {
        int[] ym = yearMonth(call);
        StringBuilder b = new StringBuilder();
        for (String[] day : cancelled) {
            LocalDate d = LocalDate.parse(day[0]);
            if (ym != null && d.getYear() == ym[0] && d.getMonthValue() == ym[1]) {
                b.append(b.length() > 0 ? "|" : "").append(day[0]).append(';').append(day[1]);
            }
        }
        return HttpStandIn.Reply.text(LocalDate.now(ZoneId.of("Asia/Hong_Kong")) + "#" + b);
    }

    private static void append(StringBuilder b, LocalDate d, int type, String name, int[] ym) {
        if (d.getYear() == ym[0] && d.getMonthValue() == ym[1]) {
            b.append(b.length() > 0 ? "|" : "").append(d).append(';').append(type).append(';').append(name);
        }
    }

    private static int[] yearMonth(HttpStandIn.Call call) {
        try {
            return new int[] {Integer.parseInt(call.param("year")), Integer.parseInt(call.param("month"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
