package standin.ubdg;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the static-data (UBDG) server that the app syncs its code lists, holidays, futures
 * tables and the like from. Plain Java, no Android.
 *
 * <p>It keeps its tables as text files (data/README.txt gives the format) and serves, under the
 * path of its base URL:
 * <ul>
 * <li>{@code allmobile.properties}, the aggregated digest: for each zip group
 * {@code <group>=<market><table>,...}, {@code <group>Digest} (MD5 over the group's entries) and
 * {@code <group>Ts} (the newest table file's modification time, in ms);</li>
 * <li>{@code <market>data.properties} and {@code <market>GroupInfo.properties}, the same per
 * market;</li>
 * <li>{@code <group>.zip}, one entry per table named {@code <market><table>}, each in the record
 * layout that the client's readers take: a record count, a header (data type, version, the field
 * positions with their key flags) and the records, each length-prefixed.</li>
 * </ul>
 * Everything is built from the files at each request, so an edited table is served at once with a
 * new digest. The server listens on the address that its base URL's host name resolves to, which
 * the JVM takes from stubs/hosts (jdk.net.hosts.file).
 */
public final class UbdgServer {

    /** The client's default UBDG location (PreferenceStore.getUbdgUri). */
    public static final String DEFAULT_BASE = "http://data1.example/ubdg/";

    private final File dataDir;
    private final URI base;
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public UbdgServer(File dataDir, String baseUrl) {
        this.dataDir = dataDir;
        this.base = URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
    }

    /** The data files kept in the source tree, relative to the project directory. */
    public static File defaultDataDir() {
        return new File(System.getProperty("ubdg.data", "stubs/standin/ubdg/data"));
    }

    public synchronized UbdgServer start() throws IOException {
        InetAddress address = InetAddress.getByName(base.getHost());
        int port = base.getPort() < 0 ? 80 : base.getPort();
        server = HttpServer.create(new InetSocketAddress(address, port), 16);
        server.createContext(base.getPath(), this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The paths requested so far (without query), oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public URI getBase() {
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(base.getPath().length());
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        requests.add(name);
        byte[] body;
        String type = "application/octet-stream";
        try {
            body = serve(name);
            if (name.endsWith(".properties")) {
                type = "text/plain; charset=ISO-8859-1";
            } else if (name.endsWith(".zip")) {
                type = "application/zip";
            }
        } catch (IllegalArgumentException e) {
            body = null;
        }
        if (body == null) {
            byte[] msg = ("not found: " + name).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, msg.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(msg);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The body served for a file name under the base path, or null when there is none. */
    byte[] serve(String name) throws IOException {
        Map<String, List<String>> groups = groups();
        if (name.equals("allmobile.properties")) {
            return digest(groups, "");
        }
        if (name.endsWith("data.properties")) {
            String market = name.substring(0, name.length() - "data.properties".length());
            return markets(groups).contains(market) ? digestOnly(groups, market) : null;
        }
        if (name.endsWith("GroupInfo.properties")) {
            String market = name.substring(0, name.length() - "GroupInfo.properties".length());
            return markets(groups).contains(market) ? groupInfo(groups, market) : null;
        }
        if (name.endsWith(".zip")) {
            String group = name.substring(0, name.length() - 4);
            List<String> tables = groups.get(group);
            return tables == null ? null : zip(group, tables);
        }
        return null;
    }

    /** Group name to its tables, in the order of groups.properties. */
    Map<String, List<String>> groups() throws IOException {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(dataDir, "groups.properties").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.indexOf('=') < 0) {
                continue;
            }
            List<String> tables = new ArrayList<>();
            for (String t : line.substring(line.indexOf('=') + 1).split(",")) {
                if (!t.trim().isEmpty()) {
                    tables.add(t.trim());
                }
            }
            groups.put(line.substring(0, line.indexOf('=')).trim(), tables);
        }
        return groups;
    }

    private List<String> markets(Map<String, List<String>> groups) {
        List<String> markets = new ArrayList<>();
        for (String group : groups.keySet()) {
            String market = marketOf(group);
            if (!markets.contains(market)) {
                markets.add(market);
            }
        }
        return markets;
    }

    /** The market of a group: its name up to the first table folder that exists ("hkfutures" is hk). */
    private String marketOf(String group) {
        for (int i = group.length(); i > 0; i--) {
            if (new File(dataDir, group.substring(0, i)).isDirectory()) {
                return group.substring(0, i);
            }
        }
        throw new IllegalArgumentException("no market folder for group " + group);
    }

    private File tableFile(String market, String table) {
        return new File(new File(dataDir, market), table + ".txt");
    }

    private long timestamp(String group, List<String> tables) {
        String market = marketOf(group);
        long ts = 0;
        for (String t : tables) {
            ts = Math.max(ts, tableFile(market, t).lastModified());
        }
        // whole seconds, as zip entries keep them
        return ts / 1000 * 1000;
    }

    private String md5(String group, List<String> tables) throws IOException {
        String market = marketOf(group);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (String t : tables) {
                md.update((market + t).getBytes(StandardCharsets.UTF_8));
                md.update(encode(tableFile(market, t)));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The aggregated digest: group lists plus digests and timestamps, for one market or all ("" ). */
    private byte[] digest(Map<String, List<String>> groups, String market) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            String m = marketOf(e.getKey());
            if (!market.isEmpty() && !market.equals(m)) {
                continue;
            }
            StringBuilder names = new StringBuilder();
            for (String t : e.getValue()) {
                names.append(names.length() == 0 ? "" : ",").append(m).append(t);
            }
            sb.append(e.getKey()).append('=').append(names).append('\n');
            sb.append(e.getKey()).append("Digest=").append(md5(e.getKey(), e.getValue())).append('\n');
            sb.append(e.getKey()).append("Ts=").append(timestamp(e.getKey(), e.getValue())).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private byte[] digestOnly(Map<String, List<String>> groups, String market) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            if (market.equals(marketOf(e.getKey()))) {
                sb.append(e.getKey()).append("Digest=").append(md5(e.getKey(), e.getValue())).append('\n');
                sb.append(e.getKey()).append("Ts=").append(timestamp(e.getKey(), e.getValue())).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Group descriptor lines, "group=table" without the market prefix. */
    private byte[] groupInfo(Map<String, List<String>> groups, String market) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            if (market.equals(marketOf(e.getKey()))) {
                for (String t : e.getValue()) {
                    sb.append(e.getKey().substring(market.length())).append('=').append(t).append("\r\n");
                }
            }
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private byte[] zip(String group, List<String> tables) throws IOException {
        String market = marketOf(group);
        long ts = timestamp(group, tables);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String t : tables) {
                ZipEntry entry = new ZipEntry(market + t);
                entry.setTime(ts);
                zip.putNextEntry(entry);
                zip.write(encode(tableFile(market, t)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * One table in the client's record layout (big-endian): int record count; int header length,
     * header {int data type, int version 3, int field count, 16 reserved bytes, per field: int
     * position, int 0, int key flag}; then per record: int length, the values in field order
     * (text: int byte length + UTF-8; short; int; long; float; double, by position).
     */
    static byte[] encode(File table) throws IOException {
        int type = 0;
        int[] fields = null;
        boolean[] keys = null;
        List<String[]> rows = new ArrayList<>();
        try (Reader r = new InputStreamReader(new FileInputStream(table), StandardCharsets.UTF_8)) {
            StringBuilder all = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0; ) {
                all.append(buf, 0, n);
            }
            for (String line : all.toString().split("\r?\n")) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("type:")) {
                    type = Integer.parseInt(line.substring(5).trim());
                } else if (line.startsWith("fields:")) {
                    String[] f = line.substring(7).trim().split("\\s+");
                    fields = new int[f.length];
                    keys = new boolean[f.length];
                    for (int i = 0; i < f.length; i++) {
                        keys[i] = f[i].startsWith("*");
                        fields[i] = Integer.parseInt(keys[i] ? f[i].substring(1) : f[i]);
                    }
                } else {
                    rows.add(line.split("\\|", -1));
                }
            }
        }
        if (fields == null) {
            throw new IOException(table + ": no fields line");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(4).putInt(rows.size()).array());
        ByteBuffer header = ByteBuffer.allocate(12 + 16 + fields.length * 12);
        header.putInt(type).putInt(3).putInt(fields.length).put(new byte[16]);
        for (int i = 0; i < fields.length; i++) {
            header.putInt(fields[i]).putInt(0).putInt(keys[i] ? 1 : 0);
        }
        writeBlock(out, header.array());
        for (String[] row : rows) {
            if (row.length != fields.length) {
                throw new IOException(table + ": " + row.length + " values for " + fields.length + " fields: " + String.join("|", row));
            }
            ByteArrayOutputStream rec = new ByteArrayOutputStream();
            for (int i = 0; i < fields.length; i++) {
                rec.write(value(fields[i], row[i].trim()));
            }
            writeBlock(out, rec.toByteArray());
        }
        return out.toByteArray();
    }

    private static void writeBlock(ByteArrayOutputStream out, byte[] block) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(block.length).array());
        out.write(block);
    }

    private static byte[] value(int pos, String v) {
        if (pos >= 0 && pos <= 9999) {
            byte[] s = v.getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(4 + s.length).putInt(s.length).put(s).array();
        } else if (pos <= 29999) {
            return ByteBuffer.allocate(2).putShort(Short.parseShort(v)).array();
        } else if (pos <= 59999) {
            return ByteBuffer.allocate(4).putInt(Integer.parseInt(v)).array();
        } else if (pos <= 99999) {
            return ByteBuffer.allocate(8).putLong(Long.parseLong(v)).array();
        } else if (pos <= 149999) {
            return ByteBuffer.allocate(4).putFloat(Float.parseFloat(v)).array();
        } else if (pos <= 209999) {
            return ByteBuffer.allocate(8).putDouble(Double.parseDouble(v)).array();
        }
        throw new IllegalArgumentException("unsupported field position " + pos);
    }

    /** Runs the server until the JVM ends: {@code UbdgServer [base URL] [data dir]}. */
    public static void main(String[] args) throws Exception {
        String baseUrl = args.length > 0 ? args[0] : DEFAULT_BASE;
        File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
        UbdgServer s = new UbdgServer(data, baseUrl).start();
        System.out.println("UBDG stand-in serving " + data + " at " + s.getBase());
        Thread.currentThread().join();
    }
}
