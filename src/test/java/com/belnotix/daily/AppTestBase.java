package com.belnotix.daily;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** Shared by the job tests: the stand-in site, a fresh member, and waiting on the main looper. */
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
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
