// Stand-in for the app's API server: the records it keeps in memory (read from seed.json at start,
// then changed by what the app sends). Field names are the JSON keys the app reads.
package apistub;

import java.util.ArrayList;
import java.util.List;

public class Model {
	public static class User {
		public String id, mobile, nickname = "", gender = "", age = "", birth = "0", avatar = "", sign = "", city = "",
				height = "", weight = "", work = "", school = "", purpose = "", income = "", marrige = "", QQ = "",
				wechat = "", u_flag = "00", constellation = "", last_login_date = "", xianrou_time = "";
		public int user_type, rating, notify = 1;
		public double latitude, longitude;
		public boolean xianrou;
		public List<Pic> album = new ArrayList<>();
		/** The push client id the app sent at its last login (not part of any answer). */
		public transient String client_id;
	}

	public static class Pic {
		public String id, picurl;
		public int width, height;
	}

	public static class Post {
		public String id, user_id, content = "", createDate, location = "", pro_id = "";
		public List<Pic> photos = new ArrayList<>();
		public List<String> praise = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}

	/** type 0 = comment on the post, 1 = reply to comment reply_id by user reply_uid. */
	public static class Comment {
		public String id, square_id, user_id, content, createdate, reply_id = "", reply_uid = "";
		public int type;
	}

	public static class Follow {
		public String id, user_id, follow_id, createdate;
	}

	/** withdrawal "0" = income (money_type "0" order, "1" reward), "1" = spending (a withdrawal). */
	public static class Income {
		public String id, user_id, type, money_type = "0", amount, createdate, uid = "", skill_name = "", withdrawal = "0",
				name = "", pay_number = "";
	}

	/** A dated event: a visit, greet, conversation opened or message sent (kind), from -> to. */
	public static class Event {
		public String kind, from, to, content, time;

		public Event(String kind, String from, String to, String content, String time) {
			this.kind = kind; this.from = from; this.to = to; this.content = content; this.time = time;
		}
	}

	public static class Seed {
		public List<User> users = new ArrayList<>();
		public List<Post> posts = new ArrayList<>();
		public List<Follow> follows = new ArrayList<>();
		public List<Income> income = new ArrayList<>();
		public List<String> sensitive_words = new ArrayList<>();
	}
}
