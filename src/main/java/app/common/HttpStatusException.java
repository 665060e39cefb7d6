/*
 * Checked exception whose message reports the HTTP status a server returned.
 */
package app.common;

public class HttpStatusException extends Exception {
    public HttpStatusException(int statusCode) {
        super("Http Connection Failed: Server returns " + statusCode, null);
    }
}
