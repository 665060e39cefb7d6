package app.usagelog;

import android.text.TextUtils;

import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.database.UBADatabase;
import com.valletro.mwinner.util.StockCodes;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logrecord.StockLogRecord;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Handles collection, aggregation, and submission of stock usage log records
 * to the UBA backend.
 *
 * This class uses single-threaded executor to ensure serial ordering of operations
 * and OkHttp for HTTP communication with the log server.
 */
public class StockLogSender {

    private static final String TAG = "a";
    /**
     * A single worker thread runs every insert, query and cleanup in the order submitted, so a
     * query submitted after an insert sees that insert.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static StockLogSender instance;
    private final OkHttpClient client;

    private StockLogSender() {
        // Each phase times out after 10 seconds. Connection failures are not retried, so a failed
        // send simply ends in onFailure.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.NONE))
                .retryOnConnectionFailure(false)
                .build();
    }

    /**
     * The record is stamped with the current time, which the day-window queries and the cleanup
     * compare against.
     */
    private static StockLogRecord toRecord(Stock stock) {
        StockLogRecord record = new StockLogRecord();
        record.setAccessTime(new Date());

        int marketId = stock.getIntExtra("aa_market_id", 0);
        // Market ids 22, 23 and 25 map to "W", 24 to "C" and 4 to "E". Every other id, including a
        // missing one read as 0, maps to "S".
        switch (marketId) {
            case 22:
            case 23:
            case 25:
                record.setSecType("W");
                break;
            case 24:
                record.setSecType("C");
                break;
            case 4:
                record.setSecType("E");
                break;
            default:
                record.setSecType("S");
                break;
        }

        // A string code takes precedence over the exchange extra. For a market outside the four
        // listed, the exchange is left unset.
        if (stock.getStringExtra("code") != null) {
            String code = stock.getStringExtra("code");
            StockCodes.Market detected = StockCodes.detectMarket(code);
            record.setSecId(code);
            switch (detected) {
                case SH:
                    record.setSecMarket("SHHK");
                    break;
                case SZ:
                    record.setSecMarket("SZHK");
                    break;
                case US:
                    record.setSecMarket("US");
                    break;
                case HK:
                    record.setSecMarket("HKEX");
                default:
            }
        } else {
            String exchange = stock.getStringExtra("exchange");
            if ("NYSE".equalsIgnoreCase(exchange) || "nasdaq".equalsIgnoreCase(exchange) || "nasd".equalsIgnoreCase(exchange) || "us".equalsIgnoreCase(exchange) || "AMEX".equalsIgnoreCase(exchange)) {
                record.setSecMarket("US");
                // Removes the suffix, so "AAPL.US" becomes "AAPL". For these exchanges us_code
                // must be present, because calling replace on null throws.
                record.setSecId(stock.getStringExtra("us_code").replace(".US", ""));
            } else if ("SH".equalsIgnoreCase(exchange)) {
                record.setSecMarket("SHHK");
                // The numeric code is zero-padded to six digits, so 1 becomes "000001". The
                // absolute value keeps a negative stored code from printing a minus sign. A
                // missing code defaults to 0 and gives "000000".
                record.setSecId(String.format(Locale.US, "%06d", Math.abs(stock.getIntExtra("code", 0))));
            } else if ("SZ".equalsIgnoreCase(exchange)) {
                record.setSecMarket("SZHK");
                record.setSecId(String.format(Locale.US, "%06d", stock.getIntExtra("code", 0)));
            } else {
                record.setSecMarket("HKEX");
                // Any exchange not matched above is treated as Hong Kong and padded to five
                // digits, so 5 becomes "00005".
                record.setSecId(String.format(Locale.US, "%05d", stock.getIntExtra("code", 0)));
            }
        }
        return record;
    }

