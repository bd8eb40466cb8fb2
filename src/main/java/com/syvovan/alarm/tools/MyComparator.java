package com.syvovan.alarm.tools;

import java.util.Comparator;

/**
 * Orders PlaySoundThread's queue by key, lowest first, so sounds play in the order they were
 * numbered.
 */
public class MyComparator implements Comparator<Integer> {
	@Override
	public int compare(Integer a, Integer b) {
		return a.compareTo(b);
	}
}
