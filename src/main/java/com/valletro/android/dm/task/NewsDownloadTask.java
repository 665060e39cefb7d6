/*
 * Fetches per-stock news counts for a list of stock codes and returns one News entry for each
 * stock that has a name. buildUrls picks the host letter and a count parameter from the language.
 * It turns each code into a market-suffixed symbol, joins the symbols into a group parameter and
 * signs the query with a time-based hash. parseResponse parses the counter data into field tables.
 * For each table it sums six count fields into a news indicator and copies the IIS counts and
 * flags. When the request used numeric codes, it converts the symbol back to the signed numeric
 * code.
 */
package com.valletro.android.dm.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import app.common.RequestHandler;
import app.common.Util;
import convert.CountParser;
import convert.DataConverter;
import com.valletro.android.dm.model.News;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import news.parse.StockParser;
import app.schema.FieldSpecs;
import app.dto.TextTable;
import app.schema.StockGroup;
import com.google.common.base.Joiner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class NewsDownloadTask extends DataDownloadTask {
    /**
     * Assigned in the static block at the end of the class.
     */
    public static final String TAG;

    public NewsDownloadTask(Context context, Request request, RequestHandler callback, RequestHandler listener) {
        super(context, request, callback, listener);
    }

    @Override
    protected boolean validateParams(Request request) {
        // A missing language is logged but checking continues, so a request missing both language
        // and the code lists logs both problems.
        boolean valid = true;

        if (!request.hasExtra("language")) {
            Util.logDebug(NewsDownloadTask.TAG, "MISSING PARAMETER: language");
            valid = false;
        }
        if (!(request.hasExtra("code_list") || request.hasExtra("code_list_us"))) {
            Util.logDebug(NewsDownloadTask.TAG, "MISSING PARAMETER: code_list or code_list_us");
            return false;
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        String baseUrl;
        String cnt = "81";


        int language = request.getIntExtra("language", 0);
        // Language 0 uses host letter "a" and count "83", language 1 uses "s" and "82", and any
        // other value uses "t" and "81".
        if (language == 0) {
            cnt = "83";
            baseUrl = "http://fc[language]data.marketdata.example/g2ce/Quote/getQuote".replace("[language]", "a");
        } else if (language == 1) {
            cnt = "82";
            baseUrl = "http://fc[language]data.marketdata.example/g2ce/Quote/getQuote".replace("[language]", "s");
        } else {
            baseUrl = "http://fc[language]data.marketdata.example/g2ce/Quote/getQuote".replace("[language]", "t");
        }

        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        StringBuilder codeGroup = new StringBuilder();
        List<String> codeList = Lists.newArrayList();
        // If both lists are present, only code_list is used.
        if (request.hasExtra("code_list")) {
            int[] codes = request.getIntArrayExtra("code_list");
            for (int i : codes) {
                // The sign of a code marks its market, so the code's absolute value is formatted.
                // Codes for which isActiveStatus is true get the six-digit pattern, with ".SZ"
                // when negative and ".SH" otherwise; all other codes get the five-digit pattern
                // and ".HK".
                if (Util.isActiveStatus(i)) {
                    codeList.add(Util.formatNumber(Math.abs(i), "000000") + (i < 0 ? ".SZ" : ".SH"));
                } else {
                    codeList.add(Util.formatNumber(Math.abs(i), "00000") + ".HK");
                }
            }
        } else if (request.hasExtra("code_list_us")) {
            // US codes are strings and are sent unchanged apart from the ".US" suffix.
            String[] codes = request.getStringArrayExtra("code_list_us");
            for (String s : codes) {
                codeList.add(s + ".US");
            }
        }

        // The group value is the comma-joined symbols followed by "|7,", the count and ",-1". With
        // language 1 and symbols 600000.SH and 00005.HK this gives "600000.SH,00005.HK|7,82,-1".
        codeGroup = codeGroup.append(Joiner.on(",").join(codeList));
        codeGroup = codeGroup.append("|7,").append(cnt).append(",-1");
        uriBuilder.appendQueryParameter("grp0", codeGroup.toString()).appendQueryParameter("format", "json");
        // The auth parameters are added last and are computed from member_id.
        appendAuthParams(uriBuilder, request.getStringExtra("member_id"));
        return new String[]{uriBuilder.build().toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {
        Response response = new Response();
        try {
        	// Status 0 is set first. Any exception below changes it to 3, and because body is set
        	// only after the loop, a failed parse leaves no body.
        	response.putExtra("status", 0);
            int intExtra = request.getIntExtra("language", 0);
            ArrayList<StockGroup> list = StockParser.instance.parseCounters(responses[0]);
            ArrayList<News> newsList = new ArrayList<News>();
            List<TextTable> countFields = DataConverter.instance.toFieldSpecs(0, list);
            if (countFields != null) {
                Iterator<TextTable> itCountField = countFields.iterator();
                while (itCountField.hasNext()) {
                    TextTable fieldSpec = itCountField.next();
                    News news = new News();
                    // Tables whose name in the requested language is empty are skipped and produce
                    // no News entry.
                    if (!TextUtils.isEmpty(fieldSpec.getName(intExtra))) {
                        String stockSymbol = fieldSpec.getSymbol();
                        // Requests made with US codes get the symbol without its suffix as a
                        // string. Requests made with numeric codes get an int instead.
                        if (!request.hasExtra("code_list")) {
                            news.putExtra("stock_code", StockCodes.stripSuffix(stockSymbol));
                        } else {
                        // SZ symbols are made negative so that the returned code matches the
                        // signed form the caller put in code_list.
                        int factor = (StockCodes.getMarket(stockSymbol) == StockCodes.Market.SZ ? -1 : 1);
                        int code = Integer.parseInt(StockCodes.stripSuffix(stockSymbol));
                        // The sign change happens inside this log argument (code *= factor). The
                        // log call cannot be removed without moving that multiplication.
                        Util.logInfo(NewsDownloadTask.TAG, "Found stock Code: " + (code *= factor));
                        news.putExtra("stock_code", code);
                        }
                        // news_indicator is the sum of six parsed counts: headline, announcement,
                        // report, comment, bulletin and filing.
                        int tclCount = CountParser.instance.parseCount(fieldSpec.getHeadlineCount(intExtra)) + CountParser.instance.parseCount(fieldSpec.getAnnouncementCount(intExtra)) + CountParser.instance.parseCount(fieldSpec.getReportCount(intExtra)) + CountParser.instance.parseCount(fieldSpec.getCommentCount(intExtra)) + CountParser.instance.parseCount(fieldSpec.getBulletinCount(intExtra)) + CountParser.instance.parseCount(fieldSpec
                                .getFilingCount(intExtra));
                        news.putExtra("news_indicator", tclCount);
                        String iisCntStr = fieldSpec.getIisCount(intExtra);
                        int iisCount;
                        // The IIS indicators are put only when the field is non-empty. An absent
                        // key means no data, which is different from a count of 0.
                        if (!TextUtils.isEmpty(iisCntStr)) {
                            iisCount = CountParser.instance.parseCount(iisCntStr);
                            news.putExtra("iis_indicator", iisCount);
                        }
                        iisCntStr = fieldSpec.getIisRaCount(intExtra);
                        if (!TextUtils.isEmpty(iisCntStr)) {
                            iisCount = CountParser.instance.parseCount(iisCntStr);
                            news.putExtra("iis_ra_indicator", iisCount);
                        }
                        // is_ex_date is true only when the flag equals "1", ignoring case.
                        news.putExtra("is_ex_date", "1".equalsIgnoreCase(fieldSpec.getExDateFlag()));
                        news.putExtra("dual_counter_symbol", fieldSpec.getDualCounterSymbol());
                        newsList.add(news);
                    }
                }
            }
            response.putParcelableArrayListExtra("body", newsList);
        } catch (Exception e) {
            response.putExtra("status", 3);
            Util.logError(NewsDownloadTask.TAG, e);
        }
        return response;
    }

    @SuppressLint("SimpleDateFormat") protected void appendAuthParams(Uri.Builder Params, String user) {
        // The timestamp is server time formatted as yyyyMMddHHmmss in GMT+8, and the same string
        // is sent as t and hashed into d.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String dateStr = dateFormat.format(new Date(AppUtils.getServerTime()));
        String key = "YOUR_AUTH_KEY";
        // The d parameter is the first 8 hex characters, in upper case, of the SHA-1 of the user,
        // a fixed key and the timestamp joined in that order.
        String auth = Util.sha1(user + key + dateStr).substring(0, 8).toUpperCase();
        Params.appendQueryParameter("u", user);
        Params.appendQueryParameter("t", dateStr);
        Params.appendQueryParameter("d", auth);
    }

    static {
        TAG = "e1";
    }
}
