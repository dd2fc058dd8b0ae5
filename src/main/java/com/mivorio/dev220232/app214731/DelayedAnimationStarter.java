package com.mivorio.dev220232.app214731;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation later. The view is held weakly and is skipped if it has been collected.
 */
final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference(view);
        this.animation = anim;
    }

    public final void run()
    {
        View local1 = (View)this.viewRef.get();
        Animation local2 = this.animation;
        // A view set to GONE in the meantime is not animated.
        if (local1 != null && local2 != null && local1.getVisibility() != View.GONE) {
            local1.startAnimation(local2);
        }
    }
}
