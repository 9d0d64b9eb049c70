/*
 * Exercises the floating speed assistant end to end: each test starts the config server
 * replacement, points HdHttps at it, sets up the main activity and calls MitanorSpeed.init with a
 * game name for the server to answer. The floating icon and panel are found among the window
 * manager's views and driven with synthetic touch events while Robolectric's clock is advanced.
 * Started intents, toasts, preferences and the Speed singleton show the effects.
 * MitanorSpeed.config and the Floating views are static and outlive a test, so teardown disposes
 * the views and clears the config before stopping the server. A few tests parse config and notice
 * JSON directly, without any views.
 */
package com.mitanor.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aiwu.gamespeed.Speed;
import com.bralelio.projectf.mitanor.MainActivity;
import com.fendelix.jswebview.engine.WebInterfaceEngine;
import com.mitanor.speed.http.HdHttps;
import com.mitanor.speed.http.json.Config;
import com.mitanor.speed.http.json.Notice;
import com.mitanor.speed.ui.floating.Floating;
import com.mitanor.speed.ui.floating.FloatingMenu;
import com.mitanor.speed.util.Prefs;
import com.mitanor.speed.util.UI;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The floating speed assistant, run by MitanorSpeed.init against the config server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MitanorSpeedTest {
    private ConfigServer server;
    private Activity activity;
    private Application app;

    /**
     * HdHttps.base is static, so it is set to this test's server before the activity is built and
     * before any config fetch.
     */
    @Before
    public void start() throws Exception {
        server = ConfigServer.start(0);
        HdHttps.base = server.base();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's clock starts again in each test: the click now stands for the last one of an earlier test.
        UI.isFastClick();
    }

    /**
     * Clearing the static config and floating views keeps later tests from starting with this
     * test's icon or answer.
     */
    @After
    public void stop() {
        Floating.dispose();
        MitanorSpeed.config = null;
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The config may arrive after init returns, so this polls: every 25 ms it runs the main
     * looper, for at most 400 rounds (10 s), until a config is set and, when its code is 1, the
     * icon shows. Because && binds tighter than ||, a config with code 0 ends the wait at once.
     * The final idle runs what showing the icon queued.
     */
    private void init(String game) throws Exception {
        MitanorSpeed.config = null;
        MitanorSpeed.init(activity, game);
        for (int i = 0; i < 400 && (MitanorSpeed.config == null || MitanorSpeed.config.code == 1 && !Floating.isIconShowing); i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
    }

    /**
     * Runs the looper, then returns the first window view of the type or null; the tests expect at
     * most one icon (ImageView) and one panel (LinearLayout) window.
     */
    private static <T extends View> T window(Class<T> type) {
        idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    private static ImageView icon() {
        return window(ImageView.class);
    }

    private static LinearLayout panel() {
        return window(LinearLayout.class);
    }

    /**
     * obtain takes the down time, event time, action, x, y and a meta state of 0.
     */
    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /**
     * The clock moves by afterMillis first, so UI.isFastClick sees that gap since the last click:
     * 1000 ms clears the 500 ms limit and counts as a tap, while 100 ms is a fast repeat that is
     * ignored. Down and up come 50 ms apart at the same point.
     */
    private static void tap(View view, long afterMillis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMillis));
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now, now, 5, 5);
        touch(view, MotionEvent.ACTION_UP, now, now + 50, 5, 5);
        idle();
    }

    /**
     * Down at (10,10), a move to (x,y) 300 ms later, then up 50 ms after that, without advancing
     * the clock; the saved point is the move minus the down point, so (200,300) is stored as
     * 190/290.
     */
    private static void drag(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now, now, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, now, now + 300, x, y);
        touch(view, MotionEvent.ACTION_UP, now, now + 350, x, y);
        idle();
    }

    /**
     * Waiting 1000 ms keeps the opening tap clear of the fast-click limit.
     */
    private static LinearLayout openPanel() {
        tap(icon(), 1000);
        return panel();
    }

    /**
     * Panel child 0 holds the tabs and child 1 the pages, each in index order.
     */
    private static TextView tab(LinearLayout panel, int index) {
        return (TextView) ((LinearLayout) panel.getChildAt(0)).getChildAt(index);
    }

    private static View page(LinearLayout panel, int index) {
        return ((LinearLayout) panel.getChildAt(1)).getChildAt(index);
    }

    /**
     * The background must be a plain ColorDrawable, otherwise the cast throws.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * The speed page's second child is the label showing the current level.
     */
    private static String speedLabel(LinearLayout panel) {
        return ((TextView) ((LinearLayout) page(panel, 2)).getChildAt(1)).getText().toString();
    }

    /**
     * Pops the next intent the application started, or null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void initShowsTheIconOnlyForAKnownGameAndResumeShowsItAgain() throws Exception {
        // An unknown game gets code 0 with its message and no icon window.
        init("nosuchgame");
        assertEquals(0, MitanorSpeed.config.code);
        assertEquals("unknown game", MitanorSpeed.config.msg);
        assertNull(icon());
        init("demo");
        assertEquals(View.VISIBLE, icon().getVisibility());
        assertNotNull(icon().getDrawable());
        // Dismissing hides the icon but keeps its window, and onResume shows it again.
        Floating.iconDismiss();
        assertEquals(View.GONE, icon().getVisibility());
        MitanorSpeed.onResume();
        assertEquals(View.VISIBLE, icon().getVisibility());
        Activity first = activity;
        // Initialising again from a new activity leaves a single icon window and no receiver
        // registered with the first activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        init("demo");
        assertEquals(1, WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof ImageView).count());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.context == first));
    }

    @Test
    public void configIsNullWithoutAnAnswer() {
        // A path the server does not answer and a stopped server both give a null config rather
        // than an exception.
        HdHttps.base = server.base() + "/elsewhere";
        assertNull(HdHttps.getConfig("demo"));
        server.stop();
        HdHttps.base = server.base();
        assertNull(HdHttps.getConfig("demo"));
    }

    @Test
    public void dragDocksLeftAndThePositionIsSavedAndRestored() throws Exception {
        init("demo");
        drag(icon(), 200, 300);
        assertNull(panel());
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The saved area uses integer division: which third of the height times 10, plus which
        // half of the width. For a 480 x 800 frame, 290*3/800 = 1 and 190*2/480 = 0, giving 10.
        assertEquals((290 * 3 / frame.height()) * 10 + 190 * 2 / frame.width(), Prefs.get("GRAVITY_PATH", -1));
        assertEquals("190/290", Prefs.get("GRAVITY_POINT", ""));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon().getLayoutParams();
        // After release the icon docks to the left edge and keeps the y it was dropped at.
        assertEquals(0, params.x);
        assertEquals(290, params.y);
        Floating.dispose();
        // After dispose, a fresh init restores y from the saved point.
        init("demo");
        assertEquals(290, ((WindowManager.LayoutParams) icon().getLayoutParams()).y);
    }

    @Test
    public void dockingKeepsTheIconInsideTheScreen() throws Exception {
        init("demo");
        ImageView icon = icon();
        // Dropping above the top clamps y to 0.
        drag(icon, 50, -400);
        assertEquals(0, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
        drag(icon, 50, 100000);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Dropping far below clamps y to the frame height minus the icon's measured height.
        assertEquals(frame.height() - icon.getMeasuredHeight(), ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
        // A saved point without a slash puts the menu at y 0.
        Prefs.set("GRAVITY_POINT", "7");
        assertEquals(0, FloatingMenu.getMenuPosition().y);
    }

    @Test
    public void tapOpensAndClosesThePanelIgnoringQuickRepeatsAndOutsideTapCloses() throws Exception {
        init("demo");
        LinearLayout panel = openPanel();
        assertNotNull(panel);
        // Tapping 100 ms after the opening tap is a fast click, so the panel stays; the tap 1000
        // ms later closes it.
        tap(icon(), 100);
        assertNotNull(panel());
        tap(icon(), 1000);
        assertNull(panel());
        panel = openPanel();
        // A touch outside the panel's window closes it.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 500, 500, 0));
        assertNull(panel());
    }

    @Test
    public void tabsAreLabelledFromLangAndShowTheirPage() throws Exception {
        init("demo");
        LinearLayout panel = openPanel();
        // The demo config supplies these tab texts, and the first page shows when the panel opens.
        assertEquals("公告", tab(panel, 0).getText().toString());
        assertEquals("推荐", tab(panel, 1).getText().toString());
        assertEquals("加速", tab(panel, 2).getText().toString());
        assertEquals(View.VISIBLE, page(panel, 0).getVisibility());
        tab(panel, 2).performClick();
        assertEquals(View.GONE, page(panel, 0).getVisibility());
        assertEquals(View.GONE, page(panel, 1).getVisibility());
        assertEquals(View.VISIBLE, page(panel, 2).getVisibility());
        // The selected tab gets the green background with white text; unselected tabs get the
        // reverse.
        assertEquals(0xff4ec261, color(tab(panel, 2)));
        assertEquals(0xffffffff, tab(panel, 2).getCurrentTextColor());
        assertEquals(0xffffffff, color(tab(panel, 0)));
        assertEquals(0xff4ec261, tab(panel, 0).getCurrentTextColor());
    }

    @Test
    public void defaultLabelsAndNoSpeedTabWithoutEnableSpeed() throws Exception {
        init("nospeed");
        LinearLayout panel = openPanel();
        // Without enable_speed only two tabs exist and the default labels are used, yet the page
        // container still holds a third page, kept hidden.
        assertEquals(2, ((LinearLayout) panel.getChildAt(0)).getChildCount());
        assertEquals("游戏公告", tab(panel, 0).getText().toString());
        assertEquals("游戏推荐", tab(panel, 1).getText().toString());
        tab(panel, 1).performClick();
        assertEquals(View.VISIBLE, page(panel, 1).getVisibility());
        assertEquals(View.GONE, page(panel, 2).getVisibility());
    }

    @Test
    public void pagesLoadTheConfigUrlsAndTheirBridgeOpensLinks() throws Exception {
        init("demo");
        LinearLayout panel = openPanel();
        WebView notice = (WebView) ((LinearLayout) page(panel, 0)).getChildAt(0);
        WebView recommend = (WebView) ((LinearLayout) page(panel, 1)).getChildAt(0);
        // Each page loads its URL from the demo config.
        assertEquals("https://localhost/demo/notice.html", shadowOf(notice).getLastLoadedUrl());
        assertEquals("https://localhost/demo/recommend.html", shadowOf(recommend).getLastLoadedUrl());
        assertTrue(notice.getSettings().getJavaScriptEnabled());
        // The recommend page's bridge is registered under the name android.
        WebInterfaceEngine bridge = (WebInterfaceEngine) shadowOf(recommend).getJavascriptInterface("android");
        bridge.openLink("www.example.com/game", "");
        idle();
        assertEquals("http://www.example.com/game", nextStarted().getDataString());
        // A non-empty scheme link is opened instead of the web link.
        bridge.openLink("https://www.example.com/game", "game://open");
        idle();
        assertEquals("game://open", nextStarted().getDataString());
        bridge.qqGroup("KEY1");
        idle();
        String qq = nextStarted().getDataString();
        // qqGroup opens a URL whose encoded query ends with the group key.
        assertTrue(qq, qq.startsWith("mqqopensdkapi://bizAgent/qm/qr?url=") && qq.endsWith("%26k%3DKEY1"));
        // From here an intent that resolves to no activity fails instead of being recorded; with
        // empty links neither call may throw out of the bridge, and no intent may be started.
        shadowOf(app).checkActivities(true);
        bridge.openLink("", "");
        bridge.openLink("", "game://open");
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void speedStepsBetweenItsLimitsWithPressedStyling() throws Exception {
        init("demo");
        LinearLayout panel = openPanel();
        tab(panel, 2).performClick();
        View up = panel.findViewWithTag("buttonUp");
        View down = panel.findViewWithTag("buttonDown");
        // One step down from the start level gives -1; a second step is refused with the
        // lower-limit toast and the label stays.
        down.performClick();
        assertEquals("-1倍", speedLabel(panel));
        assertEquals(-1, Speed.getInstance().getSpeed());
        down.performClick();
        assertEquals("已达减速下限", ShadowToast.getTextOfLatestToast());
        assertEquals("-1倍", speedLabel(panel));
        // From -1 the steps up go 1, 2, 3, skipping 0, and a fourth stays at 3 with the
        // upper-limit toast.
        String[] labels = {"1倍", "2倍", "3倍", "3倍"};
        for (String label : labels) {
            up.performClick();
            assertEquals(label, speedLabel(panel));
        }
        assertEquals("已达加速上限", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Speed.getInstance().getSpeed());
        // Pressing the button turns it grey and releasing it restores the green.
        touch(up, MotionEvent.ACTION_DOWN, 0, 0, 1, 1);
        assertEquals(0xffcccccc, color(up));
        touch(up, MotionEvent.ACTION_UP, 0, 10, 1, 1);
        assertEquals(0xff4ec261, color(up));
    }

    @Test
    public void pauseDropsToOneAndResumeRestoresTheLevel() throws Exception {
        init("demo");
        LinearLayout panel = openPanel();
        // The buttons are found by tag even though the speed tab is not selected; two steps up
        // from the start level reach 3.
        View up = panel.findViewWithTag("buttonUp");
        View down = panel.findViewWithTag("buttonDown");
        up.performClick();
        up.performClick();
        // Pausing sets the real speed to 1 and disables both buttons; toggling again restores
        // level 3 and enables them.
        panel.findViewWithTag("buttonToggle").performClick();
        assertEquals("暂停", speedLabel(panel));
        assertEquals(1, Speed.getInstance().getSpeed());
        assertFalse(up.isEnabled() || down.isEnabled());
        panel.findViewWithTag("buttonToggle").performClick();
        assertEquals("3倍", speedLabel(panel));
        assertEquals(3, Speed.getInstance().getSpeed());
        assertTrue(up.isEnabled() && down.isEnabled());
    }

    @Test
    public void marketOpensTheAppWhenInstalledElseItsWebLink() throws Exception {
        init("demo");
        View market = openPanel().findViewWithTag("toMitanor");
        // Without the market app installed, the click opens the configured web link.
        market.performClick();
        assertEquals("http://market.example", nextStarted().getDataString());
        ComponentName main = new ComponentName("com.mitanor.market", "com.mitanor.market.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes the same click start that
        // activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        market.performClick();
        assertEquals(main, nextStarted().getComponent());
    }

    @Test
    public void noticeListIsParsedAndAnErrorKeepsCodeAndMsg() {
        Notice notice = new Notice().convertJson2Notice("{\"code\":1,\"data\":[{\"id\":1,\"title\":\"a\"},{\"id\":2,\"title\":\"b\"}]}");
        assertEquals(1, notice.code);
        assertEquals(2, notice.data.size());
        // An error answer keeps its code and message and leaves the list null.
        Notice error = new Notice().convertJson2Notice("{\"code\":4,\"msg\":\"no notices\"}");
        assertEquals(4, error.code);
        assertEquals("no notices", error.msg);
        assertNull(error.data);
        // Converting through an instance that already holds a list returns the new result while
        // that instance keeps its two entries.
        Notice empty = notice.convertJson2Notice("{\"code\":1}");
        assertEquals(1, empty.code);
        assertNull(empty.data);
        assertEquals(2, notice.data.size());
    }

    @Test
    public void configWithoutDataIsAFailureAndWithoutLangHasNoLabels() {
        // A config with code 1 but no data comes back as code 0; one with data but no lang leaves
        // lang null.
        Config noData = Config.convertJson2Config("{\"code\":1,\"msg\":\"ok\"}");
        assertEquals(0, noData.code);
        assertNull(noData.data);
        Config noLang = Config.convertJson2Config("{\"code\":1,\"data\":{\"enable_speed\":true}}");
        assertEquals(1, noLang.code);
        assertTrue(noLang.data.enable_speed);
        assertNull(noLang.data.lang);
    }
}
