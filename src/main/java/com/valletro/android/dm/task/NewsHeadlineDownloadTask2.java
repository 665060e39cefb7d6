/*
 * Fetches one page of news headlines for a source and category and parses the XML reply into a
 * header and a list of News objects. buildUrls adds an optional page size, market and stock
 * symbol, plus a few flags that depend on the source or category. It then lowercases the whole
 * URL. parseResponse returns the raw reply with status 6 when the reply contains an error_code
 * element. Otherwise it stores TotalPageCount in the header and builds one News for each Headline
 * element from the first matching child elements.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.network.repo.DateTimeUtils;
import com.valletro.mwinner.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsHeadlineDownloadTask2 extends DataDownloadTask {

	public NewsHeadlineDownloadTask2(Context context, Request request, RequestHandler success, RequestHandler error) {
		super(context, request, success, error);
	}

	@Override
	protected boolean validateParams(Request request) {
		// All four checks run even after one fails, so every missing extra is logged before false
		// is returned.
		boolean grantAccess = true;
		if (!request.hasExtra("language")) {
			grantAccess = false;
			Util.logDebug("NewsHeadlineDownloadTask", "MISSING PARAMETER: language");
		}
		if (!request.hasExtra("source_id")) {
			grantAccess = false;
			Util.logDebug("NewsHeadlineDownloadTask", "MISSING PARAMETER: source_id");
		}
		if (!request.hasExtra("page_no")) {
			grantAccess = false;
			Util.logDebug("NewsHeadlineDownloadTask", "MISSING PARAMETER: page_no");
		}

		if (!request.hasExtra("category_id")) {
			grantAccess = false;
			Util.logDebug("NewsHeadlineDownloadTask", "MISSING PARAMETER: category_id");
		}
		return grantAccess;
	}

	@Override
	protected String[] buildUrls(Request request) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.valletro.com/apps/data/iphone/getdbnewsheadline.ashx");
		sb.append("?SourceID=" + request.getStringExtra("source_id"));
		sb.append("&CategoryID=" + request.getStringExtra("category_id"));
		// The default of 1 applies only to the URL, since validateParams already requires page_no.
		sb.append("&PageNo=" + request.getIntExtra("page_no", 1));

		if (request.hasExtra("page_size")) {
			sb.append("&pageSize=" + request.getIntExtra("page_size", 0));
		}
		sb.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
		if (request.hasExtra("market_id")) {
			sb.append("&market_id=" + request.getStringExtra("market_id"));
		}

		// The symbol is the absolute value of code, formatted with width 6 when
		// Util.isActiveStatus(code) is true and width 5 otherwise.
		if (request.hasExtra("code")) {
			int code = request.getIntExtra("code", 0);
			boolean isIndex = Util.isActiveStatus(code);
			sb.append("&Symbol=" + AppUtils.formatFixed(Math.abs(code), isIndex ? 6 : 5, false));
		}

		if ("mostread".equals(request.getStringExtra("category_id"))) {// 僅用於most read 功能
			sb.append("&energybar=1");
		}

		// Only the first page of category "71" asks for tnsize=m; later pages omit it.
		if ("71".equals(request.getStringExtra("category_id"))) {
			int page_no = request.getIntExtra("page_no", 1);
			if (page_no == 1) {
				sb.append("&tnsize=m");
			}
		}

		if ("AAMM".equals(request.getStringExtra("source_id"))) {
			// For source AAMM, quality defaults to 2. Only quality 0 sends datatype=1; any other
			// value, including the default, sends 0.
			int quality = request.getIntExtra("quality", 2);
			sb.append("&datatype=");
			sb.append(quality == 0 ? "1" : "0");
		}

		sb.append("&productcode=aamwinner");

		sb.append("&appversion=6.58.1");
		// Lowercasing covers the values as well as the keys, so SourceID=AAMM is sent as
		// sourceid=aamm.
		return new String[] { sb.toString().toLowerCase() };
	}

	@Override
	protected Response parseResponse(Request request, String... strs) {
		Response response = new Response();
		Header header;
		ArrayList<News> newsArrayList = new ArrayList<News>();
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document document = db.parse(new ByteArrayInputStream(strs[0].getBytes("UTF-8")));
			Element root = document.getDocumentElement();

			// item(0) is null when no error_code element exists. Any error_code anywhere in the
			// document returns the raw reply with status 6 and no header.
			if (root.getElementsByTagName("error_code").item(0) != null) {
				response.putExtra("status", 6);
				response.putExtra("body", strs[0]);
				return response;
			}
			response.putExtra("status", 0);

			// total stays 0 when TotalPageCount is absent.
			int total = 0;
			try {
				if (root.getElementsByTagName("TotalPageCount").getLength() > 0) {
					total = Integer.parseInt(root.getElementsByTagName("TotalPageCount").item(0).getTextContent());
				}
			} catch (Exception e) {
				// an unreadable page count is treated as 0
			}
			header = new Header();
			header.putExtra("total", total);
			response.putExtra("header", header);

			NodeList nodeList;
			NodeList headlineList = root.getElementsByTagName("Headline");
			Element headline;
			News newsList;
			// Headlines are read in document order, including Headline elements nested at any
			// depth.
			for (int i = 0; i < headlineList.getLength(); i++) {
				headline = (Element) headlineList.item(i);
				newsList = new News();

				nodeList = headline.getElementsByTagName("NewsID");
				if (nodeList.getLength() > 0) {
					newsList.putExtra("news_id", nodeList.item(0).getTextContent().trim());
				}

				nodeList = headline.getElementsByTagName("Source");
				// For source AAMM the requested source_id is always kept, even if a Source element
				// exists. For other sources the Source element is used if present, and otherwise
				// the request's value.
				if ("AAMM".equalsIgnoreCase(request.getStringExtra("source_id"))) {
					newsList.putExtra("source_id", request.getStringExtra("source_id"));
				} else if (nodeList.getLength() > 0) {
					newsList.putExtra("source_id", nodeList.item(0).getTextContent());
				} else {
					newsList.putExtra("source_id", request.getStringExtra("source_id"));
				}

				nodeList = headline.getElementsByTagName("DateTime");
				if (nodeList.getLength() > 0) {
					String text = nodeList.item(0).getTextContent();
					try {
						// The full date-and-time pattern is tried first, then the date-only
						// pattern. If both fail, the error is logged, date_time stays unset, and
						// the headline is still added.
						newsList.putExtra("date_time", DateTimeUtils.parseHongKong(text, "yyyy-MM-dd HH:mm:ss").getMillis());
					} catch (Exception e) {
						try {
							newsList.putExtra("date_time", DateTimeUtils.parseHongKong(text, "yyyy-MM-dd").getMillis());
						} catch (Exception e2) {
							Util.logError("NewsHeadlineDownloadTask", e2);
						}
					}
				}

				nodeList = headline.getElementsByTagName("Thumbnail");
				if (nodeList.getLength() > 0) {
					newsList.putExtra("thumbnail", nodeList.item(0).getTextContent());
				}

				nodeList = headline.getElementsByTagName("Title");
				if (nodeList.getLength() > 0) {
					newsList.putExtra("headline", nodeList.item(0).getTextContent());
				}

				nodeList = headline.getElementsByTagName("VideoURL");
				if (nodeList.getLength() > 0) {
					newsList.putExtra("video_url", nodeList.item(0).getTextContent());
				}

				nodeList = headline.getElementsByTagName("BullishCnt");
				if (nodeList.getLength() > 0) {
					// The bullish, bearish and recommend counts are stored as raw text, not as
					// numbers.
					newsList.putExtra("bullish_count", nodeList.item(0).getTextContent());
				}

				nodeList = headline.getElementsByTagName("BearishCnt");
				if (nodeList.getLength() > 0) {
					newsList.putExtra("bearish_count", nodeList.item(0).getTextContent());
				}

				nodeList = headline.getElementsByTagName("RecommendCnt");
				if (nodeList.getLength() > 0) {
					newsList.putExtra("recommend_count", nodeList.item(0).getTextContent());
				}

				nodeList = headline.getElementsByTagName("T50");
				if (nodeList.getLength() > 0) {
					// is_top_50 is true only when the text is exactly "1"; any other value,
					// including " 1", gives false.
					newsList.putExtra("is_top_50", "1".equals(nodeList.item(0).getTextContent()));
				}

				newsArrayList.add(newsList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		response.putParcelableArrayListExtra("body", newsArrayList);

		return response;
	}
}
