/*
 * Exercises GameSdkApi's core and pay features under Robolectric against a GameServer started once
 * for the class. The server records each request (received, await) and holds tables (paidTokens,
 * configs, codes, clients) that tests change to steer its answers. Each test re-runs init and
 * starts a fresh Activity. Callbacks append strings to the events list, and waitUntil pumps the
 * main looper while polling, so work the SDK posts back to the main thread gets to run. Purchases
 * share one path: the store charges, verification first reports unpaid and a retry dialog appears,
 * then the order's token is added to paidTokens before retry is pressed.
 */
package com.zaltanex.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.zaltanex.gamesdk.common.bean.OrderInfo;
import com.zaltanex.gamesdk.common.bean.ZaltanexUser;
import com.zaltanex.gamesdk.common.common.Machine;
import com.zaltanex.gamesdk.common.pref.OpenIDPref;
import com.zaltanex.gamesdk.event.ZaltanexEventReport;
import com.zaltanex.gamesdk.operation.openid.OpenId;
import com.zaltanex.gamesdk.pay.PayService;
import com.zaltanex.gamesdk.pay.callback.DeliveryListener;
import com.zaltanex.gamesdk.pay.callback.IPayListener;
import com.zaltanex.gamesdk.pay.callback.PatcherListener;
import com.zaltanex.gamesdk.pay.callback.SkuDetailListener;
import com.zaltanex.gamesdk.pay.core.PayResult;
import com.zaltanex.gamesdk.pay.core.SkuDetail;
import com.zaltanex.gamesdk.widget.GuideDialog;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game SDK (core and pay) after GameSdkApi.init, as SdkInitializer starts it, against the
 * stand-in servers and the billing stand-in. The SDK's own Application is the host until the app's
 * Application can start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class GameSdkTest {
    /**
     * Shared by every test in the class, so a test that changes its tables or the route property
     * must restore them for the tests after it.
     */
    static GameServer server;
    Application app;
    ActivityController<Activity> screen;
    Activity activity;
    /**
     * Synchronized because pay, feedback and backup callbacks append to it while the test thread
     * polls it with contains and size.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The last order seen by payListener, whether it succeeded or failed; retryPaid and the
     * delivery and pending-order tests read its token and customer order id.
     */
    OrderInfo order;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Runs for every test, so each one starts from an initialised SDK; calling it again inside
        // a test is what sends the events queued in the database.
        GameSdkApi.init(app);
        // setup drives create, start and resume, so the SDK sees a started activity; the UA ping
        // test relies on that first start.
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
    }

    @After
    public void leave() {
        activity.finish();
    }

    /**
     * Checks the condition before pumping, so a condition that is already true returns at once;
     * after 10 seconds of false results the assertion fails with "timed out".
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks the SDK has posted to the main thread, such as dialogs and listener
            // calls; the sleep then gives the SDK's background threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * True when any incomplete order carries this sku; sku.equals also copes with orders whose
     * getSku is null.
     */
    static boolean pending(String sku) {
        return GameSdkApi.getIncompleteOrders().stream().anyMatch(o -> sku.equals(o.getSku()));
    }

    void waitFor(String event) throws InterruptedException {
        waitUntil(() -> events.contains(event));
    }

    IPayListener payListener() {
        // onPayFailure also stores the order, so a failed purchase still leaves its token for a
        // later retry or completeOrder.
        return new IPayListener() {
            public void onOrderSuccess(OrderInfo info) {
                order = info;
                events.add("order");
            }

            public void onPaySuccess(OrderInfo info) {
                events.add("paid");
            }

            public void onPayFailure(OrderInfo info, PayResult result) {
                order = info;
                events.add("failure " + result.getResponse());
            }
        };
    }

    /** The store takes the money; the server, asked first, says unpaid; the player retries once it is paid. */
    AlertDialog buyAndWaitForRetry(Runnable buy) throws InterruptedException {
        // Makes the billing client charge the next purchase; without it the store leaves the
        // purchase unpaid, as inAppPurchaseIsUnpaidByDefault shows.
        BillingClient.payNextPurchase();
        buy.run();
        // getLatestAlertDialog is null until any alert has been created, so it is checked before
        // isShowing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void retryPaid(AlertDialog retry) throws InterruptedException {
        // Adding the token before the click is what makes this verification pass; otherwise the
        // server would again answer unpaid.
        server.paidTokens.add(order.token);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("paid");
    }

    @Test
    public void initReadsClientKeysSetsUpBillingAndSendsPendingEvents() throws Exception {
        // init has read the client id and public key shown here and has set up billing.
        assertEquals("trivia_client", GameSdkApi.sClientId);
        assertEquals("trivia_public_key", GameSdkApi.sBase64PublicKey);
        assertTrue(GameSdkApi.isInner());
        assertTrue(PayService.sSetup);
        // One event row serialised as JSON text; that same text is inserted twice below.
        String row = new JSONObject().put("id", "o1").put("name", "pending").put("time", 1).toString();
        ZaltanexEventReport.mDao.insert(row);
        try {
            // The second insert of identical text must throw SQLException, so the table rejects
            // duplicate event text.
            ZaltanexEventReport.mDao.insert(row);
            fail("the same event text twice");
        } catch (SQLException expected) {
        }
        // Counting first lets await wait for the sent+1-th request and get(sent) pick exactly the
        // upload started by this init.
        int sent = server.received("/events").size();
        GameSdkApi.init(app);
        assertTrue(server.await("/events", sent + 1, 5000).get(sent).body.contains("pending"));
        // the upload's thread deletes the sent rows: the failed insert left no open transaction
        waitUntil(() -> !ZaltanexEventReport.isUploading);
        assertTrue(ZaltanexEventReport.mDao.queryAll().isEmpty());
    }

    @Test
    public void guestLoginKeepsServerOpenIdAndFailedLookupFallsBackToDevice() {
        ZaltanexUser user = GameSdkApi.guestLogin();
        // The open id comes from the server and begins with "o", and it is stored in OpenIDPref.
        assertTrue(user.openId.startsWith("o"));
        assertFalse(user.accessToken.isEmpty());
        assertEquals(user.openId, OpenIDPref.getOpenId());
        assertTrue(GameSdkApi.loginStatus(user.openId));
        assertFalse(GameSdkApi.loginStatus("someone-else"));
        // a failed lookup outside guest mode keeps the stored open id
        assertEquals("", OpenId.openIdWithHttp("stale-token"));
        assertTrue(GameSdkApi.loginStatus(user.openId));

        // In guest mode a failed lookup returns the device id instead, and it replaces the stored
        // open id, so the earlier user is no longer logged in.
        assertEquals(Machine.getDeviceId(app), OpenId.openIdWithHttp("stale-token", OpenId.MODE_GUEST));
        assertFalse(GameSdkApi.loginStatus(user.openId));
    }

    @Test
    public void feedbackScreenChecksFieldsSendsCategoryAndCloses() throws Exception {
        Intent intent = new Intent(app, ZaltanexFeedbackActivity.class).putExtra("account_id", "42");
        ZaltanexFeedbackActivity screen = Robolectric.buildActivity(ZaltanexFeedbackActivity.class, intent).setup().get();
        // With empty details the screen only shows a toast and sends nothing.
        screen.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Hi,say something?", ShadowToast.getTextOfLatestToast());
        // "slow" has 4 characters, below the 10-500 limit the toast names.
        screen.mEtDetails.setText("slow");
        screen.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Details 10-500", ShadowToast.getTextOfLatestToast());

        // Tapping the root view opens the option menu, and picking the item at position 1 is sent
        // as option "2".
        screen.mLlFeedbackRootView.performClick();
        screen.lPopOptionMenu.performItemClick(1);
        screen.mEtDetails.setText("Level 3 never loads");
        int sent = server.received("/feedback").size();
        screen.findViewById(R.id.feedback_submit).performClick();
        JSONObject body = new JSONObject(server.await("/feedback", sent + 1, 5000).get(sent).body);
        assertEquals("[\"2\"]", body.getJSONArray("options").toString());
        // The text starts with the account_id extra in brackets, "[42]", followed by the details.
        assertEquals("[42]Level 3 never loads", body.getString("text"));
        // After a successful send the screen finishes itself and thanks the player.
        waitUntil(screen::isFinishing);
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithoutNetworkFails() throws Exception {
        // Nothing listens on port 1, so the request fails and onFailure runs; the finally block
        // restores the route because the server is shared.
        System.setProperty(GameServer.ROUTE, "http://127.0.0.1:1");
        try {
            GameSdkApi.feedback(Arrays.asList("4"), "The timer is too fast", "", new FeedbackListener() {
                public void onSuccess() {
                    events.add("sent");
                }

                public void onFailure(Exception e) {
                    events.add("failed");
                }
            });
            waitFor("failed");
        } finally {
            System.setProperty(GameServer.ROUTE, server.address);
        }
    }

    @Test
    public void faqAddressAndDeviceInfo() {
        String device = GameSdkApi.getDeviceInfo(true);
        // The FAQ address carries the client id and the encoded device info as query values.
        assertTrue(GameSdkApi.getFAQAddress().startsWith("https://gameapi.gamesdk.example/faq?client_id=trivia_client&device=" + device));
        // getDeviceInfo(true) is the URL-safe Base64 form of getDeviceInfo(false).
        assertEquals(GameSdkApi.getDeviceInfo(false), new String(Base64.decode(device, Base64.URL_SAFE)));
    }

    BackupDataCallback backupCallback() {
        return new BackupDataCallback() {
            public void onSuccess(String body) {
                events.add("ok " + body);
            }

            public void onFailed(int code, Exception e) {
                events.add("failed " + code);
            }
        };
    }

    @Test
    public void cloudSaveIsFetchedBackAndRefusedWithoutOpenId() throws Exception {
        String openId = GameSdkApi.guestLogin().openId;
        GameSdkApi.backupData(openId, "progress", 3, new JSONObject().put("level", 7), backupCallback());
        // events is new for each test instance, so a count of 1 means the backup callback has
        // answered.
        waitUntil(() -> events.size() == 1);
        GameSdkApi.getBackupData("progress", backupCallback());
        waitUntil(() -> events.size() == 2);
        // substring(3) drops the "ok " prefix that backupCallback adds; the saved content is
        // itself a JSON string holding level 7.
        JSONObject saved = new JSONObject(events.get(1).substring(3)).getJSONArray("data").getJSONObject(0);
        assertEquals(7, new JSONObject(saved.getString("content")).getInt("level"));

        // An empty open id is refused with code 400.
        GameSdkApi.backupData("", "progress", 3, new JSONObject(), backupCallback());
        waitFor("failed 400");
    }

    @Test
    public void remoteConfigAndRatingGuideShownOnlyWhenServerSaysSo() throws Exception {
        server.configs.put("level_cap", 30);
        GameSdkApi.getConfigs("level_cap", new StringCallback() {
            public void onSuccess(String body) {
                events.add(body);
            }

            public void onFailure(int code, String body) {
            }
        });
        // The body is a JSON object holding only the key that was asked for.
        waitFor("{\"level_cap\":30}");

        int asked = server.received("/config").size();
        GameSdkApi.ratingGuide(activity, "page");
        // The guide still asks /config; the sleep and idle then give a dialog time to appear
        // before its absence is asserted.
        server.await("/config", asked + 1, 5000);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        server.configs.put("is_open_rating_guide", true);
        try {
            GameSdkApi.ratingGuide(activity, "page");
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog);
        } finally {
            // Reset in finally because the server's config table outlives this test.
            server.configs.put("is_open_rating_guide", false);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        asked = server.received("/config").size();
        GameSdkApi.ratingGuide(activity, "page");
        Thread.sleep(300);
        assertEquals(asked, server.received("/config").size());
    }

    @Test
    public void eventsQueueInSqliteAndGoOutAtThirtyOrOnRequest() throws Exception {
        // Lets the upload started by init finish first, so the request count and the table are
        // stable.
        waitUntil(() -> !ZaltanexEventReport.isUploading);
        int sent = server.received("/events").size();
        // The 30th queued event sends the whole batch of 30 in one request, and the rows are then
        // removed from SQLite.
        for (int i = 0; i < 30; i++) {
            HashMap<String, String> data = new HashMap<>();
            data.put("level", "" + i);
            GameSdkApi.eventReport("level_done", data);
        }
        assertEquals(30, new JSONArray(server.await("/events", sent + 1, 5000).get(sent).body).length());
        waitUntil(() -> !ZaltanexEventReport.isUploading);
        assertTrue(ZaltanexEventReport.mDao.queryAll().isEmpty());

        // A single event stays queued until uploadEventData sends it as the next request.
        GameSdkApi.eventReport("shop_open", new HashMap<String, String>());
        GameSdkApi.uploadEventData();
        JSONArray rows = new JSONArray(server.await("/events", sent + 2, 5000).get(sent + 1).body);
        assertEquals("shop_open", rows.getJSONObject(0).getString("name"));
    }

    @Test
    public void uaPingOnFirstStartedActivityAtMostFiveADay() throws Exception {
        // Already above zero because the activity started in start() sent a ping.
        int sent = server.received("/ua/statis").size();
        assertTrue(sent > 0);
        waitUntil(() -> GameSdkApi.initUpCount() == 1);

        // Storing 5 as today's count reaches the daily limit, so the next start must not ping.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(GameSdkApi.FUN_PLAY_GAME_UP_COUNTS, 5).commit();
        // Stopping the current screen makes the next one the first started activity again, which
        // would ping without the limit.
        screen.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(300);
        assertEquals(sent, server.received("/ua/statis").size());
    }

    @Test
    public void logAndTestSwitches() {
        GameSdkApi.enableLog(true);
        assertTrue(PrintLog.sEnabled && net.core.http.Logger.enabled);
        GameSdkApi.enableLog(false);
        GameSdkApi.enableTest(true);
        assertEquals("测试环境", ShadowToast.getTextOfLatestToast());
        assertTrue(GameSdkApi.isTest());
    }

    @Test
    public void inAppPurchaseIsUnpaidByDefault() throws Exception {
        String openId = GameSdkApi.guestLogin().openId;
        // No payNextPurchase here, so the store leaves the purchase unpaid and the listener gets
        // an order and then failure 1.
        GameSdkApi.pay(activity, openId, "coins_a", 1001, "extra", payListener());
        waitFor("failure 1");
        assertTrue(events.contains("order"));
        // Customer order ids begin with "v", and the unpaid purchase leaves no incomplete order.
        assertTrue(order.getCustomerOrderId().startsWith("v"));
        assertFalse(pending("coins_a"));
        // The SDK claims the result of its own request code 1001.
        assertTrue(GameSdkApi.payResultHandler(1001, Activity.RESULT_OK, null));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndDelivered() throws Exception {
        final String openId = GameSdkApi.guestLogin().openId;
        // Only /stat records after this count are searched, since the server keeps earlier tests'
        // records.
        int records = server.received("/stat").size();
        retryPaid(buyAndWaitForRetry(() -> GameSdkApi.pay(activity, openId, "coins_b", 1002, "", payListener())));
        assertFalse(pending("coins_b"));
        waitUntil(() -> server.received("/stat").stream().skip(records).anyMatch(r -> r.body.startsWith("59||")));

        DeliveryListener delivery = new DeliveryListener() {
            public void onSuccess() {
                events.add("delivered");
            }

            public void onFailure(Exception e) {
                events.add("refused " + e.getMessage());
            }
        };
        // Delivery succeeds for the paid order and is refused with "no paid order" for an id the
        // server doesn't know.
        GameSdkApi.delivery(openId, order.getCustomerOrderId(), delivery);
        waitFor("delivered");
        GameSdkApi.delivery(openId, "v-unknown", delivery);
        waitFor("refused no paid order");
    }

    @Test
    public void givingUpVerificationLeavesPendingOrderThatCompletesLater() throws Exception {
        final String openId = GameSdkApi.guestLogin().openId;
        AlertDialog retry = buyAndWaitForRetry(() -> GameSdkApi.pay(activity, openId, "coins_c", 1003, "", payListener()));
        // Giving up reports failure 5001 but keeps the purchase as an incomplete order.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("failure 5001");

        // get() throws if no incomplete order has sku coins_c.
        OrderInfo left = GameSdkApi.getIncompleteOrders().stream().filter(o -> "coins_c".equals(o.getSku())).findFirst().get();
        server.paidTokens.add(order.token);
        // completeOrder verifies the left order again, and now that its token is paid it succeeds
        // and drops it from the pending list.
        GameSdkApi.completeOrder(activity, left, payListener());
        waitFor("paid");
        assertFalse(pending("coins_c"));
    }

    @Test
    public void subscriptionAndUpgradeGoThroughTheGatewayWithTheOpenIdHeader() throws Exception {
        // Registers client "1" in the server's clients table so the gateway accepts the
        // subscription calls.
        server.clients.put("1", new String[]{"k3Ydes08", "gateway-signing-key"});
        final String openId = GameSdkApi.guestLogin().openId;
        retryPaid(buyAndWaitForRetry(() -> GameSdkApi.subs(activity, openId, "vip_month", 1004, "", payListener())));
        String path = "/api/v2/google/verification/subscription";
        // The subscription verification request carries the open id in the X-Account-Id header.
        assertEquals(openId, server.received(path).get(0).headers.getFirst("X-Account-Id"));

        // Clearing events and dialogs stops the next wait from seeing "paid" or the old retry
        // dialog from the first purchase.
        events.clear();
        ShadowAlertDialog.reset();
        retryPaid(buyAndWaitForRetry(() -> GameSdkApi.subsUpdate(activity, openId, "vip_year",
                Arrays.asList("vip_month"), 1005, "", payListener())));
        // After the upgrade the inventory holds vip_year and no longer holds vip_month.
        GameSdkApi.queryInventory(Arrays.asList("vip_month"), "subs", (result, inventory) ->
                events.add(inventory.hasPurchase("vip_year") + " " + inventory.hasPurchase("vip_month")));
        waitFor("true false");
    }

    @Test
    public void productDetailsSyncAndAsync() throws Exception {
        // The blocking lookup returns the product's price straight away; the async one reports
        // through the listener.
        SkuDetail detail = GameSdkApi.getSkuDetail("gems");
        assertEquals("$0.99", detail.getPrice());
        GameSdkApi.getSkuDetailsAsyn(new ArrayList<>(Arrays.asList("gems", "vip_week")), new SkuDetailListener<List<SkuDetail>>() {
            public void onSuccess(List<SkuDetail> result) {
                events.add("details " + result.size());
            }

            public void onFailure(String code, Exception e) {
            }
        });
        waitFor("details 2");
    }

    @Test
    public void redeemCodeOnceAndThroughItsScreen() throws Exception {
        final String openId = GameSdkApi.guestLogin().openId;
        // The code maps to sku gems_500 with code type "gift", which onSuccess reports together.
        server.codes.put("PC_gift000001", new String[]{"gems_500", "gift"});
        PatcherListener listener = new PatcherListener() {
            public void onSuccess(String codeType, OrderInfo info) {
                events.add(codeType + " " + info.getSku());
            }

            public void onFailure(String errorCode, Exception e) {
                events.add(errorCode);
            }
        };
        GameSdkApi.patcher(openId, "PC_gift000001", listener);
        waitFor("gift gems_500");
        // Consumption is acknowledged to the server after the code is used.
        server.await("/v1/consumablecode/consumption/acknowledgement", 1, 5000);

        GameSdkApi.patcherWithUI(activity, openId, listener);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.patchCode);
        // "gift" is refused by the dialog with a toast before any request is made.
        code.setText("gift");
        dialog.findViewById(R.id.patcher).performClick();
        assertEquals("please input right promo code", ShadowToast.getTextOfLatestToast());
        // The same code a second time gives PATCH_CODE_HAS_CONSUMED, a toast, and closes the
        // dialog.
        code.setText("PC_gift000001");
        dialog.findViewById(R.id.patcher).performClick();
        waitFor("PATCH_CODE_HAS_CONSUMED");
        assertEquals("The promo code has been used.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        GameSdkApi.patcherWithUI(activity, openId, listener);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.patchCode)).setText("PC_gift000002");
        dialog.findViewById(R.id.patcher).performClick();
        waitFor("INVALID_CODE");
        assertEquals("Invalid promo code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payFaultsOpenIdMismatchRefusedPreorderAndConsumeFailure() throws Exception {
        final String openId = GameSdkApi.guestLogin().openId;
        // An open id other than the logged-in one fails with -1, and an empty sku fails with 5004.
        GameSdkApi.pay(activity, "someone-else", "coins_e", 1006, "", payListener());
        waitFor("failure -1");
        GameSdkApi.pay(activity, openId, "", 1006, "", payListener());
        waitFor("failure 5004");

        AlertDialog retry = buyAndWaitForRetry(() -> GameSdkApi.pay(activity, openId, "coins_d", 1007, "", payListener()));
        // The store drops the purchase (refunded) while the player looks at the retry dialog.
        PayService.sHelper.consume(PayService.sHelper.queryInventory(false, "inapp", null).getPurchase("coins_d"));
        server.paidTokens.add(order.token);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purchase is gone from the store, so the retry ends in -4, and the loading dialog
        // must not be left showing.
        waitFor("failure -4");
        assertFalse(PayService.sLoadingDialog != null && PayService.sLoadingDialog.isShowing());
    }

    @Test
    public void verifyErrorBodyOffersRetryAndAQuickSecondPayDoesNotCrash() throws Exception {
        final String openId = GameSdkApi.guestLogin().openId;
        AlertDialog retry = buyAndWaitForRetry(() -> GameSdkApi.pay(activity, openId, "coins_f", 1008, "", payListener()));
        // the pay server answers an error body without the result object: the retry is offered again
        System.setProperty(GameServer.ROUTE, server.address + "/down");
        try {
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for a new retry dialog that differs from the first one and is showing.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != retry && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            System.setProperty(GameServer.ROUTE, server.address);
        }
        retryPaid(ShadowAlertDialog.getLatestAlertDialog());

        // two pay taps in a row, the first refused: its failure runs first and clears the listener
        // before the second's order success runs
        String preorder = "/v2/payment/verification/preorder";
        // The request count shows when each pay call has reached the preorder step; the sleeps
        // give each response time to be handled.
        int asked = server.received(preorder).size();
        GameSdkApi.pay(activity, openId, "", 1009, "", payListener());
        server.await(preorder, asked + 1, 5000);
        Thread.sleep(300);
        GameSdkApi.pay(activity, openId, "coins_g", 1010, "", payListener());
        server.await(preorder, asked + 2, 5000);
        Thread.sleep(300);
        // The first, refused call still reports its failure.
        waitFor("failure 5004");
    }
}
