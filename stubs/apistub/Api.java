// Stand-in for the app's API server: every action the app calls, doing its work on the records of
// Model kept in memory. Answers {"result":100,"info":"成功","data":...}; a failure has result 101
// (103 = daily limit reached), the reason in info, and an object in data (the app reads
// data.limit_num and data.word before it checks result).
package apistub;

import apistub.Model.*;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class Api {
	/** Per-day limits of ordinary users (user_type 0); members (user_type > 0) have none. */
	static final int GREET_LIMIT = Integer.getInteger("love99.api.greetLimit", 5);
	static final int CHAT_LIMIT = Integer.getInteger("love99.api.chatLimit", 5);
	static final int MSG_LIMIT = Integer.getInteger("love99.api.msgLimit", 10);
	/** The version update_version offers, read per request so that a test can set it. */
	static String version() {
		return System.getProperty("love99.api.version", "3.3");
	}

	static final String CHANGE_LOG = System.getProperty("love99.api.changeLog", "1. 修复已知问题\n2. 优化聊天体验");
	private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("get_password", "login", "logout",
			"update_version", "xianrou", "xianrou_list_1_5", "rand_user", "dynamic_news", "personal_news", "replay_1_6"));
	private static final String[] EDITABLE = {"name", "gender", "city", "sign", "height", "weight", "school", "work",
			"purpose", "age", "income", "marrige", "QQ", "birth", "wechat", "u_flag"};

	public final List<User> users;
	public final List<Post> posts;
	public final List<Follow> follows;
	public final List<Income> income;
	public final List<Event> events = new ArrayList<>();
	public final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>();
	public final Map<String, String> tokens = new HashMap<>(), sentCodes = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<String> words;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final File uploads;
	private final String baseUrl;
	private long seq = 100000;

	Api(Seed seed, File uploads, String baseUrl) {
		this.uploads = uploads;
		this.baseUrl = baseUrl;
		users = seed.users;
		posts = seed.posts;
		follows = seed.follows;
		income = seed.income;
		words = seed.sensitive_words;
		for (User u : users) u.album.forEach(p -> p.id = id());
		for (Post s : posts) {
			s.id = id();
			s.photos.forEach(p -> p.id = id());
			for (Comment c : s.comments) { c.id = id(); c.square_id = s.id; }
		}
		follows.forEach(f -> f.id = id());
		income.forEach(i -> i.id = id());
	}

	synchronized Map<String, Object> call(String action, Map<String, String> p, Map<String, String> files) {
		User me = user(tokens.get(p.get("token")));
		if (me == null && !PUBLIC.contains(action)) return fail("请先登录");
		switch (action) {
		case "get_password": {
			String mobile = p.get("mobile");
			if (empty(mobile)) return fail("请输入手机号");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			sentCodes.put(mobile, code);
			System.out.println("[api stand-in] SMS code for " + mobile + ": " + code);
			return ok(null);
		}
		case "login": {
			String mobile = p.get("mobile");
			if (empty(mobile) || !codes.containsKey(mobile) || !codes.get(mobile).equals(p.get("password")))
				return fail("验证码错误");
			codes.remove(mobile);
			User u = first(users, x -> mobile.equals(x.mobile));
			if (u == null) {
				u = new User();
				u.id = id();
				u.mobile = mobile;
				users.add(u);
			}
			u.last_login_date = now();
			if (!empty(p.get("client_id"))) u.client_id = p.get("client_id");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.id);
			return ok(m("token", token, "user", profile(u, u)));
		}
		case "logout":
			tokens.remove(p.get("token"));
			return ok(null);
		case "distance":
			me.latitude = num(p.get("latitude"), me.latitude);
			me.longitude = num(p.get("longitude"), me.longitude);
			return ok(null);
		case "notify":
			me.notify = "0".equals(p.get("switch")) ? 0 : 1;
			return ok(null);
		case "feedback":
			if (empty(p.get("content")) || p.get("content").trim().isEmpty()) return fail("请输入反馈内容");
			feedback.add(m("user_id", me.id, "content", p.get("content"), "time", now()));
			return ok(null);
		case "update_version":
			return ok(m("versionName", version(), "changeLog", CHANGE_LOG, "isForce", false,
					"apkUrl", baseUrl + "files/app.apk?version=" + version()));
		case "xianrou": {
			User u = p.containsKey("id") ? user(p.get("id")) : me;
			if (u == null) return fail("用户不存在");
			if (me != null && me != u) events.add(new Event("visit", me.id, u.id, null, now()));
			return ok(profile(u, me));
		}
		case "user_edit": {
			if ("".equals(p.get("name"))) return fail("昵称不能为空");
			try {
				for (String k : EDITABLE)
					if (p.containsKey(k)) User.class.getDeclaredField(k.equals("name") ? "nickname" : k).set(me, p.get(k));
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			if (p.containsKey("birth") && !"0".equals(p.get("birth"))) me.constellation = p.get("birth");
			return ok(null);
		}
		case "user_avatar":
			if (!files.containsKey("avatar")) return fail("请选择头像");
			me.avatar = files.get("avatar");
			return ok(m("avatar", me.avatar, "file_path", me.avatar));
		case "user_album": {
			if (!files.containsKey("photo")) return fail("请选择照片");
			Pic pic = pic(files.get("photo"));
			me.album.add(pic);
			return ok(m("id", pic.id, "file_path", pic.picurl, "picurl", pic.picurl, "width", pic.width, "height", pic.height));
		}
		case "user_album_delete":
			return me.album.removeIf(x -> x.id.equals(p.get("id"))) ? ok(null) : fail("照片不存在");
		case "become_xianrou":
			if (me.album.size() < 6) return fail("请至少上传6张照片");
			if (!empty(p.get("name"))) me.nickname = p.get("name");
			me.xianrou = true;
			me.xianrou_time = now();
			return ok(null);
		case "xianrou_list_1_5": {
			String key = p.get("key");
			List<User> l = users.stream().filter(u -> u.xianrou && u != me && (key == null || u.nickname.contains(key)))
					.sorted((a, b) -> b.xianrou_time.compareTo(a.xianrou_time)).collect(Collectors.toList());
			return ok(m("list", page(l, p.get("page"), 8).stream().map(u -> card(u, me)).collect(Collectors.toList())));
		}
		case "rand_user": {
			String g = p.get("gender");
			List<User> l = others(me, u -> !("M".equals(g) || "F".equals(g)) || !g.equals(u.gender));
			return l.isEmpty() ? fail("暂时没有合适的人") : ok(profile(l.get(random.nextInt(l.size())), me));
		}
		case "rand_greet_user": {
			List<User> l = others(me, u -> !("M".equals(me.gender) || "F".equals(me.gender)) || !me.gender.equals(u.gender));
			Collections.shuffle(l, random);
			return ok(l.subList(0, Math.min(9, l.size())).stream().map(u -> card(u, me)).collect(Collectors.toList()));
		}
		case "greet":
		case "record_greet": {
			User to = user(p.get("to"));
			if (to == null) return fail("用户不存在");
			// greet (the daily greet-all popup) is not counted; record_greet counts the people greeted today.
			String kind = action.equals("greet") ? "greet_all" : "greet";
			if (kind.equals("greet") && me.user_type == 0 && !today(kind, me.id, to.id) && peopleToday(kind, me.id) >= GREET_LIMIT)
				return limit("今天打招呼的人数已达上限", GREET_LIMIT);
			events.add(new Event(kind, me.id, to.id, p.get("content"), now()));
			return ok(m("limit_num", GREET_LIMIT));
		}
		case "user_conversation": {
			User to = user(p.get("to_user"));
			if (to == null) return fail("用户不存在");
			if (!today("chat", me.id, to.id)) {
				if (me.user_type == 0 && peopleToday("chat", me.id) >= CHAT_LIMIT) return limit("今天私聊的人数已达上限", CHAT_LIMIT);
				events.add(new Event("chat", me.id, to.id, null, now()));
			}
			return ok(m("limit_num", CHAT_LIMIT));
		}
		case "record_conversation": {
			String to = p.get("to_user");
			if (empty(to)) return fail("缺少接收人");
			long sent = events.stream().filter(e -> e.kind.equals("msg") && e.from.equals(me.id) && e.to.equals(to)
					&& e.time.startsWith(now().substring(0, 10))).count();
			if (me.user_type == 0 && sent >= MSG_LIMIT) return limit("今天给TA的消息数已达上限", MSG_LIMIT);
			events.add(new Event("msg", me.id, to, p.get("content"), now()));
			return ok(m("limit_num", MSG_LIMIT));
		}
		case "user_follow_add": {
			User u = user(p.get("follow_id"));
			if (u == null || u == me) return fail("无法关注该用户");
			if (!follows(me, u)) {
				Follow f = new Follow();
				f.id = id();
				f.user_id = me.id;
				f.follow_id = u.id;
				f.createdate = now();
				follows.add(f);
			}
			return ok(null);
		}
		case "user_follow_delete":
			return follows.removeIf(f -> f.user_id.equals(me.id) && f.follow_id.equals(p.get("follow_id")))
					? ok(null) : fail("尚未关注该用户");
		case "user_fans_2":
		case "user_follow_2": {
			boolean fans = action.equals("user_fans_2");
			String id = p.containsKey("id") ? p.get("id") : me.id;
			List<Follow> l = follows.stream().filter(f -> id.equals(fans ? f.follow_id : f.user_id)).collect(Collectors.toList());
			Collections.reverse(l);
			return ok(m("list", page(l, p.get("page"), 20).stream().map(f -> {
				User o = user(fans ? f.user_id : f.follow_id);
				String status1 = o == me ? "" : !follows(me, o) ? "0" : follows(o, me) ? "18" : "6";
				return m("id", f.id, "user_id", f.user_id, "follow_id", f.follow_id, "createdate", f.createdate,
						"nickname", o.nickname, "avatar", o.avatar, "user_type", String.valueOf(o.user_type), "status1", status1);
			}).collect(Collectors.toList())));
		}
		case "xianrou_report": {
			User u = first(users, x -> x.mobile.equals(p.get("xianrou_mobile")));
			if (u == null) return fail("用户不存在");
			reports.add(m("type", "user", "from", me.id, "target", u.id, "time", now()));
			return ok(null);
		}
		case "dynamic_news":
		case "personal_news": {
			String time = p.get("time"), id = p.get("id");
			List<Post> l = posts.stream().filter(s -> action.equals("dynamic_news")
					? time == null || s.createDate.compareTo(time) <= 0 : s.user_id.equals(id))
					.sorted((a, b) -> b.createDate.compareTo(a.createDate)).collect(Collectors.toList());
			int size = action.equals("dynamic_news") ? 8 : 10;
			return ok(m("list", page(l, p.get("page"), size).stream().map(s -> post(s)).collect(Collectors.toList())));
		}
		case "replay_1_6": {
			Post s = post(p.get("id"));
			return s == null ? fail("动态不存在") : ok(m("list", Collections.singletonList(post(s))));
		}
		case "square_personal_add_1_4": {
			Post s = new Post();
			s.user_id = me.id;
			s.content = p.containsKey("content") ? p.get("content") : "";
			for (int i = 0; files.containsKey("photo" + i); i++) s.photos.add(pic(files.get("photo" + i)));
			if (s.content.trim().isEmpty() && s.photos.isEmpty()) return fail("请输入内容或选择图片");
			if (sensitive(s.content)) return fail("内容含有敏感词");
			s.id = id();
			s.createDate = now();
			posts.add(s);
			return ok(m("id", s.id));
		}
		case "square_personal_delete":
			return posts.removeIf(s -> s.id.equals(p.get("id")) && s.user_id.equals(me.id)) ? ok(null) : fail("动态不存在");
		case "products_delete_1_3":
			return !empty(p.get("id")) && posts.removeIf(s -> s.pro_id.equals(p.get("id")) && s.user_id.equals(me.id))
					? ok(null) : fail("商品不存在");
		case "square_praise_add": {
			Post s = post(p.get("square_id"));
			if (s == null) return fail("动态不存在");
			if (s.praise.contains(me.id)) return fail("已经赞过了");
			s.praise.add(me.id);
			return ok(m("id", s.id, "square_id", s.id));
		}
		case "square_praise_delete": {
			Post s = post(p.get("id"));
			return s != null && s.praise.remove(me.id) ? ok(null) : fail("还没有赞过");
		}
		case "square_report":
			if (post(p.get("square_id")) == null) return fail("动态不存在");
			reports.add(m("type", "square", "from", me.id, "target", p.get("square_id"), "time", now()));
			return ok(null);
		case "square_comment_add":
		case "square_comment_reply": {
			Post s = post(p.get("square_id"));
			String text = p.get("comment");
			if (s == null) return fail("动态不存在");
			if (empty(text) || text.trim().isEmpty()) return fail("请输入评论内容");
			if (sensitive(text)) return fail("评论含有敏感词", m("word", "1"));
			Comment c = new Comment();
			c.id = id();
			c.square_id = s.id;
			c.user_id = me.id;
			c.content = text;
			c.createdate = now();
			if (action.equals("square_comment_reply")) {
				Comment to = first(s.comments, x -> x.id.equals(p.get("reply_id")));
				if (to == null) return fail("评论不存在");
				c.type = 1;
				c.reply_id = to.id;
				c.reply_uid = empty(p.get("reply_uid")) ? to.user_id : p.get("reply_uid");
			}
			s.comments.add(c);
			Map<String, Object> data = comment(c);
			data.put("word", "0");
			data.put("comment", text);
			return ok(data);
		}
		case "square_comment_deletes":
			for (Post s : posts)
				if (s.comments.removeIf(c -> c.id.equals(p.get("id")) && (c.user_id.equals(me.id) || s.user_id.equals(me.id))))
					return ok(null);
			return fail("评论不存在");
		case "user_visit": {
			List<Event> l = new ArrayList<>();
			Set<String> seen = new HashSet<>();
			for (int i = events.size() - 1; i >= 0; i--) {
				Event e = events.get(i);
				if (e.kind.equals("visit") && e.to.equals(me.id) && seen.add(e.from)) l.add(e);
			}
			return ok(m("list", page(l, p.get("page"), 20).stream().map(e -> {
				User v = user(e.from);
				return m("visit_id", v.id, "nickname", v.nickname, "avatar", v.avatar, "gender", v.gender,
						"user_type", String.valueOf(v.user_type), "visit_time", e.time);
			}).collect(Collectors.toList())));
		}
		case "order_income_list_2":
		case "income_list": {
			String w = action.equals("income_list") ? p.get("withdrawal") : "0";
			List<Income> l = ledger(me, i -> w == null || w.equals("2") || w.equals(i.withdrawal));
			Map<String, Object> data = m("list", page(l, p.get("page"), 20).stream().map(i -> income(i)).collect(Collectors.toList()));
			if (action.equals("order_income_list_2")) {
				int all = sum(me, i -> i.withdrawal.equals("0"));
				data.put("money", m("allmoney", String.valueOf(all), "remaindermoney", String.valueOf(all - sum(me, i -> i.withdrawal.equals("1"))),
						"todaymoney", String.valueOf(sum(me, i -> i.withdrawal.equals("0") && i.createdate.startsWith(now().substring(0, 10))))));
			}
			return ok(data);
		}
		case "income_info": {
			Income i = first(income, x -> x.id.equals(p.get("id")) && x.user_id.equals(me.id));
			return i == null ? fail("记录不存在") : ok(income(i));
		}
		case "withdrawal_submit": {
			int money = (int) num(p.get("pay_money"), 0);
			if (empty(p.get("name")) || empty(p.get("pay_number"))) return fail("请填写姓名和账号");
			if (money < 100) return fail("提现金额不能少于100");
			if (money > sum(me, i -> i.withdrawal.equals("0")) - sum(me, i -> i.withdrawal.equals("1"))) return fail("余额不足");
			Income i = new Income();
			i.id = id();
			i.user_id = me.id;
			i.type = "提现";
			i.money_type = "2";
			i.withdrawal = "1";
			i.amount = String.valueOf(money);
			i.name = p.get("name");
			i.pay_number = p.get("pay_number");
			i.createdate = now();
			income.add(i);
			return ok(m("id", i.id));
		}
		default:
			return fail("未知接口: " + action);
		}
	}

	String json(Object o) {
		return gson.toJson(o);
	}

	// ---- answers ----

	private Map<String, Object> ok(Object data) {
		return m("result", 100, "info", "成功", "data", data == null ? m() : data);
	}

	private Map<String, Object> fail(String info) {
		return fail(info, m());
	}

	private Map<String, Object> fail(String info, Map<String, Object> data) {
		return m("result", 101, "info", info, "data", data);
	}

	private Map<String, Object> limit(String info, int limit) {
		return m("result", 103, "info", info, "data", m("limit_num", limit));
	}

	/** A user as UserInfo / ProfileData / LoginUserData read it, with album[] and the viewer's is_follow. */
	private JsonObject profile(User u, User viewer) {
		JsonObject o = gson.toJsonTree(u).getAsJsonObject();
		o.addProperty("name", u.nickname);
		o.addProperty("email", "");
		o.addProperty("user_flag", 0);
		o.addProperty("user_d", "0");
		o.addProperty("authTitle", "");
		o.addProperty("fans_nums", follows.stream().filter(f -> f.follow_id.equals(u.id)).count());
		o.addProperty("attention_nums", follows.stream().filter(f -> f.user_id.equals(u.id)).count());
		o.addProperty("square_nums", posts.stream().filter(s -> s.user_id.equals(u.id)).count());
		o.addProperty("total_income", sum(u, i -> i.withdrawal.equals("0")));
		o.addProperty("today_income", sum(u, i -> i.withdrawal.equals("0") && i.createdate.startsWith(now().substring(0, 10))));
		o.addProperty("is_follow", follows(viewer, u) ? 1 : 0);
		return o;
	}

	/** A list entry (FreshRecommandUser). */
	private JsonObject card(User u, User viewer) {
		JsonObject o = profile(u, viewer);
		o.remove("mobile");
		o.remove("album");
		o.addProperty("album_nums", u.album.size());
		if (u.age.isEmpty()) o.addProperty("age", "未填写");
		return o;
	}

	/** A post as NewsInfo.parseFromJson, SquareDynamic and CommentDetailInfo read it. */
	private Map<String, Object> post(Post s) {
		User a = user(s.user_id);
		List<Map<String, Object>> likers = s.praise.stream().map(id -> {
			User x = user(id);
			return m("id", id, "user_id", id, "nickname", x.nickname, "avatar", x.avatar, "user_type", x.user_type, "sign", x.sign);
		}).collect(Collectors.toList());
		List<Map<String, Object>> comments = new ArrayList<>();
		for (int i = s.comments.size() - 1; i >= 0; i--) comments.add(comment(s.comments.get(i)));
		return m("id", s.id, "user_id", s.user_id, "nickname", a.nickname, "avatar", a.avatar, "user_type", a.user_type,
				"rating", a.rating, "content", s.content, "createDate", s.createDate, "location", s.location, "pro_id", s.pro_id,
				"status", "1", "longitude", a.longitude, "latitude", a.latitude, "photos", s.photos, "praiseUsers", likers,
				"comments", m("list", comments, "total", comments.size()));
	}

	private Map<String, Object> comment(Comment c) {
		User r = user(c.user_id), to = user(c.reply_uid);
		return m("id", c.id, "square_id", c.square_id, "commentContent", c.content, "avatar", r.avatar, "user_type", r.user_type,
				"responser", r.nickname, "responserId", r.id, "accepter", to == null ? "" : to.nickname, "accepterId", c.reply_uid,
				"createdate", c.createdate, "commentType", c.type, "reply_id", c.reply_id, "reply_uid", c.reply_uid);
	}

	/** A ledger entry (IncomeData / IncomeListData / IncomeDetailData); reward is signed. */
	private JsonObject income(Income i) {
		JsonObject o = gson.toJsonTree(i).getAsJsonObject();
		User from = user(i.uid);
		o.addProperty("reward", (i.withdrawal.equals("1") ? "-" : "+") + i.amount);
		o.addProperty("avatar", from == null ? "" : from.avatar);
		o.addProperty("flag_status", "1");
		return o;
	}

	// ---- state helpers ----

	public User user(String id) {
		return first(users, u -> u.id.equals(id));
	}

	private Post post(String id) {
		return first(posts, s -> s.id.equals(id));
	}

	private boolean follows(User a, User b) {
		return a != null && follows.stream().anyMatch(f -> f.user_id.equals(a.id) && f.follow_id.equals(b.id));
	}

	/** Registered users (with a nickname) other than me that pass the filter. */
	private List<User> others(User me, Predicate<User> filter) {
		return users.stream().filter(u -> u != me && !u.nickname.isEmpty() && filter.test(u))
				.collect(Collectors.toList());
	}

	private boolean today(String kind, String from, String to) {
		String day = now().substring(0, 10);
		return events.stream().anyMatch(e -> e.kind.equals(kind) && e.from.equals(from) && e.to.equals(to) && e.time.startsWith(day));
	}

	private long peopleToday(String kind, String from) {
		String day = now().substring(0, 10);
		return events.stream().filter(e -> e.kind.equals(kind) && e.from.equals(from) && e.time.startsWith(day))
				.map(e -> e.to).distinct().count();
	}

	private List<Income> ledger(User u, Predicate<Income> filter) {
		return income.stream().filter(i -> i.user_id.equals(u.id) && filter.test(i))
				.sorted((a, b) -> b.createdate.compareTo(a.createdate)).collect(Collectors.toList());
	}

	private int sum(User u, Predicate<Income> filter) {
		return ledger(u, filter).stream().mapToInt(i -> Integer.parseInt(i.amount)).sum();
	}

	private boolean sensitive(String text) {
		return words.stream().anyMatch(text::contains);
	}

	/** An uploaded image (path under /uploads/) with its pixel size; 600x600 when it can't be read. */
	private Pic pic(String path) {
		Pic pic = new Pic();
		pic.id = id();
		pic.picurl = path;
		pic.width = pic.height = 600;
		try {
			BufferedImage img = ImageIO.read(new File(uploads, new File(path).getName()));
			if (img != null) {
				pic.width = img.getWidth();
				pic.height = img.getHeight();
			}
		} catch (Exception ignored) {
		}
		return pic;
	}

	private String id() {
		return String.valueOf(++seq);
	}

	// ---- small utilities ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static <T> T first(List<T> l, Predicate<T> p) {
		return l.stream().filter(p).findFirst().orElse(null);
	}

	/** Rows from the offset the app sends (its "page" parameter is an item offset). */
	private static <T> List<T> page(List<T> l, String offset, int size) {
		int from = Math.min(l.size(), Math.max(0, (int) num(offset, 0)));
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
