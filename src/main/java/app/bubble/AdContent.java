/*
 * Gson-mapped ad: text plus image, target, click and impression URLs under JSON keys headline,
 * subheadline, img, target, click and imp; every field starts as an empty string rather than null.
 */
package app.bubble;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdContent implements Serializable{

    @SerializedName("headline")
    @Expose
    public String headline = "";

    @SerializedName("subheadline")
    @Expose
    public String subheadline = "";

    @SerializedName("img")
    @Expose
    public String imageUrl = "";

    @SerializedName("target")
    @Expose
    public String targetUrl = "";

    @SerializedName("click")
    @Expose
    public String clickUrl = "";

    @SerializedName("imp")
    @Expose
    public String impressionUrl = "";
}
