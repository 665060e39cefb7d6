package com.valletro.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*******
 * Util Class with Class-related help function.
 ******/
public class ClassUtilities {

	/**
	 * Listing files from a jar folder or a normal folder belonging to the class's JVM
	 * 
	 * @param clazz Any java class that lives in the same place as the resources you want.
	 * @param sPath Should end with "/", but not start with one.
	 * @return Just the name of each member item, not the full paths.
	 * @throws URISyntaxException Errors
	 * @throws IOException Errors
	 * 
	 */
	public static String[] getResourceListing(Class<?> clazz, String sPath)
			throws URISyntaxException, IOException {
		// Class.getResource resolves a relative sPath against clazz's package.
		URL oDirURL = clazz.getResource(sPath);
		if ((oDirURL != null) && (oDirURL.getProtocol().equals("file"))) {
			/* A file path: easy enough */
			return (new File(oDirURL.toURI())).list();
		}

		// A directory inside a jar may have no URL, so the class's own .class file is looked up to
		// find the jar it lives in.
		if (oDirURL == null) {
			/*
			 * In case of a jar file, we can't actually find a directory. Have
			 * to assume the same jar as clazz.
			 */
			String me = clazz.getName().replace(".", "/") + ".class";
			oDirURL = clazz.getClassLoader().getResource(me);
		}

		// Jar entry names are full paths, so a relative sPath gets the package prefix. For
		// example, "res/" in com.valletro.util becomes "com/valletro/util/res/".
		if (!sPath.startsWith("/")) {
			sPath = clazz.getPackage().getName().replace(".", "/") + "/"
					+ sPath;
		}

		// A jar URL path looks like file:/dir/app.jar!/entry. substring(5) drops "file:" and
		// everything from "!" on, and decoding turns escapes such as %20 back into characters.
		if (oDirURL.getProtocol().equals("jar")) {
			/* A JAR path */
			String sJarPath = oDirURL.getPath().substring(5,
					oDirURL.getPath().indexOf("!")); // strip out only the
													 // JAR file
			JarFile oJar = new JarFile(URLDecoder.decode(sJarPath, "UTF-8"));
			Enumeration<JarEntry> oEntries = oJar.entries(); // gives ALL
															 // entries in
															 // jar
			Set<String> result = new HashSet<String>(); // avoid duplicates in
														// case it is a
														// subdirectory
			while (oEntries.hasMoreElements()) {
				JarEntry oEntry = oEntries.nextElement();
				String sName = oEntry.getName();
				if (sName.startsWith(sPath)) {
					String sEntry = sName.substring(sPath.length());
					int iCheckSubdir = sEntry.indexOf("/");
					if (iCheckSubdir >= 0) {
						// keep only the first path segment below sPath
						sEntry = sEntry.substring(0, iCheckSubdir);
					}
					// Directory entries are skipped, but a subdirectory still appears once,
					// through the first file beneath it.
					if (!oEntry.isDirectory()) {
						result.add(sEntry);
					}
				}
			}
			oJar.close();
			return result.toArray(new String[result.size()]);
		}

		// Reached for every protocol other than file and jar.
		throw new UnsupportedOperationException("Cannot list files for URL "
				+ oDirURL);
	}

}
