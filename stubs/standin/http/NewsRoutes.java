package standin.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;
import standin.http.news.Articles;
import standin.http.news.Images;
import standin.http.news.Videos;
import standin.http.news.NewsStore;
import standin.http.news.NewsStore.Item;

/**
 * Stand-in routes of the HTTP stand-in ({@link HttpStandIn}) for news and video:
 * headline lists in each layout the app's tasks parse, article content with its photos, votes,
 * the most-read ids, the personalised list and the news images. Each reply is computed from the
 * items of data/news/news.txt ({@link NewsStore}).
 */
final class NewsRoutes implements HttpStandIn.Routes {

    /** Where the app finds the news images (news.NewsMapper). */
    static final String IMAGE_BASE = "http://plib.example/news/image/medialib/";
    private static final String[] LANGUAGES = {"en", "sc", "tc"};

    private NewsStore news;
    private Articles articles;

    @Override
    public void register(HttpStandIn server) throws IOException {
        news = new NewsStore(server.dataLines("news/news.txt"));
        new Videos(server.dataLines("news/videos.txt")).register(server);
        articles = new Articles(server.dataLines("news/commentary.txt"), server.dataLines("news/finarticles.txt"));
        server.route("getcommentary.ashx", articles::commentaryList);
        server.route("getcommentarycontent.ashx", articles::commentary);
        server.route("getfinarticlecdf.ashx", articles::financialList);
        server.route("facontent.aspx", articles::financialArticle);
        server.route("/apps/getnewsapi.ashx", this::newsApi);
        server.route("getdbnewsheadline.ashx", this::dbHeadlines);
        server.route("getdbnewscontent.ashx", c -> content(c, true));
        server.route("getrtnewscontent.ashx", c -> content(c, false));
        server.route("getnewsheadline.ashx", this::headlines);
        server.route("getheadline.ashx", this::headlines);
        server.route("getmorenews.ashx", this::headlines);
        server.route("lognewsvote.ashx", c -> Reply.text(news.vote(c.param("nid"), c.param("val")) ? "1" : "0"));
        server.route("gettop50newsid.ashx", this::top50);
        server.route("/PersonalizedNewsServlet/getNews", this::personalized);
        for (String image : news.images()) {
            server.route("/news/image/medialib/" + image, c -> Images.reply(image, false));
            server.route("/news/image/medialib/" + Images.thumbnail(image), c -> Images.reply(image, true));
        }
    }

    private static String language(String code) {
        for (String l : LANGUAGES) {
            if (l.equalsIgnoreCase(code)) return l;
        }
        return null;
    }

