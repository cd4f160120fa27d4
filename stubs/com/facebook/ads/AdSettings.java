// Stand-in for the ad service's settings, not the real library: only what MainActivity calls.
package com.facebook.ads;

public class AdSettings {
    /**
     * The body is empty here, while the real AdSettings registers the device for test ads.
     */
    public static void addTestDevice(String deviceId) {
    }
}
