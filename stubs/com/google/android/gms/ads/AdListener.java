// Stand-in for Google's ad SDK (play-services-ads): the callbacks an ad reports to the app.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
