package com.mivorio.dev220232.app214731;

import java.lang.reflect.Array;

public final class HashUtils {

    /**
     * Combine two hashes.
     * 
     * @param hash First hash.
     * @param object Object to be hashed.
     * @return Result of combining two hashes.
     */
    public static int combineHash(int hash, Object object) {
    	// Arrays are hashed element by element, recursively, so arrays with equal contents hash
    	// alike. For example, combineHash(1, new int[]{2, 3}) = (1*37+2)*37+3 = 1446. An empty
    	// array returns hash unchanged.
    	int result;
    	if (object == null) {
    		result = hash * 37 + 0;
    	} else if (!object.getClass().isArray()) {
    		result = hash * 37 + object.hashCode();
    	} else {
    		int length = Array.getLength(object);
    		result = hash;
    		for (int i = 0; i < length; i++) {
        		Object element = Array.get(object, i);
        		result = combineHash(result, element);
    		}
    	}
    	return result;
    }
}
