/*
 * Reply envelope plus a LastUpdate string and an Items list; Gson fills T only when given the full
 * generic type.
 */
package app.dto;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagedResponse<T> extends ApiResponse {
    @Expose
    @SerializedName("LastUpdate")
    public String lastUpdate;
    @Expose
    @SerializedName("Items")
    public List<T> items;
}
