/*
 * Creates AdMob ads for an activity: a banner placed into an existing layout, and a rewarded video
 * ad that starts loading before it is returned. Both build a fresh AdRequest for each load.
 */
package com.privirix.margaritareminder.Utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobUtils {
    public static void BuildBanner(Activity activity, int layoutToAttachId, String AdUnitID) {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        ViewGroup layout = activity.findViewById(layoutToAttachId);


        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdUnitID);

        adView.loadAd(adRequest);

        // Any views already in the target layout are removed first, so calling this again replaces
        // the banner instead of stacking a second one.
        layout.removeAllViews();
        layout.addView(adView);
    }

    public static RewardedVideoAd BuildVideoRewards(Activity activity, RewardedVideoAdListener listener, String AdUnitID ){
        RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            // Set the listener.
        mRewardedVideoAd.setRewardedVideoAdListener(listener);
        // The listener is set before loadAd so that it receives the load callbacks; the caller
        // keeps the returned instance to show the ad later.
        mRewardedVideoAd.loadAd(AdUnitID, new AdRequest.Builder().build());

        return  mRewardedVideoAd;
    }
}
