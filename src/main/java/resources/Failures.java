package resources;

/**
 * Raises the failures Errors.fail reports: every call throws, so the declared Void result is only
 * there to let callers write {@code return Errors.fail(...)}.
 */
final class Failures {

    private Failures() {
    }

    static Void raise(String message) {
        throw new IllegalStateException(message);
    }
}
