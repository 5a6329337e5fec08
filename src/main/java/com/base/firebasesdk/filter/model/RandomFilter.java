/*
 * Holds a prime and an inclusive min..max range, all kept as strings; isRange tests a bucket
 * number against whichever bounds are set.
 */
package com.base.firebasesdk.filter.model;

import android.text.TextUtils;

/**
 * 取模分桶过滤器：桶号在 min..max 之间时通过，缺少的边界不限制
 */
public class RandomFilter extends BaseFilter {
    private String prime;
    private String min;
    private String max;

    public String getPrime() {
        return prime;
    }

    public void setPrime(String prime) {
        this.prime = prime;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    /**
     * Bounds are trimmed and parsed on each call, so a non-numeric bound throws
     * NumberFormatException. With min "10" and max "20", the value 20 passes and 21 fails.
     */
    public boolean isRange(int value) {
        return (TextUtils.isEmpty(min) || value >= Integer.parseInt(min.trim()))
                && (TextUtils.isEmpty(max) || value <= Integer.parseInt(max.trim()));
    }
}
