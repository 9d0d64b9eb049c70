/*
 * Checks the bridge between Unity's scripts and the SDK for each of the three main activities,
 * running every test once per activity class. Each test creates the activity, may start and resume
 * it, calls its public methods by name through reflection as Unity would, and fakes SDK results by
 * calling the SDK's init listener directly. What Unity receives is read back from the log entries
 * under UnityPlayer's tag, SDK requests from the entries under SuperSYSDK's tag, and feedback from
 * Robolectric's toast and dialog shadows. Once started, Unity's first message is the init success,
 * so later messages are counted from index 1.
 */
package com.bralelio.projectf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.cydator.sdk.SuperSYInitListener;
import com.cydator.sdk.SuperSYSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Each Unity main activity, called by name as Unity's scripts call it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Role data for submitExtraData, with serverID as a number and roleLevel as a string. Tests
     * remove keys or swap values with plain String.replace, so edits here must keep the exact
     * substrings "moneyNum":50, and "serverID":3.
     */
    static final String ROLE = "{\"dataType\":1,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\","
            + "\"serverID\":3,\"serverName\":\"S3\",\"moneyNum\":50,\"roleCreateTime\":1700000000,\"roleLevelUpTime\":1700000100}";
    /**
     * Order for pay; the bad-input test replaces the exact text "price":6, so that substring must
     * stay as written.
     */
    static final String ORDER = "{\"buyNum\":1,\"coinNum\":60,\"price\":6,\"productId\":\"p1\",\"productName\":\"gems\","
            + "\"productDesc\":\"60 gems\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":10,\"serverId\":\"3\","
            + "\"serverName\":\"S3\",\"vip\":\"0\",\"extension\":\"order-1\"}";

    /**
     * The name pattern labels each run with the activity class, so a failure shows which of the
     * three activities broke.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> activities() {
        return Arrays.asList(new Object[][]{{MainActivity.class}, {com.bralelio.projectf.mitanor.MainActivity.class},
                {com.cydator.unityDemo.MainActivity.class}});
    }

    private final Class<? extends Activity> type;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public UnityBridgeTest(Class<? extends Activity> type) {
        this.type = type;
    }

    /**
     * Only onCreate runs here, so a test can act on an activity that is created but not yet
     * started; tests that need onStart and onResume call started().
     */
    @Before
    public void create() {
        controller = Robolectric.buildActivity(type).create();
        activity = controller.get();
    }

    /**
     * Idling the main looper runs the work queued during start and resume before the test reads
     * any results.
     */
    private void started() {
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the first public method with this name whose parameter count fits: none for a null
     * argument, one otherwise. A JSONObject parameter gets the argument parsed; any other
     * parameter receives the raw string.
     */
    private void call(String name, String argument) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (argument == null ? 0 : 1)) {
                if (argument == null) method.invoke(activity);
                else method.invoke(activity, method.getParameterTypes()[0] == JSONObject.class ? new JSONObject(argument) : argument);
                return;
            }
        }
        // A missing bridge method fails the test here instead of passing silently.
        throw new NoSuchMethodException(name);
    }

    /**
     * The init listener held by the SuperSYSDK singleton; calling its callbacks fakes what the SDK
     * reports.
     */
    private static SuperSYInitListener sdk() {
        return SuperSYSDK.getInstance().getInitListener();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Unity's messages, read back in the order they were logged.
     */
    private static List<String> unity() {
        return logs(UnityPlayer.TAG);
    }

    /**
     * The prefix "pay " keeps its trailing space so only entries whose first word is exactly pay
     * are counted.
     */
    private static List<String> sdkCalls(String prefix) {
        return logs(SuperSYSDK.TAG).stream().filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * The returned text is Unity's second message, the login, because the first is the init
     * success.
     */
    private String loggedIn() throws Exception {
        started();
        call("login", null);
        return unity().get(1);
    }

    /**
     * A failed init toasts, and login before any success toasts a refusal and sends Unity nothing;
     * starting afterwards still delivers exactly one init success.
     */
    @Test
    public void initReportsToUnityAndFailureKeepsLoginRefused() throws Exception {
        sdk().onInitResult(2, "failed");
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        call("login", null);
        assertEquals("未初始化", ShadowToast.getTextOfLatestToast());
        assertTrue(unity().isEmpty());
        started();
        assertEquals(Arrays.asList("(SuperSYSDK_callback) OnInitSuc "), unity());
    }

    @Test
    public void loginSendsTheAccountOnceAndFailureToasts() throws Exception {
        started();
        call("login", null);
        call("login", null);
        // Two messages means init plus one login: the second login sends nothing more to Unity.
        assertEquals(2, unity().size());
        String login = unity().get(1);
        assertTrue(login.startsWith("(SuperSYSDK_callback) OnLoginSuc "));
        JSONObject account = new JSONObject(login.substring(login.indexOf('{')));
        assertTrue(account.getBoolean("isSuc"));
        assertFalse(account.getBoolean("isSwitchAccount"));
        assertFalse(account.getString("userID").isEmpty());
        assertFalse(account.getString("token").isEmpty());
        // A failed login only toasts; the message count stays at two.
        sdk().onLoginResult(5, null, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, unity().size());
    }

    @Test
    public void switchedAccountIsReportedAndCountsAsLoggedIn() throws Exception {
        started();
        sdk().onSwitchAccount("u2", "t2");
        assertEquals("(SuperSYSDK_callback) OnLoginSuc {\"isSuc\":true,\"isSwitchAccount\":true,\"userID\":\"u2\",\"token\":\"t2\"}",
                unity().get(1));
        // Pay before login is refused with a toast, so one pay request reaching the SDK shows the
        // switched account counts as logged in.
        call("pay", ORDER);
        assertEquals(1, sdkCalls("pay ").size());
    }

    @Test
    public void logoutReachesUnityOnce() throws Exception {
        started();
        call("logout", null);
        loggedIn();
        call("logout", null);
        call("logout", null);
        // Logout before login sends nothing, so index 2 is the single logout after login and the
        // repeated logout adds none; the demo activity sends an empty payload where the other two
        // send the text null.
        String payload = type == com.cydator.unityDemo.MainActivity.class ? "" : "null";
        assertEquals("(SuperSYSDK_callback) OnLogout " + payload, unity().get(2));
        assertEquals(3, unity().size());
    }

    @Test
    public void roleDataReachesTheSdkWholeOrNotAtAll() throws Exception {
        started();
        call("submitExtraData", ROLE);
        // A complete role reaches the SDK as one entry holding every field.
        assertEquals(Arrays.asList("submitExtraData {dataType=1, roleID=r1, roleName=Hero, roleLevel=10, serverID=3, "
                + "serverName=S3, moneyNum=50, roleCreateTime=1700000000, roleLevelUpTime=1700000100}"), sdkCalls("submit"));
        call("submitExtraData", ROLE.replace("\"moneyNum\":50,", ""));
        assertEquals("上报数据参数异常", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion depend on the toast from the bad serverID
        // call, not the one left by the missing moneyNum call.
        ShadowToast.reset();
        call("submitExtraData", ROLE.replace("\"serverID\":3", "\"serverID\":\"three\""));
        assertEquals("上报数据参数异常", ShadowToast.getTextOfLatestToast());
        // Neither rejected role reached the SDK; only the first submit is logged.
        assertEquals(1, sdkCalls("submit").size());
    }

    @Test
    public void payNeedsLoginAndAllKeysAndAnswersUnpaid() throws Exception {
        started();
        call("pay", ORDER);
        assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
        loggedIn();
        call("pay", ORDER.replace("\"price\":6", "\"price\":\"six\""));
        assertEquals("支付参数异常", ShadowToast.getTextOfLatestToast());
        assertTrue(sdkCalls("pay ").isEmpty());
        call("pay", ORDER);
        assertEquals(Arrays.asList("pay {buyNum=1, coinNum=60, price=6, productId=p1, productName=gems, productDesc=60 gems, "
                + "roleId=r1, roleName=Hero, roleLevel=10, serverId=3, serverName=S3, vip=0, extension=order-1}"), sdkCalls("pay "));
        // Index 0 is init and 1 is login, so 2 is the pay result; the SDK answers this order with
        // what Unity receives as payCode 2, together with the failure toast.
        assertEquals("(SuperSYSDK_callback) OnPaySuc {\"payCode\":2}", unity().get(2));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultsMapToUnityPayCodes() {
        started();
        // Each row is {SDK result code, payCode Unity receives}; the unmapped 99 becomes -1.
        int[][] codes = {{10, 1}, {33, 3}, {34, 4}, {99, -1}};
        String[] toasts = {"支付成功", "支付取消", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            ShadowToast.reset();
            sdk().onPayResult(codes[i][0], "");
            assertEquals("(SuperSYSDK_callback) OnPaySuc {\"payCode\":" + codes[i][1] + "}", unity().get(i + 1));
            // Toasts are reset each round, so the fourth round, with no text listed, expects no
            // toast at all.
            assertEquals(i < toasts.length ? toasts[i] : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void exitAsksAndOnlyTheSecondButtonEndsTheGame() throws Exception {
        started();
        call("exit", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle().toString());
        // The positive button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        call("exit", null);
        int[] status = {-1};
        // The neutral button ends the process through System.exit; this security manager records
        // the code and throws instead, so the test JVM survives, while its empty checkPermission
        // allows everything else, including removing the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        // The exception may come out of the click or out of the looper run, so both sit inside the
        // try.
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager in finally keeps the exit interception from reaching later
            // tests.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    /**
     * nativeLog works on a created, unstarted activity and writes its argument under its own tag.
     */
    @Test
    public void nativeLogLogsUnderItsTag() throws Exception {
        call("nativeLog", "hello");
        assertEquals(Arrays.asList("hello"), logs("SuperSYSDK_LOG_UNITY"));
    }

    /**
     * Each activity callback is forwarded to the SDK, which logs one entry per call; onBackPressed
     * is forwarded but does not finish the activity.
     */
    @Test
    public void activityEventsReachTheSdkAndBackOnlyTheSdk() {
        started();
        controller.newIntent(new Intent()).configurationChange(new Configuration());
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        controller.pause().stop().restart().destroy();
        // The SDK log must equal this list exactly: creating the activity adds no entry, and
        // restart logs onRestart followed by a second onStart.
        assertEquals(Arrays.asList("onStart", "onResume", "onNewIntent", "onConfigurationChanged", "onActivityResult",
                "onRequestPermissionResult", "onBackPressed", "onPause", "onStop", "onRestart", "onStart", "onDestroy"),
                logs(SuperSYSDK.TAG));
    }
}
