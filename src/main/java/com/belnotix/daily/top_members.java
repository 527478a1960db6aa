/*
 * Shows a ranked list of users fetched from the server. onCreate reads the caller's point total
 * and login email from the launching Intent, shows the points, then calls LoadAllDatabaseUsers.
 * That method sends one Volley GET and parses the JSON array reply into ListItem rows for
 * AdapterUsers. The adapter numbers the rows from 1 and marks the row whose email equals
 * emailLogIn. The "Please" view is shown for the length of the request and hidden on success, on a
 * parse failure or on a network error.
 */
package com.belnotix.daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class top_members extends AppCompatActivity {
    /**
     * Static, so all instances share it; it is rebuilt from two string resources on every
     * LoadAllDatabaseUsers call.
     */
    private static String URL_PRODUCTS ;

    int point =0;
    String emailLogIn;

    ListView listviesTopUsers;
    TextView titleOffer;
    AdapterUsers adapterUsers;
    ArrayList<ListItem> items;//לצגת אותם בלאיסט ויו
    View Please;
    String key;

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_top_members);

        Intent nm = getIntent();
        // Defaults to 0 when the Intent carries no "point" extra.
        point=nm.getIntExtra("point",0);
        // getStringExtra gives null when the extra is absent; getView later calls equals on this
        // value.
        emailLogIn=nm.getStringExtra("emailLogIn");

        ((TextView)findViewById(R.id.point)).setText(point+" Points");

        titleOffer=(TextView)findViewById(R.id.titleOffer);
        listviesTopUsers=(ListView)findViewById(R.id.listviesTopUsers);
        Please=findViewById(R.id.Please);

        LoadAllDatabaseUsers();
    }

    public void LoadAllDatabaseUsers(){
        URL_PRODUCTS =getResources().getString(R.string.site)+getResources().getString(R.string.list_top_user);
        Please.setVisibility(View.VISIBLE);
        // A fresh list on each call keeps a repeated load from adding to the rows of an earlier
        // one.
        items = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a top-level JSON array; anything else throws JSONException
                    // and goes to the catch branch.
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each object needs all four keys; one missing key throws and ends the
                        // loop, so no rows are shown, because the adapter is attached only after
                        // the loop.
                        items.add(new ListItem(jsonObject.getString("name_user"),
                                jsonObject.getString("email_user"),
                                jsonObject.getInt("point_user"),
                                jsonObject.getString("country_user")
                        ));

                    }
                    adapterUsers = new AdapterUsers(items);
                    listviesTopUsers.setAdapter(adapterUsers);
                    Please.setVisibility(View.INVISIBLE);
                    // The count comes from the array itself, e.g. 25 objects give "25 Users ".
                    titleOffer.setText(jsonArray.length()+" Users ");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Please.setVisibility(View.INVISIBLE);
                    Toast.makeText(top_members.this,"catsh",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Please.setVisibility(View.INVISIBLE);
                Toast.makeText(top_members.this,"error",Toast.LENGTH_SHORT).show();
            }
        });
        // A new queue per call; the listener below stops it once this single request has finished.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequest);
    }

    //adapter
    class AdapterUsers extends BaseAdapter {
        /**
         * Replaced by the constructor argument, so the list passed in is the one displayed.
         */
        ArrayList<ListItem> Items = new ArrayList<>();

        AdapterUsers(ArrayList<ListItem> Items) {
            this.Items = Items;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the user's name string, not the ListItem.
            return Items.get(position).name_user;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // A new row is inflated on every call and the recycled view is ignored, so no row
            // keeps the vip background of an earlier row.
            View myView = layoutInflater.inflate(R.layout.item_top_users, null);

            TextView nember_user = (TextView) myView.findViewById(R.id.nember_user);
            TextView img_user = (TextView) myView.findViewById(R.id.img_user);
            TextView name_user = (TextView) myView.findViewById(R.id.name_user);
            TextView email_user = (TextView) myView.findViewById(R.id.email_user);
            TextView point_user = (TextView) myView.findViewById(R.id.point_user);
            TextView country_user = (TextView) myView.findViewById(R.id.country_user);

            LinearLayout linearColor=(LinearLayout)findViewById(R.id.linearColor);

            // The rank is the list position plus one, so the server's order sets the ranking:
            // position 0 shows "1".
            nember_user.setText(""+(position+1));
            // The first letter of the name serves as the avatar text; charAt(0) throws
            // StringIndexOutOfBoundsException on an empty name.
            img_user.setText(""+Items.get(position).name_user.charAt(0));
            name_user.setText(Items.get(position).name_user);
            email_user.setText(Items.get(position).email_user);
            point_user.setText("+"+Items.get(position).point_user+" Points");
          country_user.setText(Items.get(position).country_user);

            // An exact, case-sensitive match picks out the signed-in user's row.
            if(emailLogIn.equals(Items.get(position).email_user)){
                img_user.setBackgroundResource(R.drawable.item_vip);
            }

            return myView;
        }
    }





    /**
     * Leaves the screen through the normal back handling.
     */
    public void btn_Back(View v) {
        onBackPressed();
    }
}
