/*
 * List filter chosen for type "lang"; adds only its qualified class name.
 */
package com.base.firebasesdk.filter.model;

public class LangFilter extends BasicFilter {
    public static String getPackageNameClassName() {
        return LangFilter.class.getName();
    }
}
