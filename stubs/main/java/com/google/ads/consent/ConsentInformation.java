// Stand-in for the Google consent SDK (an ad service, not served): every update answers
// onConsentInfoUpdated(UNKNOWN), posted to the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        // A fresh instance each call, unlike the SDK's shared singleton.
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }
}
