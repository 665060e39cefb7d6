package util;

/** Argument checks for the executor helpers. */
public final class ConcurrencyUtils {
    private ConcurrencyUtils() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
