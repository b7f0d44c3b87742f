/*
 * Mutable static values shared process-wide: a user type and conversation count.
 */
package com.brarovia.love99.common;

public class Global {
	public static int user_type = 15;
	public static int conversation_count = 0;
}
