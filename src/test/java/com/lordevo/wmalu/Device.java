/*
 * Helpers that play the device's side when MainActivity runs under Robolectric, shared by
 * MainActivityTest and Start. locate() must run before the activity starts, so that its location
 * lookup finds GPS on with a fix. awaitFetch() then pumps the main looper until the progress
 * dialog closes, and rows() reads back what each RecyclerView would show.
 */
package com.lordevo.wmalu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The device's part, for the tests and the start command: permission, location, waiting, reading the screen. */
final class Device {
    /** Grants the location permission and turns GPS on with a fix at the given place. */
    static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, reading the last known location throws no
        // SecurityException.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is turned on; the network provider is left as it was.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The fetch runs on a real thread and posts its result to the paused main looper: idles it until the progress dialog goes. */
    static void awaitFetch() throws InterruptedException {
        // Takes the latest dialog, so this must be called after the progress dialog is shown and
        // before any other dialog opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        // 500 rounds of 20 ms wait about 10 seconds at most. After that it returns without
        // failing, and the callers' assertions report the missing data.
        for (int i = 0; progress.isShowing() && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each row of a list as its adapter binds it, the row's texts joined by " | ". */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Rows are created and bound directly with view type 0, bypassing layout, so every
            // position is read, including those off screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, position);
            ViewGroup row = (ViewGroup) holder.itemView;
            List<String> texts = new ArrayList<>();
            // Every direct child of a row is taken to be a TextView. A row bound with empty
            // strings gives " |  | ".
            for (int i = 0; i < row.getChildCount(); i++) {
                texts.add(((TextView) row.getChildAt(i)).getText().toString());
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }
}
