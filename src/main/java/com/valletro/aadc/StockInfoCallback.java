package com.valletro.aadc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The answer to the chart page's stock info request (the stock search, XML with one Stock whose
 * second child is the name): hands the name, or null on failure, to the page, which then loads
 * the chart data.
 */
class StockInfoCallback implements Callback {

    private final WeakReference<AADCActivity> activityRef;

    StockInfoCallback(AADCActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String name = null;
        try {
            if (response.isSuccessful() && response.body() != null) {
                byte[] body = response.body().bytes();
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body));
                NodeList stocks = document.getElementsByTagName("Stock");
                if (stocks.getLength() > 0) {
                    NodeList values = stocks.item(0).getChildNodes();
                    if (values.getLength() > 1) {
                        name = values.item(1).getTextContent().trim();
                    }
                }
            }
        } catch (Exception e) {
            name = null;
        } finally {
            response.close();
        }
        deliver(name);
    }

    private void deliver(final String name) {
        final AADCActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> activity.onStockInfoLoaded(name));
    }
}
