/*
 * Main screen that loads the member's account from the site and passes it on to the other screens.
 * On create it reads the saved email and password, fetches a key from the site, and then uses that
 * key to ask for the member's data, fills the fields and shows the points. Each button starts a
 * screen and passes some of those fields as intent extras. The web buttons open one page with a
 * URL that carries the saved credentials. Fields keep their defaults until the data request
 * succeeds, so a button pressed earlier passes them unchanged.
 */
package com.belnotix.daily;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.getUpdateData;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Loading indicator, shown while a request is in flight and hidden when it ends or fails.
     */
    View Please;
    TextView title_point;
    /**
     * The saved credentials come from LoadSating and the key from get_array_json. GetUpdateData
     * sends all three, so they must be set before it runs.
     */
    String emailLogIn, passwordLogIn, key;
    /**
     * These defaults stand until the first successful GetUpdateData. Because code_referal starts
     * empty, open_web sends an empty codeme until then.
     */
    String emailSign, code_referal = "", log, get_my_country = "All country", CheckReferal = "false", referallN = "0";
    /**
     * All of these are zero until the member's data loads, and the buttons pass them as they are
     * before that.
     */
    int user_id, point, hourWeb, dateWeb, point_in_vedio, point_referall, w_point;
    boolean vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Please = findViewById(R.id.Please);
        title_point = (TextView) findViewById(R.id.point);

        // The credentials must be read before the request chain starts, because GetUpdateData
        // sends them.
        LoadSating();
        get_array_json();
    }

    /**
     * First loading step: a GET to the site's key address. Only a parsed reply with a "key" field
     * goes on to GetUpdateData.
     */
    public void get_array_json() {
        Please.setVisibility(View.VISIBLE);
        String url = getString(R.string.site) + getString(R.string.send_json);

        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    // The key is set before GetUpdateData is called, and GetUpdateData shows the
                    // indicator again itself.
                    key = j.getString("key");
                    GetUpdateData();
                } catch (JSONException e) {
                    // A reply that is not JSON or has no "key" ends here, and no member data is
                    // requested.
                    Please.setVisibility(View.INVISIBLE);
                    Toast.makeText(MainActivity.this, "error Get JSON", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Please.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Error" + getString(R.string.maintenance), Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Each call makes a new queue and stops it once its single request finishes, so its
        // dispatcher threads do not keep running.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Sends the saved email, password and key through getUpdateData, then copies the reply into
     * the fields that the buttons read.
     */
    public void GetUpdateData() {
        Please.setVisibility(View.VISIBLE);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // When "success" is false, nothing is copied and the fields keep their earlier
                    // values.
                    if (jsonResponse.getBoolean("success")) {
                        user_id = jsonResponse.getInt("user_id");
                        point = jsonResponse.getInt("point");
                        hourWeb = jsonResponse.getInt("hourWeb");
                        dateWeb = jsonResponse.getInt("dateWeb");
                        get_my_country = jsonResponse.getString("get_my_country");
                        point_in_vedio = jsonResponse.getInt("point_in_vedio");
                        emailSign = jsonResponse.getString("emailSign");
                        code_referal = jsonResponse.getString("code_referal");
                        CheckReferal = jsonResponse.getString("CheckReferal");
                        referallN = jsonResponse.getString("referallN");
                        log = jsonResponse.getString("log");
                        vip = jsonResponse.getBoolean("vip");
                        point_referall = jsonResponse.getInt("point_referall");
                        w_point = jsonResponse.getInt("w_point");
                        // For example, point 70 shows the point label, a space and 70.
                        title_point.setText(getString(R.string.point) + " " + point);
                    } else {
                        Toast.makeText(MainActivity.this, "Login Failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
                // Reached after success, refusal and parse error alike, so the indicator hides
                // whenever a reply reaches this listener.
                Please.setVisibility(View.INVISIBLE);
            }
        };
        getUpdateData getUpdateData = new getUpdateData(emailLogIn, passwordLogIn, responseListener, this, key);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(getUpdateData);
    }

    /**
     * Reloads the member's data with the key already held, without fetching a new one.
     */
    public void refresh(View view) {
        GetUpdateData();
    }

    public void offers(View view) {
        Intent intent = new Intent(this, offers_view.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("point", point);
        intent.putExtra("hourWeb", hourWeb);
        // The pressed view's tag names the table to list, so one method serves several buttons.
        intent.putExtra("table_data", view.getTag().toString());
        intent.putExtra("get_my_country", get_my_country);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void watch_vedio(View view) {
        Intent intent = new Intent(this, watch_vedio.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("point", point);
        intent.putExtra("point_in_vedio", point_in_vedio);
        intent.putExtra("dateWeb", dateWeb);
        intent.putExtra("hourWeb", hourWeb);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void referal(View view) {
        Intent intent = new Intent(this, referal.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("emailSign", emailSign);
        intent.putExtra("point", point);
        intent.putExtra("code_referal", code_referal);
        intent.putExtra("CheckReferal", CheckReferal);
        intent.putExtra("referallN", referallN);
        intent.putExtra("log", log);
        intent.putExtra("vip", vip);
        intent.putExtra("point_referall", point_referall);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void list_withdraw(View view) {
        Intent intent = new Intent(this, list_withdraw.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("point", point);
        intent.putExtra("w_point", w_point);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void top_members(View view) {
        Intent intent = new Intent(this, top_members.class);
        intent.putExtra("point", point);
        intent.putExtra("emailLogIn", emailLogIn);
        startActivity(intent);
    }

    public void history(View view) {
        Intent intent = new Intent(this, history.class);
        intent.putExtra("user_id", user_id);
        // As with offers, the pressed view's tag picks which history is shown.
        intent.putExtra("his", view.getTag().toString());
        intent.putExtra("key", key);
        startActivity(intent);
    }

    public void contact(View view) {
        open_web("contact", getString(R.string.ic_countact));
    }

    public void suport(View view) {
        open_web("suport", getString(R.string.suport_url));
    }

    public void recordes(View view) {
        open_web("recordes", getString(R.string.recordes_url));
    }

    public void buy(View view) {
        open_web("buy", getString(R.string.buy_url));
    }

    public void add_offer(View view) {
        open_web("add_offer", getString(R.string.add_offer_url));
    }

    public void change_pass(View view) {
        open_web("change_pass", getString(R.string.change_pass_url));
    }

    /**
     * The URL is the site, the path, then ?email=<saved email>&key=<saved
     * password>&codeme=<referral code>. Before the data loads the code is empty, and with nothing
     * saved both email and key are "0".
     */
    public void open_web(String web, String path) {
        Intent intent = new Intent(this, web.class);
        intent.putExtra("web", web);
        intent.putExtra("site", getString(R.string.site) + path + "?email=" + emailLogIn + "&key=" +
                passwordLogIn + "&codeme=" + code_referal);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    /**
     * Reads credentials from the "Rsavechange" preferences. "0" stands in for each one that was
     * never saved and is sent to the site as is.
     */
    public void LoadSating() {
        SharedPreferences pref = getSharedPreferences("Rsavechange", MODE_PRIVATE);
        emailLogIn = pref.getString("emailLogIn", "0");
        passwordLogIn = pref.getString("passwordLogIn", "0");
    }
}
