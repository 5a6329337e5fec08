/*
 * Connects Android code and the Unity player through one lazily created singleton. The event
 * methods from BridgeCallbacks are not handled here: each posts a runnable to the main-thread
 * handler, which forwards the call to every observer registered under a scene name, so an observer
 * must be added through registerObserver before that runnable runs. Query methods answer directly
 * on the caller's thread, mostly with JSON config strings from PrefsStore that have built-in JSON
 * defaults, or with device and version details. Static helpers send messages the other way through
 * UnitySendMessage to the PlatformToUnity object.
 */
package com.renmevo.trivia.quiz.unityevent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.bridge.BridgeCallbacks;
import app.adsdk.startup.PrefsStore;
import app.sdk.bootstrap.SdkInitializer;
import model.TeldeVexBean;
import core.sdk.device.info.DeviceInfo;
import com.ads.sdk.listeners.RewardAd;
import app.statistic.StatisticReporter;

import com.appsflyer.AppsFlyerLib;
import com.renmevo.trivia.quiz.GameApplication;
import com.cs.bd.teldevex.TeldeVexApi;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityEventHandler implements BridgeCallbacks {
    public static final String TAG = "UnityEventHandler";
    /**
     * Bound to the main looper, so forwarded events and Upload103Bridge reports run on the main
     * thread whatever thread calls in, and in the order they were posted.
     */
    public Handler mHandler;
    /**
     * Maps a scene name to an observer; it stays null until the first registerObserver call, and
     * registering a name again replaces its earlier observer.
     */
    public HashMap<String, BridgeCallbacks> mObservers;
    /**
     * Assigned here only by getInstance, under the class lock.
     */
    public static UnityEventHandler sInstance;
    public Context mContext;

    public UnityEventHandler() {
        super();
        this.mHandler = new Handler(Looper.getMainLooper());
        // Taken from GameApplication at construction and used by the query methods and
        // UploadAfEvent.
        this.mContext = GameApplication.getContext();
    }

    @Override
    public void AcceptPrivacyBridge() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The map is read when the runnable runs, not when the event is posted, so a map
                // that is null or empty at that point makes the event a no-op; observers are
                // called in HashMap order, which is unspecified.
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().AcceptPrivacyBridge();
                    }
                }
            }
        });
    }

    @Override
    public void ChangeLanguageBridge(String language) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        // The language argument is captured as is and passed unchanged to each
                        // observer.
                        iterator.next().ChangeLanguageBridge(language);
                    }
                }
            }
        });
    }

    @Override
    public void DeletePrivacyBridge() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().DeletePrivacyBridge();
                    }
                }
            }
        });
    }

    @Override
    public void EnterGameBridge() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().EnterGameBridge();
                    }
                }
            }
        });
    }

    /**
     * Recognises only ids 881, 904 and 905 and returns an empty string for any other. For example,
     * id 904 with nothing useful stored gets an empty or null string from PrefsStore,
     * TextUtils.isEmpty is true, and the built-in config with daily_limit 5 is returned.
     */
    public String GetABDataByIdBridge(int abtype) {
        String emptyValue = "";
        if(abtype == 881) {
            // The default is handed to PrefsStore, so unlike the two branches below, an empty
            // stored value is returned unchanged rather than replaced.
            return PrefsStore.getString("key_life_logic_ab", "{\"cfg_tb_id\": 0,\"cfg_id\": 17538,\"life_reward\": 10,\"logic\": 3,\"life_max\": 30,\"life_cd\": 300,\"life_unlimited_time\": 600}");
        }

        if(abtype == 904) {
            String bonusAb = PrefsStore.getString("key_show_bonus_ab", emptyValue);
            // TextUtils.isEmpty treats null and an empty string alike, so either one yields the
            // built-in config.
            return TextUtils.isEmpty(bonusAb) ? "{\"cfg_tb_id\": 0,\"cfg_id\": 17629,\"cash_open\": 4,\"cash_interval\": 4,\"daily_limit\": 5}" : bonusAb;
        }

        if(abtype == 905) {
            String inviteCodeAb = PrefsStore.getString("key_invite_code_ab", emptyValue);
            // Uses the same fallback rule as 904; the built-in JSON lists several invite entries
            // under one switch.
            return TextUtils.isEmpty(inviteCodeAb) ? "{\"cfg_tb_id\": 0,\"cfg_id\": 17638,\"switch\": \"1\",\"invite_code\": [\n{\"cfg_tb_id\": 58,\"cfg_id\": 17728,\"invite_code\": \"showmethecoins\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17693,\"invite_code\": \"showmethemoney\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17692,\"invite_code\": \"money666\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17691,\"invite_code\": \"money777\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17690,\"invite_code\": \"money888\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17688,\"invite_code\": \"puzzle666\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17686,\"invite_code\": \"bountypuzzle\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17633,\"invite_code\": \"winmoney\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17632,\"invite_code\": \"bountyquiz\"},\n{\"cfg_tb_id\": 58,\"cfg_id\": 17631,\"invite_code\": \"quiz777\"}]}" : inviteCodeAb;
        }

        return emptyValue;
    }

    /**
     * A stored treasure config wins. Otherwise the default depends on the channel: a normal
     * channel gets switch "1" with cfg_id 17371, any other gets switch "0" with cfg_id 16577, and
     * the remaining fields match.
     */
    public String GetBoxDataBridge() {
        String treasureAb = PrefsStore.getString("key_treasure_ab", "");
        if(TextUtils.isEmpty(treasureAb)) {
            TeldeVexBean teldeVexBean = TeldeVexApi.getTeldeVexBean(GameApplication.getContext());
            if(teldeVexBean.isNormalChannel()) {
                treasureAb = "{\"cfg_tb_id\": 0,\"cfg_id\": 17371,\"switch\": \"1\",\"open_when\": 50,\"show_interval\": 6,\"close_logic\": 3}";
            }
            else {
                treasureAb = "{\"cfg_tb_id\": 0,\"cfg_id\": 16577,\"switch\": \"0\",\"open_when\": 50,\"show_interval\": 6,\"close_logic\": 3}";
            }
        }

        return treasureAb;
    }

    public String GetChestDataBridge() {
        Context context = this.mContext;

        String chestAb = PrefsStore.getString("key_chest_ab", "");

        // A non-empty stored chest config is returned before the TeldeVexBean is fetched;
        // otherwise the built-in JSON below is returned.
        if(!TextUtils.isEmpty(chestAb)) {
            return chestAb;
        }

        TeldeVexBean teldeVexBean = TeldeVexApi.getTeldeVexBean(context);
        teldeVexBean.isNormalChannel();
        chestAb = "{\"cfg_tb_id\": 0,\"cfg_id\": 17484,\"switch_norm\": \"1\",\"time\": 6}";

        return chestAb;
    }

    /**
     * Builds one flat JSON object from DeviceInfo, Build and the TeldeVexBean. A JSONException is
     * swallowed, so fields put before it stay and later ones are missing, but a JSON object
     * string, at worst "{}", is still returned.
     */
    public String GetDevicesInfoBridge() {
        TeldeVexBean teldeVexBean = TeldeVexApi.getTeldeVexBean(this.mContext);
        JSONObject deviceJsonObject = new JSONObject();
        try {
            deviceJsonObject.put("app_version_number", DeviceInfo.getAppVersionNumber(this.mContext));
            deviceJsonObject.put("channel", DeviceInfo.getChannel(this.mContext));
            deviceJsonObject.put("country", DeviceInfo.getCountry(this.mContext));
            deviceJsonObject.put("did", DeviceInfo.getDid(this.mContext));
            deviceJsonObject.put("lang", DeviceInfo.getLang(this.mContext));
            deviceJsonObject.put("net_type", DeviceInfo.getNetType(this.mContext));
            deviceJsonObject.put("phone_model", Build.MODEL);
            deviceJsonObject.put("system_version_name", Build.VERSION.RELEASE);
            deviceJsonObject.put("user_type", teldeVexBean.userType);
        }
        catch(JSONException e) {
        }

        return deviceJsonObject.toString();
    }

    public String GetEventDataBridge() {
        return PrefsStore.getString("key_lottery_date", "");
    }

    public int GetQuizTypeBridge() {
        // 0 is the default handed to PrefsStore for the campaign quiz type.
        return PrefsStore.getInt("key_quiz_type_campaign", 0);
    }

    public int GetVersionCodeBridge() {
        // Reads versionCode from PackageManager for this app's own package; see getVersionCode for
        // the 0 fallback.
        return this.getVersionCode(this.mContext);
    }

    public String GetVersionNameBridge() {
        return DeviceInfo.getVersionName(this.mContext);
    }

    /**
     * True when no version code was stored when this process started.
     */
    public boolean IsFirstInstallBridge() {
        return SdkInitializer.INSTANCE.getFirstInstall();
    }

    public boolean IsVideoHasLoadBridge() {
        // Asks the reward ad singleton directly on the caller's thread, not through the handler.
        return RewardAd.getRewardAdInstance().isReady();
    }

    /**
     * Every call takes the class lock, so concurrent first calls still create only one instance.
     */
    public static UnityEventHandler getInstance() {
        synchronized(UnityEventHandler.class) {
            if(UnityEventHandler.sInstance == null) {
                UnityEventHandler.sInstance = new UnityEventHandler();
            }

            return UnityEventHandler.sInstance;
        }
    }

    public String LoadLevelRewardABBridge() {
        // The JSON string is the default handed to PrefsStore; no check for an empty value is made
        // here.
        return PrefsStore.getString("key_level_reward_ads_logic_ab", "{\"cashtime\":\"5\",\"logic\":\"1\"}");
    }

    @Override
    public void PlayAdsBridge(int ads) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().PlayAdsBridge(ads);
                    }
                }
            }
        });
    }

    @Override
    public void PlayBoxAd() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().PlayBoxAd();
                    }
                }
            }
        });
    }

    @Override
    public void QuitGameBridge() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().QuitGameBridge();
                    }
                }
            }
        });
    }

    public static void sendResponseToUnity(String message) {
        // Sends the message string to the Response method of the PlatformToUnity object; unlike
        // the event methods, nothing is posted to the handler.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "Response", message);
    }

    @Override
    public void SetBannerActiveBridge(boolean isactive) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().SetBannerActiveBridge(isactive);
                    }
                }
            }
        });
    }

    public static void showPrivateDialog(boolean show) {
        // UnitySendMessage takes only a string, so the flag is sent as "1" or "0"; openUnityLog
        // and useNetWorkTime use the same encoding.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "ShowPrivateDialog", (show ? "1" : "0"));
    }

    @Override
    public void ShareBridge(String content) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().ShareBridge(content);
                    }
                }
            }
        });
    }

    @Override
    public void ShowScratchCardAd() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().ShowScratchCardAd();
                    }
                }
            }
        });
    }

    public void Upload103Bridge(String logid, String logcatid, String mold, String source, String args) {
        // Posts the report to the main thread instead of sending it on the caller's thread.
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes logcatid first and logid second, the reverse of this method's parameter
                // order.
                StatisticReporter.reportEvent(logcatid, logid, mold, source, args);
            }
        });
    }

    /**
     * Logs the same event name, with no parameters, to AppsFlyer and Firebase Analytics, directly
     * on the caller's thread.
     */
    public void UploadAfEvent(String name) {
        AppsFlyerLib.getInstance().trackEvent(this.mContext, name, null);
        FirebaseAnalytics.getInstance(this.mContext).logEvent(name, null);
    }

    /**
     * Returns 0 when PackageManager throws NameNotFoundException; the exception is only printed.
     */
    private int getVersionCode(Context context) {
        String packageName = context.getPackageName();
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static void notifyStatusChange() {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifyStatusChange", "");
    }

    public static void openUnityLog(boolean b) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "UnityLog", (b ? "1" : "0"));
    }

    @Override
    public void WatchVideoBridge() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(UnityEventHandler.this.mObservers != null && !UnityEventHandler.this.mObservers.isEmpty()) {
                    Iterator<BridgeCallbacks> iterator = UnityEventHandler.this.mObservers.values().iterator();
                    while(iterator.hasNext()) {
                        iterator.next().WatchVideoBridge();
                    }
                }
            }
        });
    }

    /**
     * Empties the map but keeps it, so later registrations reuse it, and runnables already posted
     * find it empty and forward nothing.
     */
    public void clearAllObserver() {
        if(this.mObservers != null) {
            this.mObservers.clear();
        }
    }

    /**
     * A null callback or an empty scene name is ignored without notice; the map is created on
     * first use.
     */
    public void registerObserver(String sceneName, BridgeCallbacks callback) {
        if(callback == null) {
            return;
        }

        if(TextUtils.isEmpty(sceneName)) {
            return;
        }

        if(this.mObservers == null) {
            this.mObservers = new HashMap<>();
        }

        try {
            this.mObservers.put(sceneName, callback);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void useNetWorkTime(boolean use) {
        UnityPlayer.UnitySendMessage("PlatformToUnity", "SetUseNetWorkTime", (use ? "1" : "0"));
    }

    public boolean unRegisterObserver(String sceneName) {
        // True only when an observer was actually removed; an empty name, a map not yet created,
        // or an unknown name gives false.
        return !TextUtils.isEmpty(sceneName) && this.mObservers != null && this.mObservers.remove(sceneName) != null;
    }
}
