/*
 * Fetches quotes for a list of crypto symbols and turns them into Stock records. buildUrls puts
 * every code from code_list into one grp0 query group, on a host that depends on the language.
 * parseResponse reads the grouped TextTable rows from the single reply, derives change and percent
 * change for each row, and tracks the latest update time across all groups. Status is 0 on success
 * and 3 when parsing throws.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.android.network.repo.DateTimeUtils;

import app.common.Util;
import app.common.RequestHandler;
import convert.CountParser;
import news.parse.StockParser;
import app.dto.TextTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Task to get crypto quotes
 */
public class CryptoQuoteTask extends DataDownloadTask {

    public CryptoQuoteTask(Context context, Request request, RequestHandler callback, RequestHandler errorCallback) {
        super(context, request, callback, errorCallback);
    }

    @Override
    protected boolean validateParams(Request request) {
        // Only code_list is required. language defaults to 0, and member_id is read without a
        // check.
        if (!request.hasExtra("code_list")) {
            Util.logDebug(tag, "MISSING PARAMETER: code_list");
            return false;
        }

        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        int language = request.getIntExtra("language", 0);

        String lang = "a";

        // Language 0 maps to a, 1 to s, and any other value to t. The letter replaces the
        // [language] placeholder in the host.
        switch (language) {
            case 0:
                lang = "a";
                break;

            case 1:
                lang = "s";
                break;

            default:
                lang = "t";
                break;
        }

        String codeList = com.google.common.base.Joiner.on(",").join(request.getStringArrayListExtra("code_list"));

        String size = "99";

        String type = "44";

        String delay = "-1";

        // For example, codes btcusdt and ethusdt give grp0 = btcusdt,ethusdt|99,44,-1.
        String gcode = String.format(Locale.US, "%s|%s,%s,%s", codeList, size, type, delay);

        Uri.Builder builder = Uri.parse("posthttp://fc[language]data.example/g2ce/Quote/getQuote".replace("[language]", lang)).buildUpon();

        builder.appendQueryParameter("grp0", gcode);

        builder.appendQueryParameter("format", "json");

        // Signed parameters, built from the member id and a fixed key, are added after grp0 and
        // format.
        appendSignedParams(builder, request.getStringExtra("member_id"), "NCE4MB14");

        return new String[] {
                builder.toString()
        };
    }

    @Override
    protected Response parseResponse(Request request, String... values) {
        Response response = new Response();
        Header header = new Header();

        try {
            int language = request.getIntExtra("language", 0);

            ArrayList<Stock> body = com.google.common.collect.Lists.newArrayList();

            // Status is set to 0 first and replaced by 3 in the catch, and a failure then leaves
            // header and body unset.
            response.putExtra("status", 0);

            List<List<TextTable>> listMap = StockParser.parseGroups(values[0], TextTable.class);

            // Rows from every group go into one flat body list. Null groups are skipped and do not
            // affect the header time.
            for(int i = 0; i < listMap.size(); i++) {
                List<TextTable> list = listMap.get(i);

                long bodyLastUpdate = 0;

                if (list != null) {
                    for (TextTable textTable : list) {
                        // Rows without an id are dropped.
                        if (TextUtils.isEmpty(textTable.getId()))
                            continue;

                        Stock stock = new Stock().markAsStockCode();

                        stock.putExtra("id", textTable.getId());

                        // The display code is the symbol with usdt removed, then upper-cased; for
                        // example, btcusdt becomes BTC.
                        stock.putExtra("code", textTable.getSymbol().replaceAll("usdt", "").toUpperCase());

                        stock.putExtra("stock_code_type", 1);

                        stock.putExtra("desp", Util.unescapeHtml(textTable.getName(language)));

                        stock.putExtra("currency", textTable.getCurrency());

                        stock.putExtra("is_crypto", true);

                        stock.putExtra("prev_close", CountParser.INSTANCE.parseFloat(textTable.getPrevClose()));

                        stock.putExtra("last", CountParser.INSTANCE.parseFloat(textTable.getLast()));

                        stock.putExtra("open", CountParser.INSTANCE.parseFloat(textTable.getPrevClose()));

                        stock.putExtra("high", CountParser.INSTANCE.parseFloat(textTable.getHigh()));

                        stock.putExtra("low", CountParser.INSTANCE.parseFloat(textTable.getLow()));

                        stock.putExtra("turnover", CountParser.INSTANCE.parseFloat(textTable.getTurnover()));

                        stock.putExtra("volume", CountParser.INSTANCE.parseFloat(textTable.getVolume()));

                        // Change and percent change come from the parsed floats: prev_close 100
                        // and last 105 give change 5 and pct_change 5. A prev_close of 0 makes the
                        // float division yield infinity or NaN instead of throwing.
                        float prevClose = stock.getFloatExtra("prev_close", 0);

                        float last = stock.getFloatExtra("last", 0);

                        float change = last - prevClose;

                        float pctChange = change / prevClose * 100;

                        stock.putExtra("change", change);

                        stock.putExtra("pct_change", pctChange);

                        try {
                            // last_update is stored as epoch milliseconds from a UTC time. A
                            // missing or unparseable time stores 0.
                            stock.putExtra("last_update",
                                    DateTimeUtils.parseUtc(textTable.getLastUpdate(), "yyyy-MM-dd HH:mm:ss").getMillis());
                        } catch (Exception e) {
                            stock.putExtra("last_update", 0L);
                        }

                        body.add(stock);

                        bodyLastUpdate = Math.max(bodyLastUpdate, stock.getLongExtra("last_update", 0));
                    }

                    // The header keeps the largest last_update seen over all groups, starting from
                    // 0.
                    header.putExtra("last_update", Math.max(header.getLongExtra("last_update", 0), bodyLastUpdate));
                }
            }

            response.putExtra("header", header);

            response.putExtra("body", body);
        } catch (Exception e) {
            response.putExtra("status", 3);

            Util.logError(tag, e);
        }
        return response;
    }
}
