package standin.http.news;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import standin.http.HttpStandIn.Reply;

/**
 * The news image host's pictures (plib.example/news/image/medialib/): each image the news data
 * names is drawn as one solid colour taken from its name, full size (320x180) or as its
 * thumbnail "name_s.ext" (96x54), in the format its extension names.
 */
public final class Images {

    private Images() {
    }

    /** The thumbnail's name of an image: "a.jpg" gives "a_s.jpg". */
    public static String thumbnail(String image) {
        int dot = image.indexOf('.');
        return dot < 0 ? image + "_s" : image.substring(0, dot) + "_s" + image.substring(dot);
    }

    public static Reply reply(String image, boolean thumbnail) throws IOException {
        BufferedImage picture = new BufferedImage(thumbnail ? 96 : 320, thumbnail ? 54 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.getHSBColor((image.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.dispose();
        boolean png = image.toLowerCase().endsWith(".png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, png ? "png" : "jpg", out);
        return Reply.bytes(png ? "image/png" : "image/jpeg", out.toByteArray());
    }
}
