// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-basement).
package com.google.android.gms.common;

/**
 * Has no error code, unlike the library's, which is built with one.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
