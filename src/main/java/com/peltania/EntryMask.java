/*
 * Distinct power-of-two flags for card entry modes, combinable with bitwise OR.
 */
package com.peltania;

public class EntryMask {
	
	public static final int INSERT = 1;
	public static final int SWIPE = 2;
	public static final int WAVE = 4;
}
