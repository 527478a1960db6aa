/*
 * Signs a user in against the site's server and routes the app by network state and server flags.
 * onCreate first asks the consent SDK for the ad-consent status, then starts get_array_json, which
 * fetches the site's settings (dateWeb, registration type and the request key) that sign_up and
 * log_in reuse. With a network present, saved credentials from the "Rsavechange" preferences fill
 * the form, and once the settings arrive they are submitted automatically; without a network the
 * activity hands over to CheckInternit and closes. log_in posts the credentials with the fetched
 * key and, on success, saves them and opens MainActivity unless the server's version flags send
 * the user to a download page instead.
 */
package com.belnotix.daily;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.loginR;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends AppCompatActivity  {

    private static final String TAG = "MainActivity ----- : ";

    EditText EmailLogInText, PasswordLogInText;
    Button sign;
    View Please;
    /**
     * dateWeb stays 0 and typeRegester false until get_array_json's response overwrites them, so
     * sign_up before then passes 0 and opens the plain regester screen.
     */
    int user_id ,dateWeb,point = 0;
    boolean typeRegester;
    /**
     * After LoadSating, emailLogIn and passwordLogIn hold "0" when nothing was saved; onCreate and
     * get_array_json test for that value. key keeps its initial value until get_array_json
     * replaces it with the one from the server.
     */
    String emailLogIn ,passwordLogIn,homeTheme,key = "YOUR_KEY";

    LinearLayout linearlayoutVisible;

    /**
     * Set only in the UNKNOWN consent branch, so it stays null in every other case.
     */
    ConsentForm form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__login);


        // The consent lookup runs asynchronously; its callbacks may arrive before or after the
        // settings request below, and neither uses the other's results.
        ConsentInformation consentInformation = ConsentInformation.getInstance(
                Activity_Login.this);
        String[] publisherIds = {getString(R.string.id_admob)};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {




                Log.d(TAG, "onConsentInfoUpdated");

                // PERSONALIZED and NON_PERSONALIZED just store the reported status again; only
                // UNKNOWN can lead to a consent form.
                switch (consentStatus) {

                    case PERSONALIZED:
                        Log.d(TAG, "PERSONALIZED");
                        ConsentInformation.getInstance(Activity_Login.this)
                                .setConsentStatus(ConsentStatus.PERSONALIZED);
                        break;


                    case NON_PERSONALIZED:
                        Log.d(TAG, "NON_PERSONALIZED");
                        ConsentInformation.getInstance(Activity_Login.this)
                                .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        break;


                    case UNKNOWN:
                        Log.d(TAG, "UNKNOWN");
                        // A form is built only when the request location is in the EEA or cannot
                        // be determined; everywhere else the status is set to PERSONALIZED without
                        // asking.
                        if (ConsentInformation.getInstance(Activity_Login.this).isRequestLocationInEeaOrUnknown()) {
                            URL privacyUrl = null;
                            try {
                                // The privacy page address is the site resource joined with the
                                // ic_privacy resource; if the result is not a valid URL the
                                // exception is printed and privacyUrl stays null when it is passed
                                // to the builder.
                                privacyUrl = new URL(getString(R.string.site)+getString(R.string.ic_privacy));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            form = new ConsentForm.Builder(Activity_Login.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormLoaded() {
                                            Log.d(TAG, "onConsentFormLoaded");
                                            // Showing has to wait for this callback because
                                            // form.load() below only starts fetching the form.
                                            showform();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            Log.d(TAG, "onConsentFormOpened");
                                        }

                                        @Override
                                        public void onConsentFormClosed(
                                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            Log.d(TAG, "onConsentFormClosed");
                                        }

                                        @Override
                                        public void onConsentFormError(String errorDescription) {
                                            Log.d(TAG, "onConsentFormError");
                                            Log.d(TAG, errorDescription);
                                        }
                                    })
                                    .withPersonalizedAdsOption()
                                    .withNonPersonalizedAdsOption()
                                    .build();
                            form.load();

                        } else {
                            Log.d(TAG, "PERSONALIZED else");
                            ConsentInformation.getInstance(Activity_Login.this)
                                    .setConsentStatus(ConsentStatus.PERSONALIZED);
                        }
                        break;

                }
            }




            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d(TAG, "onFailedToUpdateConsentInfo");
                Log.d(TAG, errorDescription);
            }
        });





        EmailLogInText = (EditText) findViewById(R.id.EmailLogIn);
        PasswordLogInText = (EditText) findViewById(R.id.PasswordLogIn);
        sign = (Button) findViewById(R.id.BtnLogin);
        Please = findViewById(R.id.Please);

        // Settings are requested before LoadSating runs, but the response is handled later on the
        // main thread, by which time a connected onCreate has loaded the emailLogIn that the
        // handler compares.
        get_array_json();

        if (isConnected()){
            LoadSating();
            // The "0" default from LoadSating means no saved account, so the fields stay empty.
            if (!emailLogIn.equals("0")){
                EmailLogInText.setText(emailLogIn);
                PasswordLogInText.setText(passwordLogIn);
            }
        }else{
            // Without a network the retry screen takes over and this activity finishes;
            // CheckInternit starts a fresh login screen once a connection appears.
            startActivity(new Intent(Activity_Login.this ,CheckInternit.class ));
            finish();
        }




        ((CheckBox)findViewById(R.id.showPassword)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked swaps in HideReturnsTransformationMethod,
                // which shows the characters in clear text.
                if (!isChecked){
                    PasswordLogInText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    PasswordLogInText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

    }

    /**
     * Called from onConsentFormLoaded; shows the consent form only when one was built.
     */
    private void showform() {

        if (form != null){
            Log.d(TAG, "show ok");
            form.show();
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected;
     * getActiveNetworkInfo returns null when there is no default network, which yields false.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Picks the SMS registration screen when the server's typeReg flag was true, otherwise the
     * plain one, and forwards dateWeb and key so the next screen works with the same settings.
     */
    public void sign_up(View view) {
        Intent intent;
        if(typeRegester) intent = new Intent(this, regester_SMS.class);
        else intent = new Intent(this, regester.class);

        intent.putExtra("dateWeb" , dateWeb);
        intent.putExtra("key" , key);
        startActivity(intent);
        // Any activity that started this one for a result receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();

    }

    /**
     * Reads the current field text, swaps the form for the Please overlay and sends a loginR
     * request carrying the key from get_array_json, or the initial key if the settings have not
     * arrived.
     */
    public void log_in(View view) {

        emailLogIn = EmailLogInText.getText().toString();
        passwordLogIn = PasswordLogInText.getText().toString();

        Please.setVisibility(View.VISIBLE);
        // Looked up here rather than in onCreate; the response handler below reuses this reference
        // to restore the form, so it must be assigned before the request is queued.
        linearlayoutVisible = (LinearLayout) findViewById(R.id.linearlayoutVisible);
        linearlayoutVisible.setVisibility(View.INVISIBLE);


        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // getBoolean throws JSONException when success is missing or not a boolean,
                    // and the catch then shows the Error toast and restores the form.
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {
                        /////////////////////////////////////////////////////Check App Version
                        int version = jsonResponse.getInt("version");
                        boolean stopApp = jsonResponse.getBoolean("stopApp");

                        // Proceeds when stopApp is true or version equals 1. For example, version
                        // 2 with stopApp false takes the else branch: an Update toast and the
                        // site's download.php page open, while this screen keeps showing the
                        // overlay.
                        if (stopApp || version == 1){
                            // Credentials are stored only after a successful login, so the next
                            // launch can prefill and auto-submit them.
                            SaveSating();
                            Intent intent = new Intent(Activity_Login.this,MainActivity.class);
                            startActivity(intent);
                            setResult(RESULT_CANCELED);
                            finish();

                        }else{
                            Toast.makeText(Activity_Login.this, "Update", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri.parse(getString(R.string.site)+"/download.php");
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);

                        }

                    }
                    else{
                        // A rejected login shows a dialog and brings the form back so the user can
                        // try again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Login.this);
                        builder.setMessage("Login Failed");
                        builder.setNegativeButton(getString(R.string.try_aregester), null)
                                .create()
                                .show();
                        Please.setVisibility(View.INVISIBLE);
                        linearlayoutVisible.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_Login.this, "Error", Toast.LENGTH_SHORT).show();
                    Please.setVisibility(View.INVISIBLE);
                    linearlayoutVisible.setVisibility(View.VISIBLE);
                }
            }
        };

        loginR loginR = new loginR(emailLogIn, passwordLogIn, responseListener,this,key);
        // Each call builds its own queue and stops it once its single request finishes, which
        // shuts down that queue's dispatcher threads instead of leaving them running.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(loginR);
    }


    public void Requstpassword(View view) {
        startActivity(new Intent(this,RequestPassword.class));
    }


    /**
     * Writes the user_id field together with the typed email and password to the "Rsavechange"
     * file; apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public void SaveSating(){
        SharedPreferences.Editor pref = getSharedPreferences("Rsavechange", MODE_PRIVATE).edit();
        pref.putInt("user_id", user_id);
        pref.putString("emailLogIn", emailLogIn);
        pref.putString("passwordLogIn", passwordLogIn);
        pref.apply();

    }

    /**
     * Defaults: user_id -1, email and password "0", homeTheme "homeTop". This must run before
     * anything compares emailLogIn, because the field is otherwise null.
     */
    public void LoadSating() {
        SharedPreferences pref = getSharedPreferences("Rsavechange", MODE_PRIVATE);
        user_id = pref.getInt("user_id", -1);
        emailLogIn = pref.getString("emailLogIn", "0");
        passwordLogIn = pref.getString("passwordLogIn","0");
        homeTheme = pref.getString("homeTheme","homeTop");
    }


    /**
     * Opens the web screen with "web" set to "private" to select the privacy page.
     */
    public void privacy_plicy(View view) {
        Intent intent = new Intent( this, web.class);
        intent.putExtra("web","private" );
        intent.putExtra("key" , "key");
        startActivity(intent);
    }

    /**
     * Fetches the site settings as a string and parses them as one JSON object. dateWeb,
     * typeRegester and key are assigned in that order, and a missing field throws, so nothing
     * after it is set; for example, if typeReg is absent, dateWeb is updated but key keeps its old
     * value.
     */
    public void get_array_json() {
        String url =getString(R.string.site) + getString(R.string.send_json);

        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    dateWeb = j.getInt("dateWeb");
                    typeRegester = j.getBoolean("typeReg");
                    key = j.getString("key");

                    // When the saved email is "admin", the fetched values are also shown as
                    // toasts.
                    if (emailLogIn.equals("admin")){
                        Toast.makeText(Activity_Login.this, "DATE: "+dateWeb+"\n", Toast.LENGTH_SHORT).show();
                        Toast.makeText(Activity_Login.this, "TypeRegester: "+typeRegester+"\n", Toast.LENGTH_SHORT).show();
                        Toast.makeText(Activity_Login.this, "key: "+key+"\n", Toast.LENGTH_SHORT).show();
                    }
                    // saved credentials log in once the site's key is here
                    if (!emailLogIn.equals("0")) sign.performClick();

                } catch (JSONException e) {
                    Toast.makeText(Activity_Login.this, "error Get JSON", Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures give the same toast as bad JSON and leave dateWeb, typeRegester
                // and key as they were, so no automatic login happens.
                Toast.makeText(Activity_Login.this, "error Get JSON", Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Same one-request queue pattern as log_in.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(jsonArrayRequest);

    }


    /**
     * Same web screen as privacy_plicy, with "web" set to "about".
     */
    public void about(View view) {
        Intent intent = new Intent( this, web.class);
        intent.putExtra("web","about" );
        intent.putExtra("key" , "key");
        startActivity(intent);
    }
}
