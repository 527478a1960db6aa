/*
 * Runs a sign-up screen gated by an SMS code. After a confirm dialog, sendSMS draws a four-digit
 * code, records the number it goes to, and loads a server URL carrying both in a web view.
 * BtnRegister calls Register, which accepts only when the typed code equals that drawn code and
 * the spinner entry plus typed digits still match the recorded number. Register then applies the
 * terms box, the wlan0 address and marker-file checks, and local field checks before posting a
 * regesterR request that includes the number. numberRand and NumTelSms are the state shared
 * between the two steps, and a "true" reply saves credentials, writes the marker and opens
 * Activity_Login.
 */
package com.belnotix.daily;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.regesterR;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class regester_SMS extends AppCompatActivity {

    String fullName;
    String emailLogIn;
    /**
     * NumTelTo is rebuilt from the spinner and number field on each sendSMS and Register call.
     * NumTelSms keeps the number the code was sent to, so the two differ if the user edits the
     * number afterward.
     */
    String NumTelTo;
    String NumTelSms;
    String passwordLogIn;
    /**
     * 0 means no code has been sent yet. sendSMS sets it once to a value in 1000..9999 and never
     * resets it, so each activity instance has at most one code.
     */
    int numberRand=0;
    int point = 0;
    EditText fallname,EmailSign,PasswordSign;
    Button BtnRegister;
    TextView checkFallname,chaeckEmail,CheckPassword;
    private InterstitialAd mInterstitialAd;
    View please;
    WebView webViewSms;
    CheckBox showPassword , terms;
    /**
     * Read from the launching intent in onCreate. dateWeb defaults to 2018 when absent and is
     * checked against the marker file, and key goes unchanged into regesterR.
     */
    int dateWeb;
    boolean check_email_mysql;
    String key;
    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_regester__sms);

        // Loaded here and reloaded whenever an ad is closed, so another is ready afterward.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ads_bayni));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        fallname = (EditText)findViewById(R.id.fallname);
        EmailSign = (EditText)findViewById(R.id.EmailSign);
        PasswordSign = (EditText)findViewById(R.id.PasswordLogIn);
        BtnRegister = (Button)findViewById(R.id.BtnRegister);


        checkFallname=(TextView)findViewById(R.id.CheckFallname);
        chaeckEmail = (TextView)findViewById(R.id.ChaeckEmail);
        CheckPassword = (TextView)findViewById(R.id.CheckPassword);



        please = findViewById(R.id.Please);
        showPassword = (CheckBox)findViewById(R.id.showPassword);
        // Only the display transformation changes; the password text itself is untouched.
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean Checked) {
                if (!Checked) {
                    // hide password
                    PasswordSign.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // show password
                    PasswordSign.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        terms = (CheckBox)findViewById(R.id.terms);
        // The same tap toggles the box and opens the web activity with the "terms" extra.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(regester_SMS.this ,web.class);
                intent.putExtra("web", "terms");
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        dateWeb = intent.getIntExtra("dateWeb",2018);
        key = intent.getStringExtra("key");

        spinner = (Spinner) findViewById(R.id.spinner);
        // The spinner lists the keyTel strings of an arrayList instance. The selected entry is put
        // in front of the typed digits in both sendSMS and Register.
        arrayList keyes = new arrayList();
        final String[] keyTel = keyes.keyTel;
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, keyTel);
        spinner.setAdapter(spinnerArrayAdapter);


        // Used only by sendSMS, which loads the send URL into it.
        webViewSms = (WebView) findViewById(R.id.webviewSMS);
    }
    public void BtnRegister(View view) {

        Register();
    }
    /**
     * Checks run in this order: SMS code and number, terms box, device address and marker file,
     * then name and password. Only the last group shows the please view.
     */
    public void Register(){

        EditText codeActiveSms = (EditText) findViewById(R.id.codeActiveSms);
        int codeSms;
        try {
            codeSms = Integer.parseInt(codeActiveSms.getText().toString());
        } catch (NumberFormatException e) {
            // a missing or malformed code counts as no code
            codeSms = 0;
        }
        // Rebuilt here rather than reused from sendSMS, so a number edited after sending is caught
        // below.
        EditText numTelTo = (EditText) findViewById(R.id.numTelTo);
        NumTelTo = spinner.getSelectedItem().toString()+numTelTo.getText().toString();
        // the code counts only for the number it was sent to
        if (codeSms == 0 || codeSms != numberRand || !NumTelTo.equals(NumTelSms)){
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(regester_SMS.this);
            builder.setMessage("Entre code");
            builder.setNegativeButton(getString(R.string.ok), null).create().show();
            return;
        }


        if (! terms.isChecked()) {
            Toast.makeText(this,"approved" , Toast.LENGTH_SHORT).show();
            return;
        }

            String Address = getMacAddr();
        // leadText gives -1 for a missing or unreadable file, so only a file holding the dateWeb
        // value from an earlier successful sign-up blocks here; "" from getMacAddr fails the
        // length test.
        if (Address.length() < 5 || leadText() == dateWeb) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(regester_SMS.this);
            builder.setMessage(getString(R.string.try_later));
            builder.setNegativeButton(getString(R.string.ok), null).create().show();
            return;
        }


        please.setVisibility(View.VISIBLE);

           fullName = fallname.getText().toString();
           emailLogIn = EmailSign.getText().toString();
           passwordLogIn = PasswordSign.getText().toString();

        // Clears error messages left from an earlier attempt before validating again.
        checkFallname.setVisibility(View.INVISIBLE);
        chaeckEmail.setVisibility(View.INVISIBLE);
        CheckPassword.setVisibility(View.INVISIBLE);

           // Fewer than three characters is rejected; the email is left for the server to judge.
           if (fullName.length() < 3) {

               checkFallname.setVisibility(View.VISIBLE);
               checkFallname.setText("الاسم الكامل قصير !");

               please.setVisibility(View.INVISIBLE);
               return;
           }
           // At least six characters are needed: "abcde" fails and "abcdef" passes.
           if (PasswordSign.length() <= 5) {

               CheckPassword.setVisibility(View.VISIBLE);
               CheckPassword.setText("كلمة المرور قصيرة !");

               please.setVisibility(View.INVISIBLE);

               return;
           }

        // A body that is not JSON, or lacks "success", throws JSONException and ends in the Error
        // toast with the progress view hidden.
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    switch (jsonResponse.getString("success")) {
                        case "true":
                            // Storing credentials and the dateWeb marker before moving on makes
                            // later attempts with the same dateWeb stop at the file check.
                            SaveSating();
                            saveText(dateWeb);
                            Intent intent = new Intent(regester_SMS.this, Activity_Login.class);
                            startActivity(intent);
                            please.setVisibility(View.INVISIBLE);
                            setResult(RESULT_CANCELED);
                            finish();
                            break;
                        case "email_false":
                            check_email_mysql = true;
                            chaeckEmail.setVisibility(View.VISIBLE);
                            chaeckEmail.setText("الاميل موجود من قبل !");
                            please.setVisibility(View.INVISIBLE);
                            break;
                        case "domain_false":
                            check_email_mysql = true;
                            chaeckEmail.setVisibility(View.VISIBLE);
                            chaeckEmail.setText("الاميل غير صحيح !");

                            please.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(regester_SMS.this);
                            builder.setMessage(getString(R.string.try_later));
                            builder.setNegativeButton(getString(R.string.ok), null).create().show();
                            please.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    please.setVisibility(View.INVISIBLE);
                    Toast.makeText(regester_SMS.this, "Error" , Toast.LENGTH_SHORT).show();
                }
            }
        };
           // The verified NumTelTo fills the phone argument, and the address again gets an "R"
           // suffix.
           regesterR regesterRequest = new regesterR(fullName , emailLogIn ,passwordLogIn , NumTelTo ,getMacAddr()+"R",responseListener , regester_SMS.this , key);
           // One queue per attempt, stopped as soon as its single request finishes.
           RequestQueue queue = Volley.newRequestQueue(regester_SMS.this);
           queue.addRequestFinishedListener(request -> queue.stop());
           queue.add(regesterRequest);
    }
    /**
     * Builds the number and asks for confirmation. Nothing is sent until the positive button is
     * pressed, and Cancel does nothing.
     */
    public void sendSMS(View view) {

        EditText numTelTo = (EditText) findViewById(R.id.numTelTo);
        NumTelTo = spinner.getSelectedItem().toString()+numTelTo.getText().toString();

        android.app.AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop on, so older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }
        builder.setTitle("Send Verificattion Code");
        // NumTelTo already starts with the spinner entry, so the message shows that entry in
        // parentheses and again at the front of the full number.
        builder.setMessage("+("+spinner.getSelectedItem().toString()+") "+NumTelTo);
        builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A later send in this activity only shows a toast, so the code and recorded
                // number stay fixed once set.
                if (numberRand != 0){
                    Toast.makeText(regester_SMS.this,"Send SMS" , Toast.LENGTH_SHORT).show();
                    return;
                }

                Random rand = new SecureRandom();
                // nextInt(9000) gives 0..8999, so adding 1000 yields a four-digit code in
                // 1000..9999 that is never 0.
                numberRand = rand.nextInt(9000) + 1000;
                NumTelSms = NumTelTo;
                // The number comes from free text and is URL-encoded; the code is an int and needs
                // no encoding. The request goes out when the web view loads this address.
                String urlpost = getString(R.string.site)+getString(R.string.send_sms)+"?numTelTo="+Uri.encode(NumTelTo)+"&randNum="+numberRand;
                webViewSms.getSettings().setJavaScriptEnabled(true);
                webViewSms.loadUrl(urlpost);


            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    /**
     * Formats the wlan0 hardware address as colon-separated two-digit lowercase hex. The 0xFF mask
     * turns byte -1 into "ff", and padding turns "a" into "0a", so {0x0a, 0xff} becomes "0a:ff".
     * Returns "" when there is no such interface, its address is null, or an exception occurs.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {

                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() == 1)
                        hex = "0".concat(hex);
                    res1.append(hex.concat(":"));
                }

                // Removes the colon left after the last byte; an empty array gives "".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Keeps the email and password in the private "Rsavechange" preferences, saved in the
     * background by apply().
     */
    public void SaveSating(){
        SharedPreferences.Editor saveSittig = getSharedPreferences("Rsavechange" , MODE_PRIVATE).edit();

        saveSittig.putString("emailLogIn" , emailLogIn);
        saveSittig.putString("passwordLogIn" , passwordLogIn);

        saveSittig.apply();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then Activity_Login is opened and this screen
        // finishes with RESULT_CANCELED.
        super.onBackPressed();
        Intent intent = new Intent(regester_SMS.this ,Activity_Login.class);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finish();

    }

    /**
     * Writes dateSAve as decimal text under the external storage root. A successful delete makes
     * the append-mode stream start empty, and any IO error is ignored.
     */
    public void saveText(int dateSAve) {

        try {
            File sdcard = Environment.getExternalStorageDirectory();
            File savefile = new File(sdcard, "REGESTER" + getString(R.string.codeSaveFile));
            savefile.delete();
            FileOutputStream saveFile = new FileOutputStream(savefile, true);
            OutputStreamWriter ow = new OutputStreamWriter(saveFile);
            ow.append(dateSAve + "");
            ow.close();
            saveFile.close();
            savefile.isHidden();
        } catch (IOException e) {
        }
    }

    /**
     * Returns the number on the file's first line, or -1 for a missing file, IO error, empty file
     * or non-numeric text.
     */
    public int leadText() {
        int ii = -1;
        try {
            File sdcard = Environment.getExternalStorageDirectory();
            File loadfile = new File(sdcard, "REGESTER" + getString(R.string.codeSaveFile));
            BufferedReader saveFile = new BufferedReader(new FileReader(loadfile));

            ii = Integer.parseInt(saveFile.readLine());
            saveFile.close();
        } catch (IOException | NumberFormatException e) {
        }
        return ii;
    }

}
