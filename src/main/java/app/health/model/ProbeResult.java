/*
 * Mutable outcome of one probe, filled in by callbacks; timeout defaults to 10,000 ms.
 */
package app.health.model;

public class ProbeResult {
    public String address;
    public int status;
    public int success;
    public String rawOutput;
    public int elapsedMs;
    public int statusCode;
    public int bodyLength;
    public String error;
    public int timeout=10*1000;
}
