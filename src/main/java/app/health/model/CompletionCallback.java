/*
 * Records the outcome of one HTTP probe into its ProbeResult and, once every request in the shared
 * TaskBatch has reported, passes the batch's full result list to the listener. Each callback
 * decrements the batch's pending counter once, on success or on error, so that counter has to
 * equal the number of requests sent. The listener must also be an HttpCallback, because it is cast
 * to one.
 */
package app.health.model;

import app.health.core.HttpCallback;
import net.core.Callback;
import net.core.http.response.HttpResponse;

public class CompletionCallback implements Callback {

        public final TaskBatch state;
        public final long startTime;
        public final ProbeResult result;
        public final HttpResultListener listener;

        public CompletionCallback(TaskBatch state, long start, ProbeResult result,HttpResultListener listener)
        {
            this.state=state;
            this.startTime=start;
            this.result=result;
            this.listener=listener;
        }

        @Override
        public void onComplete(HttpResponse response) {
            // Elapsed time is wall-clock milliseconds since the start value given to the
            // constructor, truncated to int.
            long elapsed = System.currentTimeMillis() - startTime;
            result.elapsedMs =(int) elapsed;
            result.success=1;

            result.statusCode=response.code;

            result.bodyLength=response.body.length();

            if (state.pending.decrementAndGet() == 0) {
                ((HttpCallback) listener).onResults(state.results);
            }
        }

        @Override
        public void onError(Exception e) {
            result.error=e.getClass().getSimpleName();
            result.success=0;
            if (state.pending.decrementAndGet() == 0) {
                ((HttpCallback) listener).onResults(state.results);
            }
        }
    }
