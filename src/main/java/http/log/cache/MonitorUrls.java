/*
 * Fixed list of URL fragments; recordResult skips any request whose URL contains one of them.
 */
package http.log.cache;

import java.util.LinkedList;

/**
 * 这是一个监控URL的集合，任何对监控URL的请求，都不应统计
 */
public class MonitorUrls {
    public static LinkedList<String> urls = new LinkedList<String>();
    static{
        MonitorUrls.urls.add("http://203.0.113.10/http/monitor");
        MonitorUrls.urls.add("http://203.0.113.11/http/monitor");
    }
}
