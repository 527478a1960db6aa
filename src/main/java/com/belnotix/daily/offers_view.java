/*
 * Shows one category of offers (apps, games, vedios or cpas) fetched with Volley, keeps those for
 * the user's country, and awards points when the user comes back after spending enough time on
 * one. A tap records the row in ii, opens the offer's link and starts a one-second Handler tick
 * that counts up view. onRestart stops the tick and checks whether the offer's package name can be
 * found: among launcher apps, in a stored preferences string, or among Download file names. On a
 * match it adds the offer's points, writes the current period to a per-offer file on external
 * storage and reports the completion to the server, which then reloads the list. leadText reads
 * that same file to paint offers already done in this period red. The tapped offer is always found
 * through items.get(ii).
 */
package com.belnotix.daily;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnotix.daily.connetMysql.update_offer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the extras user_id, point, hourWeb, table_data, get_my_country and key in onCreate;
 * table_data must be non-null because many methods call equals on it.
 */
public class offers_view extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private InterstitialAd mInterstitialAd;

    ListView listviesoffers;
    AdapterOffers adapterOffers;

    /**
     * Filtered offers in list order, so a list position indexes this list directly;
     * LoadAllDatabaseOffers replaces it with a new list on each load.
     */
    ArrayList<ListItem> items;
    /**
     * Set by LoadAllDatabaseOffers from table_data; when table_data matches none of the four
     * categories it keeps whatever value it last had.
     */
    private static String URL_PRODUCTS;
    View Please;
    String emailLogIn, passwordLogIn, dateWeb;
    String archiveLinks;
    /**
     * The default is overwritten in onCreate by the get_my_country extra; it is compared against
     * each offer's country field.
     */
    String table_data, get_my_country = "All country";

    TextView title_point;

    int user_id, hourWeb;
    /**
     * ii is the index of the tapped offer, view counts one-second ticks since the tap, TimeView is
     * the tick count the offer requires, Point_Offer is its reward, and point is the running total
     * shown in the title.
     */
    int ii, view = 0, TimeView, Point_Offer = 0, point = 0;
    String key;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_view);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The listener loads a fresh interstitial every time one is closed, so another is ready
        // next time.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ads_bayni));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        Intent i = getIntent();
        user_id = i.getIntExtra("user_id", 0);
        point = i.getIntExtra("point", 0);
        hourWeb = i.getIntExtra("hourWeb", 0);
        table_data = i.getStringExtra("table_data");
        get_my_country = i.getStringExtra("get_my_country");
        key = i.getStringExtra("key");

        // Builds the period key that is stored per offer: six digits of year and month for apps
        // and games, eight digits including the day for the others. Apps and games are therefore
        // marked done for the whole month, other categories only for the day.
        SimpleDateFormat formatdate;

        if (table_data.equals("apps") || table_data.equals("games")) {
            formatdate = new SimpleDateFormat("yyyyMM");
        } else {
            formatdate = new SimpleDateFormat("yyyyMMdd");
        }

        Calendar calldate = Calendar.getInstance();
        dateWeb = formatdate.format(calldate.getTime());

        title_point = (TextView) findViewById(R.id.point);

        title_point.setText(getString(R.string.point) + " " + point);

        TextView titleOffer = (TextView) findViewById(R.id.titleOffer);
        titleOffer.setText(table_data);

        listviesoffers = (ListView) findViewById(R.id.listviesOffers);

        listviesoffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ii is set first because every later check and the server update read
                // items.get(ii).
                ii = position;
                try {
                    // cpas offers open in the in-app web activity, which also receives the key.
                    // Other offers go to any app that handles ACTION_VIEW. A malformed URL or no
                    // handler throws, which ends in the "No link" toast.
                    if (table_data.equals("cpas")) {
                        Intent called = new Intent(offers_view.this, web.class);
                        called.putExtra("web", "cpas");
                        called.putExtra("site", items.get(position).urlOffer);
                        called.putExtra("key", key);
                        startActivity(called);
                    } else {
                        Uri uri = Uri.parse(items.get(position).urlOffer);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivityForResult(intent, 100);
                    }

                } catch (Exception e) {
                    Toast.makeText(offers_view.this, "No link", Toast.LENGTH_SHORT).show();
                }

                // The tick starts even if the link failed to open, so returning still runs the
                // reward checks in onRestart.
                TimeView = items.get(position).TimeView;
                Point_Offer = items.get(position).Point;
                timer();
            }
        });
        // Loads the stored credentials and archiveLinks before the first list load and any later
        // update.
        LoadSating();
        LoadAllDatabaseOffers();

    }


    /**
     * Picks the endpoint for the category, shows the progress view, and fills items from the JSON
     * array the server returns. The progress view is hidden again on success, on a parse error and
     * on a network error.
     */
    public void LoadAllDatabaseOffers() {

        if (table_data.equals("apps")) {
            URL_PRODUCTS = getResources().getString(R.string.site) + getResources().getString(R.string.app);
        }
        if (table_data.equals("games")) {
            URL_PRODUCTS = getResources().getString(R.string.site) + getResources().getString(R.string.game);
        }
        if (table_data.equals("vedios")) {
            URL_PRODUCTS = getResources().getString(R.string.site) + getResources().getString(R.string.vedio);
        }
        if (table_data.equals("cpas")) {
            URL_PRODUCTS = getResources().getString(R.string.site) + getResources().getString(R.string.cpa);
        }

        Please = findViewById(R.id.Please);
        Please.setVisibility(View.VISIBLE);

        // A fresh list on each load, so a reload after a reward does not duplicate rows.
        items = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_PRODUCTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray heroArray = new JSONArray(response);

                    for (int i = 0; i < heroArray.length(); i++) {

                        JSONObject obj = heroArray.getJSONObject(i);
                        // Keeps an offer only if urlOffer is non-empty and cases is "true". With
                        // the non-short-circuit &, both fields are read, so a missing key throws
                        // JSONException either way.
                        if (!obj.getString("urlOffer").equals("") & obj.getString("cases").equals("true")) {
                            // Keeps offers whose Pr is at least their point value. For example, Pr
                            // 50 and point 10 is kept, while Pr 5 and point 10 is dropped.
                            if (obj.getInt("Pr") >= obj.getInt("point")) {

                                // Matches the country exactly, or accepts "All country". For a
                                // user in "FR", offers for "FR" and "All country" are kept and one
                                // for "DE" is dropped.
                                if (get_my_country.equals(obj.getString("country"))) {
                                    items.add(new ListItem(
                                            obj.getInt("id_offer"),
                                            obj.getString("img_url"),
                                            obj.getString("title"),
                                            obj.getString("descreption"),
                                            obj.getInt("point"),
                                            obj.getInt("time_melliseconde"),
                                            obj.getString("urlOffer"),
                                            obj.getString("Pn"),
                                            obj.getInt("Pr"),
                                            obj.getInt("installs"),
                                            obj.getString("country")
                                    ));
                                } else {
                                    if (obj.getString("country").equals("All country")) {
                                        items.add(new ListItem(
                                                obj.getInt("id_offer"),
                                                obj.getString("img_url"),
                                                obj.getString("title"),
                                                obj.getString("descreption"),
                                                obj.getInt("point"),
                                                obj.getInt("time_melliseconde"),
                                                obj.getString("urlOffer"),
                                                obj.getString("Pn"),
                                                obj.getInt("Pr"),
                                                obj.getInt("installs"),
                                                obj.getString("country")
                                        ));

                                    }
                                }
                            }
                        }
                    }

                    // The adapter is set only after the whole array parses. A JSONException
                    // partway through shows the maintenance toast and sets no new adapter.
                    adapterOffers = new AdapterOffers(items);
                    listviesoffers.setAdapter(adapterOffers);

                    Please.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Please.setVisibility(View.INVISIBLE);
                    Toast.makeText(offers_view.this, " Catch " + getResources().getString(R.string.maintenance), Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Please.setVisibility(View.INVISIBLE);
                        Toast.makeText(offers_view.this, "Error" + getResources().getString(R.string.maintenance), Toast.LENGTH_SHORT).show();
                    }
                });

        // Each request gets its own queue, which is stopped once its single request finishes.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(stringRequest);
    }

    /**
     * Binds ListItem fields to offers_view_item rows and colours each row by its install count and
     * completion state.
     */
    class AdapterOffers extends BaseAdapter {
        ArrayList<ListItem> Items = new ArrayList<>();

        AdapterOffers(ArrayList<ListItem> Items) {
            this.Items = Items;
        }

        @Override
        public int getCount() {
            return Items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the offer's title, not the ListItem itself.
            return Items.get(position).title;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, so nothing from a previous row carries over.
            View v = getLayoutInflater().inflate(R.layout.offers_view_item, null);

            ImageView offerImg = (ImageView) v.findViewById(R.id.OfferimgView);
            TextView offerTitle = (TextView) v.findViewById(R.id.OfferTitleView);
            TextView offerDsc = (TextView) v.findViewById(R.id.offerDscView);
            TextView offerPoint = (TextView) v.findViewById(R.id.BtnOffersView);
            TextView point_rrm = (TextView) v.findViewById(R.id.point_rrm);
            TextView img_install_veiw = (TextView) v.findViewById(R.id.img_install_veiw);
            TextView title_install_veiw = (TextView) v.findViewById(R.id.title_install_veiw);
            TextView time_View = (TextView) v.findViewById(R.id.time_view);
            TextView color_offer = (TextView) v.findViewById(R.id.color_offer);

            // Image load failures are swallowed so the row still shows without a picture.
            try {
                Picasso.with(getBaseContext()).load(Items.get(position).Urlimg).into(offerImg);
            } catch (Exception e) {

            }

            offerTitle.setText(Items.get(position).title);
            offerDsc.setText(Items.get(position).dscption);
            offerPoint.setText("+" + Items.get(position).Point + "\nPoint");
            point_rrm.setText(Items.get(position).point_rem + " " + getString(R.string.point_left) + " ");

            time_View.setText(Items.get(position).TimeView + " " + getString(R.string.seconds));

            // Mark offers already completed in the current period (leadText reads offer ii: the tapped one is kept)
            int tapped = ii;
            ii = position;
            if (leadText()) {
                offerPoint.setBackgroundColor(Color.RED);
            }
            ii = tapped;

            // Apps and games hide both timer views.
            if (table_data.equals("apps") || table_data.equals("games")) {
                TextView timerOffer = (TextView) v.findViewById(R.id.timerOffer);
                timerOffer.setVisibility(View.GONE);
                time_View.setVisibility(View.GONE);

            }


            // cpas and vedios show their installs figure as views with an eye icon; the other
            // categories show it as installs.
            if (table_data.equals("cpas") || table_data.equals("vedios")) {
                img_install_veiw.setBackgroundResource(R.drawable.ic_action_remove_red_eye);
                title_install_veiw.setText(Items.get(position).installs + " view");

            } else {
                img_install_veiw.setBackgroundResource(R.drawable.ic_action_file_download);
                title_install_veiw.setText(Items.get(position).installs + " install");
            }


            // & binds tighter than ||, so this reads (short PackageN and TimeView over 299) or
            // installs == 0. The later checks overwrite the colour: installs 0 gives red, 2 gives
            // yellow, 5 gives green.
            if (Items.get(position).PackageN.length() < 3 & Items.get(position).TimeView > 299 || Items.get(position).installs == 0) {
                color_offer.setBackgroundResource(R.drawable.red_color);
            }
            if (Items.get(position).installs >= 1) {
                color_offer.setBackgroundResource(R.drawable.yelow_color);

            }
            if (Items.get(position).installs >= 3) {
                color_offer.setBackgroundResource(R.drawable.green_color);
            }

            return v;
        }
    }

    public void btn_Back(View v) {
        super.onBackPressed();
    }

    /**
     * Schedules run one second ahead, and run calls timer again, so ticks repeat every second
     * until removeCallbacks. Because view is incremented right away, the tap itself counts as one
     * tick.
     */
    public void timer() {
        handler.postDelayed(run, 1000);
        view += 1;

    }

    /**
     * Called when the activity comes back after being stopped, for example after the browser. view
     * > 0 limits the checks to returns that follow a tap. With TimeView 30, the user must be away
     * long enough for 30 ticks.
     */
    @Override
    protected void onRestart() {
        handler.removeCallbacks(run);

        // view counts from a tap on an offer: none since the last return, nothing to check
        if (view > 0 && view >= TimeView) {
            // The || short-circuits, so later checks are skipped once one matches.
            if (getPackageNameApps() || searchString() || getAllFillesDownload()) {
                handler.removeCallbacks(run);
                view = 0;

                // point is raised before databaseUpdate so the title shows the new total when the
                // server reports success; saveText must run while ii still points at the offer.
                point += Point_Offer;
                saveText(dateWeb);
                databaseUpdate();

            }

        }
        // Reset on every return, so an unrewarded return needs a new tap to start counting again.
        view = 0;

        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        handler.removeCallbacks(run);
        super.onDestroy();
    }

    Runnable run = new Runnable() {
        @Override
        public void run() {
            timer();


        }
    };
    /**
     * Created at field initialisation on the main thread, so the ticks run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Concatenates the text of every launcher activity's ResolveInfo and does a substring search
     * for the tapped offer's PackageN in it.
     */
    public boolean getPackageNameApps() {

        String linkApps = null;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(intent, 0);

        for (int i = 0; i <= pkgAppsList.size() - 1; i++) {
            linkApps = linkApps + pkgAppsList.get(i).toString();
        }
        return linkApps.contains(items.get(ii).PackageN);
    }

    /**
     * Reloads the preferences first so the latest stored "result" value is searched; an absent key
     * gives "0".
     */
    public boolean searchString() {
        LoadSating();
        boolean b = false;
        String apps = items.get(ii).PackageN;
        if (archiveLinks.contains(apps)) {
            b = true;
        }
        return b;
    }

    /**
     * Joins the names of files in the external Download directory with newlines and searches them
     * for the offer's PackageN. A directory that cannot be listed gives null files and a false
     * result.
     */
    public boolean getAllFillesDownload() {
        boolean get = false;
        String path = Environment.getExternalStorageDirectory().toString() + "/Download";
        File directory = new File(path);
        File[] files = directory.listFiles();
        String get_file = null;

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                get_file = get_file + "\n" + files[i].getName();
            }
        }
        if (get_file != null && get_file.contains(items.get(ii).PackageN)) {
            get = true;
        }
        return get;
    }

    /**
     * Sends the credentials, offer id, table_data, key and a tag through update_offer. The tag is
     * the wlan0 MAC plus "Offer", the id and the category; for offer 12 in apps it ends in
     * "Offer12apps". On success it refreshes the title and reloads the list, which repaints the
     * offer red through leadText; otherwise it shows a dialog.
     */
    public void databaseUpdate() {
        Please.setVisibility(View.VISIBLE);

        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {
                        Please.setVisibility(View.INVISIBLE);
                        Toast.makeText(offers_view.this, getString(R.string.Data_updated), Toast.LENGTH_SHORT).show();
                        title_point.setText(getString(R.string.point) + " " + point);
                        LoadAllDatabaseOffers();
                    } else {
                        Please.setVisibility(View.INVISIBLE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(offers_view.this);
                        builder.setMessage(getString(R.string.try_later_month));
                        builder.setNegativeButton(getString(R.string.ok), null).create().show();
                    }
                } catch (JSONException e) {
                    Please.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        };


        update_offer UpdateRequest = new update_offer(
                emailLogIn,
                passwordLogIn,
                items.get(ii).id_offer,
                getMacAddr() + "Offer" + items.get(ii).id_offer + table_data,
                table_data, responseListener, offers_view.this, key);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.add(UpdateRequest);

    }

    /**
     * Reads the shared "Rsavechange" preferences; each missing value becomes "0".
     */
    public void LoadSating() {
        SharedPreferences sharedPreferences = getSharedPreferences("Rsavechange", Context.MODE_PRIVATE);
        emailLogIn = sharedPreferences.getString("emailLogIn", "0");
        passwordLogIn = sharedPreferences.getString("passwordLogIn", "0");
        archiveLinks = sharedPreferences.getString("result", "0");
    }

    /**
     * Returns the wlan0 hardware address as colon-separated two-digit lowercase hex, for example
     * bytes 0x0A and 0xFF give "0a:ff". Returns "" when there is no wlan0, its address is null, or
     * any exception occurs.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;

                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";

                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // b & 0xFF stops sign extension, so byte -1 becomes "ff" rather than
                    // "ffffffff".
                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    res1.append(hex + ":");
                }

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
     * The file name is "OFFER", the codeSaveFile string, the offer id and the category, in the
     * external storage root. Deleting the file before reopening it in append mode leaves only the
     * new text in it. IO errors are ignored.
     */
    public void saveText(String textSave) {

        try {
            File root = Environment.getExternalStorageDirectory();
            File myFile = new File(root, "OFFER" + getString(R.string.codeSaveFile) + items.get(ii).id_offer + table_data);
            myFile.delete();
            FileOutputStream out = new FileOutputStream(myFile, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(out);

            myOutWriter.append("" + textSave);
            myOutWriter.close();
            out.close();
            myFile.isHidden();

        } catch (IOException e) {

        }
    }

    /**
     * Recomputes dateWeb with the same format as onCreate, which also refreshes the value saveText
     * later writes. It returns true when the first line of the offer's file equals the current
     * period. A missing file leaves savedTextAdes as "" and gives false.
     */
    public boolean leadText() {

        SimpleDateFormat formatdate;

        if (table_data.equals("apps") || table_data.equals("games")) {
            formatdate = new SimpleDateFormat("yyyyMM");
        } else {
            formatdate = new SimpleDateFormat("yyyyMMdd");
        }

        Calendar calldate = Calendar.getInstance();
        dateWeb = formatdate.format(calldate.getTime());


        String savedTextAdes = "";

        try {
            File root = Environment.getExternalStorageDirectory();
            File myFile = new File(root, "OFFER" + getString(R.string.codeSaveFile) + items.get(ii).id_offer + table_data);
            BufferedReader myReader = new BufferedReader(new FileReader(myFile));

            savedTextAdes = myReader.readLine();

            myReader.close();

        } catch (IOException e) {

        }
        return savedTextAdes.equals(dateWeb);
    }


}
