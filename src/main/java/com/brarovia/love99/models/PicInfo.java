/*
 * One picture URL with integer width and height, used by UserInfo.photos.
 */
package com.brarovia.love99.models;

public class PicInfo {
	public String id;
	public String picurl;
	public int width;
	public int height;
}
