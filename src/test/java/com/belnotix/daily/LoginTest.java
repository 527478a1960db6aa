/*
 * Robolectric tests that drive Activity_Login, both sign-up screens and RequestPassword against
 * the local site server, which AppTestBase resets before each test. They cover reading the key and
 * settings from the site, consent, manual and automatic log-in, the update prompt, failures, the
 * show-password box and forgotten passwords.
 */
package com.belnotix.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Calendar;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * The login screen is only usable once its key field holds the value the server returns
     * ("daily-key"), so later steps wait for that first.
     */
    Activity_Login openLogin() {
        Activity_Login login = open(Activity_Login.class, null);
        waitFor(() -> "daily-key".equals(login.key));
        return login;
    }

    @Test
    public void setupReadsTheSiteAndAsksForAdConsent() {
        server.typeReg = true;
        Activity_Login login = openLogin();
        // dateWeb must equal the current year as read from the site.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), login.dateWeb);
        assertTrue(login.typeRegester);
        // The consent flow logs its status (UNKNOWN at first) and the form callbacks under this
        // tag.
        String logs = ShadowLog.getLogsForTag("MainActivity ----- : ").toString();
        assertTrue(logs, logs.contains("UNKNOWN") && logs.contains("onConsentFormLoaded") && logs.contains("onConsentFormOpened"));

        // Once consent is set to NON_PERSONALIZED, opening the login again must record that status
        // in the "consent" preferences.
        ConsentInformation.getInstance(login).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        openLogin();
        assertEquals("NON_PERSONALIZED", login.getSharedPreferences("consent", 0).getString("status", null));
    }

    @Test
    public void rightCredentialsOpenTheMainScreenAndAreSaved() throws Exception {
        member("Ann", EMAIL, "m1");
        // Clearing the saved credentials keeps the screen from logging in by itself, as the next
        // test shows it would, so the form can be filled and clicked.
        RuntimeEnvironment.getApplication().getSharedPreferences("Rsavechange", 0).edit().clear().commit();
        Activity_Login login = openLogin();
        ((EditText) login.findViewById(R.id.EmailLogIn)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.PasswordLogIn)).setText(PASSWORD);
        click(login, R.id.BtnLogin);
        // A successful log-in finishes the login screen after starting the main screen.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());
        assertEquals(EMAIL, login.getSharedPreferences("Rsavechange", 0).getString("emailLogIn", null));
    }

    @Test
    public void savedCredentialsLogInByThemselves_aNewerVersionOpensTheDownload() throws Exception {
        member("Ann", EMAIL, "m1");
        Activity_Login login = open(Activity_Login.class, null);
        waitFor(login::isFinishing);
        // member() saved the credentials, so the screen logs in with no typing.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // When the site reports a higher version, the login screen must instead open the download
        // page with ACTION_VIEW.
        server.version = 2;
        Activity_Login old = open(Activity_Login.class, null);
        waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        Intent download = shadowOf(old).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:8080/download.php", download.getDataString());
    }

    @Test
    public void wrongCredentialsSayLoginFailedAndShowTheFormAgain() throws Exception {
        member("Ann", EMAIL, "m1");
        // Only the password is overwritten, so the automatic log-in is tried with the right email
        // and is refused.
        RuntimeEnvironment.getApplication().getSharedPreferences("Rsavechange", 0).edit()
                .putString("passwordLogIn", "wrong!").commit();
        Activity_Login login = open(Activity_Login.class, null);
        View form = login.findViewById(R.id.linearlayoutVisible);
        // After a refusal the form becomes visible again, the dialog says "Login Failed", and no
        // screen is started.
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        assertEquals("Login Failed", dialogMessage());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSiteThatAnswersNoJsonGivesErrorsAndTheFormAgain() throws Exception {
        member("Ann", EMAIL, "m1");
        // In maintenance mode the site answers with something that is not JSON. Reading the key
        // fails with "error Get JSON", and pressing Log in afterwards gives an "Error" toast and
        // the form.
        server.maintenance = true;
        Activity_Login login = open(Activity_Login.class, null);
        waitFor(() -> ShadowToast.showedToast("error Get JSON"));
        press(login, "Log in");
        View form = login.findViewById(R.id.linearlayoutVisible);
        waitFor(() -> form.getVisibility() == View.VISIBLE && ShadowToast.showedToast("Error"));
    }

    @Test
    public void showPasswordShowsAndHidesItOnLogInAndBothSignUps() {
        // Each screen gets a key extra. A checked box must show the password as plain text, and an
        // unchecked one must mask it again.
        for (Class<? extends Activity> screen : java.util.List.of(Activity_Login.class, regester.class, regester_SMS.class)) {
            Activity activity = open(screen, new Intent().putExtra("key", "k"));
            EditText password = activity.findViewById(R.id.PasswordLogIn);
            CheckBox show = activity.findViewById(R.id.showPassword);
            show.setChecked(true);
            assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            show.setChecked(false);
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    @Test
    public void signUpGoesToEmailOrSmsByTheSiteSetting() throws Exception {
        // With typeReg false, Sign up opens regester; with true it opens regester_SMS. Both carry
        // the login's key and dateWeb.
        for (boolean sms : new boolean[]{false, true}) {
            server.typeReg = sms;
            Activity_Login login = openLogin();
            press(login, "Sign up");
            Activity signUp = next(login);
            assertEquals(sms ? regester_SMS.class : regester.class, signUp.getClass());
            assertEquals("daily-key", signUp.getIntent().getStringExtra("key"));
            assertEquals(login.dateWeb, signUp.getIntent().getIntExtra("dateWeb", 0));
        }
    }

    @Test
    public void forgottenPasswordThanksAKnownEmailAndRefusesAnUnknownOne() throws Exception {
        member("Ann", EMAIL, "m1");
        RequestPassword request = open(RequestPassword.class, null);
        // Sending needs the key, so the test waits for it first.
        waitFor(() -> request.key != null);
        EditText email = request.findViewById(R.id.EmailSign);
        email.setText(EMAIL);
        press(request, "Send");
        // The indicator turning invisible marks that the request has finished.
        waitFor(() -> request.please.getVisibility() == View.INVISIBLE);
        assertEquals(request.getString(R.string.send_oreder), ShadowToast.getTextOfLatestToast());
        assertTrue(server.passwordRequests.get(0).contains(EMAIL));

        email.setText("bob@mail.com");
        press(request, "Send");
        waitFor(() -> request.please.getVisibility() == View.INVISIBLE);
        assertEquals(request.getString(R.string.no_email), dialogMessage());

        // Removing the loopback address makes the request fail with an "Error" toast. The finally
        // block restores the address even if the wait times out, so later tests can reach the
        // server.
        ip("addr del 127.0.0.1/8 dev lo");
        try {
            press(request, "Send");
            waitFor(() -> request.please.getVisibility() == View.INVISIBLE);
        } finally {
            ip("addr add 127.0.0.1/8 dev lo");
        }
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }
}
