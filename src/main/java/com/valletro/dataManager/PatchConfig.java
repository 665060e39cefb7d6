/*
 * Keeps integer values keyed by an allowed prefix plus a numeric ID, read from a properties file
 * under the application home, or under a relative config folder when no home is set. The
 * constructor fills the shared prefix list once and then loads the file. getValue and setValue
 * work only on the in-memory map, so changes reach disk only when store or save is called.
 */
package com.valletro.dataManager;

import app.AppRegistry;
import com.valletro.util.ExceptionThrower;
import com.valletro.util.Strings;
import app.io.Codec;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Loads and stores integer values per prefixed key in the patch properties
 * file.
 */
class PatchConfig {
	public static final String PATCH_FILE = "config" + File.separator + "patch.properties";
	private HashMap<String, Integer> values = new HashMap<String, Integer>(20);
	private static ArrayList<String> prefixes;
	
	PatchConfig() {
		// The prefix list is static, so only the first instance fills it and later instances reuse
		// it.
		if ( null == prefixes ) {
			prefixes = new ArrayList<String>(2);
			prefixes.add("Market_");
			prefixes.add("NewsSrc_");
			prefixes.add("Indicator_");
		}
		load();
	}

	/**
	 * Get patch config file location
	 * 
	 * @return the path of the patch config file
	 */
	private String getFilePath() {
		String configPath = AppRegistry.getCurrent().getAppHome();
		String filePath = PATCH_FILE;
		if ( !Strings.isNullOrEmpty(configPath) ) {
			filePath = configPath + File.separator + PATCH_FILE;
		}
		return filePath.toString();
	}
	
	/**
	 * Load all stored values for patched data model
	 */
	synchronized void load() {
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(getFilePath());
			Properties prop = new Properties();
			prop.load(fi);
			for (Object keyObj : prop.keySet()) {
				String key = keyObj.toString();
				// A value that does not parse as an integer throws, and the catch below then
				// empties the whole map, so one bad entry drops every loaded value.
				int value = Integer.valueOf(prop.get(key).toString());
				values.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			values.clear();
		} finally {
			Codec.closeSilently(fi);
		}
	}
	
	int getValue(String keyPrefix, int id) {
		// A null or unlisted prefix is rejected before any lookup.
		if ( null == keyPrefix || !prefixes.contains(keyPrefix) ) {
			ExceptionThrower.throwIllegalArgument("The key prefix is not correct.");
		}
		if ( null != values.get(keyPrefix + id) ) {
			return values.get(keyPrefix + id).intValue();
		} else {
			// An ID with no stored entry falls back to today's date number, for example for a new
			// ID.
			return MarketCodes.getTodayDateNumber();
		}		
	}
	
	void store() {
		save();
	}
	/**
	 * store values to patch config file.
	 */
	synchronized void save() {
		FileOutputStream fo = null;
		try {
			String fileName = getFilePath();
			File f = new File(fileName);
			// Creates the config folder first, so the stream can open the file when the folder
			// does not exist yet.
			f.getParentFile().mkdirs();
			fo = new FileOutputStream(fileName);

			Properties prop = new Properties();
			for (String key : values.keySet()) {
				prop.put(key, String.valueOf(values.get(key)));
			}
			prop.store(fo, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Codec.closeSilently(fo);
		}
	}
	
	void setValue(String keyPrefix, int id, int value) {
		if ( null == keyPrefix || !prefixes.contains(keyPrefix) ) {
			ExceptionThrower.throwIllegalArgument("The key prefix is not correct.");
		}
		values.put(keyPrefix + id, Integer.valueOf(value));
	}
}
