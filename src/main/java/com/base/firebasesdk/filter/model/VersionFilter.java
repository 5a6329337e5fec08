/*
 * Adds an inclusive min..max check on the app version number to the inherited include/exclude
 * lists; isRange reads the version from DeviceInfo on each call.
 */
package com.base.firebasesdk.filter.model;

import android.content.Context;
import android.text.TextUtils;

import core.sdk.device.info.DeviceInfo;

/**
 * 版本过滤器：包含/排除列表加上 min..max 版本范围，缺少的边界不限制
 */
public class VersionFilter extends BasicFilter {
    private String min;
    private String max;

    public static String getPackageNameClassName() {
        return VersionFilter.class.getName();
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public boolean isRange(Context context) {
        long version = DeviceInfo.getAppVersionNumber(context);
        // Bounds parse as long, so min "100" with an empty max passes every version from 100 up.
        return (TextUtils.isEmpty(min) || version >= Long.parseLong(min.trim()))
                && (TextUtils.isEmpty(max) || version <= Long.parseLong(max.trim()));
    }
}
