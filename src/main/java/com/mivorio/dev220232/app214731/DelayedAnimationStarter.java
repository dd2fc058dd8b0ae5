/*
 * A Runnable that starts an animation on a view when it runs later, holding the view weakly so
 * that a pending post does not keep the view alive.
 */
package com.mivorio.dev220232.app214731;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    private final WeakReference<View> viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = anim;
    }

    public final void run()
    {
        View view = this.viewRef.get();
        // Does nothing if the view was collected, no animation was given, or the view is GONE.
        if (view != null && this.animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(this.animation);
        }
    }
}
