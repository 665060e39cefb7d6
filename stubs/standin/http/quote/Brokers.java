package standin.http.quote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.http.HttpStandIn;

/**
 * Stand-in for the broker-number lists ({@code bkrIDEng.htm}, {@code bkrIDGb.htm} in GB2312,
 * {@code bkrIDChi.htm} in Big5): "id;name|id;name...", from {@code data/quote/brokers.txt}; the
 * broker queues of the quote stand-ins use the same numbers.
 */
public final class Brokers {

    /** The first broker number and how many there are; the queues pick among them. */
    public static final int ID_BASE = 1100, COUNT = 12;

    private final List<String[]> rows = new ArrayList<>();

    public Brokers(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\\|"));
            }
        }
    }

    /** The list in a language (0 en, 1 sc, 2 tc), in that language's legacy encoding. */
    public HttpStandIn.Reply list(int language) {
        StringBuilder b = new StringBuilder();
        for (String[] r : rows) {
            b.append(b.length() > 0 ? "|" : "").append(r[0]).append(';').append(r[1 + language]);
        }
        Charset cs = Charset.forName(language == 1 ? "GB2312" : language == 2 ? "Big5" : "ISO-8859-1");
        return HttpStandIn.Reply.bytes("text/html; charset=" + cs.name(), b.toString().getBytes(cs));
    }
}
