/*
 * Public subclass that exposes AppImpl's package-private constructors, with or without replacement
 * properties.
 */
package app;

import java.util.Properties;

public class DefaultApp extends AppImpl {

	public DefaultApp() {

		super();
	}

	public DefaultApp(Properties properties) {

		super(properties);
	}

}
