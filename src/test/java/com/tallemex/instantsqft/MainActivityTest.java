/*
 * Robolectric tests that drive MainActivity's address form and check its square-footage lookup and
 * its launch of ArialView. Before any test runs, the HTTP proxy system properties point at a local
 * PropertyServiceStub, so the app's property-service requests are answered from the stub's
 * records. stubPort keeps that port so that a test that redirects the proxy can restore it. The
 * click helper fills both fields, presses one button and returns the square-feet view that the
 * assertions read.
 */
package com.tallemex.instantsqft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import java.net.ServerSocket;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import propertyservice.PropertyServiceStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MainActivityTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly built activity,
     * created after pointAppAtStub has set the proxy.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    static String stubPort;

    @BeforeClass
    public static void pointAppAtStub() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is saved in stubPort while it is set, so failedRequestShowsToastAndNotFound can
        // switch back to the stub afterwards.
        System.setProperty("http.proxyPort", stubPort = "" + PropertyServiceStub.start().getAddress().getPort());
    }

    TextView click(int button, String street, String cityState) {
        ((EditText) activity.findViewById(R.id.editTextStreetName)).setText(street);
        ((EditText) activity.findViewById(R.id.editTextCityState)).setText(cityState);
        activity.findViewById(button).performClick();
        return activity.findViewById(R.id.sqFtView);
    }

    @Test
    public void startShowsAddressForm() {
        for (int id : new int[] {R.id.buttonSqFt, R.id.buttonArialView, R.id.zillowLink}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void squareFeetFoundThenNotFound() {
        // The typed address keeps its "." and ",", so a match depends on the lookup ignoring
        // punctuation.
        TextView sqFtView = click(R.id.buttonSqFt, "1234 e. Main st", "Mesa, AZ 85210");
        assertEquals("Property Sqare Feet:\n1850 sq ft", sqFtView.getText().toString());
        // getTextSize is in pixels: 40 for a found result, and 20 for the not-found message
        // checked below.
        assertEquals(40f, sqFtView.getTextSize(), 0.01f);
        assertTrue(((TextView) activity.findViewById(R.id.zillowLink)).getText().toString().endsWith("https://www.zillow.com/"));

        click(R.id.buttonSqFt, "1 Nowhere st", "Mesa AZ 85210");
        assertTrue(sqFtView.getText().toString().startsWith("Sorry, I couldn't find that property."));
        assertEquals(20f, sqFtView.getTextSize(), 0.01f);
    }

    @Test(timeout = 20000)
    public void failedRequestShowsToastAndNotFound() throws Exception {
        // A socket bound to a free port queues connections but never replies, so the app's request
        // can only end by its own timeout. The 9000 ms check requires that timeout to come well
        // before then, and the 20 s test timeout stops a hang.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            long start = System.currentTimeMillis();
            TextView sqFtView = click(R.id.buttonSqFt, "1234 e Main st", "Mesa AZ 85210");
            assertTrue(System.currentTimeMillis() - start < 9000);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Check your internet connection"));
            assertTrue(sqFtView.getText().toString().startsWith("Sorry"));
        } finally {
            // This is restored in finally so that later tests still reach the stub if an assertion
            // fails.
            System.setProperty("http.proxyPort", stubPort);
        }
    }

    @Test
    public void aerialViewShowsMapOfTypedAddress() {
        click(R.id.buttonArialView, "1234 e. Main st", "Mesa, AZ 85210");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArialView.class.getName(), intent.getComponent().getClassName());
        // The extras carry the typed address with "." and "," dropped and spaces turned to '+',
        // while the title below keeps the text as typed.
        assertEquals("1234+e+Main+st", intent.getStringExtra("Street_Name"));
        assertEquals("Mesa+AZ+85210", intent.getStringExtra("City_State"));

        ArialView arialView = Robolectric.buildActivity(ArialView.class, intent).setup().get();
        assertEquals("1234 e. Main st", arialView.getTitle().toString());
        assertEquals("https://maps.google.com/maps?t=k&q=1234+e+Main+st+Mesa+AZ+85210", shadowOf(arialView.<android.webkit.WebView>findViewById(R.id.arialWebView)).getLastLoadedUrl());
    }
}
