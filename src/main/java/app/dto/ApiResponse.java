package app.dto;

import ki.Expose;
import ki.SerializedName;

/**
 * Common reply envelope: a numeric code, a message, and the payload as one raw string.
 */
public class ApiResponse {
    @Expose
    @SerializedName("Code")
    public int code;
    @Expose
    @SerializedName("Message")
    public String message;
    @Expose
    @SerializedName("Data")
    public String data;
}
