/*
 * Sends portfolio and position edits to the server as a single GET request and maps the server's
 * reply code to a Response status. The integer extra type_id chooses the operation. validateParams
 * and buildUrls both switch on it with matching cases, so a new operation needs a case in both.
 * The endpoint URL is a static field computed once from the build environment when the class is
 * first loaded. parseResponse treats the reply as a plain code string rather than a structured
 * document.
 */
package com.valletro.android.dm.task;

import android.content.Context;

import app.common.RequestHandler;
import app.common.Util;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

public class ManagePortfolioTask extends DataDownloadTask {

    /**
     * Evaluated during static initialisation, so changing AppConstants.environment afterwards does
     * not change the URL used by later tasks.
     */
    public static final String url = "https://" + getServerHost() + "/apps/data/iphone/manageportfolio.ashx";

    /**
     * Each of the three listed environments maps to its own host. Any other value falls out of the
     * switch to the throw below.
     */
    private static String getServerHost() {
        switch (AppConstants.environment) {
            case PRODUCTION:
                return "www.marketdata.example";
            case UAT:
                return "uat2.marketdata.example";
            case DEV:
                return "www-dev.marketdata.example";
        }
        // Because getServerHost runs inside the static initialiser of url, this exception stops
        // the class from loading at all. Java reports that as an ExceptionInInitializerError.
        throw new RuntimeException(null, null);
    }

    public ManagePortfolioTask(Context context, Request request, RequestHandler callback, RequestHandler listener) {
        super(context, request, callback, listener);
    }