    /**
     * Returns the singleton instance of StockLogSender.
     * Thread-safe initialization using double-checked locking.
     *
     * @return The singleton StockLogSender instance
     */
    public static StockLogSender getInstance() {
        if (instance == null) {
            synchronized (StockLogSender.class) {
                if (instance == null) {
                    instance = new StockLogSender();
                }
            }
        }
        return instance;
    }

    /**
     * Inserts a record for the Stock object into the local database.
     *
     * @param database The UBA database instance
     * @param stock The Stock object to insert
     */
    public void insertStock(final UBADatabase database, final Stock stock) {
        getExecutor().submit(new StockInsertTask(this, database, stock));
    }

    /**
     * Queries logged stock codes from the database grouped by stock type.
     *
     * @param database The UBA database instance
     * @param days Number of days to query back
     * @param callback Callback to receive the results
     */
    public void queryStockCounts(final UBADatabase database, final int days, final ResultCallback<Map<String, List<String>>> callback) {
        getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // The cutoff is the current moment minus the given number of days. With 7, records
                // from exactly one week ago onward are counted.
                calendar.add(Calendar.DATE, -days);

                Map<String, List<String>> results = new HashMap<>();
                // The calendar is not changed after the subtraction, so all six queries use the
                // same cutoff instant.
                results.put("S", database.getLogDao().topSecurityIdsSince("S", calendar.getTime()));
                results.put("E", database.getLogDao().topSecurityIdsSince("E", calendar.getTime()));
                results.put("W", database.getLogDao().topSecurityIdsSince("W", calendar.getTime()));
                results.put("C", database.getLogDao().topSecurityIdsSince("C", calendar.getTime()));
                results.put("mix", database.getLogDao().topSecurityIdsByTypes("S", "E", calendar.getTime()));
                results.put("us_mix", database.getLogDao().topSecurityIdsByMarket("S", "E", "US", calendar.getTime(), 30));
                // The callback runs on the worker thread, not on the thread that called this
                // method.
                callback.onResult(results);
            }
        });
    }

    /**
     * Sends aggregated log data to the remote server via HTTP GET request.
     * Nothing is sent when all lists are empty.
     *
     * @param client OkHttpClient instance
     * @param deviceId The device identifier
     * @param stockCodes Codes logged with type "S"
     * @param vcmStockCodes Codes logged with type "E"
     * @param warrantCodes Codes logged with type "W"
     * @param cbbcCodes Codes logged with type "C"
     * @param buyHkStockCodes Mixed "S" and "E" codes
     * @param buyUsStockCodes Mixed "S" and "E" codes of the US exchange
     */
    private static void postStocks(final OkHttpClient client, final String deviceId, List<String> stockCodes, List<String> vcmStockCodes, List<String> warrantCodes, List<String> cbbcCodes,  List<String> buyHkStockCodes, List<String> buyUsStockCodes) {
        String base = "http://wdata.example/apps/setubadata.ashx";
        // Skips the request when there is nothing to report. None of the lists may be null.
        // queryStockCounts always fills all six keys, so this holds for sendAllLogs.
        if (stockCodes.isEmpty() && vcmStockCodes.isEmpty() && warrantCodes.isEmpty() && cbbcCodes.isEmpty() && buyHkStockCodes.isEmpty() && buyUsStockCodes.isEmpty()) {
            return;
        }

        // Empty lists are still sent as empty parameters, so every request carries all six keys.
        HttpUrl url = HttpUrl.parse(base).newBuilder()
                .addQueryParameter("appversion", "6.58.1")
                .addQueryParameter("deviceid", deviceId)
                .addQueryParameter("cs", AppUtils.md5Hex(deviceId + "EXAMPLE_AAID"))
                .addQueryParameter("type", "SEC")
                .addQueryParameter("s", TextUtils.join(",", stockCodes))
                .addQueryParameter("e", TextUtils.join(",", vcmStockCodes))
                .addQueryParameter("w", TextUtils.join(",", warrantCodes))
                .addQueryParameter("c", TextUtils.join(",", cbbcCodes))
                .addQueryParameter("se", TextUtils.join(",", buyHkStockCodes))
                .addQueryParameter("us-se", TextUtils.join(",", buyUsStockCodes))
                .build();

        Request request = new Request.Builder().url(url).build();

        AppUtils.logInfo(TAG, "[sendStocksLog] " + url.toString());
        // The call is asynchronous, and a failure is only logged with no retry. Sending never
        // deletes records; only cleanupOldRecords does. A later send therefore reports the same
        // codes again while they remain in the window.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtils.logError(TAG, "[sendStocksLog]", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                AppUtils.logMessage(TAG, "[sendStocksLog] " + responseBody);
            }
        });
    }

    /**
     * Queries the stock records of the given number of days and sends them to the remote server.
     *
     * @param database The UBA database instance
     * @param deviceId The device identifier
     * @param days Number of days to query back
     */
    public void sendAllLogs(final UBADatabase database, final String deviceId, int days, final int logRecordCountThreshold, final long updateLastSyncTime, final int syncTimeFrequency) {
        AppUtils.logInfo(TAG, "[sendAllLogToServer] called");

        queryStockCounts(database, days, new ResultCallback<Map<String, List<String>>>() {
            @Override
            public void onResult(Map<String, List<String>> result) {
                if (result == null) return;
                postStocks(getClient(), deviceId,
                        result.get("S"), result.get("E"), result.get("W"),
                        result.get("C"), result.get("mix"), result.get("us_mix"));
            }
        });
    }

    public void cleanupOldRecords(final UBADatabase database, int countDays, int usCountDays) {
        getExecutor().submit(new OldRecordCleanupTask(this, database, countDays, usCountDays));
    }

    public void recordEvent(UBADatabase database, String event, long timestamp) {
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Background task for deleting records older than X days.
     */
    static class OldRecordCleanupTask implements Runnable {
        private final int countDays;
        private final UBADatabase database;
        private final int usCountDays;

        /**
         * countDays is the general window and usCountDays the US window.
         */
        OldRecordCleanupTask(StockLogSender sender, UBADatabase database, int countDays, int usCountDays) {
            this.database = database;
            this.countDays = countDays;
            this.usCountDays = usCountDays;
        }

        @Override
        public void run() {
            // Both deletions run in one transaction, so they commit together.
            database.runInTransaction(new OldRecordCleanupAction(this));
        }

        static class OldRecordCleanupAction implements Runnable {
            private final OldRecordCleanupTask task;

            OldRecordCleanupAction(OldRecordCleanupTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // A value of zero or less skips that deletion entirely.
                if (task.countDays > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -task.countDays);
                    task.database.getLogDao().deleteSecurityAccessBefore(calendar.getTime());
                }
                if (task.usCountDays > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, -task.usCountDays);
                    task.database.getLogDao().deleteVideoAccessBefore(calendar.getTime());
                }
            }
        }
    }

    /**
     * Background task for inserting stock records.
     */
    static class StockInsertTask implements Runnable {
        private final Stock stock;
        private final UBADatabase database;

        StockInsertTask(StockLogSender sender, UBADatabase database, Stock stock) {
            this.database = database;
            this.stock = stock;
        }

        @Override
        public void run() {
            // The insert and the following count share one transaction, so the logged total
            // includes the new row.
            database.runInTransaction(new StockInsertAction(this));
        }

        /**
         * Inserts a single stock record into the database within a transaction.
         */
        static class StockInsertAction implements Runnable {
            private final StockInsertTask task;

            StockInsertAction(StockInsertTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.database.getLogDao().insertSecurityAccess(toRecord(task.stock));
                AppUtils.logMessage(TAG, "[insert] end, total stock record: " + task.database.getLogDao().countSecurityAccess());
            }
        }
    }

    private OkHttpClient getClient() {
        return client;
    }

    private ExecutorService getExecutor() {
        return executor;
    }
}
