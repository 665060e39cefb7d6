/*
 * Builds one query URL for a portfolio service from a Request's extras, and turns the delimited
 * text reply into a Response. The request's type_id selects one of four query kinds: portfolio
 * names, a summary, a summary with holdings, or a summary with per-stock news.
 * hasCompleteParameter checks the extras each kind needs, and processRequest writes those same
 * extras into the query string. processResponse reads type_id and language from the request it is
 * given to choose how to split the reply. The reply is split into sections on '#', lists within a
 * section on '|', and fields on ';'.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.LogonConfig;
import com.valletro.android.dm.OnResponseListener;
import com.valletro.android.dm.Util;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.IStringTokenizer;
import com.valletro.util.UtilitiesFactory;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Portfolio anywhere download task
 * 
 */
public class PortfolioAnywhereDownloadTask extends HttpDownloadTask {

    /** Fetch all the portfolio names */
    public static final int PORTFOLIO_ANYWHERE_NAME = 1;
    /** Fetch the summary information for one of portfolios */
    public static final int PORTFOLIO_ANYWHERE_SUMMARY = 2;
    /** Fetch the summary information and detailed information for one of portfolios */
    public static final int PORTFOLIO_ANYWHERE_DETAILS = 3;
    /** Fetch the summary information and the stock news for one of portfolios */
    public static final int PORTFOLIO_ANYWHERE_NEWS = 4;
    /**
     * Maps the quality extra to the real flag in the details URL. Index 0 gives 1, and indexes 1
     * and 2 give 0. When the extra is absent the default index is 2, so real=0. A quality outside
     * 0 to 2 makes the array lookup throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] DATA_REAL = new int[] { 1, 0, 0 };
    /**
     * Every URL starts from this endpoint. processRequest appends the query string, and an
     * unrecognised type_id gets no query at all.
     */
    private static final String BASE_URL_PORTFOLIO_ANYWHERE = "http://www.quotes.example/apps/data/iPhone/GetPortfolioCDF.ashx";

    /**
     * Class constructor
     * 
     * @param context      Context
     * @param request      Request
     * @param responseListener       Event handler of response
     * @param feedbackResponseListener Event handler of feedback response
     */
    public PortfolioAnywhereDownloadTask(Context context, Request request, OnResponseListener responseListener, OnResponseListener feedbackResponseListener) {
        super(context, request, responseListener, feedbackResponseListener);
    }
    
