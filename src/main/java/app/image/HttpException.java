/*
 * IOException for a failed HTTP request that keeps the request's status code.
 */
package app.image;

import java.io.IOException;

public final class HttpException extends IOException {

  private final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed", statusCode);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, /*cause=*/ null);
  }

  public HttpException(String message, int statusCode, Throwable cause) {
    // new HttpException(404) gives the message "Http request failed, status code: 404" with no
    // cause.
    super(message + ", status code: " + statusCode, cause);
    this.statusCode = statusCode;
  }
}
