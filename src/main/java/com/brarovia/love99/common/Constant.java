/*
 * Integer codes for the ordinary, gold, diamond and platinum member levels.
 */
package com.brarovia.love99.common;

public class Constant {
	public static final int member_ordinary = 0;

	public static final int member_gold = 5;

	public static final int member_diamond = 25;

	public static final int member_platinum = 20;
}
