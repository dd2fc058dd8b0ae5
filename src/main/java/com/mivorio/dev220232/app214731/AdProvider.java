package com.mivorio.dev220232.app214731;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Shows an ad inside a parent layout.
 */
public interface AdProvider {

    /**
     * @return true if an ad was added to adViewParent
     */
    boolean showAd(Activity activity, ViewGroup adViewParent, SwipeDirection direction);
}
