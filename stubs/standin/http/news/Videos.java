package standin.http.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import standin.http.HttpStandIn;
import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;

/**
 * The video service, from data/news/videos.txt (see its header): the AATV portal's API as
 * api.PlaylistApi asks for it (/videos/feed, all, top, latest, playlist, related, states, detail,
 * /search/suggest, /search/videos, /authors; JSON that api.PlaylistParser reads into VideoInfo2 and
 * Author), the news video list (getvideonews.ashx), the live stream's configuration
 * (liveconfig.json), the home page's live schedule and education pages (liveschedule.aspx,
 * education/mainpage.aspx), and the media: each video an MP4 of its length (/videos/media/ID.mp4), its
 * thumbnail and the channels' icons drawn by {@link Images}.
 */
public final class Videos {

    private static final class Video {
        String id, category, channel, channelName, time, title;
        int seconds, views, likes;
        boolean live;
        List<String> markets;
        long published;
    }

    /** The category whose videos the education page lists. */
    private static final String EDUCATION = "cat_learn";

    private final List<String[]> categories = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();

    public Videos(List<String> lines) throws IOException {
        for (String line : lines) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("C")) {
                categories.add(f);
                continue;
            }
            Video v = new Video();
            v.id = f[1];
            v.category = f[2];
            v.channel = f[3];
            v.channelName = f[4];
            v.time = f[5];
            try {
                v.published = NewsStore.hongKong("yyyyMMddHHmm").parse(f[5]).getTime();
            } catch (ParseException e) {
                throw new IOException("bad time in videos.txt: " + f[5], e);
            }
            v.seconds = Integer.parseInt(f[6]);
            v.views = Integer.parseInt(f[7]);
            v.likes = Integer.parseInt(f[8]);
            v.live = f[9].equals("1");
            v.title = f[10];
            v.markets = f[11].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[11].split(","));
            videos.add(v);
        }
        videos.sort(Comparator.comparingLong((Video v) -> v.published).reversed());
    }

    /** Registers the service's paths on the server. */
    public void register(HttpStandIn server) {
        server.route("/videos/feed", c -> list(c, page(c, v -> !v.live)));
        server.route("/videos/all", this::all);
        server.route("/videos/top", c -> list(c, top()));
        server.route("/videos/latest", c -> list(c, select(v -> !v.live
                && v.published >= System.currentTimeMillis() - Long.parseLong(c.param("days", "14")) * 86400000L)));
        server.route("/videos/playlist", c -> list(c, page(c, v -> !v.live && inChannel(v, c.param("channel")))));
        server.route("/videos/related", c -> list(c, related(c.param("vid"), c.param("channel"))));
        server.route("/videos/states", c -> list(c, select(v -> Arrays.asList(c.param("ids", "").split(",")).contains(v.id))));
        server.route("/videos/detail", this::detail);
        server.route("/search/videos", c -> list(c, select(v -> v.title.toLowerCase().contains(c.param("q", "").toLowerCase()))));
        server.route("/search/suggest", this::suggest);
        server.route("/authors", this::authors);
        server.route("getvideonews.ashx", this::newsVideos);
        server.route("liveconfig.json", this::liveConfig);
        server.route("/web/liveschedule.aspx", this::liveSchedule);
        server.route("/web/education/mainpage.aspx", this::education);
        for (Video v : videos) {
            server.route("/videos/media/" + v.id + ".mp4", c -> Reply.bytes("video/mp4", mp4(v.seconds)));
            server.route("/videos/thumbs/" + v.id + ".jpg", c -> Images.reply(v.id + ".jpg", false));
        }
        for (String[] category : categories) {
            server.route("/videos/icons/" + category[3], c -> Images.reply(category[3], true));
        }
    }

    /** A channel matches a video by its category, its channel or its day (yyyyMMdd). */
    private static boolean inChannel(Video v, String channel) {
        return channel == null || channel.equals(v.category) || channel.equals(v.channel) || v.time.startsWith(channel);
    }

    private List<Video> select(Predicate<Video> filter) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) {
            if (filter.test(v)) list.add(v);
        }
        return list;
    }

    /** The videos after "last" (older) or before "first" (newer), at most count (10), newest first. */
    private List<Video> page(Call c, Predicate<Video> filter) {
        List<Video> list = select(filter);
        int from = 0, to = list.size();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(c.param("last"))) from = i + 1;
            if (c.param("last") == null && list.get(i).id.equals(c.param("first"))) to = i;
        }
        if (c.param("last") == null && c.param("first") != null && to < list.size()) {
            from = 0;
        } else {
            to = list.size();
        }
        int count = Integer.parseInt(c.param("count", "10"));
        return list.subList(Math.min(from, to), Math.min(to, from + count));
    }

    private List<Video> top() {
        List<Video> list = select(v -> !v.live);
        list.sort(Comparator.comparingInt((Video v) -> v.views).reversed());
        return list.subList(0, Math.min(10, list.size()));
    }

    /** The other videos of the channel first, then the others of the category, at most 10. */
    private List<Video> related(String id, String channel) {
        List<Video> list = select(v -> !v.live && !v.id.equals(id) && (v.channel.equals(channel) || v.category.equals(channel)));
        for (Video v : select(v -> !v.live && !v.id.equals(id))) {
            if (!list.contains(v)) list.add(v);
        }
        return list.subList(0, Math.min(10, list.size()));
    }

    private static String base(Call c) {
        return c.scheme + "://" + c.host;
    }

    private static JsonObject json(Call c, Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("thumbnailUrl", base(c) + "/videos/thumbs/" + v.id + ".jpg");
        o.addProperty("duration", String.format("%d:%02d", v.seconds / 60, v.seconds % 60));
        o.addProperty("viewCount", v.views);
        o.addProperty("likeCount", v.likes);
        o.addProperty("publishedAt", v.published);
        o.addProperty("live", v.live);
        o.addProperty("channelId", v.channel);
        o.addProperty("authorId", v.channel);
        o.addProperty("channelName", v.channelName);
        o.addProperty("categoryId", v.category);
        o.addProperty("videoUrl", base(c) + "/videos/media/" + v.id + ".mp4");
        o.addProperty("videoUrlSc", base(c) + "/videos/media/" + v.id + ".mp4");
        o.addProperty("shareLink", base(c) + "/videos/detail?vid=" + v.id);
        o.addProperty("available", true);
        return o;
    }

    private Reply list(Call c, List<Video> list) {
        JsonArray data = new JsonArray();
        for (Video v : list) {
            data.add(json(c, v));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return Reply.json(reply.toString());
    }

    private JsonArray categoryList(Call c) {
        JsonArray list = new JsonArray();
        for (String[] category : categories) {
            JsonObject o = new JsonObject();
            o.addProperty("id", category[1]);
            o.addProperty("categoryId", category[1]);
            o.addProperty("name", category[2]);
            o.addProperty("iconUrl", base(c) + "/videos/icons/" + category[3]);
            list.add(o);
        }
        return list;
    }

    /** videos/all: the categories and every video, newest first. */
    private Reply all(Call c) {
        JsonObject reply = new JsonObject();
        reply.add("categories", categoryList(c));
        JsonArray list = new JsonArray();
        for (Video v : select(v -> !v.live)) {
            list.add(json(c, v));
        }
        reply.add("videos", list);
        return Reply.json(reply.toString());
    }

    private Reply detail(Call c) {
        for (Video v : videos) {
            if (v.id.equals(c.param("vid"))) {
                JsonObject reply = new JsonObject();
                reply.add("data", json(c, v));
                return Reply.json(reply.toString());
            }
        }
        return Reply.status(404, "no such video");
    }

    /** search/suggest: the words of the titles that start with q. */
    private Reply suggest(Call c) {
        java.util.Set<String> words = new java.util.TreeSet<>();
        String q = c.param("q", "").toLowerCase();
        for (Video v : videos) {
            for (String word : v.title.split("[^\\p{L}\\p{N}]+")) {
                if (!q.isEmpty() && word.toLowerCase().startsWith(q)) words.add(word);
            }
        }
        JsonArray list = new JsonArray();
        words.forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("suggestions", list);
        return Reply.json(reply.toString());
    }

    /** authors: the channels, with the number of their videos' views as they come. */
    private Reply authors(Call c) {
        JsonArray list = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (Video v : videos) {
            if (seen.add(v.channel)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", v.channel);
                o.addProperty("channelId", v.channel);
                o.addProperty("name", v.channelName);
                o.addProperty("categoryId", v.category);
                o.addProperty("publishedAt", v.published);
                list.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("authors", list);
        return Reply.json(reply.toString());
    }

    /** getvideonews.ashx (VideoNewsDownloadTask): the news videos of a market, at most max (8). */
    private Reply newsVideos(Call c) {
        JsonArray data = new JsonArray();
        String market = c.param("market");
        for (Video v : select(v -> !v.markets.isEmpty() && (market == null || v.markets.contains(market)))) {
            if (data.size() >= Integer.parseInt(c.param("max", "8"))) break;
            JsonObject o = new JsonObject();
            o.addProperty("NewsID", v.id);
            o.addProperty("Title", v.title);
            o.addProperty("VideoUrl", "http://wdata.quotes.example/videos/media/" + v.id + ".mp4");
            o.addProperty("Photo", "http://wdata.quotes.example/videos/thumbs/" + v.id + ".jpg");
            o.addProperty("NewsTime", NewsStore.hongKong("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(v.published)));
            data.add(o);
        }
        if (data.size() == 0) {
            return Reply.text("1");
        }
        JsonObject reply = new JsonObject();
        reply.add("Data", data);
        return Reply.json(reply.toString());
    }

    /** liveconfig.json (LiveVideoDownloadTask): the live stream, enabled while a live video is listed. */
    private Reply liveConfig(Call c) {
        JsonObject reply = new JsonObject();
        List<Video> live = select(v -> v.live);
        reply.addProperty("enable", !live.isEmpty());
        if (!live.isEmpty()) {
            Video v = live.get(0);
            JsonObject title = new JsonObject();
            title.addProperty("tc", v.title);
            title.addProperty("sc", v.title);
            reply.addProperty("liveID", v.id);
            reply.addProperty("liveTime", v.time);
            reply.addProperty("videoImg", base(c) + "/videos/thumbs/" + v.id + ".jpg");
            reply.add("title", title);
            // the home page's promotion header announces the live stream, over its thumbnail
            JsonObject promotion = new JsonObject();
            promotion.add("title", title);
            JsonObject img = new JsonObject();
            img.addProperty("v750", base(c) + "/videos/thumbs/" + v.id + ".jpg");
            promotion.add("img", img);
            reply.add("promotion", promotion);
            reply.addProperty("redir2", "");
            reply.addProperty("videoUrl", base(c) + "/videos/media/" + v.id + ".mp4");
            reply.addProperty("lastUpdate", v.time);
            reply.addProperty("videoCatgID", v.category);
        }
        return Reply.json(reply.toString());
    }

    /** liveschedule.aspx (the home page's live-video schedule): the live broadcasts, earliest first. */
    private Reply liveSchedule(Call c) {
        List<Video> live = select(v -> v.live);
        live.sort(Comparator.comparingLong((Video v) -> v.published));
        StringBuilder b = new StringBuilder("<table id=\"schedule\">");
        for (Video v : live) {
            b.append("<tr><td>").append(v.time, 0, 4).append('/').append(v.time, 4, 6).append('/').append(v.time, 6, 8).append(' ')
                    .append(v.time, 8, 10).append(':').append(v.time, 10, 12).append("</td><td>").append(html(v.title)).append("</td><td>")
                    .append(html(v.channelName)).append("</td></tr>");
        }
        return page("Live schedule", b.append("</table>").toString());
    }

    /**
     * education/mainpage.aspx (the home page's education button): the videos of the learning
     * category, newest first, each linking to its MP4, which the landing page plays.
     */
    private Reply education(Call c) {
        String title = EDUCATION;
        for (String[] category : categories) {
            if (category[1].equals(EDUCATION)) title = category[2];
        }
        StringBuilder b = new StringBuilder("<ul id=\"videos\">");
        for (Video v : select(v -> !v.live && v.category.equals(EDUCATION))) {
            b.append("<li><a href=\"").append(base(c)).append("/videos/media/").append(v.id).append(".mp4\"><img src=\"").append(base(c))
                    .append("/videos/thumbs/").append(v.id).append(".jpg\"> ").append(html(v.title)).append("</a> ")
                    .append(v.seconds / 60).append(':').append(String.format("%02d", v.seconds % 60)).append(' ').append(html(v.channelName))
                    .append("</li>");
        }
        return page(title, b.append("</ul>").toString());
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>");
    }

    /**
     * An MP4 file of the given length: a file-type box, a movie box whose header gives the duration
     * (time scale 1000) and, for a video of some length, one AAC sound track of one-byte samples a
     * second (its sample table in the movie box, the samples in the media-data box after it), so a
     * player runs through the length; a live stream's length 0 gives an open-ended movie with no track.
     */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0); // version 0, no flags
        m.writeInt(0); // created
        m.writeInt(0); // modified
        m.writeInt(1000); // time scale
        m.writeInt(seconds * 1000); // duration
        m.writeInt(0x00010000); // rate 1.0
        m.writeShort(0x0100); // volume 1.0
        m.write(new byte[10]); // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            m.writeInt(value);
        }
        m.write(new byte[24]); // pre-defined
        m.writeInt(seconds > 0 ? 2 : 1); // next track id
        byte[] moov = box("moov", box("mvhd", mvhd.toByteArray()), seconds > 0 ? soundTrack(seconds, 0) : new byte[0]);
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 0, 2, 0}, "isom".getBytes(StandardCharsets.US_ASCII));
        if (seconds > 0) {
            // the chunk offset is known once the movie box's size is: its samples follow it
            moov = box("moov", box("mvhd", mvhd.toByteArray()), soundTrack(seconds, ftyp.length + moov.length + 8));
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ftyp);
        file.write(moov);
        if (seconds > 0) {
            file.write(box("mdat", new byte[seconds]));
        }
        return file.toByteArray();
    }

    /** The track box of an AAC (LC, 44.1 kHz, stereo) sound track of one-byte, one-second samples in one chunk at offset. */
    private static byte[] soundTrack(int seconds, int offset) throws IOException {
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        t.writeInt(7); // version 0, enabled, in movie and preview
        t.writeInt(0); // created
        t.writeInt(0); // modified
        t.writeInt(1); // track id
        t.writeInt(0); // reserved
        t.writeInt(seconds * 1000); // duration in the movie's time scale
        t.write(new byte[8]); // reserved
        t.writeShort(0); // layer
        t.writeShort(0); // alternate group
        t.writeShort(0x0100); // volume 1.0
        t.writeShort(0); // reserved
        for (int value : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            t.writeInt(value);
        }
        t.writeInt(0); // width
        t.writeInt(0); // height
        byte[] mdhd = ints(0, 0, 0, 1000, seconds * 1000, 0x55C40000); // time scale 1000, language und
        byte[] hdlr = concat(ints(0, 0), "soun".getBytes(StandardCharsets.US_ASCII), new byte[13]);
        // the AAC decoder's configuration: an ES descriptor holding the decoder configuration (object type 0x40,
        // audio stream) with its specific info (AAC LC, 44.1 kHz, two channels) and the sync-layer configuration
        byte[] esds = box("esds", ints(0), new byte[] {3, 25, 0, 1, 0, 4, 17, 0x40, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                5, 2, 0x12, 0x10, 6, 1, 2});
        ByteArrayOutputStream entry = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entry);
        e.write(new byte[6]); // reserved
        e.writeShort(1); // data reference index
        e.write(new byte[8]); // reserved
        e.writeShort(2); // channels
        e.writeShort(16); // sample size
        e.writeInt(0); // compression id, packet size
        e.writeInt(44100 << 16); // sample rate
        byte[] stsd = box("stsd", ints(0, 1), box("mp4a", entry.toByteArray(), esds));
        byte[] stts = box("stts", ints(0, 1, seconds, 1000));
        byte[] stsc = box("stsc", ints(0, 1, 1, seconds, 1));
        byte[] stsz = box("stsz", ints(0, 1, seconds));
        byte[] stco = box("stco", ints(0, 1, offset));
        byte[] stbl = box("stbl", stsd, stts, stsc, stsz, stco);
        byte[] minf = box("minf", box("smhd", ints(0, 0)), stbl);
        return box("trak", box("tkhd", tkhd.toByteArray()), box("mdia", box("mdhd", mdhd), box("hdlr", hdlr), minf));
    }

    /** A box: its size, its type and its contents. */
    private static byte[] box(String type, byte[]... contents) throws IOException {
        byte[] body = concat(contents);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + body.length);
        d.writeBytes(type);
        d.write(body);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        for (int v : values) {
            d.writeInt(v);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }
}
