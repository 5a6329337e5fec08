/*
 * Shared state for one group of HTTP probes: the requests, their results, and an atomic countdown
 * that completion callbacks decrement.
 */
package app.health.model;

import android.content.Context;

import net.core.http.HttpClient;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskBatch {
    /**
     * One static client instance serves every batch.
     */
    public static HttpClient client= HttpClient.getInstance();
    public AtomicInteger pending=new AtomicInteger(0);
    public List<RequestSpec> requests=new LinkedList<>();
    public List<ProbeResult> results=new LinkedList<>();
    public Context context;
}
