/*
 * Plays a rewarded video ad and credits its points to the user's account. onCreate reads the point
 * totals and key from the Intent, and LoadSating reads the saved login. It then requests an ad,
 * which is shown as soon as it loads. When the ad grants its reward, onRewarded adds
 * point_in_vedio to point, and databaseUpdate sends an UpdateMysql request; a successful reply
 * closes the screen. Closing the ad or failing to load it also leaves the activity, and the
 * lifecycle methods pass resume, pause and destroy on to the ad object.
 */
package com.belnotix.daily;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.UpdateMysql;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class watch_vedio extends AppCompatActivity implements RewardedVideoAdListener {

    int point=0;
    int point_in_vedio=0;

    String key="KEY_PLACEHOLDER";

    String emailLogIn;
    String passwordLogIn;
    int user_id;
    int dateWeb;
    int hourWeb;


    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_vedio);
        Intent nm=getIntent();
        user_id=nm.getIntExtra("user_id",0);
        point=nm.getIntExtra("point",0);
        point_in_vedio=nm.getIntExtra("point_in_vedio",0);
        dateWeb=nm.getIntExtra("dateWeb",0);
        hourWeb=nm.getIntExtra("hourWeb",0);
        // Replaces the field's initial value; the result is null if the Intent has no "key" extra.
        key=nm.getStringExtra("key");

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before loadAd so that the load callbacks reach this activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // The credentials must be loaded before any reward can run databaseUpdate, which sends
        // them.
        LoadSating();
        loadRewardedVideoAd();
    }
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.ads_vedio), new AdRequest.Builder().build());
    }
    @Override
    public void onRewardedVideoAdLoaded() {
        Toast.makeText(watch_vedio.this, "Video Ad Loaded",Toast.LENGTH_SHORT).show();
        // show is called only once isLoaded confirms the ad is ready.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Toast.makeText(watch_vedio.this, "Video Ad Closed",Toast.LENGTH_SHORT).show();
        // Closing the ad leaves the screen whether or not a reward was granted.
        onBackPressed();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(watch_vedio.this, "Video Ad Failed To Load",Toast.LENGTH_SHORT).show();
        onBackPressed();
    }



    @Override
    public void onRewarded(RewardItem rewardItem) {

        // Example: point 120 and point_in_vedio 5 give 125; both the new total and the 5 are
        // passed to UpdateMysql.
        point = point+point_in_vedio;
        databaseUpdate();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(watch_vedio.this, "Video Ad Left Application",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Toast.makeText(watch_vedio.this, "Completed",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // The ad object is resumed before the activity's own onResume and paused before its
        // onPause.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }



    public void databaseUpdate(){
        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object with a boolean "success"; a non-JSON reply
                    // or a missing key goes to the catch branch and shows "error".
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        Toast.makeText(watch_vedio.this, getString(R.string.Data_updated)+"\nClick the Refresh button", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else {
                        // The user stays on this screen, and point is not rolled back, so it still
                        // includes the reward.
                        Toast.makeText(watch_vedio.this, getString(R.string.try_later_hour), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(watch_vedio.this, "error", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The device tag is the wlan0 address followed by "Vdeio"; when getMacAddr returns "", the
        // tag is only that suffix.
        UpdateMysql updateMysql = new UpdateMysql(emailLogIn,passwordLogIn,point,point_in_vedio,getMacAddr()+"Vdeio",
                "point_vedio",responseListener,this,key);
        RequestQueue queue = Volley.newRequestQueue(watch_vedio.this);
        // Stops the one-off queue once its single request has finished.
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(updateMysql);
    }


    public void LoadSating() {
        // Reads the same "Rsavechange" preferences file that web writes its "result" key to;
        // either value is "0" when no login has been saved.
        SharedPreferences perf = getSharedPreferences("Rsavechange", MODE_PRIVATE);
        emailLogIn = perf.getString("emailLogIn", "0");
        passwordLogIn = perf.getString("passwordLogIn", "0");
    }

    /**
     * Returns the hardware address of the wlan0 interface as lowercase hex pairs joined by colons,
     * or "" when there is no wlan0, when the address is null, or when any exception occurs.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interface names are compared without regard to case; every other interface is
                // skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // The mask reads the byte as unsigned: byte -1 becomes 255, giving "ff", and
                    // 10 gives "a", which the next line pads to "0a".
                    String c=Integer.toHexString(b & 0xFF);
                    if(c.length()==1) c="0"+c;
                    res1.append(c+":");
                }

                // Drops the trailing colon, so "0a:ff:" becomes "0a:ff".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                // Returns at the first wlan0 interface found.
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

}
