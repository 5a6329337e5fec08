/*
 * Describes one HTTP request to send: its method, URL and body length, plus a timeout.
 */
package app.health.model;

import net.core.http.HttpMethod;

public class RequestSpec {
    public HttpMethod method;
    public String url;
    public int bodyLength = 0;
    /**
     * The constructor does not set this, so every spec starts at 10,000 ms unless changed
     * afterwards.
     */
    public int timeout = 10*1000;

    public RequestSpec(HttpMethod method,String url,int bodyLength)
    {
        this.method=method;
        this.url=url;
        this.bodyLength=bodyLength;
    }

    @Override
    public String toString()
    {
       return String.format("Method = %s , Url = %s , Timeout = %d , bodyLength = %d",method,url,timeout,bodyLength);
    }
}
