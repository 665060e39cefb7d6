package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;

import com.valletro.android.dm.model.Commentary;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The CommentaryDownloadTask2 instances class will be logic responsible for
 * retrieving commentary(financial press) data.
 */
public class CommentaryDownloadTask2 extends DataDownloadTask {

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 * 			The context to be used.
	 * @param request
	 * 			The request to be processed.
	 * @param onPre
	 * 			The callback that will run before this task is executed.
	 * @param onPost
	 * 			The callback that will run after this task has completed.
	 */
	public CommentaryDownloadTask2(Context context, Request request, RequestHandler onPre, RequestHandler onPost) {
		super(context, request, onPre, onPost);
	}

	@Override
	protected boolean validateParams(Request request) {
		boolean isValid = true;

		// The language is not required; a default is used when it is absent
		request.hasExtra("language");

		if (!request.hasExtra("page_no")) {
			isValid = false;
		}

		return isValid;
	}

	@Override
	protected String[] buildUrls(Request request) {
		String[] urls = new String[1];

		// Build URL string
		StringBuilder url = new StringBuilder();
		url.append("http://portal.example/apps/data/iphone/getcommentary.ashx");

		int lang = request.getIntExtra("language", 0);
		url.append("?language=" + LogonConfig.languageCodes[lang]);

		int pageNo = request.getIntExtra("page_no", 1);
		url.append("&pageno=" + pageNo);

		url.append("&pagesize=" + 10);

		urls[0] = url.toString();
		return urls;
	}

	@Override
	protected Response parseResponse(Request request, String... result) {
		Response response = new Response();
		ArrayList<Intent> arrCommentary = new ArrayList<Intent>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using document builder. Now we have access to XML
			// document
			Document doc = db.parse(new ByteArrayInputStream(result[0].getBytes("UTF-8")));
			Element document = doc.getDocumentElement();

			if (document.getElementsByTagName("error_code").item(0) != null) {
                response.putExtra("status", 6);
                response.putExtra("body", result[0]);
				return response;
			}

            response.putExtra("status", 0);

			int totalPageNo = 0;

			try {
				if (document.getElementsByTagName("TotalPageCount").getLength() > 0) {
					totalPageNo = Integer.parseInt(document.getElementsByTagName("TotalPageCount").item(0).getTextContent());
				}
			} catch (Exception e) {
			}

			Header header = new Header();
			header.putExtra("total", totalPageNo);

            response.putExtra("header", header);

			NodeList listNode = document.getElementsByTagName("Headline");
			NodeList nodeSet;
			Commentary commentary;

			for (int i = 0; i < listNode.getLength(); i++) {
				nodeSet = listNode.item(i).getChildNodes();
				commentary = new Commentary();

				commentary.putExtra("commentary_id", nodeSet.item(0).getTextContent());
				commentary.putExtra("date_time", LogonConfig.SHORT_SELL_DATE_FORMAT.parse(nodeSet.item(1).getTextContent()).getTime());
				commentary.putExtra("product_type", nodeSet.item(2).getTextContent());
				commentary.putExtra("title", nodeSet.item(3).getTextContent());
				commentary.putExtra("content", nodeSet.item(4).getTextContent());
				commentary.putExtra("pdf_link", nodeSet.item(5).getTextContent());
				commentary.putExtra("institution_name", nodeSet.item(6).getTextContent());
				commentary.putExtra("commentator_name", nodeSet.item(7).getTextContent());
				commentary.putExtra("commentator_post", nodeSet.item(8).getTextContent());
				commentary.putExtra("commentator_photo", nodeSet.item(9).getTextContent());
				commentary.putExtra("web_site_url", nodeSet.item(10).getTextContent());

				arrCommentary.add(commentary);
			}
		} catch (Exception e) {
			response.putExtra("status", 6);
			response.putExtra("body", result[0]);
			return response;
		}

		response.putParcelableArrayListExtra("body", arrCommentary);
		return response;
	}

}
