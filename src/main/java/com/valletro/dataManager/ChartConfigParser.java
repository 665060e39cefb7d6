/*
 * Reads chart instance settings from a config map under the section mdf.chart and registers each
 * valid instance through addEntry. The constructor stores the map and parses at once, so the
 * entries exist as soon as construction returns. parseChartConfig splits the market list and reads
 * an instance count per market. For each numbered instance it reads and validates the fields, logs
 * each problem under its own error code, and skips the instance if any required field is bad.
 */
package com.valletro.dataManager;

import com.valletro.util.Strings;
import java.text.MessageFormat;
import java.util.Map;

public class ChartConfigParser extends SpecTable
{
    private final Map<Object, Object> config;

    public ChartConfigParser(Map<Object, Object> config)
    {
        this.config = config;
        parseChartConfig();
    }

    protected void parseChartConfig()
    {
        Map<Object, Object> parameters = config;
        String section = "mdf.chart";

        // Comma-separated list of markets, each with its own numbered instances
        String valueString = super.readString(parameters, section, "", "market");
        String[] markets = valueString.split(",");

        for (String market : markets)
        {
            infoTagged("PARSE", new StringBuilder("Parsing ").append(market).append(" instance").toString());

            // Trimmed and upper-cased, so the list entries " hk" and "HK" give the same key, HK.
            String marketKey = market.trim().toUpperCase();

            // A missing count reads as the default 0, which only logs a message and skips the
            // market.
            int instanceCount = super.readInt(parameters, section, marketKey, "instance", 0);
            if (instanceCount == 0)
            {
                infoTagged("PARSE", new StringBuilder("No instance for market: ").append(market).toString());
            }
            else
            {
                for (int i = 1; i <= instanceCount; i ++)    //The first start with 1
                {
                    // Each instance is named by the key plus the counter, so market hk with
                    // instance 2 gives HK2, and that name scopes every read below.
                    String namespace = new StringBuilder(marketKey).append(i).toString();

                    int marketId = super.readInt(parameters, section, namespace, "mid", -1);
                    String host = super.readString(parameters, section, namespace, "host");
                    int port = super.readInt(parameters, section, namespace, "port", -1);

                    int rangeStart = super.readInt(parameters, section, namespace, "rangeStart", -1);
                    int rangeEnd = super.readInt(parameters, section, namespace, "rangeEnd", -1);
                    String messageIds = super.readString(parameters, section, namespace, "accept");

                    short[] messages = null;

                    // Every check below runs even after one fails, so all problems of an instance
                    // are logged before it is dropped.
                    boolean parseSuccess = true;

                    // mid defaults to -1 when absent, so any negative value is rejected.
                    if (marketId <= -1)
                    {
                        errorTagged("PARSE-001", new StringBuilder("Invalid marketId for instance: ").append(namespace).toString());
                        parseSuccess = false;
                    }

                    if (Strings.isNullOrEmptyString(host))
                    {
                        errorTagged("PARSE-002", new StringBuilder("Empty host for instance: ").append(namespace).toString());
                        parseSuccess = false;
                    }

                    // Only the -1 default counts as illegal here; any other value passes.
                    if (port == -1)
                    {
                        errorTagged("PARSE-003", new StringBuilder("Illegal port for instance: ").append(namespace).toString());
                        parseSuccess = false;
                    }

                    // Both bounds must be present; either one left at -1 rejects the instance.
                    if (rangeStart == -1 || rangeEnd == -1)
                    {
                        errorTagged("PARSE-004", new StringBuilder("Illegal service port range for instance: ").append(namespace).append("[").append(rangeStart).append("-").append(rangeEnd).append("]").toString());
                        parseSuccess = false;
                    }

                    if (!Strings.isNullOrEmptyString(messageIds))
                    {
                        // For accept "1,2,3" the array becomes {1, 2, 3}. Each token goes through
                        // Strings.toInt and a narrowing cast, so 40000 wraps to -25536.
                        String[] temp = messageIds.split(",");
                        messages = new short[temp.length];

                        for (int j = 0; j < temp.length; j++ )
                        {
                            messages[j] = (short)Strings.toInt(temp[j]);
                        }
                    }
                    else
                    {
                        // A missing accept list is logged but leaves parseSuccess unchanged, so
                        // the instance is still added with messages left null.
                        errorTagged("PARSE-005", new StringBuilder("No message ID accepting by this instance: ").append(namespace).toString());
                    }

                    // A rejected instance is skipped without an exception, and parsing continues
                    // with the next number.
                    if (parseSuccess)
                    {
                        infoTagged("PARSE", MessageFormat.format("Instance {0} [{1}:{2}] mid: {3}, sRange [{4}:{5}] accept [{6}]", i, host, port, marketId, rangeStart, rangeEnd, messageIds));
                        super.addEntry(namespace, i, host, port, marketId, rangeStart, rangeEnd, messages);
                    }
                }
            }
        }
    }
}
