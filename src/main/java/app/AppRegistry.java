/*
 * Static holder for two App instances: a lazily built AppImpl default, and a current instance that
 * falls back to the default. setCurrent ignores the default itself, and passing null makes the
 * next getCurrent return the default again.
 */
package app;

public abstract class AppRegistry implements App {

	private static App defaultInstance;

	private static App current;

	public static App getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new AppImpl();
		}

		return defaultInstance;
	}

	public static App getCurrent() {
		if (current == null) {
			current = getDefault();
		}
		return current;
	}

	public static void setCurrent(App app) {
		if (app != defaultInstance) {
			current = app;
		}
	}
}
