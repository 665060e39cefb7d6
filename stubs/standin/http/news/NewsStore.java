package standin.http.news;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The news items that the HTTP stand-in's news routes serve (data/news/news.txt, see its header),
 * with the votes they receive, and the selections the headline lists ask for: by language,
 * category and stock, newest first, paged by page number or after a given item.
 */
public final class NewsStore {

    /** One news item. Times are yyyyMMddHHmmss, Hong Kong. */
    public static final class Item {
        public String id, source, language, time, title, summary, content;
        public List<String> categories, stocks, images;
        public int bull, bear, recommend;

        /** The first image, the one the lists show; "" when the item has none. */
        public String image() {
            return images.isEmpty() ? "" : images.get(0);
        }

        /** The item's time in another layout, e.g. "yyyy/MM/dd HH:mm". */
        public String time(String pattern) {
            try {
                SimpleDateFormat in = hongKong("yyyyMMddHHmmss");
                return hongKong(pattern).format(in.parse(time));
            } catch (ParseException e) {
                throw new IllegalStateException("bad time in data: " + time, e);
            }
        }
    }

    /** Newest first; items of the same time by id, descending. */
    public static final Comparator<Item> NEWEST_FIRST =
            Comparator.comparing((Item i) -> i.time).thenComparing(i -> i.id).reversed();

    private final List<Item> items = new ArrayList<>();

    public NewsStore(List<String> lines) {
        for (String line : lines) {
            String[] f = line.split("\\|", -1);
            Item item = new Item();
            item.id = f[0];
            item.source = f[1];
            item.language = f[2];
            item.categories = list(f[3]);
            item.time = f[4];
            item.stocks = list(f[5]);
            item.bull = Integer.parseInt(f[6]);
            item.bear = Integer.parseInt(f[7]);
            item.recommend = Integer.parseInt(f[8]);
            item.images = list(f[9]);
            item.title = f[10];
            item.summary = f[11];
            item.content = f[12];
            items.add(item);
        }
    }

    private static List<String> list(String field) {
        return field.isEmpty() ? new ArrayList<String>() : Arrays.asList(field.split(","));
    }

    static SimpleDateFormat hongKong(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return f;
    }

    /**
     * The items of a language ("en", "sc", "tc"), of a category and a stock when these are not
     * null, newest first. Categories and stocks compare without case; a stock matches with or
     * without leading zeros.
     */
    public synchronized List<Item> select(String language, String category, String stock) {
        List<Item> list = new ArrayList<>();
        for (Item item : items) {
            if (!item.language.equalsIgnoreCase(String.valueOf(language))) continue;
            if (category != null && !containsIgnoreCase(item.categories, category)) continue;
            if (stock != null && !hasStock(item, stock)) continue;
            list.add(item);
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String v : values) {
            if (v.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    private static boolean hasStock(Item item, String stock) {
        String s = stock.replaceFirst("\\.(HK|SH|SZ)$", "").replaceFirst("^0+(?=.)", "");
        for (String code : item.stocks) {
            if (code.replaceFirst("^0+(?=.)", "").equalsIgnoreCase(s)) return true;
        }
        return false;
    }

    /** The items of a newest-first list that come after the given one (its id and time). */
    public static List<Item> after(List<Item> list, String id, String time) {
        Item last = new Item();
        last.id = id;
        last.time = time;
        List<Item> rest = new ArrayList<>(list);
        rest.removeIf(i -> NEWEST_FIRST.compare(i, last) <= 0);
        return rest;
    }

    /** Page pageNo (from 1) of size items; an empty list past the end. */
    public static List<Item> page(List<Item> list, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return from >= list.size() ? Collections.<Item>emptyList() : list.subList(from, Math.min(list.size(), from + size));
    }

    /** The number of pages of size items the list fills (at least 1). */
    public static int pageCount(List<Item> list, int size) {
        return Math.max(1, (list.size() + size - 1) / size);
    }

    /** The item of an id in a language; a null language takes any. Null when there is none. */
    public synchronized Item find(String id, String language) {
        for (Item item : items) {
            if (item.id.equalsIgnoreCase(String.valueOf(id)) && (language == null || item.language.equalsIgnoreCase(language))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts a vote of the app ("bull,1", "bear,-1", "rec,1", "rec,0"): 1 adds one to the count,
     * another number takes one away (never below 0). False for an unknown item or kind.
     */
    public synchronized boolean vote(String id, String vote) {
        String[] v = String.valueOf(vote).split(",");
        if (v.length != 2) return false;
        int delta = "1".equals(v[1].trim()) ? 1 : -1;
        boolean found = false;
        for (Item item : items) {
            if (!item.id.equalsIgnoreCase(String.valueOf(id))) continue;
            switch (v[0].trim()) {
                case "bull": item.bull = Math.max(0, item.bull + delta); break;
                case "bear": item.bear = Math.max(0, item.bear + delta); break;
                case "rec": item.recommend = Math.max(0, item.recommend + delta); break;
                default: return false;
            }
            found = true;
        }
        return found;
    }

    /** The ids of the most voted items of a language, at most limit, most votes first. */
    public synchronized List<String> mostRead(String language, int limit) {
        List<Item> list = select(language, null, null);
        list.sort(Comparator.comparingInt((Item i) -> i.bull + i.bear + i.recommend).reversed().thenComparing(NEWEST_FIRST));
        List<String> ids = new ArrayList<>();
        for (Item item : list.subList(0, Math.min(limit, list.size()))) {
            ids.add(item.id);
        }
        return ids;
    }

    /** The names of the items' images. */
    public synchronized java.util.Set<String> images() {
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (Item item : items) {
            names.addAll(item.images);
        }
        return names;
    }

    /**
     * A paging time as the items hold it (yyyyMMddHHmmss, Hong Kong): given so, as yyyyMMddHHmm,
     * or as epoch milliseconds (13 digits) or seconds.
     */
    public static String itemTime(String t) {
        if (t == null || t.length() == 14) return t;
        if (t.length() == 12) return t + "00";
        long epoch = Long.parseLong(t);
        if (t.length() < 13) epoch *= 1000;
        return hongKong("yyyyMMddHHmmss").format(new Date(epoch));
    }
}
