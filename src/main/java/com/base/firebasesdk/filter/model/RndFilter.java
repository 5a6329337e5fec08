/*
 * Bucket range filter chosen for type "rnd"; adds only its qualified class name.
 */
package com.base.firebasesdk.filter.model;

public class RndFilter extends RandomFilter {
    public static String getPackageNameClassName() {
        return RndFilter.class.getName();
    }
}
