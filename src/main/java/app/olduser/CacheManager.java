package app.olduser;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.teldevex.BuySdkInitParams;

import model.TeldeVexBean;
import teldevex.BuySdkHolder;
import teldevex.TeldeVexPrefs;

/**
 * Keeps the bean built from the recorded attribution until it is reset.
 */
public class CacheManager {

    public static CacheManager instance;

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds on to no activity.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public final Context context;
    public TeldeVexBean bean;
    public long loadTime;

    public CacheManager(Context context) {
        this.context = context;
    }

    /**
     * Before init the channel code is null; the other values come from the prefs.
     */
    public synchronized TeldeVexBean getBean() {
        if (bean == null) {
            SharedPreferences prefs = TeldeVexPrefs.getInstance(context).prefs;
            BuySdkInitParams initParams = BuySdkHolder.getInstance(context).initParams;
            TeldeVexBean newBean = new TeldeVexBean();
            newBean.channelCode = initParams == null ? null : initParams.mDefaultChannel;
            // Without "buy_type", the bean keeps its own default useFrom.
            newBean.useFrom = prefs.getString("buy_type", newBean.useFrom);
            newBean.userType = prefs.getInt("user_type", 0);
            bean = newBean;
            loadTime = System.currentTimeMillis();
        }
        return bean;
    }

    /**
     * Drops the cached bean when it was loaded more than maxAge ms ago; 0 drops it now.
     */
    public synchronized void reset(long maxAge) {
        // Example: loaded at 1,000 and now 5,000, a maxAge of 4,000 drops the bean and 4,001 keeps
        // it. After a drop, the next getBean reloads.
        if (System.currentTimeMillis() - loadTime >= maxAge) {
            bean = null;
        }
    }
}
