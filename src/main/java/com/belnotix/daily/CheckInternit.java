/*
 * Shows a no-connection screen and lets the user retry until a network is available, then starts
 * Activity_Login and finishes. onCreate checks once straight away; chechintrnet hides the message
 * and retry button behind the Please overlay and checks again.
 */
package com.belnotix.daily;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CheckInternit extends AppCompatActivity {
    TextView noInternit;
    Button tryAgin;
    View Please;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_page);

        noInternit = (TextView) findViewById(R.id.no_internit);
        tryAgin = (Button) findViewById(R.id.tri_agin);
        
        Please = findViewById(R.id.Please);

        check();

    }

    public void chechintrnet(View view) {
        Please.setVisibility(View.VISIBLE);
        noInternit.setVisibility(View.INVISIBLE);
        tryAgin.setVisibility(View.INVISIBLE);

        check();
    }

    /**
     * Both branches hide the overlay; only a failed check shows the message and retry button
     * again.
     */
    public void check(){
        if (isConnected()){
            Please.setVisibility(View.INVISIBLE);
            startActivity(new Intent(this,Activity_Login.class));
            // Any activity waiting on a result from this one receives RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            finish();

        }else{
            Please.setVisibility(View.INVISIBLE);
            noInternit.setVisibility(View.VISIBLE);
            tryAgin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same test as in Activity_Login: false when there is no active network or it is not
     * connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Lets a tap on the overlay dismiss it.
     */
    public void clickPlease(View view) {
        Please.setVisibility(View.INVISIBLE);
    }
}
