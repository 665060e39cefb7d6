/*
 * Static helper that forwards a failure message to Failures.raise and returns its Void result.
 */
package resources;

public final class Errors {
  public static final Void fail(String message) {
    return Failures.raise(message);
  }
}
