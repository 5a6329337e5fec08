// Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError (the stand-in Graph
// never fails a request).
package com.facebook;

public final class FacebookRequestError {
}
