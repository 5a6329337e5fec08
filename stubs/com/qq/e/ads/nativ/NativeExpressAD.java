package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent GDT SDK: the express native ad loader. A load answers at once: as many
 * ad views as asked for, or no ad with {@link #noAD} when a test sets it.
 */
public class NativeExpressAD {

    /**
     * When set, every load answers no ad with this error.
     */
    public static AdError noAD;

    public final Context context;
    public final ADSize adSize;
    public final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.listener = listener;
    }

    /**
     * Answers inside loadAD, whereas the SDK calls back after fetching, and no view is rendered.
     */
    public void loadAD(int count) {
        if (noAD != null) {
            listener.onNoAD(noAD);
            return;
        }
        List<NativeExpressADView> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new NativeExpressADView(context, listener));
        }
        listener.onADLoaded(ads);
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onNoAD(AdError error);
    }
}
