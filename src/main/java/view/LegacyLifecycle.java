package view;

/**
 * Lifecycle callbacks.
 */
@Deprecated
public interface LegacyLifecycle {

	/**
	 * Returns whether this is active.
	 * @return <code>true</code> if active, otherwise <code>false</code>.
	 */
	boolean isActive();

	/** Invoked to deactivate. */
	void deactivate();

	/** Invoked to start. */
	void start();
}
