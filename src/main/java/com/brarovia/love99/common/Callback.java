/*
 * Single-method hook that callers implement to be notified with no arguments.
 */
package com.brarovia.love99.common;

public interface Callback {
	public void callback();
}
