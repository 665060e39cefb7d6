/*
 * Callbacks through which a channel cache reports connection data and added or changed criteria
 * for a channel, passing itself and a short id.
 */
package app.channel.cache;

import com.valletro.dataManager.ClientConnection;

import app.params.Criteria;

/**
 * Listener for channel cache activity
 */
public interface ChannelListener {
	public void onData(ClientConnection conn);
	public void onUpdateChanged(Criteria c, ChannelCache stack, int channel, short id);
	public void onUpdateAdded(Criteria c, ChannelCache stack, int channel, short id);
}
