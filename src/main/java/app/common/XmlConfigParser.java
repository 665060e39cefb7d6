package app.common;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public class XmlConfigParser {
	private static String currentName = null;

	/**
	 * Parses XML text into a table of tag name to text; repeated tags
	 * get a numeric suffix.
	 *
	 * @param xml
	 *            XML content
	 * @return the table, or null on error
	 */
	public static Hashtable<String, String> parseProperties(String xml) {
		ByteArrayInputStream reader = new ByteArrayInputStream(
				xml.getBytes());
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(reader);
			int eventType = 0;
			XmlPullParser parser = android.util.Xml.newPullParser();
			Hashtable<String, String> ht = new Hashtable<String, String>();
			Hashtable<String, String> count = new Hashtable<String, String>();
			parser.setInput(inputStreamReader);
			boolean flag = true;
			while (flag) {
				eventType = parser.next();
				switch (eventType) {
					case XmlPullParser.START_TAG: // read start tag
						readStartTag(parser);
						break;

					case XmlPullParser.END_TAG: // read over tag
						consumeEndTag(parser);
						currentName = null;
						break;

					case XmlPullParser.TEXT: // read text
						if (currentName == null) {
							break;
						}
						if (ht.containsKey(currentName)) {
							String temp = count.get(currentName);
							if (temp == null) {
								count.put(currentName, "1");
							} else {
								int addr = Integer.parseInt(temp) + 1;
								count.put(currentName, "" + addr);
							}
							ht.put(currentName + count.get(currentName),
									parser.getText());
						} else {
							ht.put(currentName, parser.getText());
						}

						break;
					case XmlPullParser.END_DOCUMENT: // end of document
						flag = false;
				}
			}
			return ht;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void readStartTag(XmlPullParser reader) throws Exception {
		currentName = reader.getName();
	}

	private static void consumeEndTag(XmlPullParser parser) {
		parser.getName();
	}
}
