/* Stand-in for the ads SDK (com.google.android.gms.ads), which is not served here: only the
 * members that the app calls; no ad ever loads or shows. */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
