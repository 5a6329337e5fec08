/*
 * List filter chosen for type "country"; adds only its qualified class name.
 */
package com.base.firebasesdk.filter.model;

public class CountryFilter extends BasicFilter {
    public static String getPackageNameClassName() {
        return CountryFilter.class.getName();
    }
}
