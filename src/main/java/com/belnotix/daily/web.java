/*
 * Shows a web page inside the app, chosen by the "web" extra. For terms, contact, about and
 * private it loads a fixed page built from the site string resource plus a path resource. The
 * other known modes load the "site" extra as given, and show_ref sends it a POST instead. Each
 * time a page finishes loading, its URL is added to archiveLinks, saved under "result" in the
 * "Rsavechange" preferences and shown in linkSite. A long press on linkSite copies the current
 * URL, and back steps through the WebView history before leaving.
 */
package com.belnotix.daily;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class web extends AppCompatActivity {


    private static final String TAG = "MainActivity";

    View please;
    /**
     * Overwritten with the "web" extra in onCreate; the equals checks below call methods on that
     * value.
     */
    String web = "";
    /**
     * Grows by one newline-separated URL for each page that finishes loading in this activity
     * instance.
     */
    String archiveLinks;
    WebView webviewOk;
    TextView linkSite;

    private AdView mAdView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_web);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Intent nm = getIntent();
        web = nm.getStringExtra("web");

        linkSite = (TextView) findViewById(R.id.linkSite);
        webviewOk = (WebView) findViewById(R.id.webviewOk);

        webviewOk.getSettings().setJavaScriptEnabled(true);
        webviewOk.getSettings().setBuiltInZoomControls(true);
        // Fixes page text at 100 percent zoom.
        webviewOk.getSettings().setTextZoom(100);

        // These are separate ifs rather than else-if chains; the values are distinct, so at most
        // one branch runs, and an unknown value loads nothing.
        if (web.equals("terms")) {
            webviewOk.loadUrl(getString(R.string.site) + getString(R.string.terms_url));
        }
        if (web.equals("contact")) {
            webviewOk.loadUrl(getString(R.string.site) + getString(R.string.ic_countact));
        }
        if (web.equals("about")) {
            webviewOk.loadUrl(getString(R.string.site) + getString(R.string.ic_about));
        }
        if (web.equals("private")) {
            webviewOk.loadUrl(getString(R.string.site) + getString(R.string.ic_privacy));
        }

        // Each of these modes loads the "site" extra unchanged.
        if (web.equals("cpas")) {
            String site = nm.getStringExtra("site");
            webviewOk.loadUrl(site);
        }
        if (web.equals("show_ref")) {
            String site = nm.getStringExtra("site");
            // the password goes in the request's body, out of the address and the saved pages
            webviewOk.postUrl(site, ("key=" + Uri.encode(nm.getStringExtra("passwordLogIn"))).getBytes());
        }
        if (web.equals("suport")) {
            String site = nm.getStringExtra("site");
            webviewOk.loadUrl(site);
        }
        if (web.equals("recordes")) {
            String site = nm.getStringExtra("site");
            webviewOk.loadUrl(site);
        }
        if (web.equals("buy")) {
            String site = nm.getStringExtra("site");
            webviewOk.loadUrl(site);
        }
        if (web.equals("add_offer")) {
            String site = nm.getStringExtra("site");
            webviewOk.loadUrl(site);
        }
        if (web.equals("change_pass")) {
            String site = nm.getStringExtra("site");
            webviewOk.loadUrl(site);
        }

        // linkSite shows the mode name first; it is replaced by the page URL once loading
        // completes.
        linkSite.setText(web);


        webviewOk.setWebViewClient(new InsideWebViewClient());
        webviewOk.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Only a finished load is recorded; e.g. opening the terms page adds its address
                // as one new line and saves the whole history.
                if (newProgress == 100) {
                    archiveLinks = archiveLinks + "\n" + webviewOk.getUrl();
                    SaveSating();
                    linkSite.setText(webviewOk.getUrl());
                }
            }
        });

        linkSite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", webviewOk.getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(web.this, "link Copy", Toast.LENGTH_SHORT).show();

                // Returning false leaves the long press unconsumed, so other long-click handling
                // can still run.
                return false;
            }
        });

    }

    class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Force links to be opened inside WebView and not in Default Browser
            view.loadUrl(url);
            // Returning true tells the WebView that the app has handled the navigation itself.
            return true;
        }
    }


    public void btn_Back(View v) {
        // Closes the activity at once and skips the WebView history, unlike the system back key.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when no earlier page
        // remains.
        if (webviewOk.canGoBack()) {
            webviewOk.goBack();
        } else {
            super.onBackPressed();
        }
    }


    public void SaveSating() {
        SharedPreferences perf;

        perf = getSharedPreferences("Rsavechange", MODE_PRIVATE);
        SharedPreferences.Editor editor = perf.edit();
        // Each save overwrites "result" with the whole history; apply writes it in the background.
        editor.putString("result", archiveLinks);
        editor.apply();
    }


}
