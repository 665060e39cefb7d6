/*
 * Pulls values out of XML text with a pull parser in four ways: the text of the first element with
 * a given name, a table of element texts keyed by name, the first value of a named attribute, and
 * attribute rows from ROW elements. The two parseXml methods share the static key field:
 * startElement sets it to the name of the element just opened, and endElement clears it. TEXT
 * handling reads key to decide which element the text belongs to. Because key is static, it is
 * shared by all instances and calls.
 */
package com.valletro.android.dm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPack {
    /**
     * Name of the innermost element opened since the last end tag; null after any end tag, and
     * after characters consumes a text.
     */
    private static String key = null;

    /**
     * Returns the text of the first TEXT event whose current element name equals _key, or null
     * when none matches or parsing fails.
     */
    public String parseXml(String xml, String _key) {

        // Both getBytes and InputStreamReader use the platform default charset, so the text
        // survives the round trip as far as that charset can encode it.
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        try {
            Reader reader = new InputStreamReader(inputStream);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

            boolean reach_the_end = true;

            parser.setInput(reader);
            while (reach_the_end) {
                // next() reports whitespace between tags as TEXT, so whitespace right after a
                // start tag counts as the value of that tag.
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startElement(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        endElement(parser);
                        break;
                    case XmlPullParser.TEXT:
                        String parseStr = characters(parser, _key);
                        if (parseStr != null)
                            return parseStr;

                        break;
                    case XmlPullParser.END_DOCUMENT:
                        reach_the_end = false;
                        break;
                }// end of switch
            }// end of while
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;// can't parse the xml
    }

    /**
     * Builds a table from element name to the text directly after its start tag, or returns null
     * when parsing fails. Repeats get numbered keys: <r><p>1</p><p>2</p><p>3</p></r> gives p=1,
     * p1=2, p2=3.
     */
    public static Hashtable<String, String> parseXml(String xml) {

        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        try {
            Reader reader = new InputStreamReader(inputStream);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();

            boolean reach_the_end = true;
            Hashtable<String, String> hashTab = new Hashtable<String, String>();
            Hashtable<String, String> hashOtherTab = new Hashtable<String, String>();

            parser.setInput(reader);
            while (reach_the_end) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startElement(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        endElement(parser);
                        break;
                    case XmlPullParser.TEXT:
                        // Text after an end tag and before the next start tag, such as text
                        // following a nested child, is not recorded.
                        if (key == null)
                            break;
                        // Repeated tags are stored with a running number appended to the key
                        if (hashTab.containsKey(key)) {
                            // hashOtherTab counts the extra occurrences of each name, starting at
                            // 1 for the second.
                            String v = hashOtherTab.get(key);
                            if (v == null) {
                                hashOtherTab.put(key, "1");
                            } else {
                                hashOtherTab.put(key, (Integer.parseInt(v) + 1) + "");
                            }

                            hashTab.put(key + hashOtherTab.get(key), parser.getText());

                        } else {
                            hashTab.put(key, parser.getText());
                        }

                        break;
                    case XmlPullParser.END_DOCUMENT:
                        reach_the_end = false;
                        break;
                }// end of switch
            }// end of while

            return hashTab;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;// can't parse the xml
    }

    /**
     * Runs on every start tag and overwrites the name of any enclosing element.
     */
    private static void startElement(XmlPullParser parser) throws Exception {
        String xmlName = parser.getName();

        key = xmlName;
    }

    private static void endElement(XmlPullParser parser) {
        parser.getName();
        // Clearing on every end tag means text that follows a child's close is never attributed to
        // the parent.
        key = null;
    }

    /**
     * Returns the current text only if the element just opened is _key. key is cleared either way,
     * so nothing more matches until the next start tag.
     */
    private String characters(XmlPullParser parser, String _key) {

        String xmlText = parser.getText();

        if (key == null || !key.equals(_key))
            xmlText = null;

        key = null;
        return xmlText; // <-- might be whitespace, "\n", etc

    }

    /**
     * Visits start tags in document order and returns the value of attribute sTag from the first
     * tag that has it. It returns null if no tag has it or parsing fails; for example, <a><b
     * id="1"/><c id="2"/></a> with "id" gives "1".
     */
    public String parserXMLAttr(String XML, String sTag) {
        XmlPullParserFactory oFactory = null;
        try {
            oFactory = XmlPullParserFactory.newInstance();
            XmlPullParser oParser = oFactory.newPullParser();
            StringReader oReader = new StringReader(XML);
            oParser.setInput(oReader);
            int type = oParser.getEventType();
            // Return the first start tag's value of the given attribute
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String sValue = oParser.getAttributeValue(null, sTag);
                    if (sValue != null)
                        return sValue;
                }
                type = oParser.next();
            }
        } catch (XmlPullParserException e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns one array for each ROW element anywhere in the document: index 0 holds the row
     * number (counting from 1) as text, then the TAG attribute values in order, with null where
     * one is missing. With TAG {"x","y"}, <ROW x="5"/> gives {"1","5",null}. Parse errors reach
     * the caller.
     */
    public List<String[]> parserMultiXMLAttr(String sXML, String[] TAG)
            throws Exception {

        List<String[]> lst = new ArrayList<String[]>();

        XmlPullParserFactory oFactory = XmlPullParserFactory.newInstance();
        XmlPullParser oParser = oFactory.newPullParser();
        StringReader oReader = new StringReader(sXML);
        oParser.setInput(oReader);

        String[] asTemp = null;

        int row_count = 0;

        int type = oParser.getEventType();
        // Each ROW tag gives its row number followed by the requested attribute values
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String sTagName = oParser.getName();

                if (sTagName.equals("ROW")) {
                    row_count++;
                    asTemp = new String[TAG.length + 1];
                    asTemp[0] = String.valueOf(row_count);

                    for (int i = 1; i <= TAG.length; i++) {
                        String sValue = oParser.getAttributeValue(null, TAG[i - 1]);
                        asTemp[i] = sValue;
                    }

                    if (asTemp != null)
                        lst.add(asTemp);
                }

            }
            type = oParser.next();
        }
        return lst;
    }

}
