/*
 * Builds a logout URL that carries the request's member id, and turns the XML reply into a
 * Response whose status extra reports the outcome. hasCompleteParameter rejects requests without a
 * member_id extra and logs a warning. processRequest appends that id as the MemberID query
 * parameter to a fixed logout endpoint, and processResponse maps the reply's error code to a
 * status value.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LogoutDownloadTask extends HttpDownloadTask {
	private static final String TAG = "LogoutDownloadTask";
	private static final String BASE_URL_LOGOUT = "http://logon.valletro.com/product/qwmobile/login/logout.ashx";

	public LogoutDownloadTask(Context context, Request request,
			int retry, OnResponseListener listener,
			OnResponseListener feedbackListener) {
		super(context, request, retry, listener, feedbackListener);
	}

	public LogoutDownloadTask(Context context, Request request,
			OnResponseListener listener, OnResponseListener feedbackListener) {
		super(context, request, listener, feedbackListener);
	}

	@Override
	protected boolean hasCompleteParameter(Request request) {
		boolean isComplete = true;
		if (!request.hasExtra("member_id")) {
			isComplete = false;
			Util.w(TAG, "MISSING PARAMETER: member_id");
		}		
		return isComplete;
	}

	@Override
	protected String[] processRequest(Request request) {
		String memberQuery = "?MemberID=" + request.getStringExtra("member_id");

		return new String[] { BASE_URL_LOGOUT + memberQuery };
	}

	@Override
	protected Response processResponse(Request request, String... content) {
		Response response = new Response();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keep DOCTYPE declarations and external entities out of the parse
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// This runs only when the parser rejects the doctype feature; entity references
				// are then left unexpanded instead of being refused.
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Only the first string of content is parsed, read from its UTF-8 bytes.
			Document doc = db.parse(new ByteArrayInputStream(content[0]
					.getBytes("UTF-8")));

			Element root = doc.getDocumentElement();
			// A reply with no Error_Code element counts as success and gets status 0; otherwise
			// the first element's text is mapped, e.g. Error_Code 3 yields status 6.
			if (root.getElementsByTagName("Error_Code").item(0) != null) {
				// Codes other than 1 to 4 match no case, so the response gets no status extra.
				switch (Integer.parseInt(root.getElementsByTagName("Error_Code")
						.item(0).getTextContent())) {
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
				}
			} else {
				response.putExtra("status", 0);
			}
		} catch (Exception e) {
			// Any failure in parsing the XML or the code number is printed, and the response is
			// returned with no status extra.
			e.printStackTrace();
		}
		return response;
	}
}
