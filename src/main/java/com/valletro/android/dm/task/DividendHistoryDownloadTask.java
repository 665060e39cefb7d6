/*
 * Downloads one page of dividend history and turns the server's delimited text into
 * DividendHistory rows. validateParams checks the request extras, buildUrls turns them into a
 * single query URL, and parseResponse reads the body from the first element of resultList. The
 * plain bodies "2" and "1" become error statuses. Otherwise the first '|' token is a paging
 * header, and each later '|' token is one row of ';' columns read in a fixed order.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.content.Intent;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.util.StockCodes;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.Date;

public class DividendHistoryDownloadTask extends DataDownloadTask {

    private final static String TAG = "DividendHistoryDownloadTask";

    public DividendHistoryDownloadTask(Context context, Request request, RequestHandler handler, RequestHandler errorHandler) {
        super(context, request, handler, errorHandler);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Each missing extra is logged before the result is decided, so one call reports every
        // absent parameter. The early return for code has the same effect because it is the last
        // check.
        boolean valid = true;
        if (!request.hasExtra("language")) {
            Util.logDebug(TAG, "MISSING PARAMETER: language");
            valid = false;
        }
        if (!request.hasExtra("page_no")) {
            Util.logDebug(TAG, "MISSING PARAMETER: page_no");
            valid = false;
        }
        if (!request.hasExtra("page_size")) {
            Util.logDebug(TAG, "MISSING PARAMETER: page_size");
            valid = false;
        }
        if (!request.hasExtra("code")) {
            Util.logDebug(TAG, "MISSING PARAMETER: code");
            return false;
        }
        return valid;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder builder = new StringBuilder();

        builder.append("http://www.market.example/apps/data/iphone/getdividendhistory.ashx");

        // The language extra is an index into LogonConfig.languageCodes and defaults to 0. An
        // index outside that array throws here.
        builder.append("?language=" + LogonConfig.languageCodes[request.getIntExtra("language", 0)]);

        // A code of "0" leaves the symbol parameter out of the URL. Any other value is appended as
        // is.
        if (!"0".equals(request.getStringExtra("code"))) {
            builder.append("&symbol=" + request.getStringExtra("code"));
        }

        builder.append("&pageno=" + String.valueOf(request.getIntExtra("page_no", 0)));

        builder.append("&pagesize=" + String.valueOf(request.getIntExtra("page_size", 0)));

        return new String[]{builder.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... resultList) {
        Response response = new Response();

        // These two exact bodies are treated as server codes rather than data. They map to status
        // 3 and status 6, and the raw text stays in body.
        if (resultList[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", resultList[0]);
            return response;

        } else if (resultList[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", resultList[0]);
            return response;
        }

        response.putExtra("status", 0);

        // Only the first '#'-separated token is parsed. Anything after the first '#' is dropped.
        if (resultList[0].contains("#")) {
            TokenReader tokenizer = TokenizerFactory.createAuto(resultList[0], "#");
            resultList[0] = tokenizer.nextToken();
        }

        ArrayList<Intent> rows = new ArrayList<Intent>();
        TokenReader romsTokenReader = TokenizerFactory.createAuto(resultList[0], "|");
        // The header token holds two numbers separated by ';'. For example, "20;15" gives pageSize
        // 20 and dataSize 15, so last_data is true because 20 >= 15.
        TokenReader dataCountTokenReader = TokenizerFactory.createAuto(romsTokenReader.nextToken(), ";");
        int pageSize = dataCountTokenReader.nextInt();
        int dataSize = dataCountTokenReader.nextInt();
        response.putExtra("last_data", pageSize >= dataSize);

        while (romsTokenReader.hasNext()) {
            TokenReader colsTokenReader = TokenizerFactory.createAuto(romsTokenReader.nextToken(), ";");

            Intent intent = new DividendHistory();

            // code.exchange
            String codeMarket = colsTokenReader.nextToken();
            // A column such as "00005.HK" splits into code "00005" and exchange "HK". A column
            // without a dot takes its exchange from StockCodes.detectMarket.
            if (codeMarket.contains(".")) {
                TokenReader codeMarketTokenReader = TokenizerFactory.createAuto(codeMarket, ".");
                intent.putExtra("code", codeMarketTokenReader.nextToken());
                intent.putExtra("exchange", codeMarketTokenReader.nextToken());
            } else {
                intent.putExtra("code", codeMarket);
                intent.putExtra("exchange", StockCodes.detectMarket(codeMarket).toString());
            }

            intent.putExtra("name", colsTokenReader.nextToken());

            // A date that fails to parse is stored as 0L, so a bad date does not discard the row.
            try {
                Date date = LogonConfig.dateSlashFormat.parse(colsTokenReader.nextToken());
                intent.putExtra("announced_date", date.getTime());
            } catch (Exception e) {
                intent.putExtra("announced_date", 0L);
            }

            // Columns are consumed positionally, one nextToken per field. Reordering these reads
            // would shift every later field.
            intent.putExtra("event", colsTokenReader.nextToken());
            intent.putExtra("year_end", colsTokenReader.nextToken());
            intent.putExtra("type", colsTokenReader.nextToken());
            intent.putExtra("particular", colsTokenReader.nextToken());

            try {
                Date date = LogonConfig.dateSlashFormat.parse(colsTokenReader.nextToken());
                intent.putExtra("ex_date", date.getTime());
            } catch (Exception e) {
                intent.putExtra("ex_date", 0L);
            }

            intent.putExtra("close_period", colsTokenReader.nextToken());

            try {
                Date date = LogonConfig.dateSlashFormat.parse(colsTokenReader.nextToken());
                intent.putExtra("pay_date", date.getTime());
            } catch (Exception e) {
                intent.putExtra("pay_date", 0L);
            }

            rows.add(intent);
        }

        // The body can be an empty list when the payload holds only the header token.
        response.putParcelableArrayListExtra("body", rows);
        return response;
    }
}
