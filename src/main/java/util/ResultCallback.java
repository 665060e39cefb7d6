package util;

/** Receives the result of work done off the caller's thread. */
public interface ResultCallback<T> {
    void accept(T result);
}
