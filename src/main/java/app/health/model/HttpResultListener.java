package app.health.model;

/**
 * A marker type for the listener that receives a batch's probe results.
 */
public interface HttpResultListener {
}
