package app.compat;

import app.util.ObjectUtils;

public class OperationCanceledException extends RuntimeException {

    /**
     * Both constructors build the message through the same defaulting path.
     */
    public OperationCanceledException() {
        this(null);
    }

    public OperationCanceledException(String message) {
        super(ObjectUtils.valueOrDefault(message, "The operation has been canceled."));
    }
}
