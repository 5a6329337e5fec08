package net.core.http.response;

/**
 * An answer of the server, whatever its status.
 */
public class HttpResponse {
    public int code;
    public String message;
    /**
     * Never null: "" when the answer had no body.
     */
    public String body = "";
    /**
     * Counted in bytes before any DES decryption, so it can differ from the body's length.
     */
    public int bodySize;
    /**
     * "server" for an answer that came from the network.
     */
    public String source;

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
