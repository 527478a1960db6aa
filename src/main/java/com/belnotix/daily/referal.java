/*
 * Shows the user's referral link, code, reward and referral count, and lets a user who has not yet
 * entered a code submit someone else's. Values arrive as intent extras, while onCreate loads the
 * stored credentials through LoadSating; add_CodeReferall and showReferral send them. A submission
 * goes out as a referall_R request on its own Volley queue. Success hides the input and adds
 * point_referall to the displayed total. The remaining handlers share, copy or open the link, or
 * open the referral list in the web activity.
 */
package com.belnotix.daily;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.referall_R;

import org.json.JSONException;
import org.json.JSONObject;

public class referal extends AppCompatActivity {

    EditText codeReferalTo;
    Button addCodeReferall;
    String code_referal;
    TextView code;
    String CheckReferal;
    String referallN;
    TextView numberReferall;
    View please;
    String log;
    boolean vip;

    int point_referall;

    TextView title_point;

    int user_id;
    int point = 0;
    String emailSign;
    String emailLogIn, passwordLogIn, key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_referal);

        Intent i = getIntent();
        user_id = i.getIntExtra("user_id", 0);
        emailSign = i.getStringExtra("emailSign");
        point = i.getIntExtra("point", 0);
        code_referal = i.getStringExtra("code_referal");
        // CheckReferal must be non-null, since onCreate calls equals on it.
        CheckReferal = i.getStringExtra("CheckReferal");
        referallN = i.getStringExtra("referallN");
        log = i.getStringExtra("log");
        vip = i.getBooleanExtra("vip", false);
        point_referall = i.getIntExtra("point_referall", 0);
        key = i.getStringExtra("key");

        LoadSating();

        TextView CodeReferall = (TextView) findViewById(R.id.CodeReferall);
        // The same link (site, link_referall path and code) is rebuilt in copy, ShareRefereall and
        // open_site.
        CodeReferall.setText(getString(R.string.site) + getString(R.string.link_referall) + code_referal);

        code = (TextView) findViewById(R.id.code);
        code.setText("Code: " + code_referal);

        TextView desc = (TextView) findViewById(R.id.descReferral);
        desc.setText(getString(R.string.des_Share_a) + " " + point_referall + " " + getString(R.string.point)
                + "\n"
                + getString(R.string.des_Share_b) + " " + point_referall + " " + getString(R.string.point));


        title_point = (TextView) findViewById(R.id.point);
        title_point.setText(getString(R.string.point) + " " + point);

        // vip only changes the colour of the points title.
        if (vip) {
            title_point.setTextColor(Color.RED);
        }


        codeReferalTo = (EditText) findViewById(R.id.codeReferalTo);
        addCodeReferall = (Button) findViewById(R.id.addCodeReferall);

        // "true" means a code was already entered, so the input and its button are removed.
        if (CheckReferal.equals("true")) {
            codeReferalTo.setVisibility(View.GONE);
            addCodeReferall.setVisibility(View.GONE);

        }

        numberReferall = (TextView) findViewById(R.id.numberReferall);
        // A missing referral count is shown as "0".
        if (referallN == null) {
            referallN = "0";
        }
        numberReferall.setText(getString(R.string.Referral) + " " + referallN + " >");


    }

    /**
     * Hides the button at once to block repeat taps; every failure path makes it visible again.
     * Entering one's own code is rejected locally without a request.
     */
    public void add_CodeReferall(View v) {

        addCodeReferall = (Button) findViewById(R.id.addCodeReferall);
        addCodeReferall.setVisibility(View.INVISIBLE);
        please = findViewById(R.id.Please);
        please.setVisibility(View.VISIBLE);

        String referlREF = codeReferalTo.getText().toString();


        if (referlREF.equals(code_referal)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(referal.this);
            builder.setMessage(getString(R.string.my_code_referral));
            builder.setNegativeButton(getString(R.string.ok), null).create().show();

            addCodeReferall.setVisibility(View.VISIBLE);
            please.setVisibility(View.INVISIBLE);

        } else {
            Response.Listener<String> responseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        boolean success = jsonResponse.getBoolean("success");

                        if (success) {
                            codeReferalTo.setVisibility(View.INVISIBLE);
                            addCodeReferall.setVisibility(View.INVISIBLE);
                            please.setVisibility(View.INVISIBLE);

                            AlertDialog.Builder builder = new AlertDialog.Builder(referal.this);
                            builder.setMessage("Done !");
                            builder.setNegativeButton(getString(R.string.ok), null).create().show();

                            // Both branches add point_referall and refresh the title, so the
                            // displayed total grows by the same amount for VIP and non-VIP users.
                            if (vip == false) {
                                point += point_referall;
                                title_point.setText(getString(R.string.point) + " " + point);
                            } else {
                                point += point_referall;
                                title_point.setText(getString(R.string.point) + " " + point);
                            }

                        } else {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(referal.this);
                            builder.setMessage("Failed");
                            builder.setNegativeButton("Retry", null).create().show();

                            please.setVisibility(View.INVISIBLE);
                            addCodeReferall.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        please.setVisibility(View.INVISIBLE);
                        addCodeReferall.setVisibility(View.VISIBLE);
                        Toast.makeText(referal.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            referall_R referall_r = new referall_R(
                    emailLogIn, passwordLogIn,
                    referlREF
                    , responseListener, referal.this, key);
            // A queue per request, stopped once that request finishes.
            RequestQueue queue = Volley.newRequestQueue(referal.this);
            queue.addRequestFinishedListener(request -> queue.stop());
            queue.add(referall_r);
        }
    }

    /**
     * Shares the referral link as plain text through the system chooser; the subject starts with a
     * newline.
     */
    public void ShareRefereall(View view) {

        Intent shareIntend = new Intent(Intent.ACTION_SEND);
        shareIntend.setType("text/plain");

        String Text = getString(R.string.share_body) + "\n";
        Text += getString(R.string.site) + getString(R.string.link_referall) + code_referal;
        String SubText = "\n" + getString(R.string.share_sub);
        shareIntend.putExtra(Intent.EXTRA_SUBJECT, SubText);
        shareIntend.putExtra(Intent.EXTRA_TEXT, Text);

        startActivity(Intent.createChooser(shareIntend, getString(R.string.app_name)));

    }

    /**
     * Reads the credentials from "Rsavechange"; missing values become "0".
     */
    public void LoadSating() {
        SharedPreferences sharedPreferences = getSharedPreferences("Rsavechange", Context.MODE_PRIVATE);
        emailLogIn = sharedPreferences.getString("emailLogIn", "0");
        passwordLogIn = sharedPreferences.getString("passwordLogIn", "0");
    }

    public void btn_Back(View v) {
        super.onBackPressed();
    }
    public void copy(View view){
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text",getString(R.string.site)+getString(R.string.link_referall)+code_referal);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Copy", Toast.LENGTH_SHORT).show();
    }

    public void open_site(View view){

        Uri uri = Uri.parse(getString(R.string.site)+getString(R.string.link_referall)+code_referal);
        Intent linkIntend = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(linkIntend);

    }

    /**
     * Builds the list URL with the email and code as query parameters and passes the password as
     * an extra. finish() closes this screen, so back from the web view does not return here.
     */
    public void showReferral(View view){
        String url = getString(R.string.site) + getString(R.string.show_referrall) + "?email=" +emailLogIn+"&codeme="+code_referal ;
        Intent intend_web = new Intent(referal.this,web.class);
        intend_web.putExtra("web","show_ref");
        intend_web.putExtra("site",url);
        intend_web.putExtra("passwordLogIn",passwordLogIn);
        startActivity(intend_web);
        finish();
    }
}
