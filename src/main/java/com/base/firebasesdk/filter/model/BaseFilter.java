/*
 * Maps a rule's type string to the filter class that evaluates it. setClassName stores the class,
 * getClassFilter returns it, and every filter subclass inherits the pair.
 */
package com.base.firebasesdk.filter.model;

import android.content.Context;

/**
 * 过滤器基类：按规则的 type 找到对应的过滤器类
 */
public class BaseFilter {
    private Class<?> classFilter;

    /**
     * A null type throws NullPointerException in the string switch; a type not listed leaves
     * classFilter as it was, null if it was never set.
     */
    public void setClassName(String type, Context context) {
        switch (type) {
            case "version":
                classFilter = VersionFilter.class;
                break;
            case "country":
                classFilter = CountryFilter.class;
                break;
            case "lang":
                classFilter = LangFilter.class;
                break;
            case "did":
                classFilter = DidFilter.class;
                break;
            case "rnd":
                classFilter = RndFilter.class;
                break;
            case "package":
                classFilter = PackageFilter.class;
                break;
        }
    }

    public Class<?> getClassFilter() {
        return classFilter;
    }
}