    @Override
    protected boolean validateParams(Request request) {
        // A missing type_id reads as 0, and 0 or any unknown value matches no case and passes
        // validation. buildUrls then appends no query string for that value.
        switch (request.getIntExtra("type_id", 0)) {
            // Each case checks only that the keys are present, and stops at the first missing one.
            // It does not check their types or values.
            case 1:
                // Create Portfolio
                if (!request.hasExtra("member_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: member_id");
                    return false;
                } else if (!request.hasExtra("portfolio_name")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_name");
                    return false;
                }
                break;
            case 2:
                // Rename Portfolio
                if (!request.hasExtra("member_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: member_id");
                    return false;
                } else if (!request.hasExtra("portfolio_name")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_name");
                    return false;
                } else if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                }
                break;
            case 3:
                // Delete Portfolio
                if (!request.hasExtra("member_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: member_id");
                    return false;
                } else if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                }
                break;
            // Types 4 and 5 require the same six keys. Type 5 also sends seq_id, which is not
            // checked here, so a missing one reaches the URL as 0.
            case 4:
                // Add or Update Position
                if (!request.hasExtra("member_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: member_id");
                    return false;
                } else if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                } else if (!request.hasExtra("code")) {
                    Util.logDebug(tag, "MISSING PARAMETER: code");
                    return false;
                } else if (!request.hasExtra("entry")) {
                    Util.logDebug(tag, "MISSING PARAMETER: entry");
                    return false;
                } else if (!request.hasExtra("share")) {
                    Util.logDebug(tag, "MISSING PARAMETER: share");
                    return false;
                } else if (!request.hasExtra("pos")) {
                    Util.logDebug(tag, "MISSING PARAMETER: pos");
                    return false;
                }
                break;
            case 5:
                // Edit Position
                if (!request.hasExtra("member_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: member_id");
                    return false;
                } else if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                } else if (!request.hasExtra("code")) {
                    Util.logDebug(tag, "MISSING PARAMETER: code");
                    return false;
                } else if (!request.hasExtra("entry")) {
                    Util.logDebug(tag, "MISSING PARAMETER: entry");
                    return false;
                } else if (!request.hasExtra("share")) {
                    Util.logDebug(tag, "MISSING PARAMETER: share");
                    return false;
                } else if (!request.hasExtra("pos")) {
                    Util.logDebug(tag, "MISSING PARAMETER: pos");
                    return false;
                }
                break;
            // Type 6 checks member_id, portfolio_id and code. Its seq_id is also unchecked and
            // defaults to 0.
            case 6:
                // Delete Position
                if (!request.hasExtra("member_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: member_id");
                    return false;
                } else if (!request.hasExtra("portfolio_id")) {
                    Util.logDebug(tag, "MISSING PARAMETER: portfolio_id");
                    return false;
                } else if (!request.hasExtra("code")) {
                    Util.logDebug(tag, "MISSING PARAMETER: code");
                    return false;
                }

            default:
                break;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request request) {
        StringBuilder result = new StringBuilder();

        result.append(url);
        // Each type_id is sent as a different action number: 1 becomes action=1, 2 becomes 2, 3
        // becomes 3, 4 becomes 7, 5 becomes 8 and 6 becomes 9.
        switch (request.getIntExtra("type_id", 0)) {
            case 1:
                // Create Portfolio
                result.append("?pname=" + request.getStringExtra("portfolio_name"));
                result.append("&memberid=" + request.getStringExtra("member_id"));
                result.append("&combine=0&action=1");
                break;
            case 2:
                // Rename Portfolio
                result.append("?memberid=" + request.getStringExtra("member_id"));
                // portfolio_id is read as an int with default 0, while member_id and
                // portfolio_name are read as strings. Callers must store each extra with the
                // matching type.
                result.append("&pid=" + request.getIntExtra("portfolio_id", 0));
                result.append("&pname=" + request.getStringExtra("portfolio_name"));
                result.append("&action=2&combine=0&real=2");
                break;
            case 3:
                // Delete Portfolio
                result.append("?memberid=" + request.getStringExtra("member_id"));
                result.append("&pid=" + request.getIntExtra("portfolio_id", 0));
                result.append("&action=3");
                break;
            case 4:
                // Add or Update Position
                result.append("?pid=" + request.getIntExtra("portfolio_id", 0));
                result.append("&memberid=" + request.getStringExtra("member_id"));
                // The stock code goes out as the symbol parameter, read as an int.
                result.append("&symbol=" + request.getIntExtra("code", 0));
                // entry is a float and is appended through Java's float-to-string conversion, so
                // 12.5f is sent as entry=12.5.
                result.append("&entry=" + request.getFloatExtra("entry", 0));
                result.append("&shares=" + request.getIntExtra("share", 0));
                result.append("&pos=" + request.getIntExtra("pos", 0));
                result.append("&action=7");
                break;
            case 5:
                // Edit Position
                result.append("?pid=" + request.getIntExtra("portfolio_id", 0));
                result.append("&memberid=" + request.getStringExtra("member_id"));
                result.append("&symbol=" + request.getIntExtra("code", 0));
                result.append("&entry=" + request.getFloatExtra("entry", 0));
                result.append("&shares=" + request.getIntExtra("share", 0));
                result.append("&pos=" + request.getIntExtra("pos", 0));
                // The seq_id parameter is sent only for types 5 and 6, the two that act on one
                // existing position.
                result.append("&seq_id=" + request.getIntExtra("seq_id", 0));
                result.append("&action=8");
                break;
            case 6:
                // Delete Position
                result.append("?memberid=" + request.getStringExtra("member_id"));
                result.append("&pid=" + request.getIntExtra("portfolio_id", 0));
                result.append("&symbol=" + request.getIntExtra("code", 0));
                result.append("&seq_id=" + request.getIntExtra("seq_id", 0));
                result.append("&action=9");
                break;

            default:
                break;
        }

        return new String[]{result.toString()};
    }

    @Override
    protected Response parseResponse(Request request, String... responses) {
        Response result = new Response();

        // The reply is compared as an exact string. "0", "-998" and "-999" map to status 3, "-101"
        // maps to 11, and "-102" and "-103" map to 5.
        if (responses[0].equals("0") || responses[0].equals("-998") || responses[0].equals("-999")) {
            result.putExtra("status", 3);
        } else if (responses[0].equals("-101")) {
            result.putExtra("status", 11);
        } else if (responses[0].equals("-102") || responses[0].equals("-103")) {
            result.putExtra("status", 5);
        } else {
            // Any other reply, for example "15", gets status 0. The raw reply text is always
            // stored as the body, so callers can read a returned id from it.
            result.putExtra("status", 0);
        }
        result.putExtra("body", responses[0]);

        return result;
    }

}
