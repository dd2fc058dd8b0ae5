package com.mivorio.dev220232.app214731;

public final class EqualityUtils {
	/**
	 * Compare two arbitrary objects for equality.
	 * 
	 * @param obj1 An object. May be null.
	 * @param obj2 An object. May be null.
	 * @return true if obj1 and obj2 are equal according to Object.equals,
	 *         otherwise false.
	 */
	public static boolean areObjectsEqual(Object obj1, Object obj2) {
		// null equals only null. Otherwise obj1's own equals decides, so the argument order
		// matters if that equals is not symmetric.
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}
	
	/**
	 * Compare two longs for equality.
	 * 
	 * @param long1 A long value.
	 * @param long2 A long value.
	 * @return true if long1 and long2 are equal, otherwise false.
	 */
	public static boolean areLongsEqual(long long1, long long2) {
		return long1 == long2;
	}
}
