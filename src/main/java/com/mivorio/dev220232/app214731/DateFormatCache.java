/*
 * Hands out one SimpleDateFormat per pattern from a map held per thread behind a soft reference,
 * so each thread reuses its own formatters and rebuilds the map if it is reclaimed.
 */
package com.mivorio.dev220232.app214731;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
    private static final ThreadLocal cache = new SoftMapThreadLocal();

    public static SimpleDateFormat getFormat(String pattern, boolean localized) {
        // The garbage collector can clear the referent; a fresh map is then created and stored in
        // this thread's slot.
        Map map = (Map) ((SoftReference) cache.get()).get();
        if (map == null) {
            map = new HashMap();
            cache.set(new SoftReference(map));
        }
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) map.get(pattern);
        if (simpleDateFormat == null) {
            if (localized)
                simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            else
                simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);

            // Every cached format uses UTC, and the localized flag only counts when the format is
            // first created: later calls with the same pattern get the cached instance whatever
            // flag they pass.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            map.put(pattern, simpleDateFormat);
        }
        return simpleDateFormat;
    }
}
