/*
 * Logs a member out by calling a logout endpoint on LogonConfig.hostName over HTTPS with the
 * member's ID. It then reads the XML reply and maps its Error_Code, if any, to a status value on
 * the Response.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class LogoutTask extends DataDownloadTask {

    /**
     * Built once, when the class is loaded, from the value of LogonConfig.hostName at that time.
     */
    private static final String logoutUrl = "https://" + LogonConfig.hostName + "/product/qwmobile/login/logout.ashx";

    public LogoutTask(Context context, Request request, RequestHandler successHandler,
            RequestHandler failedHandler) {
        super(context, request, successHandler, failedHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        if (!request.hasExtra("member_id")) {
            Util.logDebug("LogoutDownloadTask", "MISSING PARAMETER: member_id");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        // member_id is the only request value sent; it is appended to the query as given.
        return new String[] { logoutUrl + "?MemberID=" + request.getStringExtra("member_id") };
    }

    @Override
    protected Response parseResponse(Request request, String... output) {
        final Response response = new Response();

        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Never resolve external entities
            db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // The reply string is turned into UTF-8 bytes because the parser reads a byte stream.
            InputStream inStream = new ByteArrayInputStream(output[0].getBytes("UTF-8"));
            Element element = db.parse(inStream).getDocumentElement();
            // The absence of any Error_Code element counts as success; when present, only the
            // first one is read.
            if (element.getElementsByTagName("Error_Code").item(0) != null) {
                // Error codes 1 to 4 map to statuses 8, 11, 6 and 3; other codes set no status,
                // and non-numeric text throws into the catch below.
                switch (Integer.parseInt(element.getElementsByTagName("Error_Code").item(0).getTextContent())) {
                case 1:
                    response.putExtra("status", 8);
                    break;
                case 2:
                    response.putExtra("status", 11);
                    break;
                case 3:
                    response.putExtra("status", 6);
                    break;
                case 4:
                    response.putExtra("status", 3);
                    break;
                default:
                    break;
                }
            } else {
                // logout succeeded
                response.putExtra("status", 0);
            }
        } catch (Exception e) {
            // A parse failure is only printed, and the response is returned without a status.
            e.printStackTrace();
        }

        return response;
    }
}
