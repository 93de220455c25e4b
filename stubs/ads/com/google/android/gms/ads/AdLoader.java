/* Ads SDK stand-in (see MobileAds): hands the app one plain ad, a headline and nothing else. */
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        if (!MobileAds.initialized || builder.onLoaded == null) {
            builder.listener.onAdFailedToLoad(0);
            return;
        }
        // Hands back at once, on the calling thread, an ad built from the unit id. The SDK instead
        // loads ads over the network and answers later.
        builder.onLoaded.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad: " + builder.adUnitId));
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
        private AdListener listener = new AdListener() {};

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
