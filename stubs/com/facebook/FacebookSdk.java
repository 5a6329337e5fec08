// Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk): only its presence is checked.
package com.facebook;

public final class FacebookSdk {
}
