// Stand-in for the ads service's reward item.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
