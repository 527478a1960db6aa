/*
 * Robolectric tests of offers_view against the local site server. They cover which offers are
 * listed for a country and how rows are coloured, crediting an installed app once a month,
 * crediting only the tapped offer, crediting a cpa only after a long enough visit, and adding an
 * offer through connect_add_offer.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.connect_add_offer;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OffersTest extends AppTestBase {
    static final String SITE = "http://localhost:8080";

    /**
     * Opens the offers screen for one table and country with the key, and waits until the adapter
     * exists, i.e. until the list has loaded.
     */
    ActivityController<offers_view> offers(String table, String country) {
        Intent intent = new Intent().putExtra("table_data", table).putExtra("get_my_country", country).putExtra("key", "daily-key");
        ActivityController<offers_view> controller = Robolectric.buildActivity(offers_view.class, intent).setup();
        waitFor(() -> controller.get().adapterOffers != null);
        return controller;
    }

    static List<String> titles(offers_view offers) {
        List<String> titles = new ArrayList<>();
        for (ListItem item : offers.items) titles.add(item.title);
        return titles;
    }

    /**
     * Builds the row view fresh (no view to reuse) so its parts can be checked.
     */
    View row(offers_view offers, int position, int id) {
        return offers.adapterOffers.getView(position, null, offers.listviesoffers).findViewById(id);
    }

    @Test
    public void openOffersOfTheMembersCountryColouredByInstalls() throws Exception {
        // The list shows A, B and G. C is for France while the member is in Algeria, D has 3
        // points left, fewer than its reward of 5, E has cases "false", and F has no link.
        JSONObject done = server.addOffer("apps", "", "A", "all", 5, 30, SITE + "/a", "com.a", 100, "All country");
        server.addOffer("apps", "", "B", "mine", 5, 30, SITE + "/b", "com.b", 100, "Algeria").put("installs", 1);
        server.addOffer("apps", "", "C", "other country", 5, 30, SITE + "/c", "com.c", 100, "France");
        server.addOffer("apps", "", "D", "spent", 5, 30, SITE + "/d", "com.d", 3, "All country");
        server.addOffer("apps", "", "E", "closed", 5, 30, SITE + "/e", "com.e", 100, "All country").put("cases", "false");
        server.addOffer("apps", "", "F", "no link", 5, 30, "", "com.f", 100, "All country");
        server.addOffer("apps", "", "G", "popular", 5, 30, SITE + "/g", "com.g", 100, "Algeria").put("installs", 3);
        // A file named "OFFER", the save code, the offer id and the table, holding the current
        // yyyyMM, marks A as done this month. That is why A's button is red.
        try (FileWriter file = new FileWriter(new File(Environment.getExternalStorageDirectory(), "OFFER"
                + RuntimeEnvironment.getApplication().getString(R.string.codeSaveFile) + done.getInt("id_offer") + "apps"))) {
            file.write(new SimpleDateFormat("yyyyMM").format(new Date()));
        }
        offers_view apps = offers("apps", "Algeria").get();
        assertEquals(List.of("A", "B", "G"), titles(apps));
        // The expected colours follow installs: A with none is red, B with 1 is yellow, and G with
        // 3 is green.
        int[] colours = {R.drawable.red_color, R.drawable.yelow_color, R.drawable.green_color};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], shadowOf(row(apps, i, R.id.color_offer).getBackground()).getCreatedFromResId());
            assertEquals(View.GONE, row(apps, i, R.id.timerOffer).getVisibility());
        }
        assertEquals(Color.RED, ((ColorDrawable) row(apps, 0, R.id.BtnOffersView).getBackground()).getColor());
        assertEquals(null, row(apps, 1, R.id.BtnOffersView).getBackground());

        server.addOffer("vedios", "", "V", "video", 5, 30, SITE + "/v", "v1", 100, "All country");
        // Unlike the apps rows, a row in the vedios table shows its timer.
        assertEquals(View.VISIBLE, row(offers("vedios", "All country").get(), 0, R.id.timerOffer).getVisibility());
    }

    @Test
    public void anInstalledAppIsCreditedOncePerMonth() throws Exception {
        member("Ann", EMAIL, "m1");
        // The reward is 20, the required time is 3 seconds and 100 points remain. The test later
        // sees 100 − 20 = 80 left after one credit.
        server.addOffer("apps", "", "Game X", "play it", 20, 3, SITE + "/x", "com.game.x", 100, "All country");
        // Install first, so the offer's app is found on the device before the screen checks it.
        install("com.game.x");

        ActivityController<offers_view> controller = offers("apps", "All country");
        offers_view apps = controller.get();
        // Four seconds away is more than the 3 required, so the member is credited 20, installs
        // becomes 1 and 80 points remain.
        view(controller, 4);
        waitFor(() -> apps.getString(R.string.Data_updated).equals(ShadowToast.getTextOfLatestToast()) && apps.Please.getVisibility() == View.INVISIBLE);
        assertEquals(apps.getString(R.string.point) + " 20", text(apps, R.id.point));
        assertEquals(20, server.find("emailSign", EMAIL).getInt("point"));
        assertEquals(1, apps.items.get(0).installs);
        assertEquals(80, apps.items.get(0).point_rem);

        // A second visit in the same month gives the try_later_month dialog and leaves the points
        // at 20.
        view(controller, 4);
        waitFor(() -> apps.Please.getVisibility() == View.INVISIBLE);
        assertEquals(apps.getString(R.string.try_later_month), dialogMessage());
        assertEquals(20, server.find("emailSign", EMAIL).getInt("point"));
    }

    /**
     * Registers a launcher activity for the package in the Robolectric package manager, so the app
     * counts as installed.
     */
    static void install(String app) throws Exception {
        ComponentName game = new ComponentName(app, app + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    @Test
    public void onlyTheTappedOfferIsChecked() throws Exception {
        // Cycling an offers screen back to the front with no offer tapped must not fail.
        offers("apps", "All country").pause().stop().restart().start().resume();

        member("Ann", EMAIL, "m1");
        server.addOffer("apps", "", "Other", "not installed", 5, 0, SITE + "/o", "com.other", 100, "All country");
        server.addOffer("apps", "", "Game X", "play it", 20, 3, SITE + "/x", "com.game.x", 100, "All country");
        install("com.game.x");
        ActivityController<offers_view> controller = offers("apps", "All country");
        // Only the second offer, Game X, is tapped. Binding row 0 while the screen is stopped must
        // not make the uninstalled first offer the one that gets checked, so the points must reach
        // Game X's 20.
        controller.get().listviesoffers.performItemClick(null, 1, 1);
        controller.pause().stop();
        row(controller.get(), 0, R.id.BtnOffersView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.restart().start().resume();
        waitFor(() -> server.find("emailSign", EMAIL).optInt("point") == 20);
    }

    /** Opens the first offer, stays on it for some seconds, and comes back. */
    static void view(ActivityController<offers_view> controller, int seconds) {
        ((ListView) controller.get().listviesoffers).performItemClick(null, 0, 0);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.restart().start().resume();
    }

    @Test
    public void aCpaCountsOnlyWhenItsPageWasVisitedLongEnough() throws Exception {
        member("Ann", EMAIL, "m1");
        // The reward is 7 points, and the page must be visited for 5 seconds.
        server.addOffer("cpas", "", "Survey", "answer it", 7, 5, SITE + "/survey", "survey", 100, "All country");
        ActivityController<offers_view> controller = offers("cpas", "All country");
        offers_view cpas = controller.get();
        web page = open(web.class, new Intent().putExtra("web", "cpas").putExtra("site", SITE + "/survey"));
        // Loading the page fully records its URL in the "result" preference, which the offers
        // screen checks.
        shadowOf(page.webviewOk).getWebChromeClient().onProgressChanged(page.webviewOk, 100);
        // After 2 seconds, less than 5, the survey page is opened again with no credit and the
        // indicator stays hidden. After 6 seconds the member is credited 7.
        view(controller, 2);
        assertEquals(SITE + "/survey", shadowOf(cpas).getNextStartedActivity().getStringExtra("site"));
        assertEquals(View.INVISIBLE, cpas.Please.getVisibility());
        view(controller, 6);
        waitFor(() -> server.find("emailSign", EMAIL).optInt("point") == 7);
    }

    @Test
    public void anAddedOfferAppearsInItsTable() throws Exception {
        member("Ann", EMAIL, "m1");
        boolean[] added = {false};
        // Posts a new offer for the games table with the saved credentials and key. The listener
        // marks success when the reply contains "true".
        connect_add_offer request = new connect_add_offer(EMAIL, PASSWORD, "", "New game", "fun", "30", "15", SITE + "/n",
                "com.new.game", "300", "All country", "games", 1,
                response -> added[0] = response.contains("true"), RuntimeEnvironment.getApplication(), "daily-key");
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(request);
        waitFor(() -> added[0]);
        // Once the offer is added, the games list must show just that one offer.
        assertEquals(List.of("New game"), titles(offers("games", "All country").get()));
    }
}
