/*
 * Response base whose isValid is true only when result equals 100.
 */
package com.brarovia.love99.models;

public class BaseModel {
	
	public int result;

	public String info;

	public boolean isValid() {
		return result == 100 ? true : false;
	}
}
