package app.model;

/**
 * Reply envelope of the broker trading API: a string code ("200", "204", "403_mfaRequired", ...),
 * a message and the payload as one string (encrypted for the session where the API says so).
 * The link services answer with status and value instead.
 */
public class ApiResponse {
    public String code;
    public String message;
    public String data;
    public String status;
    public String value;
}
