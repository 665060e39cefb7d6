/*
 * Fetches a per-device cloud backup summary and reduces its JSON reply to five AACloudMessage
 * entries, typed ALL-LS, ALL-P, PA, C and N in that order. The three DataDownloadTask overrides
 * split the work: validateParams insists on a device id, buildUrls builds one summary URL from it,
 * and parseResponse reads only content[0]. For the two list groups the parser sums the "C" counts
 * of every sub-object present and keeps a single update time, while PA, C and N are copied from
 * their own objects. Each time string is read with a "yyyy-MM-dd HH:mm:ss" parser and written back
 * out in LogonConfig.SHORT_SELL_DATE_FORMAT, and one that does not parse leaves an empty string.
 */
package com.valletro.android.dm.task;

import android.content.Context;
import android.text.TextUtils;

import app.common.LogonConfig;
import app.common.RequestHandler;
import app.common.Util;

import com.valletro.android.dm.model.AACloudMessage;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.mwinner.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AACloudBackupDownloadTask extends DataDownloadTask
{

    private static final String TAG = "AACloudBackupDownloadTask";
    /**
     * The host depends on AppConstants.environment: production gets its own host, UAT gets the
     * "-uat" host, and any other environment falls back to the "-dev" host, all with the same
     * path.
     */
    private static final String summaryUrl = "http://" + (AppConstants.environment == AppConstants.Environment2.PRODUCTION ? "wdata.marketdata.example" : (AppConstants.environment == AppConstants.Environment2.UAT ? "wdata-uat" : "wdata-dev") + ".marketdata.example") + "/apps/getaacloudsummary.ashx";

    public AACloudBackupDownloadTask(Context context, Request req, RequestHandler callback, RequestHandler timeoutCallback)
    {
        super(context, req, callback, timeoutCallback);
    }

    @Override
    protected boolean validateParams(Request req)
    {

        // Only device_id is required; member_id is optional and reaches the URL only when present.
        if (!req.hasExtra("device_id"))
        {
            Util.logDebug(TAG, "MISSING PARAMETER: device_id");
            return false;
        }
        return true;
    }

    @Override
    protected String[] buildUrls(Request req)
    {

        // The result is a one-element array, so parseResponse only ever looks at content[0]; query
        // values are appended as they are, without URL encoding.
        StringBuilder sb = new StringBuilder();
        sb.append(summaryUrl);
        sb.append("?deviceid=" + req.getStringExtra("device_id"));
        sb.append("&appversion=6.58.1");
        // checksum over the device id and a shared salt
        sb.append("&cs=" + Util.md5(req.getStringExtra("device_id") + "YOUR_CHECKSUM_SALT"));
        // Example: device_id "d1" with member_id "m9" yields
        // "...?deviceid=d1&appversion=...&cs=<md5>&memberid=m9".
        if (req.hasExtra("member_id"))
        {
            sb.append("&memberid=" + req.getStringExtra("member_id"));
        }

        return new String[]
                {sb.toString()};
    }

    @Override
    protected Response parseResponse(Request req, String... content)
    {

        Response res = new Response();

        // The bare bodies "2" and "1" are answered before any JSON parsing, mapping to status 3
        // and 6 with the raw text as the body; any other text is treated as JSON.
        if (content[0].equals("2"))
        {
            res.putExtra("status", 3);
            res.putExtra("body", content[0]);
            return res;
        }

        if (content[0].equals("1"))
        {
            res.putExtra("status", 6);
            res.putExtra("body", content[0]);
            return res;
        }

        res.putExtra("status", 0);
        try
        {
            JSONObject json = new JSONObject(content[0]);
            // optInt yields 0 when "Code" is absent or not numeric.
            res.putExtra("response_code", json.optInt("Code"));

            // sdf only reads the server's times; each parsed time is formatted again with
            // SHORT_SELL_DATE_FORMAT, so every message carries times in that one output format.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ArrayList<AACloudMessage> cloudMessageList = new ArrayList<AACloudMessage>();
            AACloudMessage message = new AACloudMessage();
            message.putExtra("type", "ALL-LS");
            int remote_content_list_count = 0;
            String remote_last_update_time = "";
            // A combined "ALL-LS" object is used on its own; the separate USLS, ASLS and LS
            // objects are read only when it is missing.
            if (json.has("ALL-LS"))
            {
                JSONObject all_ls = json.optJSONObject("ALL-LS");
                remote_content_list_count += all_ls.optInt("C");
                try
                {
                    // A missing "LU" gives optString "", the parse throws, and the update time
                    // stays empty while the count is still kept.
                    remote_last_update_time = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(all_ls.optString("LU")));
                }
                catch (ParseException ex)
                {
                }
            }
            else
            {
                // keep the latest update time of the separate lists
                String allls = "";
                // USLS is read first and sets allls whenever its time parses, so ASLS and LS
                // replace it only when they are strictly later.
                if (json.has("USLS"))
                {
                    JSONObject usls = json.optJSONObject("USLS");
                    // Counts add up across the three lists, e.g. USLS C=3, ASLS C=2 and LS absent
                    // give remote_content_list_count 5.
                    remote_content_list_count += usls.optInt("C");
                    try
                    {
                        allls = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(usls.optString("LU")));
                        remote_last_update_time = allls;
                    }
                    catch (ParseException ex)
                    {
                    }
                }
                if (json.has("ASLS"))
                {
                    JSONObject asls = json.optJSONObject("ASLS");
                    remote_content_list_count += asls.optInt("C");
                    try
                    {
                        String tempString = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(asls.optString("LU")));
                        // The times are compared by parsing the reformatted strings back with
                        // SHORT_SELL_DATE_FORMAT, so the comparison works at that format's
                        // resolution; an equal time keeps the earlier value because after() is
                        // false.
                        if (allls.equals("") || (!allls.equals("") && LogonConfig.SHORT_SELL_DATE_FORMAT.parse(tempString).after(LogonConfig.SHORT_SELL_DATE_FORMAT.parse(allls))))
                        {
                            allls = tempString;
                            remote_last_update_time = allls;
                        }


                    }
                    catch (ParseException ex)
                    {
                    }
                }
                if (json.has("LS"))
                {
                    JSONObject ls = json.optJSONObject("LS");
                    remote_content_list_count += ls.optInt("C");
                    try
                    {
                        String tempString = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(ls.optString("LU")));
                        // LS follows the ASLS rule: it wins only over an empty allls or a strictly
                        // earlier time.
                        if (allls.equals("") || (!allls.equals("") && LogonConfig.SHORT_SELL_DATE_FORMAT.parse(tempString).after(LogonConfig.SHORT_SELL_DATE_FORMAT.parse(allls))))
                        {
                            allls = tempString;
                            remote_last_update_time = allls;
                        }
                    }
                    catch (ParseException ex)
                    {
                    }
                }
            }
            // The list groups carry no local figures, so their local count and time are fixed at 0
            // and "".
            message.putExtra("local_content_list_count", 0);
            message.putExtra("local_last_update_time", "");
            message.putExtra("remote_content_list_count", remote_content_list_count);
            message.putExtra("remote_last_update_time", remote_last_update_time);
            cloudMessageList.add(message);


            message = new AACloudMessage();
            message.putExtra("type", "ALL-P");
            remote_content_list_count = 0;
            remote_last_update_time = "";
            // As with ALL-LS, a combined ALL-P object is used on its own, and the separate USQ,
            // ASP and legacy P objects are read only when it is missing.
            if (json.has("ALL-P"))
            {
                JSONObject all_p = json.optJSONObject("ALL-P");
                // Sub-objects P1 through P12 are looked up by name; missing ones are skipped, and
                // the counts of those present are summed.
                for (int i=1;i<=12;i++)
                {
                    if(all_p.has("P" + i))
                    {
                        JSONObject p = all_p.optJSONObject("P" + i);
                        remote_content_list_count += p.optInt("C");
                        try
                        {
                            // Only the first P entry whose LU parses sets the update time; later
                            // entries add their counts but leave the time unchanged.
                            if(remote_last_update_time.equals(""))
                            {
                                remote_last_update_time = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(p.optString("LU")));
                            }
                        }
                        catch(ParseException ex)
                        {

                        }
                    }
                }

            }
            else
            {
                String allp = "";
                // USQ seeds allp here the same way USLS seeds allls for the list group.
                if (json.has("USQ"))
                {
                    JSONObject usq = json.optJSONObject("USQ");
                    remote_content_list_count += usq.optInt("C");
                    try
                    {
                        allp = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(usq.optString("LU")));
                        remote_last_update_time = allp;
                    }
                    catch (ParseException ex)
                    {
                    }
                }
                if (json.has("ASP"))
                {
                    JSONObject asp = json.optJSONObject("ASP");
                    // ASP and the legacy P object each contribute only P1 to P3, and each of those
                    // competes for the latest time under the same strictly-later rule.
                    for (int i=1;i<=3;i++)
                    {
                        if(asp.has("P" + i))
                        {
                            JSONObject p = asp.optJSONObject("P" + i);
                            remote_content_list_count += p.optInt("C");
                            try
                            {
                                String tempString = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(p.optString("LU")));
                                if (allp.equals("") || (!allp.equals("") && LogonConfig.SHORT_SELL_DATE_FORMAT.parse(tempString).after(LogonConfig.SHORT_SELL_DATE_FORMAT.parse(allp))))
                                {
                                    allp = tempString;
                                    remote_last_update_time = allp;
                                }
                            }
                            catch (ParseException ex)
                            {
                            }
                        }
                    }
                }
                if (json.has("P"))
                {
                    JSONObject legacy_p = json.optJSONObject("P");
                    for (int i=1;i<=3;i++)
                    {
                        if(legacy_p.has("P" + i))
                        {
                            JSONObject p = legacy_p.optJSONObject("P" + i);
                            remote_content_list_count += p.optInt("C");
                            try
                            {
                                String tempString = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(p.optString("LU")));
                                if (allp.equals("") || (!allp.equals("") && LogonConfig.SHORT_SELL_DATE_FORMAT.parse(tempString).after(LogonConfig.SHORT_SELL_DATE_FORMAT.parse(allp))))
                                {
                                    allp = tempString;
                                    remote_last_update_time = allp;
                                }
                            }
                            catch (ParseException ex)
                            {
                            }
                        }
                    }
                }
            }
            message.putExtra("local_content_list_count", 0);
            message.putExtra("local_last_update_time", "");
            message.putExtra("remote_content_list_count", remote_content_list_count);
            message.putExtra("remote_last_update_time", remote_last_update_time);
            cloudMessageList.add(message);

            // PA is the only group with both sides filled: DC and DLU supply the local count and
            // time, AACC and AACLU the remote ones; when PA is absent the message carries only its
            // type.
            message = new AACloudMessage();
            message.putExtra("type", "PA");
            if (json.has("PA"))
            {
                JSONObject portfolioAlert = json.optJSONObject("PA");

                int localCount = portfolioAlert.optInt("DC");
                String localLastUpdate = "";
                try
                {
                    localLastUpdate = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(portfolioAlert.optString("DLU")));
                }
                catch (ParseException e)
                {
                }

                int remoteCount = portfolioAlert.optInt("AACC");
                String remoteLastUpdate = "";
                try
                {
                    remoteLastUpdate = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(portfolioAlert.optString("AACLU")));
                }
                catch (ParseException e)
                {
                }
                message.putExtra("local_content_list_count", localCount);
                message.putExtra("local_last_update_time", localLastUpdate);
                message.putExtra("remote_content_list_count", remoteCount);
                message.putExtra("remote_last_update_time", remoteLastUpdate);
            }
            cloudMessageList.add(message);

            message = new AACloudMessage();
            message.putExtra("type", "C");
            // C has no count field of its own; its remote count is 1 when an update time parsed
            // and 0 otherwise.
            if (json.has("C"))
            {
                JSONObject cc = json.optJSONObject("C");
                String lastUpdate = "";
                try
                {
                    lastUpdate = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(cc.optString("LU")));
                }
                catch (ParseException e)
                {
                }
                message.putExtra("remote_content_list_count", (!TextUtils.isEmpty(lastUpdate)) ? 1 : 0);
                message.putExtra("remote_last_update_time", lastUpdate);
            }
            cloudMessageList.add(message);

            message = new AACloudMessage();
            message.putExtra("type", "N");
            // N copies its count and time straight from its object; like PA and C, an absent key
            // still adds a message holding only its type, so valid JSON always produces five
            // entries.
            if (json.has("N"))
            {
                JSONObject n = json.optJSONObject("N");
                int remoteCount = n.optInt("C");
                String remoteLastUpdate = "";
                try
                {
                    remoteLastUpdate = LogonConfig.SHORT_SELL_DATE_FORMAT.format(sdf.parse(n.optString("LU")));
                }
                catch (ParseException e)
                {
                }
                message.putExtra("remote_content_list_count", remoteCount);
                message.putExtra("remote_last_update_time", remoteLastUpdate);
            }
            cloudMessageList.add(message);


            // The messages travel as a parcelable list under "body", the same key that holds the
            // raw text in the early-return cases.
            res.putParcelableArrayListExtra("body", cloudMessageList);


        }
        catch (JSONException ex)
        {
            // Only an invalid body thrown out by the JSONObject constructor reaches here, since
            // the opt accessors do not throw; status becomes 3, and no body is set because the
            // list is stored only at the end.
            res.putExtra("status", 3);
            Util.logError(TAG, ex);

        }


        return res;

    }
}
