/*
 * Looks up the stock codes associated with one stock code. buildUrls puts the code into a single
 * query URL. parseResponse either maps the reply markers "1" and "2" to statuses, or digs the code
 * list out of a '#'-separated reply and returns it as an Integer list body.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.util.TokenReader;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;

public class AssociateStockDownloadTask extends DataDownloadTask {

    public AssociateStockDownloadTask(Context context, Request request, RequestHandler callback,
            RequestHandler error) {
        super(context, request, callback, error);
    }
    
    @Override
    protected boolean validateParams(Request request) {
        
        if (!request.hasExtra("code")) {
            Util.logDebug(tag, "MISSING PARAMETER: code");
            return false;
        }

        return true;
    }
    
    @Override
    protected String[] buildUrls(Request request) {
       
        StringBuilder url1 = new StringBuilder();
        // The code is read as an int with a default of 0, so the symbol parameter carries its
        // plain decimal form: 5 becomes symbol=5.
        url1.append("?symbol=" + request.getIntExtra("code", 0));
        return new String[] {
                "http://www.stockdata.example/apps/data/iphone/getassociatestockcdf.ashx"
                + url1.toString()
        };
    }

    @Override
    protected Response parseResponse(Request request, String... result) {
        
        Response response = new Response();
        if (result[0].equals("1")) {
            response.putExtra("status", 6);
            response.putExtra("body", result[0]);
            return response;
        }

        if (result[0].equals("2")) {
            response.putExtra("status", 3);
            response.putExtra("body", result[0]);
            return response;
        }
        
        // The first two '#' sections are skipped. The third holds '|'-separated entries, and the
        // first ';' field of each is an integer code. For example, "x#y#700;A|5;B" yields the list
        // [700, 5].
        TokenReader tokens = TokenizerFactory.createAuto(result[0], "#");
        tokens.nextToken();
        tokens.nextToken();
        TokenReader tokens2 = TokenizerFactory.createAuto(tokens.nextToken(), "|");
        ArrayList<Integer> list = new ArrayList<Integer>();
        while(tokens2.hasNext()) {
            TokenReader tokens3 = TokenizerFactory.createAuto(tokens2.nextToken(), ";");
            list.add(tokens3.nextInt());
        }
        
        // Here the body is an integer list, unlike the reply-string body of the two marker cases,
        // so readers check the status before choosing how to read the body.
        response.putIntegerArrayListExtra("body", list);
        response.putExtra("status", 0);
        
        return response;
    }

}
