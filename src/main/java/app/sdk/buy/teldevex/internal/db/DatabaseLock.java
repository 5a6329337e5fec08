/*
 * A class with no members, created together with the static database helper.
 */
package app.sdk.buy.teldevex.internal.db;

public class DatabaseLock {
}
