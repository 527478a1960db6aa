/*
 * Robolectric tests of MainActivity and the web screen against the local site server. They check
 * that the points label loads and refreshes, that each main-screen button starts the expected
 * screen with its extras, and how web pages load, record, copy and go back.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class MainScreenTest extends AppTestBase {

    /**
     * Signs up a member, sets that member's points on the server, then opens the main screen. The
     * wait ends only after both the key request and the data request have come back and the label
     * shows, for example, the point label plus " 70".
     */
    MainActivity openMain(int point) throws Exception {
        member("Ann", EMAIL, "m1");
        server.find("emailSign", EMAIL).put("point", point);
        MainActivity main = open(MainActivity.class, null);
        waitFor(() -> text(main, R.id.point).equals(main.getString(R.string.point) + " " + point));
        return main;
    }

    @Test
    public void pointsShowAndRefreshAfterAVideo_eachButtonOpensItsScreenWithItsExtras() throws Exception {
        MainActivity main = openMain(70);
        // Watching a video credits the video points on the server, taking 70 to 80. The main label
        // changes only after Refresh runs the data request again.
        press(main, "Watch a video");
        next(main);
        waitFor(() -> server.find("emailSign", EMAIL).optInt("point") == 80);
        press(main, "Refresh");
        waitFor(() -> text(main, R.id.point).endsWith(" 80"));

        // For each row: the button text, the expected screen class, an extra name with the text
        // its value must have, and a second extra that must be present. Tags pick the table, e.g.
        // "apps" or "vedios", and the Buy URL carries the saved email, password and the referral
        // code D1001 the site gave the member.
        String[][] buttons = {
                {"Apps", "offers_view", "table_data", "apps", "get_my_country", "key"},
                {"Games", "offers_view", "table_data", "games", "get_my_country", "key"},
                {"Videos", "offers_view", "table_data", "vedios", "get_my_country", "key"},
                {"Offers", "offers_view", "table_data", "cpas", "get_my_country", "key"},
                {"Watch a video", "watch_vedio", "point_in_vedio", "10", "key", "daily-key"},
                {"Referral", "referal", "code_referal", "D1001", "CheckReferal", "false"},
                {"Withdraw", "list_withdraw", "w_point", "0", "key", "daily-key"},
                {"Top members", "top_members", "emailLogIn", EMAIL, "point", "80"},
                {"History", "history", "his", "log", "key", "daily-key"},
                {"Orders", "history", "his", "orders", "key", "daily-key"},
                {"Contact", "web", "web", "contact", "key", "daily-key"},
                {"Support", "web", "web", "suport", "site", ""},
                {"Records", "web", "web", "recordes", "site", ""},
                {"Add an offer", "web", "web", "add_offer", "site", ""},
                {"Change password", "web", "web", "change_pass", "site", ""},
                {"Buy", "web", "site", "http://localhost:8080/buy.php?email=" + EMAIL + "&key=" + PASSWORD + "&codeme=D1001", "web", "buy"},
        };
        for (String[] button : buttons) {
            press(main, button[0]);
            // Opens the screen the main activity started last, with the same intent.
            Activity screen = next(main);
            assertEquals(button[0], "com.belnotix.daily." + button[1], screen.getClass().getName());
            Intent intent = screen.getIntent();
            // String.valueOf lets int and boolean extras be compared as text, e.g. w_point 0
            // becomes "0".
            assertEquals(button[0], button[3], String.valueOf(intent.getExtras().get(button[2])));
            assertNotNull(button[0], intent.getExtras().get(button[4]));
            // Each screen is closed before the next button is pressed.
            screen.finish();
        }
    }

    @Test
    public void webPagesLoadTheirUrlKeepLinksInsideRecordCopyAndGoBack() {
        String site = "http://localhost:8080";
        String[][] modes = {{"terms", site + "/terms.php"}, {"contact", site + "/contact.php"}, {"about", site + "/about.php"},
                {"private", site + "/privacy.php"}, {"cpas", site + "/cpa1"}, {"recordes", site + "/recordes.php"}};
        // Every mode must load exactly the URL passed in the "site" extra.
        for (String[] mode : modes) {
            web page = open(web.class, new Intent().putExtra("web", mode[0]).putExtra("site", mode[1]));
            assertEquals(mode[1], shadowOf(page.webviewOk).getLastLoadedUrl());
        }
        web page = open(web.class, new Intent().putExtra("web", "cpas").putExtra("site", site + "/cpa1"));
        ShadowWebView view = shadowOf(page.webviewOk);
        // In cpas mode a followed link must load inside the same WebView.
        view.getWebViewClient().shouldOverrideUrlLoading(page.webviewOk, site + "/next");
        assertEquals(site + "/next", view.getLastLoadedUrl());
        // When loading completes, the shown link becomes the current URL and is appended to the
        // "result" preference after a newline.
        view.getWebChromeClient().onProgressChanged(page.webviewOk, 100);
        assertEquals(site + "/next", text(page, R.id.linkSite));
        assertTrue(page.getSharedPreferences("Rsavechange", 0).getString("result", "").endsWith("\n" + site + "/next"));

        // A long press on the link copies the URL to the clipboard.
        page.linkSite.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(site + "/next", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Back steps through WebView history while it can go back, and finishes the screen once it
        // can't.
        view.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, view.getGoBackInvocations());
        view.setCanGoBack(false);
        page.onBackPressed();
        assertEquals(true, page.isFinishing());
    }
}
