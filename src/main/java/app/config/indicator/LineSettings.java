/*
 * Gson-mapped settings for one line: a string array under the key P and an int array under the key
 * H.
 */
package app.config.indicator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineSettings {

    @Expose
    @SerializedName("P")
    public String[] parameters;

    @Expose
    @SerializedName("H")
    public int[] periods;
}
