package view;

/**
 * A container which registers the managed views.
 */
public interface ManagedViewContainer {

	/**
	 * Register a managed view to the container.
	 * @param iLegacyView The view that implements {@link ManagedView} to register.
	 */
	void registerView(ManagedView iLegacyView);

	/**
	 * Unregister the managed view.
	 * @param iLegacyView The view that implements {@link ManagedView} to unregister.
	 */
	void unregisterView(ManagedView iLegacyView);

}
