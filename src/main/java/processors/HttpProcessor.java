package processors;

import app.params.Criteria;
import app.params.Processor;

import com.valletro.data.http.IHttpServiceClient;
import com.valletro.dataManager.CacheEngine;

import java.nio.ByteBuffer;

/**
 * A request processor served over HTTP: HttpServiceClient asks it for the URL of a request and
 * hands it the reply (or the error payload) it fetched.
 */
public interface HttpProcessor extends Processor<IHttpServiceClient, Criteria> {

	String getBaseUrl(IHttpServiceClient connection, CacheEngine server, short sessionId, Criteria request);

	String getQueryString(IHttpServiceClient connection, CacheEngine server, short sessionId, Criteria request);

	void deliver(IHttpServiceClient connection, CacheEngine server, short sessionId, ByteBuffer header, ByteBuffer content, Criteria request);
}
