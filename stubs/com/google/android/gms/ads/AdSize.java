// Stand-in for AdMob's AdSize (an ad service, not served here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
