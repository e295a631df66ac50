/*
 * Stand-in for xUtils' bitmap loader (com.lidroid.xutils), which is not served by Maven Central:
 * own small code with only the members this project calls.
 */
package com.lidroid.xutils.bitmap.callback;

/**
 * Where a delivered picture came from: downloaded from its address, or from the memory cache.
 */
public enum BitmapLoadFrom {
	URI, MEMORY_CACHE
}
