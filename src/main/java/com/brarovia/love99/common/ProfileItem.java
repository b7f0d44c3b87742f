/*
 * Holds a fixed int title with text content that can be replaced later through SetContent.
 */
package com.brarovia.love99.common;

public class ProfileItem {
	int title;
	String content;

	public ProfileItem(int title, String content) {
		this.title = title;
		this.content = content;
	}

	public int  GetTitle() {
		return title;
	}

	public String GetContent() {
		return content;
	}

	public void SetContent(String content) {
		this.content = content;
	}
}