    /**
     * Class constructor
     * 
     * @param context        Context
     * @param request        Request
     * @param retry          Retry count
     * @param responseListener         Event handler of response
     * @param feedbackResponseListener   Event handler of feedback response
     */
    public PortfolioAnywhereDownloadTask(Context context, Request request, int retry, OnResponseListener responseListener, OnResponseListener feedbackResponseListener) {
        // Same as the other constructor, but also passes a retry count through to the base class.
        super(context, request, retry, responseListener, feedbackResponseListener);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.valletro.android.dm.task.HttpDownloadTask#
     * hasCompleteParameter(com.valletro.android.dm.model.Request)
     */
    @Override
    protected boolean hasCompleteParameter(Request request) {
        // Starts true and is only ever set to false, so a failed check stays failed even when
        // later checks pass.
        boolean isComplete = true;
        
        // A missing type_id reads as 0, which matches no case below. Such a request is therefore
        // complete as long as member_id and language are present.
        int typeId = request.getIntExtra("type_id", 0);
        // These two checks form an else-if chain, so when both extras are missing only member_id
        // is logged. The result is false either way.
        if (!request.hasExtra("member_id")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: member_id");
        } else if (!request.hasExtra("language")) {
            isComplete = false;
            Util.w(TAG, "MISSING PARAMETER: language");
        }
        
        // The per-type checks run whatever the common checks found, so one request can log both a
        // common warning and a per-type warning.
        switch (typeId) {
        case PORTFOLIO_ANYWHERE_NAME:
            break;
        case PORTFOLIO_ANYWHERE_SUMMARY: {
            if (!request.hasExtra("portfolio_id")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: portfolio_id");
            }
            }
            break;
        // Uses the same chain style, so only the first missing extra among portfolio_id, page_no,
        // page_size and quality is logged. quality is required here because processRequest indexes
        // DATA_REAL with it.
        case PORTFOLIO_ANYWHERE_DETAILS: {
            if (!request.hasExtra("portfolio_id")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: portfolio_id");
            } else if (!request.hasExtra("page_no")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: page_no");
            } else if (!request.hasExtra("page_size")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: page_size");
            } else if (!request.hasExtra("quality")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: quality");
            }
            }
            break;
        // Needs the same paging extras as details but not quality, since the news URL carries no
        // real flag.
        case PORTFOLIO_ANYWHERE_NEWS: {
            if (!request.hasExtra("portfolio_id")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: portfolio_id");
            } else if (!request.hasExtra("page_no")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: page_no");
            } else if (!request.hasExtra("page_size")) {
                isComplete = false;
                Util.w(TAG, "MISSING PARAMETER: page_size");
            }
            }
            break;
        default:
            break;
        }
        
        // Returns false if any check above failed, otherwise true.
        return isComplete;
    }

    /*
    * (non-Javadoc)
    * 
    * @see
    * com.valletro.android.dm.task.HttpDownloadTask#processRequest(com.valletro
    * .android.dm.model.Request)
    */
    @Override
    protected String[] processRequest(Request request) {
        // The URL is built fresh on each call, and the returned array always holds exactly one
        // URL.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(BASE_URL_PORTFOLIO_ANYWHERE);

        int typeId = request.getIntExtra("type_id", 0);
        switch (typeId) {
        case PORTFOLIO_ANYWHERE_NAME:
            urlBuilder.append("?memberid=" + request.getStringExtra("member_id"));
            urlBuilder.append("&datatype=1");
            // language is an index into LogonConfig.languageCodes and defaults to 0 when absent.
            // It must be within that array's bounds.
            urlBuilder.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
            break;
        case PORTFOLIO_ANYWHERE_SUMMARY:
            urlBuilder.append("?memberid=" + request.getStringExtra("member_id"));
            // The datatype differs per case: 1 for names, 3 for summary, 2 for details and 5 for
            // news. processResponse expects a different reply layout for each type_id.
            urlBuilder.append("&datatype=3");
            urlBuilder.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
            // portfolio_id is sent as an int, defaulting to 0 when absent.
            urlBuilder.append("&pid=" + request.getIntExtra("portfolio_id", 0));
            break;
        case PORTFOLIO_ANYWHERE_DETAILS:
            urlBuilder.append("?memberid=" + request.getStringExtra("member_id"));
            urlBuilder.append("&pid=" + request.getIntExtra("portfolio_id", 0));
            urlBuilder.append("&datatype=2");
            urlBuilder.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
            // The defaults of 20 per page and page 1 apply only when the extras are absent, and
            // hasCompleteParameter reports that case as incomplete.
            urlBuilder.append("&pagesize=" + request.getIntExtra("page_size", 20));
            urlBuilder.append("&pageno=" + request.getIntExtra("page_no", 1));
            // For example, quality 0 sends real=1, while quality 1 or 2 sends real=0.
            urlBuilder.append("&real=" + DATA_REAL[request.getIntExtra("quality", 2)]);
            break;
        case PORTFOLIO_ANYWHERE_NEWS:
            urlBuilder.append("?memberid=" + request.getStringExtra("member_id"));
            urlBuilder.append("&language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);
            urlBuilder.append("&datatype=5");
            urlBuilder.append("&pid=" + request.getIntExtra("portfolio_id", 0));
            urlBuilder.append("&pagesize=" + request.getIntExtra("page_size", 20));
            urlBuilder.append("&pageno=" + request.getIntExtra("page_no", 1));
            break;
        default:
            break;
        }
        
        // For an unrecognised type_id this is the bare endpoint with no query string.
        return new String[] { urlBuilder.toString() };
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valletro.android.dm.task.HttpDownloadTask#processResponse(com.valletro
     * .android.dm.model.Request, java.lang.String[])
     */
    @Override
    protected Response processResponse(Request asyncResponse, String... rawData) {
        // status is always set. body is set for the two short codes and for the four known types,
        // but not for an unrecognised type_id.
        Response response = new Response();

        // A reply that is exactly "1" or "2" is treated as a code, not as data. It gets status 6
        // or 3 respectively, with the raw text as body, and no parsing is attempted.
        if (rawData[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", rawData[0]);
        } else if (rawData[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", rawData[0]);
        } else {
            // Any other text, including an empty string, is taken as data. It gets status 0 and is
            // then split using the layout for the request's type_id.
            response.putExtra("status", 0);

            IStringTokenizer rawDataTokenizer;
            IStringTokenizer dataTokenizer1;
            IStringTokenizer dataTokenizer2;
            IStringTokenizer itemTokenizer;

            // type_id, and later language, come from the request passed in, not from the reply
            // text.
            int typeId = asyncResponse.getIntExtra("type_id", 0);
            switch (typeId) {
            case PORTFOLIO_ANYWHERE_NAME: {
                response.putExtra("status", 0);

                ArrayList<PortfolioAnywhere> paList = new ArrayList<PortfolioAnywhere>();

                // Only the text before the first '#' holds the names. rawData[0] is overwritten
                // with that part, so the caller's array afterwards holds the trimmed text. For
                // example, "5;Growth|7;Tech#x" yields two portfolios: id 5 "Growth" and id 7
                // "Tech".
                rawData[0] = UtilitiesFactory.createTokenizer(rawData[0], "#").nextToken();
                rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "|");
                while (rawDataTokenizer.hasMoreTokens()) {
                    // Each '|' item is an id followed by a name, and any further fields in the
                    // item are ignored.
                    itemTokenizer = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                    PortfolioAnywhere pa = new PortfolioAnywhere();
                    pa.putExtra("id", itemTokenizer.nextToken2I());
                    pa.putExtra("name", itemTokenizer.nextToken());
                    paList.add(pa);
                }
                response.putParcelableArrayListExtra("body", paList);
                }
                break;
            case PORTFOLIO_ANYWHERE_SUMMARY: {
                PortfolioAnywhere pa = new PortfolioAnywhere();
                
                // The summary reply has two '#' sections: "id;name", then
                // "totalCap;profit;pctProfit;cost;lastUpdate". Fields are read strictly in that
                // order.
                rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                
                // Reply id and name
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                int rid = dataTokenizer1.nextToken2I();
                String rname = dataTokenizer1.nextToken();
                pa.putExtra("id", rid);
                pa.putExtra("name", rname);
                
                // Reply summary
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                final float totalCap = Util.convertStringToFloat(dataTokenizer1.nextToken());
                final float profit = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float pctProfit = Util.convertStringToFloat(dataTokenizer1.nextToken());
                final float cost = Util.convertStringToFloat(dataTokenizer1.nextToken());
                // The fifth field is parsed with LogonConfig.dateTimeFormat and stored as the long
                // that getTime() returns. Any exception thrown while reading or parsing it leaves
                // 0 instead.
                long last_update = 0;
                try {
                    last_update = LogonConfig.dateTimeFormat.parse(dataTokenizer1.nextToken()).getTime();
                } catch (Exception e) {
                    last_update = 0;
                }
                pa.putExtra("total_cap", totalCap);
                pa.putExtra("profit", profit);
                pa.putExtra("pct_profit", pctProfit);
                pa.putExtra("cost", cost);
                pa.putExtra("last_update", last_update);
                
                response.putExtra("body", pa);
                }
                break;
            case PORTFOLIO_ANYWHERE_DETAILS: {
                PortfolioAnywhere pa = new PortfolioAnywhere();
                
                // The details reply starts with the same two sections as the summary. A third '#'
                // section follows: a '|' list whose first entry is "page;totalPages" and whose
                // other entries are holdings.
                rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                
                // Reply id and name
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                int rid = dataTokenizer1.nextToken2I();
                String rname = dataTokenizer1.nextToken();
                pa.putExtra("id", rid);
                pa.putExtra("name", rname);
                
                // Reply summary
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                float totalCap = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float profit = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float pctProfit = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float cost = Util.convertStringToFloat(dataTokenizer1.nextToken());
                long last_update = 0;
                try {
                    last_update = LogonConfig.dateTimeFormat.parse(dataTokenizer1.nextToken()).getTime();
                } catch (Exception e) {
                    last_update = 0;
                }
                pa.putExtra("total_cap", totalCap);
                pa.putExtra("profit", profit);
                pa.putExtra("pct_profit", pctProfit);
                pa.putExtra("cost", cost);
                pa.putExtra("last_update", last_update);

                // Page detail
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), "|");
                
                // Paging
                dataTokenizer2 = UtilitiesFactory.createTokenizer(dataTokenizer1.nextToken(), ";");
                // These are the page numbers from the reply, stored as given. They are not
                // compared with the page_no that was requested.
                int reply_page_no = dataTokenizer2.nextToken2I();
                int reply_total_page_no = dataTokenizer2.nextToken2I();
                pa.putExtra("page_no", reply_page_no);
                pa.putExtra("total_page_no", reply_total_page_no);
                
                // Content
                ArrayList<PortfolioAnywhereDetails> detailsList = new ArrayList<PortfolioAnywhereDetails>();
                while (dataTokenizer1.hasMoreTokens()) {
                    // Each holding has fourteen ';' fields in a fixed order: symbol, description,
                    // last, change, percent change, entry, shares, a name, total cost,
                    // profit/loss, percent profit/loss, market value, industry and group. A field
                    // out of place shifts every later one.
                    dataTokenizer2 = UtilitiesFactory.createTokenizer(dataTokenizer1.nextToken(), ";");
                    PortfolioAnywhereDetails paDetails = new PortfolioAnywhereDetails();
                    
                    int symbol = dataTokenizer2.nextToken2I();
                    String desp = dataTokenizer2.nextToken();
                    float last = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    float chng = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    float pctChng = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    float entry = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    int shareAmount = dataTokenizer2.nextToken2I();
                    String userName = dataTokenizer2.nextToken();
                    float totalCost = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    float pl = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    float pctPl = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    float mktValue = Util.convertStringToFloat(dataTokenizer2.nextToken());
                    String industry = dataTokenizer2.nextToken();
                    int group = dataTokenizer2.nextToken2I();
                    
                    // Several keys differ from the local names: the name field is stored under
                    // "pos", total cost under "cost", market value under "cap" and group under
                    // "seq_id". Any reader of PortfolioAnywhereDetails must use these keys.
                    paDetails.putExtra("symbol", symbol);
                    paDetails.putExtra("desp", desp);
                    paDetails.putExtra("last", last);
                    paDetails.putExtra("change", chng);
                    paDetails.putExtra("pct_change", pctChng);
                    paDetails.putExtra("entry", entry);
                    paDetails.putExtra("share", shareAmount);
                    paDetails.putExtra("pos", userName);
                    paDetails.putExtra("cost", totalCost);
                    paDetails.putExtra("pl", pl);
                    paDetails.putExtra("pct_pl", pctPl);
                    paDetails.putExtra("cap", mktValue);
                    paDetails.putExtra("industry_desp", industry);
                    paDetails.putExtra("seq_id", group);
                    
                    detailsList.add(paDetails);
                }
                // Stored under the uppercase key "DETAILS". The list is empty when the third
                // section holds only the paging entry.
                pa.putExtra("DETAILS", detailsList);
                
                response.putExtra("body", pa);
                }
                break;
                
            case PORTFOLIO_ANYWHERE_NEWS: {
                PortfolioAnywhere pa = new PortfolioAnywhere();

                // The news reply has the same three sections as details, except that each '|'
                // entry after the paging pair is one stock with its news.
                rawDataTokenizer = UtilitiesFactory.createTokenizer(rawData[0], "#");
                
                // Reply id and name
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                int rid = dataTokenizer1.nextToken2I();
                String rname = dataTokenizer1.nextToken();
                pa.putExtra("id", rid);
                pa.putExtra("name", rname);

                // Reply summary
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), ";");
                float totalCap = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float profit = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float pctProfit = Util.convertStringToFloat(dataTokenizer1.nextToken());
                float cost = Util.convertStringToFloat(dataTokenizer1.nextToken());
                pa.putExtra("total_cap", totalCap);
                pa.putExtra("profit", profit);
                pa.putExtra("pct_profit", pctProfit);
                pa.putExtra("cost", cost);
                // On any exception 0L is stored, which keeps the value a long as in the other
                // types.
                try {
                    pa.putExtra("last_update", LogonConfig.dateTimeFormat.parse(dataTokenizer1.nextToken()).getTime());
                } catch (Exception e) {
                    pa.putExtra("last_update", 0L);
                }

                // Page detail
                dataTokenizer1 = UtilitiesFactory.createTokenizer(rawDataTokenizer.nextToken(), "|");
                
                // Paging
                dataTokenizer2 = UtilitiesFactory.createTokenizer(dataTokenizer1.nextToken(), ";");
                int reply_page_no = dataTokenizer2.nextToken2I();
                int reply_total_page_no = dataTokenizer2.nextToken2I();
                pa.putExtra("page_no", reply_page_no);
                pa.putExtra("total_page_no", reply_total_page_no);

                // Content
                ArrayList<News> newsList = new ArrayList<News>();
                while (dataTokenizer1.hasMoreTokens()) {
                    // Each entry is "symbol;desp;count", then count headlines, then count news
                    // ids, then count dates, with the blocks in that order.
                    dataTokenizer2 = UtilitiesFactory.createTokenizer(dataTokenizer1.nextToken(), ";");
                    int symbol = dataTokenizer2.nextToken2I();
                    String desp = dataTokenizer2.nextToken();
                    int numOfNews = dataTokenizer2.nextToken2I();
                    // A stock whose count is 0 or less adds no news, and any tokens after its
                    // count are ignored.
                    if (numOfNews > 0) {
                        ArrayList<String> newsId = new ArrayList<String>();
                        ArrayList<String> newsHeadline = new ArrayList<String>();
                        ArrayList<String> newsDate = new ArrayList<String>();

                        // Each block stops early when the entry runs out of tokens, so a short
                        // entry gives fewer items in the later blocks instead of reading past its
                        // end.
                        for (int l = 0; l < numOfNews && dataTokenizer2.hasMoreTokens(); l++) {
                            newsHeadline.add(dataTokenizer2.nextToken());
                        }
                        for (int l = 0; l < numOfNews && dataTokenizer2.hasMoreTokens(); l++) {
                            newsId.add(dataTokenizer2.nextToken());
                        }
                        for (int l = 0; l < numOfNews && dataTokenizer2.hasMoreTokens(); l++) {
                            newsDate.add(dataTokenizer2.nextToken());
                        }

                        // Only as many news items are built as the shortest block holds. For
                        // example, count 2 with "H1;H2;I1" gives 2 headlines, 1 id and 0 dates, so
                        // nothing is built. With "H1;H2;I1;I2;D1", min(2, 2, 1) = 1 item is built,
                        // pairing H1, I1 and D1.
                        int newsCount = Math.min(newsHeadline.size(), Math.min(newsId.size(), newsDate.size()));
                        for (int l = 0; l < newsCount; l++) {
                            News news = new News();
                            // Language 0 selects one source id and any other language selects the
                            // other.
                            int language = asyncResponse.getIntExtra("language", 0);
                            if (language == 0) {
                                news.putExtra("source_id", "AAMM");
                            } else {
                                news.putExtra("source_id", "AAFN");
                            }
                            news.putExtra("news_id", newsId.get(l));
                            news.putExtra("headline", newsHeadline.get(l));
                            news.putExtra("stock_code", symbol);
                            news.putExtra("stock_name", desp);
                            // An unparsable date stores 0L for that item and does not stop the
                            // loop.
                            try {
                                news.putExtra("date_time", LogonConfig.dateTimeFormat.parse(newsDate.get(l)).getTime());
                            } catch (ParseException e) {
                                news.putExtra("date_time", 0L);
                            }
                            newsList.add(news);
                        }
                    }
                }
                // Holds the news for every stock in reply order, and is empty when no stock
                // contributed items.
                pa.putExtra("news", newsList);
                
                response.putExtra("body", pa);
                }
                break;
            default:
                break;
            }
        }
        
        return response;
    }
}
