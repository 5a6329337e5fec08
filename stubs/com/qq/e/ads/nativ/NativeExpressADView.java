package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent GDT SDK: one loaded express native ad. It keeps its loader's listener,
 * so exposure, click and close can be fired for it.
 */
public class NativeExpressADView extends FrameLayout {

    public final NativeExpressAD.NativeExpressADListener listener;

    public NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }
}
