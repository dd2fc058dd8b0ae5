/*
 * Pairs a ResolveInfo with a mutable float weight; ordering, equality and hashing depend on the
 * weight alone, so sorting puts higher weights first.
 */
package com.mivorio.dev220232.app214731;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final ResolveInfoRanker outer;

    public WeightedResolveInfo(ResolveInfoRanker owner, ResolveInfo resolveInfo) {
        outer = owner;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object obj) {
        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        // Subtracts raw float bit patterns, which for non-negative weights orders them descending:
        // other 2.0 against this 1.0 gives a positive result, so this sorts after.
        return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            WeightedResolveInfo other = (WeightedResolveInfo) obj;
            // Equality ignores resolveInfo and outer, so entries with equal weights are equal,
            // matching compareTo returning 0.
            if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
                return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash uses only the weight, consistent with equals.
        int hashCode = 31 + Float.floatToIntBits(weight);
        return hashCode;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append((new StringBuilder("resolveInfo:")).append(resolveInfo.toString()).toString());
        // new BigDecimal(weight) prints the float's exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append((new StringBuilder("; weight:")).append(new BigDecimal(weight)).toString());
        builder.append("]");
        return builder.toString();
    }
}
