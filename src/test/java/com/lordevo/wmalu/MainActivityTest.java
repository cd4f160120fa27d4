/*
 * Runs MainActivity under Robolectric against a local WeatherSite that serves pages from a
 * temporary folder. It checks the layout, the menu actions, the offline, permission and GPS flows,
 * and the parsed lists. A fetching test calls serve() to write pages and place the device, then
 * start(), then Device.awaitFetch(), and only then reads the lists through rows(). The server is
 * kept in site and stopped after each test, and the folder rule removes the pages.
 */
package com.lordevo.wmalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weathersite.WeatherSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Minimal markup for the today page: temperature, phrase, a "--" high/low and a Humidity row.
     * showsTheWeatherInMalayalam asserts what the app makes of each.
     */
    private static final String TODAY = "<div class=today_nowcard-temp><span>30°</span></div>"
            + "<div class=today_nowcard-phrase>Partly Cloudy</div>"
            + "<div class=today_nowcard-hilo><span class=deg-hilo-nowcard>--</span></div>"
            + "<table><tr><th>Humidity</th><td><span>80%</span></td></tr></table>";
    /**
     * A single hourly row. The app still shows twelve hour rows, and the ones beyond it are empty.
     */
    private static final String HOURS = "<table><tr><td><div class=hourly-time><span class=dsx-date>14:00</span></div></td>"
            + "<td class='hidden-cell-sm description'><span>Light Rain</span></td><td class=temp><span>29°</span></td></tr></table>";
    /**
     * The store link that both the rate menu and the share text are expected to carry.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.lordevo.wmalu";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer site;

    @After
    public void stopSite() {
        // serve() may not have run, so site can be null.
        if (site != null) {
            site.stop(0);
        }
    }

    /** Serves the two pages for 9.98,76.28 (none when null) and puts the device there. */
    private void serve(String today, String hours) throws Exception {
        // With null, no files are written and every request gets a 404, but the site still runs
        // and the device is still placed.
        if (today != null) {
            // The paths must match the coordinates given to locate() below, since the app builds
            // its request paths from the fix.
            write("en-IN/weather/today/l/9.98,76.28", today);
            write("en-IN/weather/hourbyhour/l/9.98,76.28", hours);
        }
        // Files are read on each request, so pages written later, as in
        // failedFetchDismissesTheDialog, are served too.
        site = WeatherSite.start(folder.getRoot().toPath());
        Device.locate(9.98, 76.28);
    }

    private void write(String path, String page) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), page.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts MainActivity and drops the permission request it may start. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the permission request, so a later getNextStartedActivity returns what the test
        // triggers.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    private static List<String> rows(MainActivity activity, int list) {
        return Device.rows((RecyclerView) activity.findViewById(list));
    }

    @Test
    public void startShowsLayoutAndRequestsTheAd() {
        MainActivity activity = start();
        assertEquals("Refresh", ((Button) activity.findViewById(R.id.more)).getText().toString());
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // No dialog on a plain start: the network is up and the rating prompt's thresholds are not
        // reached.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineStartAndRateShowNoInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app treats itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        // The stub banner stays empty, so loadAd was not called while offline.
        assertEquals("", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Rate while offline shows the No Internet dialog again and opens nothing.
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE, intent.getDataString());
    }

    @Test
    public void shareOffersTheShareText() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.share);
        // Share wraps an ACTION_SEND intent in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Check out Todays Weather App - " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "de") // a locale that writes decimals with a comma
    public void showsTheWeatherInMalayalam() throws Exception {
        // Pages are served and the device is placed before start, because the fetch begins during
        // setup.
        serve(TODAY, HOURS);
        MainActivity activity = start();
        // The progress dialog is up before the fetch finishes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Device.awaitFetch();
        // The Malayalam texts are compared exactly, extra spaces included, as the adapter binds
        // them.
        assertEquals(Arrays.asList("30° |  ഭാഗികമായി  തെളിഞ്ഞത്  | ഇത്രയെങ്കിലും 26° / ഏറ്റവും കൂടുതൽ 30°"),
                rows(activity, R.id.act_recyclerview));
        List<String> hours = rows(activity, R.id.hr);
        assertEquals(12, hours.size());
        assertEquals("29° |  വെളിച്ചം   മഴ  | 14:00", hours.get(0));
        // The twelfth hour row is empty, since only one hour was served.
        assertEquals(" |  | ", hours.get(11));
        assertEquals(Arrays.asList(" ഈർപ്പം  | 80%"), rows(activity, R.id.ext));
    }

    @Test
    public void failedFetchDismissesTheDialog() throws Exception {
        // Both pages answer 404.
        serve(null, null);
        MainActivity activity = start();
        Device.awaitFetch();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the failure the lists stay empty, and the progress dialog is still dismissed.
        assertEquals(0, rows(activity, R.id.act_recyclerview).size());
        assertEquals(0, rows(activity, R.id.hr).size());

        // A today page that can't be parsed, with a valid hours page, must also end with the
        // dialog dismissed.
        write("en-IN/weather/today/l/9.98,76.28", "<p>");
        write("en-IN/weather/hourbyhour/l/9.98,76.28", HOURS);
        activity.findViewById(R.id.more).performClick();
        Device.awaitFetch();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshReplacesTheLists() throws Exception {
        serve(TODAY, HOURS);
        MainActivity activity = start();
        Device.awaitFetch();
        activity.findViewById(R.id.more).performClick();
        // Right after Refresh, before its fetch ends, the previous twelve rows are still shown.
        assertEquals(12, rows(activity, R.id.hr).size());
        Device.awaitFetch();
        // After the second fetch the counts are still 1, 12 and 1, not doubled, so a refresh
        // replaces the lists instead of appending.
        assertEquals(1, rows(activity, R.id.act_recyclerview).size());
        assertEquals(12, rows(activity, R.id.hr).size());
        assertEquals(1, rows(activity, R.id.ext).size());
    }

    @Test
    public void locationPermissionRefusedOrGranted() throws Exception {
        MainActivity activity = start();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1, answered with a refusal, gives the Permission Needed toast.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Needed", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // A fresh start asks for the permission again.
        assertEquals(permissions[0], shadowOf(start()).getLastRequestedPermission().requestedPermissions[0]);

        // The pages and the fix are set up only now, so the fetch runs only after the grant.
        serve(TODAY, HOURS);
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.awaitFetch();
        assertEquals(1, rows(activity, R.id.act_recyclerview).size());
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        // locate() grants the permission and sets a fix. GPS is then turned off, so neither
        // provider is on.
        Device.locate(9.98, 76.28);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Not Enabled", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
