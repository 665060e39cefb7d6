/*
 * Serializable Gson model of a page list: the pages key holds entries that map onto PageInfo.
 */
package app.dto;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageList implements Serializable {
    /**
     * One page entry; JSON key id fills pageId, and expire and effective stay unparsed strings.
     */
    public static class PageInfo implements Serializable {
        @Expose
        @SerializedName("id")
        public int pageId;
        @Expose
        @SerializedName("expire")
        public String expire;
        @Expose
        @SerializedName("counter")
        public int counter;
        @Expose
        @SerializedName("effective")
        public String effective;
        @Expose
        @SerializedName("type")
        public int type;
    }

    @Expose
    @SerializedName("pages")
    public List<PageInfo> pages;
}
