// Stand-in for the Google consent SDK (an ad service, not served): load() reports
// onConsentFormLoaded; show() opens a plain dialog offering the options the builder enabled,
// reports onConsentFormOpened, and on a choice reports onConsentFormClosed with that status and
// the ad-free flag. Reports are posted to the main thread.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ConsentForm {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        // Always reports loaded on the next main-loop turn, whereas the SDK's load fetches the
        // form and can report onConsentFormError instead.
        mainHandler.post(() -> builder.listener.onConsentFormLoaded());
    }

    public void show() {
        final List<String> labels = new ArrayList<>();
        final List<ConsentStatus> choices = new ArrayList<>();
        if (builder.personalized) {
            labels.add("Personalised ads");
            choices.add(ConsentStatus.PERSONALIZED);
        }
        if (builder.nonPersonalized) {
            labels.add("Non-personalised ads");
            choices.add(ConsentStatus.NON_PERSONALIZED);
        }
        if (builder.adFree) {
            labels.add("Ad-free version");
            choices.add(null);
        }
        new AlertDialog.Builder(builder.context)
                .setTitle("Ad consent")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    ConsentStatus status = choices.get(which);
                    mainHandler.post(() -> builder.listener.onConsentFormClosed(
                            status == null ? ConsentStatus.UNKNOWN : status, status == null));
                })
                .show();
        mainHandler.post(() -> builder.listener.onConsentFormOpened());
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener = new ConsentFormListener() {
        };
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            // privacyUrl is ignored here, while the SDK's form links to it.
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
