/*
 * Routes channel update callbacks to one listener registered per channel number. It keeps the most
 * recent connection, so a view added later is handed that connection at once.
 */
package datacontrol;

import app.channel.cache.ChannelCache;
import app.channel.cache.ChannelListener;
import app.params.Criteria;
import com.valletro.dataManager.ClientConnection;
import com.valletro.util.LogDispatcher;

import java.util.HashMap;
import java.util.Map;

public class DataControllerContainer implements ChannelListener {
    private ClientConnection manager = null;

    /**
     * Holds one view per channel, so adding a second view for the same channel replaces the first.
     */
    private Map<Integer, ChannelListener> views = new HashMap<>(1);

    @Override
    public void onData(ClientConnection manager) {
        // The connection is stored before the fan-out so that views added afterwards also receive
        // it.
        this.manager = manager;
        for (ChannelListener view : views.values()) {
            view.onData(manager);
        }
    }

    @Override
    public void onUpdateAdded(Criteria message, ChannelCache cache, int channel, short field) {
        ChannelListener view = views.get(Integer.valueOf(channel));
        // Updates for a channel with no registered view are logged and dropped.
        if (view == null) {
            LogDispatcher.log("DataControllerContainer", "Missing 'ctrlView' for requestData");
            return;
        }
        view.onUpdateAdded(message, cache, channel, field);
    }

    @Override
    public void onUpdateChanged(Criteria message, ChannelCache cache, int channel, short field) {
        ChannelListener view = views.get(Integer.valueOf(channel));
        if (view == null) {
            LogDispatcher.log("DataControllerContainer", "Missing 'ctrlView' for requestData");
            return;
        }
        view.onUpdateChanged(message, cache, channel, field);
    }

    protected void addView(int channel, ChannelListener view) {
        if (view != null) {
            views.put(Integer.valueOf(channel), view);
            // The connection passed here is still null if onData has not run yet.
            view.onData(manager);
        }
    }
}
