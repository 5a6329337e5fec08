package teldevex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cs.bd.teldevex.BuySdkInitParams;

import app.olduser.OldUserUpHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 买量 SDK 的持有者: the application context from preInit, the init params, the old-user helper,
 * the listeners, and the threads the SDK's tasks run on (a main-thread handler, and one worker for
 * the database and the network).
 */
public class BuySdkHolder {

    public static BuySdkHolder instance;

    /**
     * Only the application context is kept, so no Activity is held by the singleton.
     */
    public static synchronized BuySdkHolder getInstance(Context context) {
        if (instance == null) {
            instance = new BuySdkHolder(context.getApplicationContext());
        }
        return instance;
    }

    public final Context context;
    public BuySdkInitParams initParams;
    // The unknown-channel report waiting for its delay; null once run or cancelled.
    public Runnable pending;
    public OldUserUpHelper oldUserUpHelper;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so the tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so listeners can be added or removed while notifyValue is iterating.
     */
    public final List<ValueCallback> listeners = new CopyOnWriteArrayList<ValueCallback>();

    public BuySdkHolder(Context context) {
        this.context = context;
    }

    /**
     * Tells every listener, on the main thread, that the channel was recorded.
     */
    public void notifyValue(final String teldeVex) {
        // Posted rather than run inline, so listeners run after the caller returns, even when it
        // is on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ValueCallback listener : listeners) {
                    listener.onValue(teldeVex);
                }
            }
        });
    }
}
