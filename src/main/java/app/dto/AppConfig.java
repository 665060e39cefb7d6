package app.dto;

import java.io.Serializable;

import ki.Expose;
import ki.SerializedName;

/**
 * Holds the parsed menu pages and media tips from one config object.
 */
public class AppConfig implements Serializable {
    @Expose
    @SerializedName("menu")
    public PageList menu;
    @Expose
    @SerializedName("tips")
    public MediaList tips;
}
