/*
 * Fetches one commentary article as XML and turns it into a list holding a single Commentary.
 * buildUrls puts the language code and commentary id into one query URL, and parseResponse reads
 * the only fetched body, checks its shape and copies eleven positional child values into the
 * Commentary. Status 0 carries that list in "body"; statuses 6 and 5 carry the raw reply text
 * instead.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;

import com.valletro.android.dm.model.Commentary;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommentaryDownloadTask extends DataDownloadTask {
    public CommentaryDownloadTask(final Context context, final Request request,
            final RequestHandler callback, final RequestHandler listener) {
        super(context, request, callback, listener);
    }

    @Override
    protected boolean validateParams(final Request request) {
        // Both extras are required; if either is missing, start2 throws before any fetch. The
        // language value is an index into LogonConfig.languageCodes, and 0 is used when it is
        // absent.
        return request.hasExtra("language") & request.hasExtra("commentary_id");
    }

    @Override
    protected String[] buildUrls(final Request request) {
        // Exactly one URL is built, so parseResponse only ever reads rawData[0].
        return new String[] {new StringBuffer("http://www.valletro.com/apps/data/iphone/getcommentarycontent.ashx")
                .append("?language=").append(
                        LogonConfig.languageCodes[request.getIntExtra("language", 0)])
                .append("&newsid=").append(
                        request.getStringExtra("commentary_id")).toString()};
    }

    @Override
    protected Response parseResponse(final Request request, final String... rawData) {
        Response response = new Response();
        ArrayList<Commentary> list = new ArrayList<>();
        Commentary commentary;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Asks the parser to reject any document that carries a DOCTYPE declaration; a
                // parser without this feature throws ParserConfigurationException here, which is
                // ignored so that parsing still goes on.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // The platform parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(rawData[0].getBytes("UTF-8")));

            Element root = document.getDocumentElement();
            NodeList headlineList = root.getElementsByTagName("Headline");

            // Zero Headline elements and several Headline elements anywhere under the root are
            // both treated as a wrong shape, giving status 6 with the raw text.
            if (headlineList.getLength() != 1) {
                response.putExtra("status", 6);
                response.putExtra("body", rawData[0]);
                return response;
            }
            Node headline = headlineList.item(0);
            NodeList properties = headline.getChildNodes();
            // getChildNodes also counts text nodes, so a count of exactly 11 means the fields must
            // sit next to each other with no whitespace between them; any other count gives status
            // 6.
            if (properties.getLength() != 11) {
                response.putExtra("status", 6);
                response.putExtra("body", rawData[0]);
                return response;
            }

            commentary = new Commentary();
            // Fields are read by position, not by tag name: child 0 is the id, child 1 the date,
            // and so on through child 10.
            commentary.putExtra("commentary_id", properties.item(0).getTextContent());
            // date_time is stored as epoch milliseconds; a date that
            // LogonConfig.dateTimeSlashFormat cannot parse throws and ends in the status 5 branch.
            commentary.putExtra("date_time", LogonConfig.dateTimeSlashFormat
                    .parse(properties.item(1).getTextContent()).getTime());
            commentary.putExtra("product_type", properties.item(2).getTextContent());
            commentary.putExtra("title", properties.item(3).getTextContent());
            commentary.putExtra("content", properties.item(4).getTextContent());
            commentary.putExtra("pdf_link", properties.item(5).getTextContent());
            commentary.putExtra("institution_name", properties.item(6).getTextContent());
            commentary.putExtra("commentator_name", properties.item(7).getTextContent());
            commentary.putExtra("commentator_post", properties.item(8).getTextContent());
            commentary.putExtra("commentator_photo", properties.item(9).getTextContent());
            commentary.putExtra("web_site_url", properties.item(10).getTextContent());
        } catch (Exception e) {
            // Any failure, whether from malformed XML, encoding or date parsing, gives status 5
            // with the raw text.
            response.putExtra("status", 5);
            response.putExtra("body", rawData[0]);
            return response;
        }

        list.add(commentary);

        // Success always yields a list of exactly one commentary.
        response.putExtra("status", 0);
        response.putParcelableArrayListExtra("body", list);

        return response;
    }
}
