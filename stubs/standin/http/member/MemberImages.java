package standin.http.member;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;

/**
 * Stand-in for the member image services: the members' profile pictures, which
 * setprofileimage.ashx takes as the "profile" part of a multipart form (MyPageFragment after the
 * crop) and getprofileimage.ashx hands back (Glide), kept in memory by member id; and the login
 * screen's promotion backgrounds, getimgconfig.ashx (LoginBgRemoteDatasource) naming one image a
 * language and screen width class, each at /apps/loginbg/{lang}_w{width}.png, drawn here: a solid
 * panel in the language's colour, its language code written on it, stored without compression
 * (the app keeps a downloaded background only above 100,000 bytes, as a real photo would be).
 */
public final class MemberImages {

    private static final String[][] LANGUAGES = {{"TC", "#1565C0"}, {"SC", "#2E7D32"}, {"EN", "#6A1B9A"}};

    private final Members members;
    private final Map<String, byte[]> profiles = new ConcurrentHashMap<>();

    public MemberImages(Members members) {
        this.members = members;
    }

    /** setprofileimage.ashx: "100" once the picture is kept, "101" for an unknown member, "102" without a picture. */
    public Reply upload(Call call) {
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return Reply.text("102");
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String memberId = null;
        byte[] picture = null;
        byte[] body = call.body;
        int at = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (at >= 0) {
            int headStart = at + boundary.length() + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd < 0 ? headStart : headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (head.contains("name=\"memberid\"")) {
                memberId = new String(value, StandardCharsets.UTF_8).trim();
            } else if (head.contains("name=\"profile\"")) {
                picture = value;
            }
            at = next + 2;
        }
        if (memberId == null || !memberId.startsWith("PRO") || !members.exists(memberId.substring(3))) {
            return Reply.text("101");
        }
        if (picture == null || picture.length == 0) {
            return Reply.text("102");
        }
        profiles.put(memberId, picture);
        return Reply.text("100");
    }

    /** getprofileimage.ashx?memberid=: the member's picture, or 404 while there is none. */
    public Reply download(Call call) {
        byte[] picture = profiles.get(call.param("memberid", ""));
        return picture == null ? Reply.status(404, "no profile picture") : Reply.bytes("image/png", picture);
    }

    /** getimgconfig.ashx: one background a language, each with its two widths and a landing page. */
    public Reply config(Call call) {
        String base = call.scheme + "://" + call.host + "/apps/loginbg/";
        StringBuilder json = new StringBuilder("{");
        for (String[] language : LANGUAGES) {
            String code = language[0].toLowerCase(Locale.ROOT);
            json.append(json.length() > 1 ? "," : "").append('"').append(language[0]).append("\":{\"images\":{")
                    .append("\"w360\":\"").append(base).append(code).append("_w360.png\",")
                    .append("\"w320\":\"").append(base).append(code).append("_w320.png\"},")
                    .append("\"landing\":\"").append(call.scheme).append("://").append(call.host)
                    .append("/web/promotion.aspx?lang=").append(code).append("\"}");
        }
        return Reply.json(json.append('}').toString());
    }

    /** The paths of the backgrounds, one a language and width class. */
    public static String[] backgroundPaths() {
        String[] paths = new String[LANGUAGES.length * 2];
        for (int i = 0; i < LANGUAGES.length; i++) {
            paths[2 * i] = "/apps/loginbg/" + LANGUAGES[i][0].toLowerCase(Locale.ROOT) + "_w360.png";
            paths[2 * i + 1] = "/apps/loginbg/" + LANGUAGES[i][0].toLowerCase(Locale.ROOT) + "_w320.png";
        }
        return paths;
    }

    /** /apps/loginbg/{lang}_w{width}.png: the background of a language as a PNG, width dp wide. */
    public Reply background(Call call) throws IOException {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        String lang = name.substring(0, 2).toUpperCase(Locale.ROOT);
        int width = Integer.parseInt(name.substring(4, 7));
        for (String[] language : LANGUAGES) {
            if (language[0].equals(lang)) {
                System.setProperty("java.awt.headless", "true");
                BufferedImage image = new BufferedImage(width * 2, 192, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.decode(language[1]));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
                g.drawString(lang, 32, 120);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(1.0f);
                try (ImageOutputStream out = ImageIO.createImageOutputStream(png)) {
                    writer.setOutput(out);
                    writer.write(null, new IIOImage(image, null, null), param);
                }
                writer.dispose();
                return Reply.bytes("image/png", png.toByteArray());
            }
        }
        return Reply.status(404, "no background " + name);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
