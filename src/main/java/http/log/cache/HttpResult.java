/*
 * A single request record whose identity, when merging into the cached batch, is its uri plus HTTP
 * status code; the other fields are carried along.
 */
package http.log.cache;

import app.common.util.text.StringBuilderFactory;

public class HttpResult {

    // 1代表收到响应，0代表请求失败
    public int status;
    public String method;
    public int statusCode;
    public int responseTime;
    public int responseBodySize;
    /**
     * Null unless recordResult found the body small enough to keep.
     */
    public String responseBody;
    public String exception;
    public String uri;
    public String resolveIp;

    // 以uri和状态码判断是否为同一条记录
    @Override
    public boolean equals(Object obj) {
        // Two results are equal when uri and statusCode match, the two fields hashCode is built from.
        if(obj instanceof HttpResult && ((HttpResult) obj).statusCode == this.statusCode
                && String.valueOf(((HttpResult) obj).uri).equals(String.valueOf(this.uri))){
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal results share a hash; a null uri
        // becomes the text "null" both here and in equals.
        return (this.uri + " " + this.statusCode).hashCode();
    }

    @Override
    public String toString() {
        // responseBody is left out of this text.
        return String.format("status=%d,method=%s,statusCode=%d,responseTime=%d," +
                "responseBodySize=%d,exception=%s,uri=%s,resolveIp=%s",
                this.status, StringBuilderFactory.appendOrDefault(new StringBuilder(),this.method, ""),
                this.statusCode, this.responseTime, this.responseBodySize,
                StringBuilderFactory.appendOrDefault(new StringBuilder(), this.exception, ""),
                StringBuilderFactory.appendOrDefault(new StringBuilder(), this.uri, ""),
                StringBuilderFactory.appendOrDefault(new StringBuilder(), this.resolveIp, ""));
    }
}
