// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement).
package com.google.android.gms.common;

/**
 * Has no status code or intent, unlike the library's.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
