package app.util3;

/**
 * Hooks for start, stop, named events and untyped results.
 */
public interface LifecycleCallback {
    void onStart();
    void onStop();
    void onEvent(String action, Object data);
    void onResult(Object data);
}
