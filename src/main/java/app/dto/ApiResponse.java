/*
 * Gson mapping of a reply envelope whose JSON keys Code, Message and Data fill code, message and
 * data.
 */
package app.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
