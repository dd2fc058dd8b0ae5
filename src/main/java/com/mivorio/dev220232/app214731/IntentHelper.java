/*
 * Starts an ACTION_VIEW intent for a URL through the caller's context; the class only holds this
 * static helper.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts activities for plain intents.
 */
final class IntentHelper {
    private IntentHelper() {
    }

    /**
     * Opens the URL in the app that views it. ActivityNotFoundException is left to the caller.
     */
    static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
