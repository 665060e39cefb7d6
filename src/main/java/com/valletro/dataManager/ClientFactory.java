/*
 * Declares a factory that builds a ClientConnection from Properties and a RequestBuilder from a
 * state byte.
 */
package com.valletro.dataManager;

import app.params.ProcessorRegistry;

import java.util.Properties;

public interface ClientFactory {

    public ClientConnection createClient(Properties properties);

    public DataManagerFactory getMessageCodec();

    public RequestBuilder createSession(byte state);

    public ProcessorRegistry getSettings();
}
