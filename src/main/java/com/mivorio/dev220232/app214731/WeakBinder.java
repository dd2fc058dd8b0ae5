/*
 * Binder that holds its target only weakly, so getTarget returns null once the target has been
 * garbage collected.
 */
package com.mivorio.dev220232.app214731;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {

    private String tag = "LocalBinder";

    private WeakReference reference;

    public WeakBinder(Object target) {
        reference = new WeakReference(target);
    }

    public final Object getTarget() {
        return reference.get();
    }

}
