// Stand-in for the ad service's banner sizes, not the real library: only what MainActivity calls.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
