/*
 * LifecycleCallback whose four methods all do nothing, so a subclass can override only the ones it
 * needs.
 */
package app.util3;

public class SimpleLifecycleCallback implements LifecycleCallback {
    @Override
    public void onLoginCompleted() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onError(String action, Object data) {

    }

    @Override
    public void on2FA(Object data) {

    }
}
