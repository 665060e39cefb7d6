package standin.http.news;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.http.HttpStandIn.Call;
import standin.http.HttpStandIn.Reply;

/**
 * The commentary and financial-article servers' replies, from data/news/commentary.txt and
 * data/news/finarticles.txt (see their headers): the paged commentary list and one commentary as
 * XML Headline elements whose children come in the order CommentaryDownloadTask(2) reads them,
 * the financial article list as "id;title;summary;date" records split by '|', and an article's page.
 */
public final class Articles {

    private final List<String[]> commentaries = new ArrayList<>();
    private final List<String[]> financial = new ArrayList<>();

    public Articles(List<String> commentaryLines, List<String> financialLines) {
        for (String line : commentaryLines) {
            commentaries.add(line.split("\\|", -1));
        }
        commentaries.sort(Comparator.comparing((String[] c) -> c[2]).reversed());
        for (String line : financialLines) {
            financial.add(line.split("\\|", -1));
        }
        financial.sort(Comparator.comparing((String[] f) -> f[3]).reversed());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A commentary as a Headline element: id, time (yyyy/MM/dd HH:mm), then fields 3 to 10, then its web page. */
    private static String headline(String[] c) {
        String t = c[2];
        String time = t.substring(0, 4) + "/" + t.substring(4, 6) + "/" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12);
        StringBuilder sb = new StringBuilder("<Headline><ID>").append(c[0]).append("</ID><DateTime>").append(time).append("</DateTime>");
        String[] names = {"ProductType", "Title", "Content", "PdfLink", "InstitutionName", "CommentatorName", "CommentatorPost", "CommentatorPhoto"};
        for (int i = 0; i < names.length; i++) {
            sb.append('<').append(names[i]).append('>').append(xml(c[3 + i])).append("</").append(names[i]).append('>');
        }
        return sb.append("<WebSiteUrl>http://portal.example/commentary/").append(c[0]).append("</WebSiteUrl></Headline>").toString();
    }

    /** getcommentary.ashx: page pageno of pagesize (10) commentaries of a language, newest first, with the page count. */
    public Reply commentaryList(Call c) {
        List<String[]> list = new ArrayList<>();
        for (String[] commentary : commentaries) {
            if (commentary[1].equalsIgnoreCase(c.param("language", "en"))) {
                list.add(commentary);
            }
        }
        int size = Integer.parseInt(c.param("pagesize", "10"));
        int page = Integer.parseInt(c.param("pageno", "1"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Commentaries><TotalPageCount>")
                .append(Math.max(1, (list.size() + size - 1) / size)).append("</TotalPageCount>");
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
            sb.append(headline(list.get(i)));
        }
        return Reply.xml(sb.append("</Commentaries>").toString());
    }

    /** getcommentarycontent.ashx: the commentary newsid in a language; an unknown one gets an error_code. */
    public Reply commentary(Call c) {
        for (String[] commentary : commentaries) {
            if (commentary[0].equalsIgnoreCase(c.param("newsid", "")) && commentary[1].equalsIgnoreCase(c.param("language", "en"))) {
                return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Commentary>" + headline(commentary) + "</Commentary>");
            }
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Commentary><error_code>1</error_code></Commentary>");
    }

    /** getfinarticlecdf.ashx: the articles of typeId (3 specials, 4 people) in a language, at most pageSize (10); "1" for none. */
    public Reply financialList(Call c) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        int size = Integer.parseInt(c.param("pageSize", "10"));
        for (String[] f : financial) {
            if (f[1].equalsIgnoreCase(c.param("language", "en")) && f[2].equals(c.param("typeId")) && count++ < size) {
                sb.append(sb.length() == 0 ? "" : "|").append(f[0]).append(';').append(f[4]).append(';').append(f[5]).append(';').append(f[3]);
            }
        }
        return Reply.text(sb.length() == 0 ? "1" : sb.toString());
    }

    /**
     * finarticle/facontent.aspx: for artid and language, the address of the article's page (the app
     * loads the reply as a URL); with format=html, that page. "1" for an unknown article.
     */
    public Reply financialArticle(Call c) {
        for (String[] f : financial) {
            if (f[0].equalsIgnoreCase(c.param("artid", "")) && f[1].equalsIgnoreCase(c.param("language", "en"))) {
                if ("html".equals(c.param("format"))) {
                    return Reply.html("<html><head><meta charset=\"utf-8\"/></head><body><h1>" + xml(f[4]) + "</h1><p>" + f[3] + "</p>" + f[6] + "</body></html>");
                }
                return Reply.text(c.scheme + "://" + c.host + c.path + "?language=" + f[1] + "&artid=" + f[0] + "&format=html");
            }
        }
        return Reply.text("1");
    }
}
