/*
 * Starts the whole program under Robolectric, where the Application runs its SDK start before each
 * test. The tests then check what that start leaves behind, the UnityEventHandler bridge in both
 * directions, the ad prompt dialog and the server-time prefs. The program's requests go to the
 * local GameServer. No setUp clears its records or any singleton, so the tests count requests from
 * a baseline or wait for a condition.
 */
package com.renmevo.trivia.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import adsdk.AdSdk;
import app.adsdk.startup.PrefsStore;
import app.sdk.bootstrap.AdPromptDialog;
import app.sdk.bootstrap.TeldeVexListener;
import com.appsflyer.AppsFlyerLib;
import com.cs.bd.teldevex.TeldeVexApi;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renmevo.trivia.quiz.unityevent.UnityEventHandler;
import com.unity3d.player.UnityPlayer;
import common.util.RecallManager;
import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Started once for the class; its recorded requests build up across tests.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    private static UnityPlayerActivity startActivity() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Checks up to 100 times, 100 ms apart, running the main looper each time, about 10 s in
        // all; the result is one last check of the condition.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return condition.call();
    }

    @Test
    public void startRunsEverySdkAndKeepsItsPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, GameApplication.getContext());
        assertSame(app, GameApplication.getApplication());
        // The string at this resource id is "1".
        assertEquals("1", app.getString(2131558538));

        assertNotNull(TeldeVexApi.getTeldeVexBean(app).channelCode);
        assertTrue(AdSdk.isStarted());
        assertNotNull(RecallManager.config);
        // These prefs are written during the Application's start.
        assertTrue(PrefsStore.prefs.getBoolean("key_first_use_buy_sdk", false));
        assertTrue(PrefsStore.getFirstStartTime() > 0);
        assertEquals(1, PrefsStore.getInt("key_version_code", 0));
        // The version code is stored at start; the first launch still counts as a first install.
        assertTrue(UnityEventHandler.getInstance().IsFirstInstallBridge());
    }

    @Test
    public void channelValueRefreshesTheAdAndRecallConfigs() throws Exception {
        // Taken as a baseline because requests from the start and from earlier tests are still
        // recorded.
        int asked = server.received("/abtest/config").size();
        TeldeVexListener.INSTANCE.onValue("");
        // The game-ad SDK and the recall SDK each ask for their config again.
        assertEquals(asked + 2, server.await("/abtest/config", asked + 2, 10000).size());
    }

    @Test
    public void unityCommandsReachTheActivityOnlyWhileItIsRegistered() {
        UnityPlayerActivity activity = startActivity();
        UnityEventHandler bridge = UnityEventHandler.getInstance();

        bridge.AcceptPrivacyBridge();
        // The bridge's effects show only after the main looper runs, hence the idle after each
        // call.
        ShadowLooper.idleMainLooper();
        assertTrue(PrefsStore.prefs.getBoolean("key_privacy_accepted", false));
        bridge.DeletePrivacyBridge();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsStore.prefs.getBoolean("key_privacy_accepted", true));

        bridge.ShareBridge("https://quiz.example/invite");
        ShadowLooper.idleMainLooper();
        // Sharing logs "share cancelled" as the first entry under the activity's tag.
        assertEquals("share cancelled", ShadowLog.getLogsForTag(UnityPlayerActivity.TAG).get(0).msg);

        bridge.QuitGameBridge();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        bridge.unRegisterObserver(UnityPlayerActivity.TAG);
        bridge.AcceptPrivacyBridge();
        ShadowLooper.idleMainLooper();
        // Once the observer is removed, accepting privacy no longer reaches the activity, so the
        // pref stays false.
        assertFalse(PrefsStore.prefs.getBoolean("key_privacy_accepted", true));
    }

    @Test
    public void unityQueriesAnswerFromPrefsOrDefaults() throws Exception {
        UnityEventHandler bridge = UnityEventHandler.getInstance();
        // 881 gives a default containing cfg_id 17538, and an unknown id such as 1 gives "".
        assertTrue(bridge.GetABDataByIdBridge(881).contains("\"cfg_id\": 17538"));
        assertEquals("", bridge.GetABDataByIdBridge(1));
        // Storing empty strings in the two AB prefs changes the answers: 904 now gives cfg_id
        // 17629, and 881 gives "".
        PrefsStore.prefs.edit().putString("key_show_bonus_ab", "").putString("key_life_logic_ab", "").commit();
        assertTrue(bridge.GetABDataByIdBridge(904).contains("\"cfg_id\": 17629"));
        assertEquals("", bridge.GetABDataByIdBridge(881));

        boolean normal = TeldeVexApi.getTeldeVexBean(GameApplication.getContext()).isNormalChannel();
        // The box switch is "1" for a normal channel and "0" otherwise.
        assertEquals(normal ? "1" : "0", new JSONObject(bridge.GetBoxDataBridge()).getString("switch"));
        assertEquals(6, new JSONObject(bridge.GetChestDataBridge()).getInt("time"));
        assertEquals("5", new JSONObject(bridge.LoadLevelRewardABBridge()).getString("cashtime"));
        assertEquals("", bridge.GetEventDataBridge());
        assertEquals(0, bridge.GetQuizTypeBridge());
        assertEquals(1, bridge.GetVersionCodeBridge());
        assertEquals("1.0", bridge.GetVersionNameBridge());
        assertFalse(bridge.IsVideoHasLoadBridge());
        JSONObject device = new JSONObject(bridge.GetDevicesInfoBridge());
        assertEquals(1, device.getInt("app_version_number"));
        assertTrue(device.has("did") && device.has("user_type") && device.has("country"));
    }

    @Test
    public void analyticsAndMessagesToUnity() throws Exception {
        UnityEventHandler bridge = UnityEventHandler.getInstance();
        bridge.UploadAfEvent("level_up");
        // One call records the event with both AppsFlyerLib and FirebaseAnalytics.
        assertTrue(AppsFlyerLib.getInstance().trackedEvents.contains("level_up"));
        assertTrue(FirebaseAnalytics.getInstance(null).loggedEvents.contains("level_up"));

        bridge.Upload103Bridge("quiz_answer", "cat", "mold", "source", "args");
        ShadowLooper.idleMainLooper();
        // Polls /stat until a body containing the event name arrives.
        assertTrue(waitFor(() -> {
            for (GameServer.Received received : server.received("/stat")) {
                if (received.body.contains("quiz_answer")) {
                    return true;
                }
            }
            return false;
        }));

        // Cleared so that only the five messages below are counted.
        UnityPlayer.sentMessages.clear();
        UnityEventHandler.sendResponseToUnity("103:1");
        UnityEventHandler.showPrivateDialog(true);
        UnityEventHandler.notifyStatusChange();
        UnityEventHandler.openUnityLog(false);
        UnityEventHandler.useNetWorkTime(true);
        // Each static call sends one message to the PlatformToUnity object, with booleans sent as
        // "1" or "0".
        String[][] expected = {{"Response", "103:1"}, {"ShowPrivateDialog", "1"}, {"NotifyStatusChange", ""},
                {"UnityLog", "0"}, {"SetUseNetWorkTime", "1"}};
        assertEquals(expected.length, UnityPlayer.sentMessages.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("PlatformToUnity", UnityPlayer.sentMessages.get(i)[0]);
            assertEquals(expected[i][0], UnityPlayer.sentMessages.get(i)[1]);
            assertEquals(expected[i][1], UnityPlayer.sentMessages.get(i)[2]);
        }
    }

    @Test
    public void adPromptShowsItsThreeStates() {
        UnityPlayerActivity activity = startActivity();
        // Index 0 shows the ask title and hides openSettings; index 2 shows the success text and
        // openSettings.
        AdPromptDialog.Companion.setIndex(0);
        AdPromptDialog.Companion.getInstance().show(activity.getSupportFragmentManager(), "prompt");
        ShadowLooper.idleMainLooper();
        View view = AdPromptDialog.Companion.getInstance().getView();
        assertEquals(activity.getString(R.string.ad_prompt_title_ask), ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.openSettings).getVisibility());

        AdPromptDialog.Companion.setIndex(2);
        // updateTexts applies the new index to the view that is already shown, without showing the
        // dialog again.
        AdPromptDialog.Companion.getInstance().updateTexts();
        assertEquals(activity.getString(R.string.ad_prompt_text_success), ((TextView) view.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.openSettings).getVisibility());

        // A click on openSettings dismisses the dialog, so it is no longer added.
        view.findViewById(R.id.openSettings).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AdPromptDialog.Companion.getInstance().isAdded());
    }

    @Test
    public void serverTimeIsKeptWhileTheGameRuns() throws Exception {
        startActivity();
        assertTrue(waitFor(() -> PrefsStore.prefs.getLong("key_start_app_time", 0) > 0));
        // The server time stored for the run equals the recorded start time.
        assertEquals(PrefsStore.prefs.getLong("key_time_for_server", 0), PrefsStore.prefs.getLong("key_start_app_time", 0));
    }
}
