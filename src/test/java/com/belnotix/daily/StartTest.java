/*
 * Checks the launcher screen, CheckInternit. When online, it forwards at once to Activity_Login.
 * With no active network, it shows the no_internit view and starts nothing. Once a connected Wi-Fi
 * network is reported again, its tri_agin button forwards to Activity_Login.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTestBase {

    @Test
    public void onlineTheLauncherOpensLogIn_offlineItOffersTryAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        CheckInternit online = open(CheckInternit.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(Activity_Login.class, next(online).getClass());

        // A null active network is how the screen is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckInternit offline = open(CheckInternit.class, null);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_internit).getVisibility());
        assertEquals(null, shadowOf(offline).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(offline, R.id.tri_agin);
        assertEquals(Activity_Login.class, next(offline).getClass());
    }
}
