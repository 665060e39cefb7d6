/*
 * Fetches a member's portfolios from a host chosen by the build environment and turns the
 * semicolon, pipe and hash delimited reply into PortfolioAnywhere, PortfolioAnywhereDetails and
 * News intents inside a Response. The request's type_id selects one of four modes throughout:
 * validateParams checks the extras that mode needs, buildUrls sets the matching datatype and
 * paging query, and parseResponse applies the matching layout. Type 1 lists portfolios, type 2
 * gives one portfolio's summary, type 3 adds paged holdings, and type 4 adds paged news per stock.
 * Before any layout is parsed, a reply of exactly "1" or "2" is returned as a status code.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;
import com.valletro.mwinner.AppConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

public class PortfolioTask extends DataDownloadTask {

    private static final String portfolioUrl;
    // value of the "real" query parameter, indexed by quality
    private static final int[] realFlags;
    static {
        // The URL is fixed once at class load, so the environment in effect at that moment applies
        // for the life of the process.
        portfolioUrl = "http://" + getHost() + "/apps/data/iphone/getportfoliocdf.ashx";
        // Index 0 maps to real=1, and indexes 1 and 2 map to real=0. Because buildUrls defaults
        // quality to 0, a request without quality sends real=1.
        realFlags = new int[]{1, 0, 0};
    }

    public PortfolioTask(Context context, Request request, RequestHandler cbSuccess, RequestHandler cbFail) {
        super(context, request, cbSuccess, cbFail);
    }

    /**
     * Any environment besides the three listed throws. Because this runs inside the static
     * initializer, the class then fails to initialize.
     */
    private static String getHost() {
    	switch(AppConstants.environment) {
    	case PRODUCTION:
    		return "www.marketdata.example";
    	case UAT:
    		return "uat2.marketdata.example";
    	case DEV:
    		return "www-dev.marketdata.example";
    	default:
    		throw new RuntimeException(null, null);
    	}
    }
    @Override
    protected boolean validateParams(Request request) {
        // Missing member_id or language only marks the result false, while the type-specific
        // checks below return false at the first missing extra.
        boolean isValid = true;
        int typeId = request.getIntExtra("type_id", 0);

        if (!request.hasExtra("member_id")) {
            Util.logDebug(tag, "MISSING PARAMETER: member_id");
            isValid = false;
        } else if (!request.hasExtra("language")) {
            Util.logDebug(tag, "MISSING PARAMETER: language");
            isValid = false;
        }

        // Type 1 needs nothing beyond member_id and language, and any unlisted type_id passes with
        // just those two.
        switch (typeId) {
            case 4:
                if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                }
                if (!request.hasExtra("page_no")) {
                    Util.logDebug(tag, "MISSING PARAMETER: page_no");
                    return false;
                }
                if (!request.hasExtra("page_size")) {
                    Util.logDebug(tag, "MISSING PARAMETER: page_size");
                    return false;
                }
                break;
            case 3:
                if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                }
                if (!request.hasExtra("page_no")) {
                    Util.logDebug(tag, "MISSING PARAMETER: page_no");
                    return false;
                }
                if (!request.hasExtra("page_size")) {
                    Util.logDebug(tag, "MISSING PARAMETER: page_size");
                    return false;
                }
                if (!request.hasExtra("quality")) {
                    Util.logDebug(tag, "MISSING PARAMETER: quality");
                    return false;
                }
                break;
            case 2:
                if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                }
                break;
        }

        return isValid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append(portfolioUrl);

        // An unlisted type_id leaves the bare endpoint with no query string.
        switch (request.getIntExtra("type_id", 0)) {
            case 1:
                sb.append("?memberid=" + request.getStringExtra("member_id"));
                sb.append("&datatype=1");
                sb.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
                break;

            case 3:
                sb.append("?memberid=" + request.getStringExtra("member_id"));
                sb.append("&pid=" + request.getIntExtra("portfolio_id", 0));
                sb.append("&datatype=2");
                sb.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
                sb.append("&pagesize=" + request.getIntExtra("page_size", 20));
                sb.append("&pageno=" + request.getIntExtra("page_no", 1));
                // Type 3 is the only mode whose validation demands quality; types 2 and 4 fall
                // back to index 0 here.
                sb.append("&real=" + realFlags[request.getIntExtra("quality", 0)]);
                break;

            case 2:
                sb.append("?memberid=" + request.getStringExtra("member_id"));
                sb.append("&datatype=3");
                sb.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
                sb.append("&pid=" + request.getIntExtra("portfolio_id", 0));
                sb.append("&real=" + realFlags[request.getIntExtra("quality", 0)]);
                break;
            case 4:
                sb.append("?memberid=" + request.getStringExtra("member_id"));
                sb.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
                sb.append("&datatype=5");
                sb.append("&pid=" + request.getIntExtra("portfolio_id", 0));
                sb.append("&pagesize=" + request.getIntExtra("page_size", 20));
                sb.append("&pageno=" + request.getIntExtra("page_no", 1));
                sb.append("&real=" + realFlags[request.getIntExtra("quality", 0)]);
                break;
        }

        return new String[]{sb.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... body) {
        Response response = new Response();
        // A body of exactly "1" or "2" is passed back unchanged with status 6 or 3 and no further
        // parsing. Any other body starts at status 0.
        if (body[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", body[0]);
            return response;
        } else if (body[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", body[0]);
            return response;
        } else {
            response.putExtra("status", 0);
        }

        // An unlisted type_id returns status 0 with no body extra.
        switch (request.getIntExtra("type_id", 0)) {
            case 1:
                response.putExtra("status", 0);

                ArrayList<Intent> portfolios = new ArrayList<Intent>();
                // Only the text before the first '#' is used. It is overwritten into body[0] and
                // holds '|'-separated id;name entries, one portfolio per entry.
                body[0] = TokenizerFactory.createAuto(body[0], "#").nextToken();
                TokenReader ts = TokenizerFactory.createAuto(body[0], "|");
                while (ts.hasNext()) {
                    TokenReader entryFields = TokenizerFactory.createAuto(ts.nextToken(), ";");
                    Intent portfolio = new PortfolioAnywhere();
                   
                    portfolio.putExtra("id", entryFields.nextInt());
                    // An entry whose name field cannot be read (NoSuchElementException) still
                    // yields a portfolio, with an empty name.
                    try {
                    	portfolio.putExtra("name", entryFields.nextToken());
                    }catch(NoSuchElementException e) {    
                    	portfolio.putExtra("name", "");
                    }
                    portfolios.add(portfolio);
                }

                response.putParcelableArrayListExtra("body", portfolios);
                break;

            case 2:
                Intent portfolio = new PortfolioAnywhere();
                // Section one holds id;name and section two holds
                // total_cap;profit;pct_profit;cost;last_update. Any further '#' sections are
                // ignored.
                TokenReader sections = TokenizerFactory.createAuto(body[0], "#");
                TokenReader fields = TokenizerFactory.createAuto(sections.nextToken(), ";");
                portfolio.putExtra("id", fields.nextInt());
                try {
                	portfolio.putExtra("name", fields.nextToken());
                }catch(NoSuchElementException e) {
                	
                	portfolio.putExtra("name", "");
                }                

                fields = TokenizerFactory.createAuto(sections.nextToken(), ";");
                portfolio.putExtra("total_cap", Util.parseFloatOrNaN(fields.nextToken()));
                portfolio.putExtra("profit", Util.parseFloatOrNaN(fields.nextToken()));
                portfolio.putExtra("pct_profit", Util.parseFloatOrNaN(fields.nextToken()));
                portfolio.putExtra("cost", Util.parseFloatOrNaN(fields.nextToken()));
                // Any failure while reading or parsing the timestamp, not only a bad format,
                // stores 0, so the portfolio is still returned.
                try {
                	portfolio.putExtra("last_update", LogonConfig.dateTimeFormat.parse(fields.nextToken()).getTime());
                }catch(Exception e) {
                	portfolio.putExtra("last_update", 0L);
                }
                
                response.putExtra("body", portfolio);
                break;
            case 4:
            	try { 
	                Intent myportfolio = new PortfolioAnywhere();
	                // The non-breaking-space entities &#160; and &nbsp; are removed from the whole
	                // body before splitting. ts is the reader declared under case 1: the switch
	                // body is a single scope, so it is assigned here instead of being redeclared.
	                ts = TokenizerFactory.createAuto(body[0].replaceAll("&#160;", "").replaceAll("&nbsp;", ""), "#");

	                TokenReader sectionFields = TokenizerFactory.createAuto(ts.nextToken(), ";");
	                myportfolio.putExtra("id", sectionFields.nextInt());
	                
	                try {
	                	myportfolio.putExtra("name", sectionFields.nextToken());
	                }catch(NoSuchElementException e) {
	                	myportfolio.putExtra("name", "");
	                }

	                sectionFields = TokenizerFactory.createAuto(ts.nextToken(), ";");
	                myportfolio.putExtra("total_cap", Util.parseFloatOrNaN(sectionFields.nextToken()));
	                myportfolio.putExtra("profit", Util.parseFloatOrNaN(sectionFields.nextToken()));
	                myportfolio.putExtra("pct_profit", Util.parseFloatOrNaN(sectionFields.nextToken()));
	                myportfolio.putExtra("cost", Util.parseFloatOrNaN(sectionFields.nextToken()));
	                
	                try {
	                	myportfolio.putExtra("last_update", LogonConfig.dateTimeFormat.parse(sectionFields.nextToken()).getTime());
	                }catch(Exception e) {
	                	myportfolio.putExtra("last_update", 0L);
	                }
	                
	                // The third '#' section is split on '|'. Its first piece is
	                // page_no;total_page_no, and each later piece describes one stock's news.
	                sectionFields = TokenizerFactory.createAuto(ts.nextToken(), "|");
	                
	                TokenReader pageInfo = TokenizerFactory.createAuto(sectionFields.nextToken(), ";");	                
	    			myportfolio.putExtra("page_no", pageInfo.nextInt());
	    			myportfolio.putExtra("total_page_no", pageInfo.nextInt());

	                ArrayList<Intent> newsItems = new ArrayList<Intent>();

	                while (sectionFields.hasNext()) {
	                	final String[] hList, nList, dList;
	                	int i = 0;
	                	
	                	int stockCode;
	                	String stockName;
	                	int newsCount;
	                    // Each stock piece is code;name;count, followed by count headlines, then
	                    // count news ids, then count dates, which is why the lists are read in
	                    // separate passes. Example: count 2 means code;name;2;h1;h2;n1;n2;d1;d2,
	                    // giving two News items whose i-th headline, id and date line up.
	                    TokenReader parsed = TokenizerFactory.createAuto(sectionFields.nextToken(), ";");	                    
	                    stockCode = parsed.nextInt();
	                    stockName = parsed.nextToken();
	                    newsCount = parsed.nextInt();
	                    // A stock with a count of 0 or less adds no News items, but its piece is
	                    // still consumed.
	                    if(newsCount > 0) {
		                    hList = new String[newsCount];
		                    nList = new String[newsCount];
		                    dList = new String[newsCount];
		                    for (; i < newsCount; i++) {
		                    	hList[i] = parsed.nextToken();
		                    }
		                    for (i = 0; i < newsCount; i++) {
		                    	nList[i] = parsed.nextToken();
		                    }
		                    for (i = 0; i < newsCount; i++) {
		                    	dList[i] = parsed.nextToken();
		                    }
		                    
		                    for(i = 0; i < newsCount; i++) {
	                            Intent newsElement = new News();

	                            // source_id depends only on the request's language index: 0 gives
	                            // AAMM and any other value gives AAFN.
	                            if(request.getIntExtra("language", 0) == 0) {
	                            	newsElement.putExtra("source_id", "AAMM");
	                            }else {
	                            	newsElement.putExtra("source_id", "AAFN");
	                            }

	                            newsElement.putExtra("news_id", nList[i]);
	                            newsElement.putExtra("headline", hList[i]);

	                            newsElement.putExtra("stock_code", stockCode);
	                            newsElement.putExtra("stock_name", stockName);

	                            try {    
	                                // An unparseable date stores 0 for that item instead of
	                                // dropping it.
	                                newsElement.putExtra("date_time", LogonConfig.dateTimeFormat.parse(dList[i]).getTime());
	                            }catch(ParseException e) {
	                                newsElement.putExtra("date_time", 0L);
	                            }

	                            newsItems.add(newsElement);
	                        }
	                    }
	                }
	                myportfolio.putExtra("news", newsItems);

	                response.putExtra("body", myportfolio);
            	}catch(Exception e) {
            		// Any exception in the type 4 layout, such as a short or non-numeric field,
            		// switches to status 5 with the raw body. The partly filled portfolio is
            		// dropped.
            		response.putExtra("status", 5);
            		response.putExtra("body", body[0]);
            	}

                break;
            case 3:
                Intent detailedPortfolio = new PortfolioAnywhere();
                // Type 3 shares the header and page layout of type 4 but has no surrounding catch,
                // so a malformed body throws out of parseResponse instead of giving status 5.
                ts = TokenizerFactory.createAuto(body[0], "#");

                TokenReader sectionFields = TokenizerFactory.createAuto(ts.nextToken(), ";");
                detailedPortfolio.putExtra("id", sectionFields.nextInt());
               
                try {
                	detailedPortfolio.putExtra("name", sectionFields.nextToken());
                }catch(NoSuchElementException e) {
                	detailedPortfolio.putExtra("name", "");                	
                }  

                sectionFields = TokenizerFactory.createAuto(ts.nextToken(), ";");
                detailedPortfolio.putExtra("total_cap", Util.parseFloatOrNaN(sectionFields.nextToken()));
                detailedPortfolio.putExtra("profit", Util.parseFloatOrNaN(sectionFields.nextToken()));
                detailedPortfolio.putExtra("pct_profit", Util.parseFloatOrNaN(sectionFields.nextToken()));
                detailedPortfolio.putExtra("cost", Util.parseFloatOrNaN(sectionFields.nextToken()));
                
                try {
                	detailedPortfolio.putExtra("last_update", LogonConfig.dateTimeFormat.parse(sectionFields.nextToken()).getTime());
                }catch(Exception e) {
                	detailedPortfolio.putExtra("last_update", 0L);
                }

                sectionFields = TokenizerFactory.createAuto(ts.nextToken(), "|");

                TokenReader pageInfo = TokenizerFactory.createAuto(sectionFields.nextToken(), ";");
                detailedPortfolio.putExtra("page_no", pageInfo.nextInt());
                detailedPortfolio.putExtra("total_page_no", pageInfo.nextInt());

                ArrayList<Intent> portfolioDetails = new ArrayList<Intent>();

                while (sectionFields.hasNext()) {
                    // Each holding piece has fourteen ';' fields in this fixed order: symbol,
                    // desp, last, change, pct_change, entry, share, pos, cost, pl, pct_pl, cap,
                    // industry_desp, seq_id.
                    TokenReader parsed = TokenizerFactory.createAuto(sectionFields.nextToken(), ";");
                    Intent pair = new PortfolioAnywhereDetails();
                    pair.putExtra("symbol", parsed.nextInt());
                    pair.putExtra("desp", parsed.nextToken());
                    pair.putExtra("last", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("change", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("pct_change", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("entry", Util.parseFloatOrNaN(parsed.nextToken()));
                    
                    pair.putExtra("share", parsed.nextInt());
                    
                    
                    pair.putExtra("pos", parsed.nextToken());
                    pair.putExtra("cost", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("pl", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("pct_pl", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("cap", Util.parseFloatOrNaN(parsed.nextToken()));
                    pair.putExtra("industry_desp", parsed.nextToken());
                    pair.putExtra("seq_id", parsed.nextInt());

                    portfolioDetails.add(pair);
                }
                // The holdings list is stored under the upper-case key DETAILS, unlike the
                // lower-case keys used elsewhere.
                detailedPortfolio.putExtra("DETAILS", portfolioDetails);

                response.putExtra("body", detailedPortfolio);
                break;
        }

        return response;
    }
}
