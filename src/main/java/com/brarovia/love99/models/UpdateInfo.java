/*
 * Update description whose flags default to no update, not silent and not forced, but auto-install
 * and ignorable until set.
 */
package com.brarovia.love99.models;

public class UpdateInfo {
	public long size;
	public String md5;
	public String apkUrl;
	public String updateContent;

	public String url;
	public String versionName;
	public int versionCode;
	public String changeLog;
	public boolean hasUpdate = false;
	public boolean isSilent = false;

	public boolean isForce = false;
	public boolean isAutoInstall = true;
	public boolean isIgnorable = true;
}
