/*
 * Gives each thread its own empty HashMap behind a soft reference.
 */
package com.mivorio.dev220232.app214731;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {

    @Override
    protected final Object initialValue() {
        return new SoftReference(new HashMap());
    }
}
