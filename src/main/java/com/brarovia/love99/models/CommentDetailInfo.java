/*
 * Holds one post with its author, rating, coordinates and status as Strings, plus nested lists of
 * praising users and photos and a comments block. The nested classes are static, so each can be
 * built on its own.
 */
package com.brarovia.love99.models;

import java.io.Serializable;
import java.util.List;

public class CommentDetailInfo {
	public String id;
	public String avatar;
	public String user_type;
	public String nickname;
	public String content;
	public String createDate;
	public String user_id;
	public String rating;
	public String longitude;
	public String latitude;
	public String status;
	
	public List<PraiseUsersEntity> praiseUsers;
	public List<PhotosEntity> photos;
	public CommentsEntity comments;

	
	/**
	 * Only this nested class implements Serializable; the outer class and the other nested classes
	 * do not.
	 */
	public static class PraiseUsersEntity implements Serializable{
		public String id;
		public String avatar;
		public String user_type;
		public String nickname;
		public String user_id;
		public String sign;
	}

	
	/**
	 * Width and height are Strings here, unlike the int fields in NewsInfo.PhotoInfo.
	 */
	public static class PhotosEntity{
		public String picurl;
		public String width;
		public String height;
	}

	
	/**
	 * Wraps the comment list together with a separately stored total count.
	 */
	public static class CommentsEntity{
		public List<Comments> list;
		public int total;


		public static class Comments{
			public String id;
			public String square_id;
			public String commentContent;
			public String commentType;
			public String avatar;
			public String user_type;
			public String accepter;
			public String accepterId;
			public String responser;
			public String responserId;
			public String createdate;

		}
	}
}
