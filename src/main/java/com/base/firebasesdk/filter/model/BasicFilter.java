package com.base.firebasesdk.filter.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * 包含/排除列表过滤器，列表为逗号分隔的值
 */
public class BasicFilter extends BaseFilter {
    protected String include;
    protected String exclude;

    public void setInclude(String include) {
        this.include = include;
    }

    public void setExclude(String exclude) {
        this.exclude = exclude;
    }

    /**
     * True when there is no include list or the value is in it.
     */
    public boolean include(Context context, String value) {
        // An empty or null include list lets every value through.
        return TextUtils.isEmpty(include) || inList(include, value);
    }

    /**
     * True when the value is in the exclude list.
     */
    public boolean exclude(Context context, String value) {
        // An empty or null exclude list excludes nothing.
        return !TextUtils.isEmpty(exclude) && inList(exclude, value);
    }

    protected static boolean inList(String list, String value) {
        for (String item : Arrays.asList(list.split(","))) {
            // Items are trimmed and compared ignoring case, so "US, gb" matches "GB"; a null value
            // matches nothing.
            if (item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
