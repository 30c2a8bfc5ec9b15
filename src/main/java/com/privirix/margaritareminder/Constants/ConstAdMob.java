/*
 * Holds the AdMob identifiers for the application, the banner ad unit and the rewarded-video ad
 * unit.
 */
package com.privirix.margaritareminder.Constants;

public class ConstAdMob {
    public final static String ID_ADMOB_APP = "ca-app-pub-0000000000000000~0000000000";
    public final static String ID_ADMOB_BANNER = "ca-app-pub-0000000000000000/0000000000";
    public final static String ID_ADMOB_VIDEOREWARDS = "ca-app-pub-0000000000000000/0000000001";
}
