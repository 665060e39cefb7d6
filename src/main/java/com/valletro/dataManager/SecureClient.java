/*
 * Wraps a connection so that connecting also opens a secure channel over its reader and writer,
 * and fails with an IOException when that channel is not open.
 */
package com.valletro.dataManager;

import com.valletro.securechannel.SecureChannel;
import net.melroro.Connection;
import net.melroro.ConnectionWrapper;

import java.io.IOException;

public class SecureClient extends ConnectionWrapper {
	public SecureClient(Connection client) {
		super(client);
	}

	@Override
	public void connect() throws Exception {
		super.connect();
		if(!SecureChannel.createClientChannel(getReader(), getWriter()).isOpen()) {
			throw new IOException("untrusted Server");
		}
	}
}
