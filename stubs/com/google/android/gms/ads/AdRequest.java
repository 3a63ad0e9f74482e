// Stand-in for Google's ad SDK (play-services-ads), which no registry here serves and whose ad
// server this machine cannot reach. A request carries nothing; no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
