/*
 * Logs a user in by sending credentials, language and style as query parameters to an HTTPS
 * endpoint and reading its XML reply. parseXml builds a DOM, and collectAccounts flattens the
 * element children of every Account element into one tag-to-text map. parseResponse wraps that map
 * in a ConfigMap. An Error_Code entry is mapped to a status code. Without one, the map's fields
 * fill a User that is returned in a one-element list under "body".
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.common.ConfigMap;
import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

public class LoginDownloadTask extends DataDownloadTask {

    /**
     * The host comes from LogonConfig.hostName and is read once, when the class is initialized.
     */
    private final static String LOGIN_URL = "https://" + LogonConfig.hostName + "/product/QWMobile/login/login.ashx";

    public LoginDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler error) {
        super(context, request, handler, error);
    }

    /**
     * Parses a complete XML string into a DOM Document. Where the parser supports the feature, any
     * DOCTYPE in the reply is rejected, so no entity declarations are processed. Entity reference
     * expansion is also turned off. A parser without that feature keeps its other defaults.
     */
    public static Document parseXml(String body) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(body));
        return db.parse(is);
    }

    /**
     * Returns the trimmed value of the first text or CDATA child, skipping other child types. A
     * null node, a node with no such child, or a DOMException all give "". For example, <a>
     * <b/>x</a> gives "", because the whitespace text node before <b/> is found first.
     */
    public static final String getNodeText(Node node) {
        try {
            if (node != null && node.hasChildNodes()) {
                node = node.getFirstChild();
                while (node != null) {
                    if (node.getNodeType() == Node.CDATA_SECTION_NODE
                            || node.getNodeType() == Node.TEXT_NODE) {
                        return node.getNodeValue().trim();
                    }
                    node = node.getNextSibling();
                }
            }
        } catch (DOMException e) {
        }
        return "";
    }

    /**
     * Merges the element children of all given nodes into one map keyed by tag name. A tag that
     * repeats, inside one Account or across several, overwrites the earlier value, so only the
     * last one survives. Whitespace text and other non-element children are skipped.
     */
    private HashMap<String, String> collectAccounts(Document doc, NodeList accounts) {
        HashMap<String, String> accountValues = new HashMap<String, String>();
        for (int i = 0; i < accounts.getLength(); i++) {
            Node account = accounts.item(i);
            NodeList childs = account.getChildNodes();
            for (int n = 0; n < childs.getLength(); n++) {
                if (childs.item(n).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element field = (Element) childs.item(n);
                Util.logInfo("LoginDownloadTask.parsingXML", field.getTagName());
                accountValues.put(field.getTagName(), getNodeText(field));
            }
        }
        return accountValues;
    }

    private HashMap<String, String> parseAccounts(String body) throws Exception {
        Document doc = parseXml(body);
        NodeList accounts = doc.getElementsByTagName("Account");
        return collectAccounts(doc, accounts);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Both checks always run, so one call logs every missing credential before returning
        // false.
        boolean valid = true;
        if (!request.hasExtra("user_id")) {
            valid = false;
            Util.logDebug("LoginDownloadTask", "MISSING PARAMETER: user_id");
        }
        if (!request.hasExtra("password")) {
            valid = false;
            Util.logDebug("LoginDownloadTask", "MISSING PARAMETER: password");
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // The id and password are URI-encoded because they may contain reserved characters. The
        // language indexes LogonConfig.languageCodes with a default of 0, and the style defaults
        // to 3.
        return new String[]{LOGIN_URL + "?username=" + Uri.encode(request.getStringExtra("user_id")) + "&password=" + Uri.encode(request.getStringExtra("password")) + "&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)] + "&styte=" + request.getIntExtra("style", 3) + "&device=AndroidPhone&app=MW"};
    }

    @Override
    protected Response parseResponse(Request request, String... data) {

        Response response = new Response();

        try {
            ConfigMap config = new ConfigMap(parseAccounts(data[0]));
            // Each listed Error_Code maps to its own status, and the response returns without the
            // usual user fields. A code outside the listed cases sets no status. A non-numeric
            // code throws, and the catch below handles it.
            if (config.get("Error_Code") != null) {
                switch (Integer.parseInt(config.get("Error_Code"))) {
                    case 1:
                        response.putExtra("status", 101);
                        break;
                    case 3:
                        response.putExtra("status", 103);
                        break;
                    case 5:
                        response.putExtra("status", 105);
                        break;
                    case 7:
                        response.putExtra("status", 107);
                        break;
                    case 2:
                        response.putExtra("status", 11);
                        break;
                    case 4:
                        response.putExtra("status", 104);
                        break;
                    case 11:
                        // Code 11 still returns a User, carrying the submitted credentials and the
                        // Email field.
                        response.putExtra("status", 1011);
                        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
                        User user = new User();
                        user.putExtra("user_id", request.getStringExtra("user_id"));
                        user.putExtra("password", request.getStringExtra("password"));
                        user.putExtra("email", config.get("Email"));
                        list.add(user);
                        response.putExtra("body", list);
                        break;

                    case 999:
                        response.putExtra("status", 3);
                        break;

                }
                return response;
            }
            // Status 0 is set before the fields are read. If a later parse throws, the catch
            // returns status 0 with no body.
            response.putExtra("status", 0);

            ArrayList<Parcelable> list = new ArrayList<Parcelable>();
            User user = new User();
            user.putExtra("user_id", request.getStringExtra("user_id"));
            user.putExtra("password", request.getStringExtra("password"));
            user.putExtra("member_id", config.get("MID"));
            user.putExtra("product_group", config.get("PG"));
            user.putExtra("session_id", config.get("SID"));
            user.putExtra("access_level", Integer.parseInt(config.get("AL")));
            // Future is stored both as a level and as a flag that is true for any positive level:
            // "2" gives future true and future_level 2. TenD is true for any non-zero value.
            user.putExtra("future", Integer.parseInt(config.get("Future")) > 0);
            user.putExtra("future_level", Integer.parseInt(config.get("Future")));
            user.putExtra("ten_depth", Integer.parseInt(config.get("TenD")) != 0);
            user.putExtra("polling_interval", Integer.parseInt(config.get("StrmUpdInt")));
            user.putExtra("login_check_interval", Integer.parseInt(config.get("LoginChkInt")));
            user.putExtra("Portfolio", Integer.parseInt(config.get("Portfolio")));
            user.putExtra("email", config.get("Email"));
            // Only the exact string "1" marks the price alert as paid.
            user.putExtra("is_price_alert_paid", config.get("PriceAlert").equals("1"));
            // Message is read with a default of "" and stored trimmed.
            user.putExtra("message", config.getOrDefault("Message", "").trim());
            list.add(user);

            response.putExtra("body", list);
            return response;

        } catch (Exception e) {
            // Any failure, including malformed XML, ends here and returns whatever status was set
            // so far, possibly none.
            e.printStackTrace();
            return response;
        }
    }
}
