/*
 * Contract for objects that accept requests and receive their responses.
 */
package app.common;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;

public interface RequestHandler {
    public boolean handles(Request request);
    public void onResponse2(Response response);
}
