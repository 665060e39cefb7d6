package app.util3;

/**
 * No-op base class so subclasses override only the hooks they need.
 */
public class SimpleLifecycleCallback implements LifecycleCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onEvent(String action, Object data) {

    }

    @Override
    public void onResult(Object data) {

    }
}
