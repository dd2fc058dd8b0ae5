/*
 * Works as a click handler that opens a fixed web page in the browser, and as a c_2 implementation
 * whose methods a, b and c log ad events to analytics. The view is held weakly. When b runs, the
 * child found by viewId is hidden.
 */
package com.mivorio.dev220232.app214731;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.c_2;

import java.lang.ref.WeakReference;

public final class MivorioLinkListener implements View.OnClickListener, c_2 {
    final WeakReference<View> viewRef;
    final int flags;
    final int viewId;
    public MivorioLinkListener(View view, int id)
    {
        this.viewRef = new WeakReference<View>(view);
        this.flags = 0;
        this.viewId = id;
    }

    public final void a()
    {
        AnalyticsHelper.trackAdMobReceived();
    }

    public final void b()
    {
        if (this.viewRef != null) {
            View view = this.viewRef.get();
            if (view != null) {
                // The child is hidden only if both the held view and the child with that id still
                // exist.
                View target = view.findViewById(this.viewId);
                if (target != null)
                    target.setVisibility(View.GONE);
            }
        }
        AnalyticsHelper.trackAdMobFailed();
    }

    public final void c()
    {
        AnalyticsHelper.trackAdMobClick();
    }

    public final void d()
    {
    }

    public final void e()
    {
    }

    public final void onClick(View view)
    {
        // The view's own context opens the page, and if no activity can handle it the catch shows
        // a short toast instead.
        Context context = view.getContext();
        if (context != null) {
            try {
                IntentHelper.openUrl(context, "http://www.mivorio.com");
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
