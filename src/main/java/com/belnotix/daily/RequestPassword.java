/*
 * Sends a password-reset request for a typed email to the site's server. onCreate fetches the
 * site's settings to obtain the request key, and SendBtnR refuses to send until that key has
 * arrived, starting the fetch again instead. Each send shows the Please overlay, builds a
 * timestamped text describing the request and passes both to sendRequistPassword; every response
 * path hides the overlay again.
 */
package com.belnotix.daily;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.sendRequistPassword;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPassword extends AppCompatActivity {

    View please;
    /**
     * Null until get_array_json succeeds; SendBtnR treats null as "not fetched yet".
     */
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_password);
        please = findViewById(R.id.Please);
        get_array_json();
    }

    /**
     * Uses the same settings URL as the login screen, but only key is read. On a JSON or network
     * failure key stays null, so the next send triggers another fetch.
     */
    public void get_array_json() {
        String url =getString(R.string.site) + getString(R.string.send_json);

        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    key = j.getString("key");
                } catch (JSONException e) {
                    Toast.makeText(RequestPassword.this, "error Get JSON", Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RequestPassword.this, "error Get JSON", Toast.LENGTH_SHORT).show();
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(jsonArrayRequest);

    }


    /**
     * The email is read at send time; an empty field is sent as it is.
     */
    public void SendBtnR(View view) {
        if (key == null) {
            // the site's key is not here yet: ask for it again
            Toast.makeText(this, getString(R.string.try_later), Toast.LENGTH_SHORT).show();
            get_array_json();
            return;
        }
        please.setVisibility(View.VISIBLE);
        String email = ((EditText)findViewById(R.id.EmailSign)) .getText().toString();

        // java.sql.Date is a java.util.Date, so SimpleDateFormat formats it with the pattern
        // below, which has two spaces between the date and the time.
        Date stamp = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        // The text starts with a newline, then the formatted time, a dashed line, the fixed label
        // and the email on its own line.
        String data = "\n"+(sdf.format(stamp))+"\n--------------\nRequest password for email: \n"+email;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getBoolean("success");

                    // On success the screen stays open, so another email can be sent.
                    if (success) {
                        Toast.makeText(RequestPassword.this, getString(R.string.send_oreder), Toast.LENGTH_SHORT).show();
                        please.setVisibility(View.INVISIBLE);

                    }else{
                        // A false success is reported with the no_email message, and the request
                        // is not retried.
                        new AlertDialog.Builder(RequestPassword.this)
                                .setMessage(getString(R.string.no_email))
                                .setNegativeButton(getString(R.string.try_agin_pass),null)
                                .create()
                                .show();
                        please.setVisibility(View.INVISIBLE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RequestPassword.this, "Error", Toast.LENGTH_SHORT).show();
                    please.setVisibility(View.INVISIBLE);

                }
            }
        };

        // Network failures hide the overlay too, so the user can send again.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RequestPassword.this, "Error", Toast.LENGTH_SHORT).show();
                please.setVisibility(View.INVISIBLE);
            }
        };

        sendRequistPassword sendRequistPassword = new sendRequistPassword(email, data, responseListener, errorListener,this,key);
        // One queue per send, stopped after its request finishes.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(sendRequistPassword);
    }

}
