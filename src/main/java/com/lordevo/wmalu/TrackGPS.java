/*
 * Reads, once and only in the constructor, whether GPS or the network provider is on and a last
 * known fix. Nothing listens for updates afterwards, so the getters report the state at
 * construction.
 */
package com.lordevo.wmalu;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location: whether a provider (GPS or network) is on, and the coordinates of its
 * last known fix.
 */
public class TrackGPS {
    private boolean canGetLocation;
    private Location location;

    public TrackGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried first. The null check keeps its fix when both providers have one, and the
        // network's fix is used when GPS is on but has none.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    if (location == null) {
                        location = locationManager.getLastKnownLocation(provider);
                    }
                } catch (SecurityException e) {
                    // Without the permission there is no fix to read.
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // With no fix both getters give 0, which is also a valid coordinate.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
