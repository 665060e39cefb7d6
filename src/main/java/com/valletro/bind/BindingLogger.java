package com.valletro.bind;

import com.valletro.util.LoggingUtilities;

/**
 * Logs the binding layer's messages through LoggingUtilities under the entity "Binding".
 */
public class BindingLogger {

	public static void log(String sMessage) {
		LoggingUtilities.log("Binding", sMessage);
	}
}
