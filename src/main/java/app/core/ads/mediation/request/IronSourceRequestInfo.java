/*
 * Adds no members: an AdRequestInfo holding only the inherited adRequestId.
 */
package app.core.ads.mediation.request;

public class IronSourceRequestInfo extends AdRequestInfo {
}
