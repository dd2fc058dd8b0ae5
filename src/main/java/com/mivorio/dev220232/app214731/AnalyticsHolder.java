/*
 * Creates the one Analytics instance that getInstance returns, when this holder class is first
 * loaded.
 */
package com.mivorio.dev220232.app214731;

final class AnalyticsHolder {
    public static final Analytics INSTANCE = new Analytics((byte)0);
}
