/*
 * Shows either the user's log or their order history as scrollable text. onCreate reads user_id,
 * the his selector and key from the launching intent, then GetUpdateData requests both strings
 * through get_log_order and displays the one his selects.
 */
package com.belnotix.daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.get_log_order;

import org.json.JSONException;
import org.json.JSONObject;

public class history extends AppCompatActivity {
    View please;

    TextView history;
    String orders,log,his,key;
    int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_history);

        Intent intent = getIntent();
        // user_id falls back to 0 when the extra is absent; his and key have no fallback and are
        // null in that case.
        user_id = intent.getIntExtra("user_id",0);
        his = intent.getStringExtra("his");
        key = intent.getStringExtra("key");

        please = findViewById(R.id.Please);
        history = (TextView) findViewById(R.id.history);
        // Lets the TextView scroll its own text when the text is longer than the view.
        history.setMovementMethod(new ScrollingMovementMethod());

        GetUpdateData();
    }


    /**
     * Shows the overlay while the request runs. The response must carry success, orders and log; a
     * missing field throws and lands in the catch, which shows an error toast.
     */
    public void GetUpdateData() {
        please.setVisibility(View.VISIBLE);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {


                        orders = jsonResponse.getString("orders");
                        log = jsonResponse.getString("log");
                        // Only his equal to "log" shows the log; any other value shows the orders.
                        if (his.equals("log"))history.setText(log);
                        else history.setText(orders);
                        please.setVisibility(View.INVISIBLE);


                    }else{
                        // With success false the text is left unchanged and only the overlay is
                        // hidden.
                        please.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(history.this, "error", Toast.LENGTH_SHORT).show();
                    please.setVisibility(View.INVISIBLE);
                }
            }
        };
        get_log_order get_log_order = new get_log_order(user_id, responseListener,this,key);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(get_log_order);
    }

    /**
     * Behaves like the system back button.
     */
    public void btn_Back(View view) {
        onBackPressed();
    }
}
