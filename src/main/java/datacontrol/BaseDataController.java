package datacontrol;

import app.channel.cache.ChannelCache;
import app.channel.cache.ChannelListener;
import app.model2.CountedModel;
import app.params.Criteria;
import com.valletro.dataManager.ClientConnection;
import com.valletro.util.TaggedLogger;

import java.util.List;

/**
 * Serves the requests of one or more view channels over the container's connection. A channel
 * update replaces the channel's models with the ones the connection holds for the request,
 * registers the request for live updates and flushes the models to the channel's views; an update
 * without a request releases the channel's models. Subclasses hook in before a request
 * (applyCacheType), after it (onRequestData) and after a cancel (onCancel).
 */
public class BaseDataController implements ChannelListener {

    private static final CountedModel[] EMPTY_MODEL_SET = new CountedModel[0];

    private final CodeResolver codeResolver;
    private ClientConnection connection;
    private final TaggedLogger logger = TaggedLogger.create(getClass().getSimpleName());

    public BaseDataController(CodeResolver codeResolver) {
        this.codeResolver = codeResolver;
    }

    public ClientConnection getConnection() {
        return connection;
    }

    /**
     * Defaults to true, so every full request flushes the channel even when the model set is
     * unchanged.
     */
    protected boolean isForceModelFlushing() {
        return true;
    }

    /**
     * Called with the prepared request before it is sent; the channel picks the cache type.
     */
    public void applyCacheType(Criteria msg, int channel) {
    }

    /**
     * Called with the models the request returned, which may be null.
     */
    public void onRequestData(Criteria msg, int channel, CountedModel[] models) {
    }

    /**
     * Called after a cancel has been sent for the channel.
     */
    public void onCancel(Criteria msg, ChannelCache cache, int channel) {
    }

    @Override
    public void onData(ClientConnection conn) {
        this.connection = conn;
    }

    @Override
    public void onUpdateAdded(Criteria c, ChannelCache cache, int channel, short id) {
        update(c, cache, channel);
    }

    @Override
    public void onUpdateChanged(Criteria c, ChannelCache cache, int channel, short id) {
        update(c, cache, channel);
    }

    private void update(Criteria c, ChannelCache cache, int channel) {
        if (c == null) {
            cancelRequestData(cache, channel);
        } else {
            requestData(c, cache, channel);
        }
    }

    protected void requestData(Criteria request, ChannelCache cache, int channel) {
        ClientConnection conn = connection;
        if (conn == null) {
            log("IGNORE", "CHAN: " + channel + " no connection for " + request);
            return;
        }
        short msgId = codeResolver.resolveCode(channel, request, false);
        log("REQUEST", "CHAN: " + channel + " MSGID " + msgId + " MSG: " + request);
        try {
            // 1. the channel's current models are taken out
            List<CountedModel> removed = cache.drainModels(channel);
            // 2. the request is prepared, then the models it names are fetched
            Criteria internal = conn.prepare(request);
            // the channel holds the models it is given (flag 2: counted), as release drops them
            internal.setFlags(2);
            applyCacheType(internal, channel);
            CountedModel[] models = conn.getMessages(msgId, internal);
            release(removed);
            onRequestData(internal, channel, models);
            if (models == null) {
                models = EMPTY_MODEL_SET;
            }
            int oldCount = removed == null ? 0 : removed.size();
            boolean flush = false;
            if (models.length != oldCount && models.length > 0) {
                flush = true;
                for (CountedModel m : models) {
                    if (m != null) {
                        cache.addModel(m, channel);
                    }
                }
            } else {
                // Same count: new models pair with the removed ones in reverse order, and any
                // difference flushes.
                for (int i = 0; i < models.length; i++) {
                    if (models[i] != null) {
                        cache.addModel(models[i], channel);
                        if (models[i] != removed.get(models.length - i - 1)) {
                            flush = true;
                        }
                    }
                }
            }
            if (flush || isForceModelFlushing()) {
                cache.flushModels(channel);
            }
            // 3. the request is registered for live updates
            log("REQUEST UPDATE", "CHAN: " + channel + " MSGID " + msgId + " MSG: " + internal);
            conn.postMessage(msgId, internal);
        } catch (Exception ex) {
            logger.errorTagged("EXCEPTION", "Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    protected void cancelRequestData(ChannelCache cache, int channel) {
        release(cache.drainModels(channel));
        log("CANCEL", "CHAN: " + channel + " released its models");
        onCancel(null, cache, channel);
    }

    private static void release(List<CountedModel> models) {
        if (models != null) {
            for (CountedModel m : models) {
                if (m != null) {
                    m.decRefCount();
                }
            }
        }
    }

    protected void log(String op, String message) {
        logger.debugTagged(op, message);
    }
}
