/*
 * Supplies the transaction chart pieces of a client. createCache returns a new TxChartHandler on
 * each call. createCacheWith checks its engine and root client, then wraps them in an
 * MDFTxChartClient; the root must be an IMDFClient because the wrapper takes it as one.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import app.params.ProcessorRegistry;
import com.valletro.util.ExceptionThrower;
import java.util.Map;

class DefaultTxChartClientFactory implements CacheProvider {

    @Override
    public Processor<?, Criteria> createCache() {
        return new TxChartHandler();
    }

    @Override
    public FeedConnection<?, Criteria> createCacheWith(CacheEngine layer,
            FeedConnection<?, Criteria> requestor, ProcessorRegistry requestProcessor,
            Map<Object, Object> attributes) {
        // Only the engine and the root client are checked; requestProcessor and attributes are not
        // used here.
        if (layer == null) {
            ExceptionThrower.throwRuntime("MDF Cache Engine cannot be null!");
        }
        if (requestor == null) {
            ExceptionThrower.throwRuntime("Root MDFClient cannot be null!");
        }
        if (requestor instanceof IMDFClient == false) {
            ExceptionThrower.throwRuntime("Root MDFClient is not an instane of IMDFClient!");
        }
        return new MDFTxChartClient(layer, (IMDFClient) requestor);
    }

}
