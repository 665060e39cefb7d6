package com.valletro.core;

/**
 * The default Application respresentation to the applications
 */
public abstract class Application implements IApplication {
	private static IApplication g_singletonApplication = null;
	private static IApplication g_singletonDefaultApplication = null;

	/** Re-direct the internal default implementation */
	public static IApplication getDefaultInstance() {
		// The default is created lazily on first use.
		if (g_singletonDefaultApplication == null) {
			g_singletonDefaultApplication = new ApplicationImpl();
		}

		return g_singletonDefaultApplication;
	}

	/** Get the application singleton, the default instance if none was set */
	public static IApplication getInstance() {
		if (g_singletonApplication == null) {
			g_singletonApplication = getDefaultInstance();
		}
		return g_singletonApplication;
	}

	/**
	 * Set the overriding Application Impl. The default instance is ignored.
	 * 
	 * @param oApp
	 */
	public static void setInstance(IApplication oApp) {
		// Passing the default instance is ignored. Once the default exists, passing null clears an
		// override, and getInstance falls back to the default.
		if (oApp != g_singletonDefaultApplication) {
			g_singletonApplication = oApp;
		}
	}
}