    /** The app's language index (0 English, 1 simplified, 2 traditional) as a code. */
    private static String languageOf(String index) {
        try {
            return LANGUAGES[Integer.parseInt(index)];
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * getnewsapi.ashx (NewsHeadlineDownloadTask3): items of language l, category tt and stock
     * sym when given; with nid and nt only those after that item; at most ps (20). The abstract
     * only with abs=y. An unknown language gets status 0.
     */
    private Reply newsApi(Call c) {
        String language = language(c.param("l"));
        List<Item> list = news.select(language, c.param("tt"), c.param("sym"));
        if (c.param("nid") != null && c.param("nt") != null) {
            list = NewsStore.after(list, c.param("nid"), NewsStore.itemTime(c.param("nt")));
        }
        list = NewsStore.page(list, 1, number(c.param("ps"), 20));
        JsonArray data = new JsonArray();
        for (Item item : list) {
            JsonObject o = new JsonObject();
            o.addProperty("source", item.source);
            o.addProperty("news_id", item.id);
            o.addProperty("news_time", item.time);
            o.addProperty("title", item.title);
            o.addProperty("image", item.image());
            o.addProperty("related_stocks", String.join(",", item.stocks));
            JsonObject counter = new JsonObject();
            counter.addProperty("bull", item.bull);
            counter.addProperty("bear", item.bear);
            counter.addProperty("recommand", item.recommend);
            o.add("counter", counter);
            o.addProperty("ai", "0");
            if ("y".equals(c.param("abs")) && !item.summary.isEmpty()) {
                o.addProperty("abstract", item.summary);
            }
            data.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", language == null ? 0 : 1);
        reply.add("data", data);
        return Reply.json(reply.toString());
    }

    /**
     * getdbnewsheadline.ashx (NewsHeadlineDownloadTask2; the app sends the URL lower-cased): page
     * pageno of pagesize (20) items of categoryid, of stock symbol when given, as Headline
     * elements with the page count.
     */
    private Reply dbHeadlines(Call c) {
        List<Item> list = news.select(language(c.param("language")), c.param("categoryid"), c.param("symbol"));
        int size = number(c.param("pagesize"), 20);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Headlines><TotalPageCount>")
                .append(NewsStore.pageCount(list, size)).append("</TotalPageCount>");
        for (Item item : NewsStore.page(list, number(c.param("pageno"), 1), size)) {
            xml.append("<Headline>").append(tag("NewsID", item.id)).append(tag("Source", item.source))
                    .append(tag("DateTime", item.time("yyyy-MM-dd HH:mm:ss")))
                    .append(tag("Thumbnail", item.image().isEmpty() ? "" : IMAGE_BASE + Images.thumbnail(item.image())))
                    .append(tag("Title", item.title)).append(tag("BullishCnt", "" + item.bull))
                    .append(tag("BearishCnt", "" + item.bear)).append(tag("RecommendCnt", "" + item.recommend))
                    .append(tag("T50", news.mostRead(item.language, 50).contains(item.id) ? "1" : "0"))
                    .append("</Headline>");
        }
        return Reply.xml(xml.append("</Headlines>").toString());
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    /**
     * get{db,rt}newscontent.ashx (NewsContentDownloadTask): one article by SourceID, newsid and
     * language, with its photos and their thumbnails; AAFN and dzh articles come from the db
     * endpoint, the others from the rt one. An unknown article gets 404.
     */
    private Reply content(Call c, boolean db) {
        String source = c.param("SourceID", "");
        Item item = news.find(c.param("newsid"), language(c.param("language")));
        boolean dbSource = source.equalsIgnoreCase("AAFN") || source.equalsIgnoreCase("dzh");
        if (item == null || dbSource != db || !(item.source.equalsIgnoreCase(source) || dbSource)) {
            return Reply.status(404, "no such article");
        }
        StringBuilder photos = new StringBuilder();
        StringBuilder thumbnails = new StringBuilder();
        for (String image : item.images) {
            photos.append(tag("Photo", IMAGE_BASE + image));
            thumbnails.append(tag("Thumbnail", IMAGE_BASE + Images.thumbnail(image)));
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><News>" + tag("NewsID", item.id)
                + tag("DateTime", item.time("yyyy-MM-dd HH:mm:ss")) + tag("Title", item.title)
                + "<Photos>" + photos + "</Photos><Thumbnails>" + thumbnails + "</Thumbnails>"
                + tag("Content", item.content) + "</News>");
    }

    /**
     * getnewsheadline.ashx, getheadline.ashx and getmorenews.ashx: the items of cat (lci/cat2 for a
     * listed company's filings of kind cat2) (and stock
     * symbol, ussymbol or shsymbol) in language lang, newest first, after newsid/newstime for
     * more; "1" when there are none. feed.example answers {"HT": hot tags, "Title": items}
     * (NewsHeadlineDownloadTask4), the other hosts a plain array (NewsHeadlineDownloadTask,
     * NewsDownloadTask2).
     */
    private Reply headlines(Call c) {
        String language = language(c.param("lang", c.param("language")));
        String stock = c.param("symbol", c.param("ussymbol", c.param("shsymbol")));
        String category = c.param("cat");
        if ("lci".equalsIgnoreCase(category) && c.param("cat2") != null && !c.param("cat2").isEmpty()) {
            // a listed company's filings (lci) of the kind cat2 names: 1 disclosures, 7 announcements
            category = category + "/" + c.param("cat2");
        }
        List<Item> list = news.select(language, category, stock);
        if (c.param("newsid") != null && c.param("newstime") != null) {
            list = NewsStore.after(list, c.param("newsid"), NewsStore.itemTime(c.param("newstime")));
        }
        int size = number(c.param("pagesize"), 20);
        list = NewsStore.page(list, number(c.param("pageno"), 1), size);
        if (list.isEmpty()) {
            return Reply.text("1");
        }
        JsonArray items = new JsonArray();
        for (Item item : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id);
            o.addProperty("t", "news");
            o.addProperty("dtd", item.time);
            o.addProperty("s", item.source);
            o.addProperty("i", item.image().isEmpty() ? "" : IMAGE_BASE + Images.thumbnail(item.image()));
            o.addProperty("h", item.title);
            o.addProperty("c", item.summary);
            o.addProperty("dt", item.time("yyyy/MM/dd HH:mm"));
            o.addProperty("bucnt", "" + item.bull);
            o.addProperty("becnt", "" + item.bear);
            o.addProperty("rcnt", "" + item.recommend);
            o.addProperty("t50", news.mostRead(item.language, 50).contains(item.id) ? "1" : "0");
            items.add(o);
        }
        if (!"feed.example".equals(c.host)) {
            return Reply.json(items.toString());
        }
        JsonObject reply = new JsonObject();
        reply.add("HT", hotTags(language));
        reply.add("Title", items);
        return Reply.json(reply.toString());
    }

    /** The hot tags of a language: the "tag:" categories its items carry, id and text. */
    private JsonArray hotTags(String language) {
        JsonArray tags = new JsonArray();
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (Item item : news.select(language, null, null)) {
            for (String category : item.categories) {
                if (category.startsWith("tag:") && seen.add(category)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", category);
                    o.addProperty("t", category.substring(4));
                    tags.add(o);
                }
            }
        }
        return tags;
    }

    /** gettop50newsid.ashx (news.remote.RemoteNewsDataSourceImpl): the most read ids of a language index. */
    private Reply top50(Call c) {
        JsonArray ids = new JsonArray();
        for (String id : news.mostRead(languageOf(c.param("source")), 50)) {
            ids.add(id);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("data", ids);
        return Reply.json(reply.toString());
    }

    /**
     * PersonalizedNewsServlet/getNews (PersonalizedNewsDownloadTask): the newest items of lang for
     * a device, with their votes, thumbnails and top-50 badges; a request without a device id
     * gets 400.
     */
    private Reply personalized(Call c) {
        String device = c.param("device_id");
        if (device == null || device.isEmpty() || "null".equals(device)) {
            return Reply.status(400, "device_id missing");
        }
        String language = language(c.param("lang"));
        JsonArray items = new JsonArray(), votes = new JsonArray(), thumbs = new JsonArray(), badges = new JsonArray();
        List<String> top = news.mostRead(language, 50);
        for (Item item : NewsStore.page(news.select(language, null, null), 1, 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id);
            o.addProperty("h", item.title);
            o.addProperty("dt", item.time("yyyy-MM-dd HH:mm:ss"));
            o.addProperty("i", item.image());
            o.addProperty("ai", "0");
            items.add(o);
            JsonObject v = new JsonObject();
            v.addProperty("id", item.id);
            v.addProperty("bucnt", "" + item.bull);
            v.addProperty("becnt", "" + item.bear);
            v.addProperty("rcnt", "" + item.recommend);
            votes.add(v);
            if (!item.image().isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("id", item.id);
                t.addProperty("q", "s");
                thumbs.add(t);
            }
            JsonObject b = new JsonObject();
            b.addProperty("id", item.id);
            b.addProperty("t50", top.contains(item.id) ? "1" : "0");
            badges.add(b);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("url", IMAGE_BASE);
        meta.addProperty("q", "s");
        meta.add("news", thumbs);
        JsonObject reply = new JsonObject();
        reply.add("news", items);
        reply.add("vote", votes);
        reply.add("meta", meta);
        reply.add("badges", badges);
        return Reply.json(reply.toString());
    }
}
