/*
 * Maps a cache type and its request, along with a contract flag, to a short message code.
 */
package datacontrol;

import app.params.Criteria;

public interface CodeResolver {

    public short resolveCode(int cacheType, Criteria cacheMessage, boolean forContract);
}
