/*
 * Asks AdManager.getProvider for an ad provider and has it show an ad in the given parent, always
 * passing SwipeDirection.NONE; returns false when no provider exists, otherwise whatever the
 * provider returns.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;
import android.view.ViewGroup;

public final class AdDisplay {
    private static int lastRequestCode = -1;
    private static int lastResultCode = -1;
    private static AdManager adManager = new AdManager();
    private static AdTracker adTracker = new AdTracker();

    public static boolean showAd(Activity activity, ViewGroup adViewParent) {
        SwipeDirection direction = SwipeDirection.NONE;
        AdProvider ad = AdManager.getProvider();
        return ad != null && ad.showAd(activity, adViewParent, direction);
    }
}
