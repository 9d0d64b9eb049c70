/*
 * The start: plays Unity's part for one of the three main activities under Robolectric.
 *
 *   mvn -q test -Dtest=UnityStart -Dactivity=com.bralelio.projectf.MainActivity -Dcalls=example/calls.txt
 *
 * Android (Robolectric) starts the activity; each line of the calls file is a public method's name,
 * then its argument if it takes one, called on the activity by name as Unity's scripts would.
 * "MitanorSpeed.init GAME" runs the floating speed assistant against the config server
 * replacement. It prints what Unity receives through UnitySendMessage, every toast, and the title
 * and message of a dialog that opens.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.mitanor.speed.MitanorSpeed;
import com.mitanor.speed.http.HdHttps;
import com.mitanor.speed.ui.floating.Floating;
import com.unity3d.player.UnityPlayer;

import configserver.ConfigServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityStart {
    private int messages;
    private int toasts;
    private AlertDialog dialog;

    @Test
    public void start() throws Exception {
        Class<? extends Activity> type = Class.forName(System.getProperty("activity",
                "com.bralelio.projectf.mitanor.MainActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        System.out.println("started " + type.getName());
        report();
        ConfigServer server = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank()) continue;
            String[] call = line.trim().split(" ", 2);
            System.out.println("> " + line.trim());
            if (call[0].equals("MitanorSpeed.init")) {
                if (server == null) {
                    server = ConfigServer.start(0);
                    HdHttps.base = server.base();
                }
                MitanorSpeed.config = null;
                MitanorSpeed.init(activity, call[1]);
                for (int i = 0; i < 300 && (MitanorSpeed.config == null
                        || MitanorSpeed.config.code == 1 && !Floating.isIconShowing); i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                System.out.println("floating icon showing: " + Floating.isIconShowing);
            } else {
                invoke(activity, call[0], call.length > 1 ? call[1] : null);
            }
            report();
        }
        if (server != null) server.stop();
    }

    private static void invoke(Activity activity, String name, String argument) throws Exception {
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == (argument == null ? 0 : 1)) {
                if (argument == null) {
                    method.invoke(activity);
                } else {
                    boolean json = method.getParameterTypes()[0] == JSONObject.class;
                    method.invoke(activity, json ? new JSONObject(argument) : argument);
                }
                return;
            }
        }
        System.out.println("no public method " + name);
    }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        var logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; messages < logs.size(); messages++) {
            System.out.println("Unity receives: " + logs.get(messages).msg);
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            System.out.println("dialog: " + shadowOf(latest).getTitle() + " / " + shadowOf(latest).getMessage());
        }
    }
}
