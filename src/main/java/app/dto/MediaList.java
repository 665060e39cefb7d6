/*
 * Serializable Gson container of two untyped lists, mapping and videos, whose element types follow
 * whatever the JSON holds.
 */
package app.dto;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaList implements Serializable {
    @Expose
    @SerializedName("mapping")
    public List<Object> mapping;
    @Expose
    @SerializedName("videos")
    public List<Object> videos;
}
