/*
 * Keeps string settings in a Hashtable, either copied from a map or parsed from XML by
 * XmlConfigParser, and looks them up with an optional fallback.
 */
package app.common;

import java.util.Hashtable;
import java.util.Map;

public class ConfigMap {
	public Hashtable<String, String> values = null;

	public ConfigMap(Map<String, String> parameters) {
		values = new Hashtable<String, String>();
		// Hashtable rejects nulls, so a null key or value in parameters makes putAll throw
		// NullPointerException.
		values.putAll(parameters);
	}

	public String get(String key) {
		return values.get(key);
	}

	public String getOrDefault(String key, String defaultValue) {
		if (values.get(key) != null) {
			return values.get(key);
		}
		return defaultValue;
	}

	public ConfigMap(String xml) {
		values = new Hashtable<String, String>();
		values = XmlConfigParser.parseProperties(xml);
	}
}
