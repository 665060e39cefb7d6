package com.valletro.android.dm;

import java.util.Hashtable;

public class XmlData {
    public Hashtable<String, String> hashXmlTab = new Hashtable<String, String>();

    /**
     * This replaces the empty table, and an empty table is kept when parsing fails.
     */
    public XmlData(String sResponse) {
        hashXmlTab = XmlPack.parseXml(sResponse);
        if (hashXmlTab == null) {
            hashXmlTab = new Hashtable<String, String>();
        }
    }

    public int size() {
        return hashXmlTab.size();
    }

    public String getValue(String key) {
        return hashXmlTab.get(key);
    }

}
