/*
 * Drives GameSdkApi's Facebook features from the game's UnityPlayerActivity under Robolectric,
 * with LoginManager, ShareDialog, AppInviteDialog and GraphRequest told beforehand how their next
 * call ends, and a GameServer recording the account requests. Outcome implements every Facebook
 * callback interface and keeps one result string, so one object serves any call, and its await
 * pumps the main looper until a result arrives. Logins go through login(), which queues a
 * successful token, starts the login and forwards the activity result. setUp and signOut clear the
 * current token, and signOut also clears the friends list, so no test sees another's state.
 */
package com.zaltanex.gamesdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.renmevo.trivia.quiz.UnityPlayerActivity;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookInviteCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookLoginCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.zaltanex.gamesdk.facebook.callback.FacebookShareCallback;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Started once for the class; tests read its latest requests through last().
     */
    private static GameServer server;
    private UnityPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @Before
    public void setUp() {
        // The token is cleared after the activity starts, so each test begins logged out.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        // The friends list is static, so it is emptied for the next test.
        GraphRequest.setFriends(new JSONArray());
    }

    /** Records what the SDK hands to the game. */
    static class Outcome implements FacebookLoginCallback, FacebookPermissionRequestCallback,
            FacebookShareCallback, FacebookInviteCallback, FacebookGetFriendsCallback {
        /**
         * Holds the latest result: a later callback overwrites an earlier one, and await stops at
         * the first non-null value.
         */
        final AtomicReference<String> result = new AtomicReference<>();
        ZaltanexUser user;
        List<ZaltanexUser> friends;

        public void onSuccess(ZaltanexUser zaltanexUser) { user = zaltanexUser; result.set("success"); }
        public void onSuccess(List<ZaltanexUser> list) { friends = list; result.set("success"); }
        public void onSuccess() { result.set("success"); }
        public void onSuccess(Sharer.Result r) { result.set("success"); }
        public void onSuccess(AppInviteDialog.Result r) { result.set("success"); }
        public void onCancel() { result.set("cancel"); }
        public void onFailure() { result.set("failure"); }
        /**
         * Both failure signatures, whatever their argument order, produce "failure code msg", so
         * assertions don't depend on which interface reported.
         */
        public void onFailure(int code, String msg) { result.set("failure " + code + " " + msg); }
        public void onFailure(String msg, int code) { result.set("failure " + code + " " + msg); }
        public void onFailure(String msg) { result.set("failure " + msg); }

        /** Runs the main looper until an outcome arrives (background work posts back to it). */
        String await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // On timeout it returns null rather than failing, so the caller's assertEquals shows
            // what was missing.
            while (result.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return result.get();
        }
    }

    /**
     * Latest request for the path; it throws when there is none, since get(-1) is out of range.
     */
    private static GameServer.Received last(String path) {
        List<GameServer.Received> received = server.received(path);
        return received.get(received.size() - 1);
    }

    private ZaltanexUser login(String facebookId) throws InterruptedException {
        // Queues a successful login with this id and no granted permissions.
        LoginManager.getInstance().succeedNext(new AccessToken(facebookId, Collections.<String>emptyList()));
        Outcome outcome = new Outcome();
        GameSdkApi.facebookLogin(activity, outcome);
        // the game activity hands the login activity's result on
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertEquals("success", outcome.await());
        return outcome.user;
    }

    @Test
    public void loginSignsInToTheGameAccount() throws Exception {
        // The callback manager exists before any login, ready to take the forwarded result.
        assertNotNull(FacebookSdkManager.sCallbackManager);
        ZaltanexUser user = login("1001");

        // the server's authorisation gets the Facebook access token, not the public user id
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), last("/authorize/facebook").query.get("openid"));
        assertFalse(user.openId.isEmpty());
        // The game account's open id is stored, and name, Facebook id and avatar come from the
        // Facebook profile.
        assertEquals(OpenId.getOpenId(), user.openId);
        assertFalse(user.accessToken.isEmpty());
        assertEquals("Test User", user.name);
        assertEquals("1001", user.facebookId);
        assertEquals("http://graph.facebook.com/1001/picture", user.avatarUrl);
        // Logging in grants both public_profile and user_friends.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(
                Arrays.asList("public_profile", "user_friends")));
    }

    @Test
    public void loginCancelErrorAndRefusedAuthorisationReachTheGame() throws Exception {
        Outcome cancelled = new Outcome();
        // With no result queued, the login ends as a cancel.
        GameSdkApi.facebookLogin(activity, cancelled);
        assertEquals("cancel", cancelled.await());

        LoginManager.getInstance().failNext("connection lost");
        Outcome failed = new Outcome();
        GameSdkApi.facebookLogin(activity, failed);
        // A queued failure reaches the game as code 3 with the same message.
        assertEquals("failure 3 connection lost", failed.await());

        // the account server refuses a Facebook login without a user id
        LoginManager.getInstance().succeedNext(new AccessToken("", Collections.<String>emptyList()));
        Outcome refused = new Outcome();
        GameSdkApi.facebookLogin(activity, refused);
        assertEquals("failure 1 token is null", refused.await());
        // The refused authorisation also clears the Facebook token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void permissionsAreRequestedAndChecked() throws Exception {
        login("1002");
        assertFalse(GameSdkApi.checkFacebookPermissions(Arrays.asList("user_photos")));

        // Queues the current token again so the read permission request succeeds.
        LoginManager.getInstance().succeedNext(AccessToken.getCurrentAccessToken());
        Outcome read = new Outcome();
        GameSdkApi.facebookReadPermissionsRequest(activity, Arrays.asList("user_photos"), read);
        assertEquals("success", read.await());
        assertTrue(GameSdkApi.checkFacebookPermissions(Arrays.asList("public_profile", "user_photos")));

        Outcome publish = new Outcome();
        // The publish request fails and publish_actions stays ungranted.
        GameSdkApi.facebookPublishPermissionsRequest(activity, Arrays.asList("publish_actions"), publish);
        assertEquals("failure", publish.await());
        assertFalse(GameSdkApi.checkFacebookPermissions(Arrays.asList("publish_actions")));
    }

    @Test
    public void shareAndInviteReportTheirOutcome() throws Exception {
        // the game's share command
        ShadowLog.clear();
        // ShareBridge shares and logs "share done" under the activity's TAG once the main looper
        // has run.
        ShareDialog.succeedNext();
        activity.ShareBridge("I scored 10");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("share done", ShadowLog.getLogsForTag(UnityPlayerActivity.TAG).get(0).msg);

        ShareDialog.succeedNext();
        Outcome link = new Outcome();
        GameSdkApi.facebookShare(activity, "Quiz", "I scored 10", "http://img.example/a.png", "http://game.example/", link);
        assertEquals("success", link.await());

        // With nothing queued, the picture share ends as a cancel.
        Outcome picture = new Outcome();
        GameSdkApi.facebookShareBitmap(activity, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), picture);
        assertEquals("cancel", picture.await());

        // The queued failure message is handed to the game unchanged.
        ShareDialog.failNext("share blocked");
        Outcome failed = new Outcome();
        GameSdkApi.facebookShare(activity, "Quiz", "", "http://img.example/a.png", "http://game.example/", failed);
        assertEquals("failure share blocked", failed.await());

        AppInviteDialog.succeedNext();
        Outcome invite = new Outcome();
        GameSdkApi.facebookInvite(activity, "http://game.example/app", "http://img.example/p.png", invite);
        assertEquals("success", invite.await());
    }

    @Test
    public void friendsWhoPlayComeWithTheirOpenIds() throws Exception {
        Outcome notLoggedIn = new Outcome();
        // Read without await: when logged out the failure must arrive before facebookGetFriends
        // returns.
        GameSdkApi.facebookGetFriends(notLoggedIn);
        assertEquals("failure -1 please login before getFriends", notLoggedIn.result.get());

        // Logging in as 2001 first gives Ann a game account, then 2002 logs in and asks for
        // friends.
        ZaltanexUser ann = login("2001");
        GameSdkApi.facebookLogout();
        login("2002");
        GraphRequest.setFriends(new JSONArray()
                .put(new JSONObject().put("id", "2001").put("name", "Ann"))
                .put(new JSONObject().put("id", "2003").put("name", "Cid")));
        Outcome outcome = new Outcome();
        GameSdkApi.facebookGetFriends(outcome);
        assertEquals("success", outcome.await());

        // Both friend ids go to the server, and only 2001 has an account, so one friend comes back
        // with Ann's open id.
        assertEquals("2001,2003", last("/facebook/users").query.get("openids"));
        assertEquals(1, outcome.friends.size());
        ZaltanexUser friend = outcome.friends.get(0);
        assertEquals(ann.openId, friend.openId);
        assertEquals("Ann", friend.name);
        assertEquals("2001", friend.facebookId);
        assertEquals("http://graph.facebook.com/2001/picture", friend.avatarUrl);
    }

    @Test
    public void fanPageOpensAndLogoutKeepsTheOpenId() throws Exception {
        GameSdkApi.facebookPage(activity, "quizpage");
        assertEquals("fb://page/quizpage", shadowOf(activity).getNextStartedActivity().getDataString());

        ZaltanexUser user = login("3001");
        // Logout clears the Facebook token but keeps the game's open id.
        GameSdkApi.facebookLogout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(user.openId, OpenId.getOpenId());
    }

    @Test
    public void gameDataIsKeptAsFacebookObjects() throws Exception {
        String me = login("4001").openId;
        assertTrue(FacebookDataHelper.saveDataToFacebook("score", me, new JSONObject().put("level", 3)));
        // The second save replaces the first, so the read returns level 4.
        assertTrue(FacebookDataHelper.saveDataToFacebook("score", me, new JSONObject().put("level", 4)));

        JSONObject saved = new JSONObject(FacebookDataHelper.getDataFromFacebook("score", me));
        assertEquals("score", saved.getString("title"));
        assertEquals(4, saved.getJSONObject("data").getInt("level"));
        // The saved data carries the open id under "openid", and its title is the key.
        assertEquals(me, saved.getJSONObject("data").getString("openid"));
        // another account's data is refused while logged in
        assertEquals("", FacebookDataHelper.getDataFromFacebook("score", "o-someone-else"));
        // Saving for another account is refused too.
        assertFalse(FacebookDataHelper.saveDataToFacebook("score", "o-someone-else", new JSONObject()));
    }
}
