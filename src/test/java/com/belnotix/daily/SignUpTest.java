/*
 * Runs the two sign-up screens, email and SMS, against the server and checks what each accepts,
 * refuses or stores. fill() opens a screen with the current year as "dateWeb" and fills in the
 * name, email and password, with the terms box ticked. Each test then changes one input or
 * condition and checks the resulting message or record. Refusals are checked on the screen and
 * also by the server's member count staying unchanged. The SMS test also cuts the network to get
 * the try_later answer.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {
    /**
     * The current year, passed to each screen as "dateWeb".
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    <T extends Activity> T fill(Class<T> screen, String name, String email, String password) {
        T activity = open(screen, new Intent().putExtra("dateWeb", YEAR).putExtra("key", "daily-key"));
        ((EditText) activity.findViewById(R.id.fallname)).setText(name);
        ((EditText) activity.findViewById(R.id.EmailSign)).setText(email);
        ((EditText) activity.findViewById(R.id.PasswordLogIn)).setText(password);
        ((CheckBox) activity.findViewById(R.id.terms)).setChecked(true);
        return activity;
    }

    @Test
    public void aNewMemberIsSavedAndSentToLogIn_theSameDeviceMayNotSignUpAgainThisPeriod() throws Exception {
        regester signUp = fill(regester.class, "Ann Lee", EMAIL, PASSWORD);
        click(signUp, R.id.BtnRegister);
        waitFor(signUp::isFinishing);
        assertEquals(Activity_Login.class, next(signUp).getClass());
        // After a successful sign-up, the email is saved under "emailLogIn" in the "Rsavechange"
        // preferences.
        assertEquals(EMAIL, signUp.getSharedPreferences("Rsavechange", 0).getString("emailLogIn", null));
        assertEquals("Ann Lee", server.find("emailSign", EMAIL).get("fullName"));

        regester again = fill(regester.class, "Bob Ray", "bob@mail.com", PASSWORD);
        click(again, R.id.BtnRegister);
        // A second sign-up from the same device is refused with try_later, and no member is added.
        assertEquals(again.getString(R.string.try_later), dialogMessage());
        assertEquals(1, server.members.size());
    }

    @Test
    public void signUpRefusals() throws Exception {
        // This existing member is recorded on another device, so the device rule does not block
        // the sign-ups below.
        member("Ann", EMAIL, "other device");
        regester terms = fill(regester.class, "Bob Ray", "bob@mail.com", PASSWORD);
        ((CheckBox) terms.findViewById(R.id.terms)).setChecked(false);
        click(terms, R.id.BtnRegister);
        // With the terms box unticked, the screen only toasts "approved" and sends nothing.
        assertEquals("approved", ShadowToast.getTextOfLatestToast());

        // A name as short as "Bo" is refused under CheckFallname.
        assertRefused(fill(regester.class, "Bo", "bob@mail.com", PASSWORD), R.id.CheckFallname);
        // A five-digit password is refused under CheckPassword.
        assertRefused(fill(regester.class, "Bob Ray", "bob@mail.com", "12345"), R.id.CheckPassword);
        // Both a taken email and one without an "@" are refused under ChaeckEmail.
        assertRefused(fill(regester.class, "Bob Ray", EMAIL, PASSWORD), R.id.ChaeckEmail);
        assertRefused(fill(regester.class, "Bob Ray", "bob.mail.com", PASSWORD), R.id.ChaeckEmail);
        assertEquals(1, server.members.size());
    }

    /**
     * Checks for a refusal after the request finishes: the given message view must be visible and
     * non-empty.
     */
    void assertRefused(regester signUp, int message) {
        click(signUp, R.id.BtnRegister);
        waitFor(() -> signUp.please.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, signUp.findViewById(message).getVisibility());
        assertTrue(text(signUp, message).length() > 0);
    }

    @Test
    public void smsSignUpSendsACodeAndTakesOnlyThatCode() throws Exception {
        regester_SMS signUp = fill(regester_SMS.class, "Ann Lee", EMAIL, PASSWORD);
        Spinner codes = signUp.findViewById(R.id.spinner);
        // The country code "213" is chosen by its position in arrayList's keyTel.
        codes.setSelection(Arrays.asList(new arrayList().keyTel).indexOf("213"));
        ((EditText) signUp.findViewById(R.id.numTelTo)).setText("555123");
        press(signUp, "Send code");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // numberRand becomes nonzero once the code has been drawn and the send page set.
        waitFor(() -> signUp.numberRand != 0);
        // the page the WebView loads: fetched here as the WebView would
        URL page = new URL(shadowOf(signUp.webViewSms).getLastLoadedUrl());
        assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());
        // The server records the send as the full number, 213 + 555123, then the code.
        assertEquals("213555123 " + signUp.numberRand, server.sms.get(0));

        TextView code = signUp.findViewById(R.id.codeActiveSms);
        // Both an empty code and the right code plus one are refused with "Entre code".
        for (String wrong : new String[]{"", String.valueOf(signUp.numberRand + 1)}) {
            code.setText(wrong);
            click(signUp, R.id.BtnRegister);
            assertEquals("Entre code", dialogMessage());
        }
        code.setText(String.valueOf(signUp.numberRand));
        EditText number = signUp.findViewById(R.id.numTelTo);
        // The right code with a different number is also refused, so the code only works for the
        // number it was sent to.
        number.setText("555999");
        // Resetting the dialogs ensures that dialogMessage reads the dialog from this click.
        ShadowDialog.reset();
        click(signUp, R.id.BtnRegister);
        assertEquals("Entre code", dialogMessage());
        number.setText("555123");

        // Takes the network interface down and renames it, so the request below cannot reach the
        // site. The finally block restores both even if the click throws.
        ip("link set wlan0 down");
        ip("link set wlan0 name wlan1");
        try {
            ShadowDialog.reset();
            click(signUp, R.id.BtnRegister);
        } finally {
            ip("link set wlan1 name wlan0");
            ip("link set wlan0 up");
        }
        assertEquals(signUp.getString(R.string.try_later), dialogMessage());

        // With the network back, the same inputs complete sign-up, and the full number is stored
        // as "tel".
        click(signUp, R.id.BtnRegister);
        waitFor(signUp::isFinishing);
        assertEquals("213555123", server.find("emailSign", EMAIL).get("tel"));
    }
}
