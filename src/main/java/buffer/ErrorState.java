package buffer;

/**
 * The one error state that the buffer tables share.
 */
public final class ErrorState {
  private static final ErrorState INSTANCE = new ErrorState();

  private ErrorState() {
  }

  public static ErrorState getInstance() {
    return INSTANCE;
  }
}
