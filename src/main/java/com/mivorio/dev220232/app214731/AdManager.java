/*
 * Gives callers the app's AdProvider; getProvider always returns null, so callers must handle
 * having no provider.
 */
package com.mivorio.dev220232.app214731;

/**
 * Hands out the ad provider. There is no ad network, so there is no provider and no ad is shown.
 */
public final class AdManager {

    /**
     * Returns null: no ad provider exists.
     */
    public static AdProvider getProvider() {
        return null;
    }
}
