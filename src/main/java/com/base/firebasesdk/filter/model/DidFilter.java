/*
 * Bucket range filter chosen for type "did"; adds only its qualified class name.
 */
package com.base.firebasesdk.filter.model;

public class DidFilter extends RandomFilter {
    public static String getPackageNameClassName() {
        return DidFilter.class.getName();
    }
}
