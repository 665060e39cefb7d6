package app.util3;

/**
 * Hooks for a completed login, a logout, named errors and a second-factor request.
 */
public interface LifecycleCallback {
    void onLoginCompleted();
    void onLogout();
    void onError(String action, Object data);
    void on2FA(Object data);
}
