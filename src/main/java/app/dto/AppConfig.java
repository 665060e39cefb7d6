/*
 * Serializable Gson configuration that pairs the page list under key menu with the media list
 * under key tips.
 */
package app.dto;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig implements Serializable {
    @Expose
    @SerializedName("menu")
    public PageList menu;
    @Expose
    @SerializedName("tips")
    public MediaList tips;
}
