/*
 * Pairs a timestamp with a list of results, the unit HttpLogCache turns to and from JSON.
 */
package http.log.cache;

import java.util.Date;
import java.util.LinkedList;

public class HttpResultBatch {
    public Date date;
    public LinkedList<HttpResult> results = new LinkedList<HttpResult>();

    public HttpResultBatch(Date date, LinkedList<HttpResult> results){
        this.date = date;
        this.results = results;
    }

    @Override
    public String toString(){
        // date must be non-null here, or toString throws.
        return String.format("mDate=%s,mHttpResults=%s", this.date.toString(), this.results.toString());
    }
}
