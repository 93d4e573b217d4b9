// Stand-in for the Google Mobile Ads SDK (an ad service, not served): names the adapter whose
// network extras a request carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
