/*
 * Holds the integer resource ID for the app_name string.
 */
package com.base.http;

public final class R$string {
    public static final int app_name = 2131558449;

    public R$string() {
        super();
    }
}
