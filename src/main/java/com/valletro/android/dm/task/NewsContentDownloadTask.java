/*
 * Fetches the full content of one news item and parses the XML reply into a single News object in
 * a list under body. source_id decides which of two endpoints is used and which SourceID value is
 * sent. news_id, language and an optional market and category fill the rest of the query. The
 * parser takes the first NewsID, DateTime, Title and Content elements and every Photo and
 * Thumbnail child element. It turns off external entities where the parser supports that.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsContentDownloadTask extends DataDownloadTask {

	public NewsContentDownloadTask(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		// All three checks run even after one fails, so every missing extra is logged before false
		// is returned.
		boolean grantAccess = true;
		if (!request.hasExtra("language")) {
			grantAccess = false;
			Util.logDebug("NewsContentDownloadTask", "MISSING PARAMETER: language");
		}
		if (!request.hasExtra("source_id")) {
			grantAccess = false;
			Util.logDebug("NewsContentDownloadTask", "MISSING PARAMETER: source_id");
		}
		if (!request.hasExtra("news_id")) {
			grantAccess = false;
			Util.logDebug("NewsContentDownloadTask", "MISSING PARAMETER: news_id");
		}
		return grantAccess;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder sb = new StringBuilder();
		String sId = "AAFN";
		// "AAFN" in any letter case, "aafndzh" or "dzh" go to the db endpoint; every other source
		// goes to the rt endpoint.
		if (request.getStringExtra("source_id").equalsIgnoreCase("AAFN") || request.getStringExtra("source_id").equals("aafndzh")
				|| request.getStringExtra("source_id").equals("dzh")) {
			sb.append("http://www.valletro.com/apps/data/iphone/getdbnewscontent.ashx");
		} else {
			sb.append("http://www.valletro.com/apps/data/iphone/getrtnewscontent.ashx");
		}
		// For "aafndzh", SourceID becomes "dzh" when is_sh is present and "AAFN" otherwise. Any
		// other value is sent as given, so "aafn" stays lowercase.
		if (request.getStringExtra("source_id").equals("aafndzh")) {
			sId = request.hasExtra("is_sh") ? "dzh" : sId;
		} else {
			sId = request.getStringExtra("source_id");
		}

		sb.append("?SourceID=" + sId);
		sb.append("&newsid=" + request.getStringExtra("news_id").trim());
		sb.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		if (request.hasExtra("market_id")) {
			// category_id is sent only together with market_id, and validateParams does not check
			// it.
			sb.append("&market_id=" + request.getStringExtra("market_id"));
			sb.append("&categoryid=" + request.getStringExtra("category_id"));
		}

		Util.logDebug("NewsContentDownloadTask", "url=" + sb.toString());
		return new String[] { sb.toString() };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();
		ArrayList<News> newsArrayList = new ArrayList<News>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// If the parser rejects these feature settings, the exception is swallowed and
				// parsing goes on with the factory defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The body is encoded as UTF-8 bytes before parsing. Malformed XML throws into the
			// outer catch, which leaves status unset and the list empty.
			Document document = db.parse(new ByteArrayInputStream(strs[0].getBytes("UTF-8")));
			Element root = document.getDocumentElement();

			// Status 0 is set only after the document parses, so a parse failure never reports 0.
			response.putExtra("status", 0);

			News news = new News();
			NodeList nodeList;

			// getElementsByTagName searches all descendants, so the first match anywhere under the
			// root is used, not only a direct child.
			nodeList = root.getElementsByTagName("NewsID");
			if (nodeList.getLength() > 0) {
				news.putExtra("news_id", nodeList.item(0).getTextContent());
			}

			nodeList = root.getElementsByTagName("DateTime");
			if (nodeList.getLength() > 0) {
				// DateTime is read with LogonConfig.dateTimeSecondsFormat into epoch millis. A
				// parse failure jumps to the outer catch and drops the whole News, although status
				// is already 0.
				news.putExtra("date_time", LogonConfig.dateTimeSecondsFormat.parse(nodeList.item(0).getTextContent()).getTime());
			}

			nodeList = root.getElementsByTagName("Title");
			if (nodeList.getLength() > 0) {
				news.putExtra("headline", nodeList.item(0).getTextContent());
			}

			nodeList = root.getElementsByTagName("Photos");
			if (nodeList.getLength() > 0) {
				Element e = (Element) nodeList.item(0);
				NodeList photoList = e.getElementsByTagName("Photo");
				// The array is sized by the number of Photo elements, so an empty Photos element
				// stores an empty array rather than leaving photos unset.
				String[] photoStrs = new String[photoList.getLength()];
				for (int i = 0; i < photoStrs.length; i++) {
					photoStrs[i] = photoList.item(i).getTextContent();
				}
				news.putExtra("photos", photoStrs);
			}

			nodeList = root.getElementsByTagName("Thumbnails");
			if (nodeList.getLength() > 0) {
				Element e = (Element) nodeList.item(0);
				NodeList photoList = e.getElementsByTagName("Thumbnail");
				String[] photoStrs = new String[photoList.getLength()];
				for (int i = 0; i < photoStrs.length; i++) {
					photoStrs[i] = photoList.item(i).getTextContent();
				}
				news.putExtra("thumbnails", photoStrs);
			}

			nodeList = root.getElementsByTagName("Content");
			if (nodeList.getLength() > 0) {
				news.putExtra("content", nodeList.item(0).getTextContent());
			}

			// The News is added only when every step above has succeeded; any exception leaves the
			// body as an empty list.
			newsArrayList.add(news);
		} catch (Exception e) {
			e.printStackTrace();
		}

		response.putParcelableArrayListExtra("body", newsArrayList);
		return response;
	}
}
