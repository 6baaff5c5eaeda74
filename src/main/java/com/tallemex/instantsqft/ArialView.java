/*
 * Shows a satellite-style map page for an address handed over in the starting Intent: the
 * Display_Street_Name extra becomes the title, and a WebView loads a maps query built from the
 * Street_Name and City_State extras.
 */
package com.tallemex.instantsqft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArialView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arial_view);

        Intent address = getIntent();

        setTitle(address.getStringExtra("Display_Street_Name"));

        WebView arialWebView = findViewById(R.id.arialWebView);

        arialWebView.getSettings().setJavaScriptEnabled(true);

        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        arialWebView.setWebViewClient(new WebViewClient());

        // The extras are appended as they arrive, so callers must already replace spaces with '+':
        // "1234+e+Main+st" and "Mesa+AZ+85210" give q=1234+e+Main+st+Mesa+AZ+85210.
        arialWebView.loadUrl("https://maps.google.com/maps?t=k&q=" + address.getStringExtra("Street_Name") + "+" + address.getStringExtra("City_State"));
    }
}
