/*
 * Drives the reward screens and checks both what they show and what lands in the member records
 * the server keeps under "emailSign". The cases are crediting a watched video, the referral screen
 * and crediting a friend's code, withdrawal orders and their refusals, the top-members ranking,
 * and the history page. Network work finishes asynchronously, so the tests wait on a visible
 * signal before asserting: the record changing, a "please" progress view turning INVISIBLE, or an
 * adapter being set. referral(), withdraw() and order() open those screens with the extras they
 * read, or run a confirmed order through to completion.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class RewardsTest extends AppTestBase {

    @Test
    public void aWatchedVideoIsCreditedOnceAnHour() throws Exception {
        member("Ann", EMAIL, "m1");
        // "point_in_vedio" is the amount credited for one video: 10 points here.
        Intent intent = new Intent().putExtra("point_in_vedio", 10).putExtra("key", "daily-key");
        Activity video = open(watch_vedio.class, intent);
        // The credit is stored by a request, so this waits for the record to reach 10 rather than
        // checking at once.
        waitFor(() -> server.find("emailSign", EMAIL).optInt("point") == 10);
        assertTrue(video.isFinishing());

        open(watch_vedio.class, intent);
        // Opening the video screen again with the same intent is refused with the try_later_hour
        // toast.
        waitFor(() -> video.getString(R.string.try_later_hour).equals(ShadowToast.getTextOfLatestToast()));
        // The points stay at 10, so the second watch was not credited.
        assertEquals(10, server.find("emailSign", EMAIL).getInt("point"));
    }

    /**
     * Opens the referral screen for the given own code. In these tests, "CheckReferal" "true"
     * hides the button for entering a friend's code, and "false" leaves it usable. A friend's
     * credit is 50 points.
     */
    referal referral(String code, String checked) {
        return open(referal.class, new Intent().putExtra("code_referal", code).putExtra("CheckReferal", checked)
                .putExtra("point_referall", 50).putExtra("referallN", "2").putExtra("key", "daily-key"));
    }

    @Test
    public void theReferralScreenShowsCopiesSharesAndOpensTheLink() throws Exception {
        member("Ann", EMAIL, "m1");
        referal referral = referral("D1001", "true");
        String link = "http://localhost:8080/ref.php?code=D1001";
        assertEquals(link, text(referral, R.id.CodeReferall));
        assertEquals("Code: D1001", text(referral, R.id.code));
        // With CheckReferal "true", the button for adding a friend's code is GONE.
        assertEquals(View.GONE, referral.findViewById(R.id.addCodeReferall).getVisibility());
        press(referral, "Copy");
        assertEquals(link, ((ClipboardManager) referral.getSystemService(Activity.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        press(referral, "Share");
        // Share starts a chooser, so the send intent is read from the chooser's EXTRA_INTENT.
        Intent share = shadowOf(referral).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        press(referral, "Open");
        assertEquals(link, shadowOf(referral).getNextStartedActivity().getDataString());
        click(referral, R.id.numberReferall);
        Intent page = next(referral).getIntent();
        assertEquals("show_ref", page.getStringExtra("web"));
        // Tapping the referral count opens the web screen with "show_ref", and the site address it
        // is given must not carry the member's password.
        assertFalse(page.getStringExtra("site").contains(PASSWORD));
    }

    @Test
    public void aFriendsCodeCreditsBoth() throws Exception {
        // Bob is created first and, going by the credit on his record below, "D1001" is his code.
        // member() returns the new member's code.
        member("Bob", "bob@mail.com", "m2");
        String mine = member("Ann", EMAIL, "m1");
        referal referral = referral(mine, "false");
        ((EditText) referral.findViewById(R.id.codeReferalTo)).setText("D1001");
        click(referral, R.id.addCodeReferall);
        // The friend-code request has finished once the progress view turns INVISIBLE.
        waitFor(() -> referral.please.getVisibility() == View.INVISIBLE);
        assertEquals("Done !", dialogMessage());
        assertEquals(referral.getString(R.string.point) + " 50", text(referral, R.id.point));
        assertEquals(50, server.find("emailSign", "bob@mail.com").getInt("point"));
        // Bob's own referral count on the server rises to 1; the "2" in the screen's intent does
        // not feed it.
        assertEquals(1, server.find("emailSign", "bob@mail.com").getInt("referallN"));
        // Both sides get the 50 points: 0 + 50 for each.
        assertEquals(50, server.find("emailSign", EMAIL).getInt("point"));
    }

    @Test
    public void referralRefusalsSayWhy() throws Exception {
        String mine = member("Ann", EMAIL, "m1");
        referal referral = referral(mine, "false");
        EditText code = referral.findViewById(R.id.codeReferalTo);
        code.setText(mine);
        click(referral, R.id.addCodeReferall);
        // Entering one's own code is refused straight away with my_code_referral; no wait is
        // needed before reading the dialog.
        assertEquals(referral.getString(R.string.my_code_referral), dialogMessage());
        code.setText("D9999");
        click(referral, R.id.addCodeReferall);
        waitFor(() -> referral.please.getVisibility() == View.INVISIBLE);
        // An unknown code goes to the site, and the site's refusal shows as "Failed".
        assertEquals("Failed", dialogMessage());
    }

    list_withdraw withdraw(int point) {
        list_withdraw withdraw = open(list_withdraw.class, new Intent().putExtra("point", point).putExtra("key", "daily-key"));
        // The reward list has loaded once adapterWithdraw is set.
        waitFor(() -> withdraw.adapterWithdraw != null);
        return withdraw;
    }

    static void order(list_withdraw withdraw, int reward) {
        // The list position and the row id are both the reward index.
        withdraw.listView.performItemClick(null, reward, reward);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posted before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> withdraw.Please.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aConfirmedOrderTakesThePointsAndKeepsTheEmail_anAdShowsAfterSixSeconds() throws Exception {
        member("Ann", EMAIL, "m1");
        server.find("emailSign", EMAIL).put("point", 1200);
        list_withdraw withdraw = withdraw(1200);
        // Four rewards are listed.
        assertEquals(4, withdraw.items.size());
        // No interstitial has been shown yet; the InterstitialAd class logs under this tag each
        // time show() is called.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // Six seconds of main-looper time later, exactly one interstitial has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        withdraw.entre_edit.setText("ann@pay.com");
        order(withdraw, 0);
        // Reward 0 costs 1000 points here: 1200 - 1000 leaves 200 on the title and on the server.
        waitFor(() -> text(withdraw, R.id.point_title).endsWith(" 200"));
        assertEquals(200, server.find("emailSign", EMAIL).getInt("point"));
        assertTrue(server.find("emailSign", EMAIL).getString("orders").contains("Email W: ann@pay.com"));
        // Reopening the screen fills in the email from the last order.
        assertEquals("ann@pay.com", withdraw(200).entre_edit.getText().toString());
    }

    @Test
    public void ordersWithTooFewPointsOrNoEmailOrRefusedBySiteAreNotTaken() throws Exception {
        member("Ann", EMAIL, "m1");
        server.find("emailSign", EMAIL).put("point", 500);
        // The screen is told 1200 points while the server holds only 500, so the screen lets row 0
        // through and only the site refuses.
        list_withdraw withdraw = withdraw(1200);
        withdraw.listView.performItemClick(null, 1, 1);
        // Row 1 is refused on the screen itself for lack of points.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Points are not enough"));
        withdraw.listView.performItemClick(null, 0, 0);
        // Row 0 with an empty email field is refused by toast before any request.
        assertEquals(" Email Or Tel Empty ", ShadowToast.getTextOfLatestToast());
        withdraw.entre_edit.setText("ann@pay.com");
        order(withdraw, 0);
        assertEquals(withdraw.getString(R.string.try_later), dialogMessage());
        // The site's refusal leaves the points unchanged at 500.
        assertEquals(500, server.find("emailSign", EMAIL).getInt("point"));
        press(withdraw, "Terms");
        assertEquals("terms", shadowOf(withdraw).getNextStartedActivity().getStringExtra("web"));
    }

    @Test
    public void topMembersAreListedByPointsWithTheOwnRowMarked() throws Exception {
        member("Ann", EMAIL, "m1");
        member("Bob", "bob@mail.com", "m2");
        member("Cy", "cy@mail.com", "m3");
        server.find("emailSign", "bob@mail.com").put("point", 30);
        server.find("emailSign", "cy@mail.com").put("point", 10);
        // "emailLogIn" tells the screen which row is the viewer's own.
        top_members top = open(top_members.class, new Intent().putExtra("emailLogIn", EMAIL));
        waitFor(() -> top.adapterUsers != null);
        // With three members, the title reads "3 Users ".
        assertEquals("3 Users ", text(top, R.id.titleOffer));
        ListView list = top.listviesTopUsers;
        // The expected order is by points, highest first: Bob 30, Cy 10, Ann 0.
        String[] names = {"Bob", "Cy", "Ann"};
        for (int i = 0; i < 3; i++) {
            View row = top.adapterUsers.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name_user)).getText().toString());
            // Only the own row, index 2, has a background on its image view.
            assertEquals(i == 2, row.findViewById(R.id.img_user).getBackground() != null);
        }
        View own = top.adapterUsers.getView(2, null, list).findViewById(R.id.img_user);
        assertEquals(R.drawable.item_vip, shadowOf(own.getBackground()).getCreatedFromResId());
    }

    @Test
    public void historyShowsTheMembersLogOrOrders() throws Exception {
        member("Ann", EMAIL, "m1");
        JSONObject ann = server.find("emailSign", EMAIL).put("log", "+10 video\n").put("orders", "PayPal 1 $\n");
        for (String his : new String[]{"log", "orders"}) {
            // "his" selects which member field the page shows: "log" or "orders".
            history history = open(history.class, new Intent().putExtra("user_id", 1).putExtra("his", his).putExtra("key", "daily-key"));
            waitFor(() -> history.please.getVisibility() == View.INVISIBLE);
            // Each page shows that field's text exactly as stored.
            assertEquals(ann.getString(his), text(history, R.id.history));
        }
    }
}
