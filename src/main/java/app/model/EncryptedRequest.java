package app.model;

/** Body of every broker API call: the URL-encoded, session-encrypted request in data. */
public class EncryptedRequest {
    public String data;
}
