/*
 * Like ProfileItem with an extra fixed int picture; title and picture are set once in the
 * constructor, and only the content can change.
 */
package com.brarovia.love99.common;

public class SuperProfileItem {
	int title;
	String content;
	int picture;

	public SuperProfileItem(int pic,int title, String content) {
		this.title = title;
		this.content = content;
		this.picture = pic;
	}

	public int GetPicture(){
		return picture;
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
