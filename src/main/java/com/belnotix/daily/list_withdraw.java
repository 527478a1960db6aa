/*
 * Shows a grid of withdrawal offers, fetched as a JSON array from a URL built from string
 * resources, and lets the user trade their point balance for one of them. onCreate reads the user
 * id, point balance, w_point and key from the launching Intent, restores the saved login and
 * withdraw address from the "Rsavechange" preferences, starts the offer download and schedules an
 * interstitial ad. Tapping an offer checks the balance and the address field, then asks for
 * confirmation; on confirm, send_order queues a SendOrderWithdraw request carrying the order text.
 * On a success reply the address is saved and the shown balance is lowered locally. The "Please"
 * view is made visible when each request starts and hidden again in its response handlers.
 */
package com.belnotix.daily;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.SendOrderWithdraw;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class list_withdraw extends AppCompatActivity {
    String passwordLogIn, emailLogIn;
    /**
     * Assigned in LoadAllDatabaseOffers just before the GET request that uses it.
     */
    private static String URL_PRODUCTS ;
    /**
     * Progress overlay, looked up in onCreate and again in LoadAllDatabaseOffers.
     */
    View Please;
    GridView listView;
    /**
     * Replaced by a new empty list on each offer load and filled only when the server reply
     * parses; the grid gets no adapter until then, so no clicks can index into it early.
     */
    ArrayList<ListItem> items;
    AdapterWithdraw adapterWithdraw;
    EditText  entre_edit;
    /**
     * Read from and written back to preferences; nothing in this class changes it in between.
     */
    String check_select="";
    private InterstitialAd mInterstitialAd;
    /**
     * point is the balance shown and compared against each offer's min_point; it drops locally
     * after a successful order.
     */
    int user_id,point,w_point;
    float point_wihtdraw;
    TextView point_title;
    String key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_list_withdraw);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ads_bayni));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading after each close means a later show call has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        Intent intent_my=getIntent();
         // Missing extras default to 0, and key is null if absent.
         user_id=intent_my.getIntExtra("user_id",0);
         point=intent_my.getIntExtra("point",0);
         w_point=intent_my.getIntExtra("w_point",0);
        key=intent_my.getStringExtra("key");

        entre_edit=((EditText) findViewById(R.id.entre_edit));
        listView=(GridView)findViewById(R.id.listview);

        // Must run after entre_edit is found at the line above, because it writes the saved
        // address into that field.
        LoadSating();
        point_title=((TextView) findViewById(R.id.point_title));
        point_title.setText(getString(R.string.point)+" "+point);

        Please=findViewById(R.id.Please);

        point_wihtdraw=w_point;
        LoadAllDatabaseOffers();
        StarAdsAdmob();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The check uses a strict greater-than. With min_point 500, a balance of 300 gets
                // the toast, while a balance of exactly 500 passes.
                if(items.get(position).min_point>point) {
                    Toast.makeText(list_withdraw.this, " Points are not enough \n" +
                            " النقاط غير كافية", Toast.LENGTH_SHORT).show();
                }
                else if(entre_edit.getText().toString().equals("")){
                    Toast.makeText(list_withdraw.this, " Email Or Tel Empty ", Toast.LENGTH_SHORT).show();
                }
                else{


                    final String en_n = "Email: "+emailLogIn+"\n";
                    final String type_n = "Type: "+items.get(position).title+"\n";
                    final String email_withdraw = "Email W: "+entre_edit.getText().toString()+"\n";
                    final String p_n = "Points Withdraw: -"+items.get(position).min_point+" Point\n";
                    final String p_p = "Price: "+items.get(position).price+"\n";

                    // For an offer titled "X" priced "5$" with min_point 500, the text reads
                    // "Email: <login>\nType: X\nEmail W: <field>\nPoints Withdraw: -500
                    // Point\nPrice: 5$\n". The dialog shows all of it except the login line.
                    final String order = en_n+type_n+email_withdraw+p_n+p_p;

                    AlertDialog.Builder builder;
                    // Uses the Material alert theme on API 21 and above, and the default dialog
                    // theme below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(list_withdraw.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(list_withdraw.this);
                    }

                    builder.setTitle("Withdraw")
                            .setMessage("You asked :\n\n"+type_n+email_withdraw+p_n+p_p)

                            .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is final, so the confirm handler sends the offer
                                    // that was tapped.
                                    send_order(order,position);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }

            }

});

}


    public void send_order(String order, final int position){


        // Flag the order when an su binary is present on the device
        if(findBinary("su")){
            // Appends a marker line to the order text sent to the server.
            order=order+"\n Rooted";
        }

        final String finalOrder=order;
        // The cost is read once here and passed to the request together with the order text.
        final int min_point=items.get(position).min_point;

        Please.setVisibility(View.VISIBLE);

    Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {

                        // Persists the withdraw address, so the next LoadSating refills the field.
                        SaveSating();


                        // Only the local copy changes. For example, 1200 - 500 shows 700, but the
                        // Intent extras that started this screen keep the old value.
                        point=point-items.get(position).min_point;
                        point_title.setText(getString(R.string.point)+" "+point);

                        Toast.makeText(list_withdraw.this,"Send Order  \n  See Requests \n \u0631\u0627\u062c\u0639 \u0627\u0644\u0637\u0644\u0628\u0627\u062a ", Toast.LENGTH_SHORT).show();
                        Please.setVisibility(View.INVISIBLE);

                    } else    {
                        Please.setVisibility(View.INVISIBLE);

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(list_withdraw.this);
                        builder.setMessage(getString(R.string.try_later))
                                .setNegativeButton(getString(R.string.ok), null)
                                .create()
                                .show();


                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON object with a boolean "success" lands here.
                    e.printStackTrace();
                    Toast.makeText(list_withdraw.this,"error", Toast.LENGTH_SHORT).show();
                    Please.setVisibility(View.INVISIBLE);
                }
            }
        };


    // Create the Volley request queue
    RequestQueue queue = Volley.newRequestQueue(this);
    // Each call creates its own queue, and this stops it once its single request finishes so its
    // threads do not linger.
    queue.addRequestFinishedListener(request -> queue.stop());

    // Add the request to the request queue
      SendOrderWithdraw sendOrderWithdraw = new SendOrderWithdraw(emailLogIn,passwordLogIn,min_point,finalOrder,responseListener,list_withdraw.this,key);
      queue.add(sendOrderWithdraw);

    }

    /**
     * Waits 6000 ms, then shows the interstitial only if it has loaded by then. Otherwise nothing
     * is shown and there is no retry.
     */
    public void StarAdsAdmob(){
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        };
        handler.postDelayed(runnable, 6000);
    }

    public void LoadSating() {

        SharedPreferences settings = getSharedPreferences("Rsavechange", MODE_PRIVATE);
        // Missing login values default to the string "0".
        emailLogIn = settings.getString("emailLogIn", "0");
        passwordLogIn = settings.getString("passwordLogIn", "0");
        check_select=settings.getString("check_select","");
        // A null default leaves the field empty when no address was saved.
        entre_edit.setText(settings.getString("email_withdraw",null));

    }

    public void SaveSating() {
        SharedPreferences settings = getSharedPreferences("Rsavechange", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("check_select",check_select);

        editor.putString("email_withdraw",entre_edit.getText().toString());
        editor.apply();
    }

    /**
     * Opens the web activity with the "terms" page and the same key. The view argument is not
     * used.
     */
    public void terms(View view) {
        Intent intent = new Intent(list_withdraw.this , web.class);
        intent.putExtra("web", "terms");
        intent.putExtra("key", key);
        startActivity(intent);

    }


    /**
     * Checks each listed directory for a file named binaryName and stops at the first hit. It
     * returns false when none exists. Only existence is tested, not whether the file can run.
     */
    public static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/"};
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }


    public void btn_Back(View view) {
        onBackPressed();
    }




    public void LoadAllDatabaseOffers() {

        // Joins the site base string with the list path string.
        URL_PRODUCTS = getResources().getString(R.string.site)+getResources().getString(R.string.list_withdraw);

        Please = findViewById(R.id.Please);
        Please.setVisibility(View.VISIBLE);

        // A fresh list per call means a reload replaces the old offers instead of appending to
        // them.
        items = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // Every element needs the keys id, img_url, title, min_point and
                            // price. A missing key throws, which ends the loop, skips setting the
                            // adapter and shows the maintenance toast.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject offers = array.getJSONObject(i);

                                items.add(new ListItem(
                                        offers.getInt("id"),
                                        offers.getString("img_url"),
                                        offers.getString("title"), offers.getInt("min_point"), offers.getString("price")
                                ));

                            }

                            // The adapter holds the same list object, so positions in the grid
                            // match indexes in items.
                            adapterWithdraw = new AdapterWithdraw(items);
                            listView.setAdapter(adapterWithdraw);
                            Please.setVisibility(View.INVISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();

                            Please.setVisibility(View.INVISIBLE);
                            Toast.makeText(list_withdraw.this," Catch "+getResources().getString(R.string.maintenance), Toast.LENGTH_SHORT).show();

                        }
                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Please.setVisibility(View.INVISIBLE);
                Toast.makeText(list_withdraw.this,"Error"+getResources().getString(R.string.maintenance), Toast.LENGTH_SHORT).show();

            }
        });


        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);


    }


    /**
     * Binds each ListItem to an item_withdraw row with its image, title, point cost and price.
     */
    class AdapterWithdraw extends BaseAdapter {


        ArrayList<ListItem> Items = new ArrayList<>();


        AdapterWithdraw(ArrayList<ListItem> Items) {

            this.Items = Items;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns only the title string, not the ListItem.
            return Items.get(position).title;
        }


        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row from item_withdraw on every call.
            View myView = getLayoutInflater().inflate(R.layout.item_withdraw, null);

            ImageView Offerimg = (ImageView) myView.findViewById(R.id.Offerimg);
            TextView OfferTitle = (TextView) myView.findViewById(R.id.OfferTitle);
            TextView offerDsc = (TextView) myView.findViewById(R.id.offerDsc);
            TextView price = (TextView) myView.findViewById(R.id.price);


            // Picasso loads the image asynchronously. Any exception is caught, so a bad URL leaves
            // the image empty without breaking the row.
            try {
                  Picasso.with(getBaseContext()).load(Items.get(position).Urlimg).into(Offerimg);

            }catch (Exception e){}

            OfferTitle.setText(Items.get(position).title+" ");
            // Concatenating with "" turns the int into text; setText with a bare int would treat
            // it as a resource id.
            offerDsc.setText(""+Items.get(position).min_point);
            price.setText(Items.get(position).price);



            return myView;
        }


    }

}
