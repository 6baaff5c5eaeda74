/*
 * Looks up a property's finished square footage from a street and a city/state typed by the user.
 * seeSqFt cleans and URL-encodes both fields, builds a Zillow web-service query, runs it on
 * DownloadTask and waits up to 4 seconds for the XML reply. It then pulls the finishedSqFt value
 * out with a regular expression and shows either that value or a not-found message. arialView
 * encodes the same fields the same way and hands them to ArialView as intent extras. The address
 * and result strings are fields that are overwritten on each call.
 */
package com.tallemex.instantsqft;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    String zillowURL;
    String houseNumberStr;
    String streetNameStr;
    String cityStateStr;
    String zipCodeStr;
    String getSqFt;
    String sqFtResult;


    /**
     * Converts density-independent pixels to pixels by multiplying by the screen density; at a
     * density of 2.0, 10 dp gives 20.
     */
    public static float pxFromDp(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // Downloads the given URL and returns the response body as text
    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {

                String result = "";

                URL zillowResultURL = new URL(urls[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) zillowResultURL.openConnection();

                // The connect and the read each time out after 4000 ms, throwing an IOException
                // that ends in the null return below.
                urlConnection.setConnectTimeout(4000);
                urlConnection.setReadTimeout(4000);

                InputStream in = urlConnection.getInputStream();

                InputStreamReader reader = new InputStreamReader(in);

                // Reads one character at a time until read() returns -1 at end of stream,
                // appending each character to result.
                int data = reader.read();

                while (data != -1) {

                    char current = (char) data;

                    result += current;

                    data = reader.read();

                }

                reader.close();

                return result;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only when an exception was caught, so callers get null instead of text.
            return null;
        }
    }

    public void seeSqFt(View view) {

        EditText streetName = (EditText) findViewById(R.id.editTextStreetName);

        EditText cityState = (EditText) findViewById(R.id.editTextCityState);

        //remove commas and periods, replace spaces with '+'

        streetNameStr = Uri.encode(streetName.getText().toString().replaceAll("\\.|\\,|", ""), " ").replaceAll(" ", "+");

        // Uri.encode leaves spaces alone so they can become '+' rather than %20; for example,
        // "Mesa, AZ 85210" loses its comma and becomes "Mesa+AZ+85210".
        cityStateStr = Uri.encode(cityState.getText().toString().replaceAll("\\.|\\,|", ""), " ").replaceAll(" ", "+");

        zillowURL = "http://www.zillow.com/webservice/GetDeepSearchResults.htm?zws-id=ZWS_ID_PLACEHOLDER&address=" +streetNameStr + "&citystatezip=" + cityStateStr + "=";

        //Create AsyncTask and run resulting URL
        DownloadTask task = new DownloadTask();

        // Cleared first so a value from an earlier lookup cannot survive; the null test further
        // down relies on this to choose the not-found message.
        sqFtResult = null;

        try {

            // get() waits up to 4 s for the download, so the response text is ready on the next
            // line; it is null when the download failed.
            getSqFt = task.execute(zillowURL).get(4, TimeUnit.SECONDS);

            // Extract Square Footage information from XML feed from Zillow

            Pattern p1 = Pattern.compile("<finishedSqFt>(.*?)</finishedSqFt>");

            // If the download failed, getSqFt is null and matcher() throws, just as get() throws
            // on a timeout; either exception lands in the catch below and leaves sqFtResult null.
            Matcher m1 = p1.matcher(getSqFt);
            // Each match overwrites the previous one, so the last finishedSqFt element in the
            // reply wins.
            while (m1.find()) {
                sqFtResult = m1.group(1);
            }

        } catch (Exception e) {

            Toast.makeText(MainActivity.this, "Check your internet connection and make sure to enter address fields correctly...", Toast.LENGTH_LONG).show();

        }

        TextView sqFtView = (TextView) findViewById(R.id.sqFtView);

        // Null means no match was found or the lookup failed; this longer message is shown at the
        // smaller text size.
        if (sqFtResult == null) {

            sqFtResult = "Sorry, I couldn't find that property.\n Be sure you entered the address correctly.\n(Format is: 1234 e Main st Mesa AZ 85210)";

            sqFtView.setTextSize(pxFromDp(5, this));

            sqFtView.setText(sqFtResult);

        } else {

            sqFtView.setTextSize(pxFromDp(10, this));

            sqFtView.setText("Property Sqare Feet:" + "\n" + sqFtResult + " sq ft");
        }

        TextView zillowLink = (TextView) findViewById(R.id.zillowLink);

        zillowLink.setText("See more details on" + "\n https://www.zillow.com/");

    }

    public void arialView(View view) {

        Intent goToArialView = new Intent(this, ArialView.class);

        EditText streetName = (EditText) findViewById(R.id.editTextStreetName);

        EditText cityState = (EditText) findViewById(R.id.editTextCityState);

        //remove commas and periods, replace spaces with '+'

        streetNameStr = Uri.encode(streetName.getText().toString().replaceAll("\\.|\\,|", ""), " ").replaceAll(" ", "+");
        cityStateStr = Uri.encode(cityState.getText().toString().replaceAll("\\.|\\,|", ""), " ").replaceAll(" ", "+");


        // The encoded street and city/state go under Street_Name and City_State, while
        // Display_Street_Name carries the street exactly as typed.
        goToArialView.putExtra("Street_Name", streetNameStr);
        goToArialView.putExtra("City_State", cityStateStr);
        goToArialView.putExtra("Display_Street_Name", streetName.getText().toString());

        startActivity(goToArialView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout holding the edit texts and views that seeSqFt and arialView look up
        // by id.
        setContentView(R.layout.activity_main);
    }

}
