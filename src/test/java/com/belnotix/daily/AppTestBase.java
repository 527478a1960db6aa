package com.belnotix.daily;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

/** Shared by the tests: the stand-in site, a fresh member, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String EMAIL = "ann@mail.com", PASSWORD = "secret1";
    SiteServer server;

    @Before
    public void startSite() throws Exception {
        server = SiteServer.start();
        server.reset();
    }

    /** Loops the main looper, with the clock moving, until done; fails after 10 seconds. */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A member signed up on the site, with their credentials saved as log-in saves them. */
    String member(String name, String email, String mac) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("fullName", name);
        p.put("emailSign", email);
        p.put("passwordSign", PASSWORD);
        p.put("tel", "noTel");
        p.put("mac_time", mac);
        server.regester(p);
        RuntimeEnvironment.getApplication().getSharedPreferences("Rsavechange", 0).edit()
                .putString("emailLogIn", email).putString("passwordLogIn", PASSWORD).commit();
        return server.find("emailSign", email).optString("code_referal");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that `from` started last, opened as the system would. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Clicks the button that shows this text, as a member would. */
    static void press(Activity activity, String text) {
        assertTrue(text, find(activity.getWindow().getDecorView(), text).performClick());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs ip(8) in the tests' own network namespace (stubs/wifi), e.g. to take the site or Wi-Fi away. */
    static void ip(String args) throws Exception {
        assertTrue(args, new ProcessBuilder(("ip " + args).split(" ")).inheritIO().start().waitFor() == 0);
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
