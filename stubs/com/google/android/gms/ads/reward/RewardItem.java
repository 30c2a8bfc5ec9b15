// Stand-in for AdMob's RewardItem (an ad service, not served here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
