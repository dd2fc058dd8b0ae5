package com.mivorio.dev220232.app214731;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast just calls isDebugEnabled, which returns false.
 */
public class Audio21058$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio21058 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
