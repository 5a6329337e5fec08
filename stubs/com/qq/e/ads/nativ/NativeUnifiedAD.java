package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent GDT SDK: the native ad loader. A load answers at once: as many ads as
 * asked for, or no ad with {@link #noAD} when a test sets it.
 */
public class NativeUnifiedAD {

    /**
     * When set, every load answers no ad with this error.
     */
    public static AdError noAD;

    public final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /**
     * Answers inside loadData, whereas the SDK calls back after fetching.
     */
    public void loadData(int count) {
        if (noAD != null) {
            listener.onNoAD(noAD);
            return;
        }
        List<NativeUnifiedADData> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new NativeUnifiedADData());
        }
        listener.onADLoaded(ads);
    }
}
