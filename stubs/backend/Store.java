// Stand-in for the app's backend: its data, kept in memory, and its API.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The backend's data and its API: users, friends, groups, baby-circle posts, comments, collects,
 * records, informs and feedback are kept in memory from the requests; weeks, music packets and
 * wiki articles come from seed.json. Every reply is the envelope
 * {"state":"success"|"fail","msg":"...","list":...}, with the app's bean property names.
 */
class Store {
	static final String[] USER_FIELDS = {"userlogin", "userpassword", "phone", "nickname", "userimage",
			"sginature", "sex", "babyName", "userMood", "longitude", "latitude", "city", "province", "zone",
			"address", "inWeek", "fromInviteCode", "state", "weChatAppId"};
	static final Set<String> INT_FIELDS = new HashSet<String>(Arrays.asList("sex", "userMood", "state"));
	// updateUser 可修改的字段
	static final Set<String> EDITABLE = new HashSet<String>(Arrays.asList("nickname", "userimage", "sginature",
			"sex", "babyName", "userMood", "longitude", "latitude", "city", "province", "zone", "address", "inWeek"));

	final Map<Integer, JSONObject> users = new HashMap<Integer, JSONObject>();
	final List<JSONObject> friends = new ArrayList<JSONObject>();
	final List<JSONObject> groups = new ArrayList<JSONObject>();
	final List<JSONObject> news = new ArrayList<JSONObject>();
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	final List<JSONObject> collects = new ArrayList<JSONObject>();
	final List<JSONObject> records = new ArrayList<JSONObject>();
	final List<JSONObject> informs = new ArrayList<JSONObject>();
	final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	final List<JSONObject> checks = new ArrayList<JSONObject>();
	final List<JSONObject> sms = new ArrayList<JSONObject>();
	final JSONObject[] weeks = new JSONObject[41];
	final List<JSONObject> packets = new ArrayList<JSONObject>();
	final List<JSONObject> musics = new ArrayList<JSONObject>();
	final Map<Integer, Integer> musicType = new HashMap<Integer, Integer>();
	final JSONArray categories = new JSONArray();
	final JSONArray versions;
	/** Paths under /CelebrityServer/ that the seed names (pictures and audio). */
	final Set<String> files = new HashSet<String>();
	final Map<String, Integer> seq = new HashMap<String, Integer>();
	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Store(JSONObject seed) {
		String time = seed.getString("time");
		versions = seed.getJSONArray("versions");
		JSONObject w = seed.getJSONObject("weeks");
		JSONArray tips = w.getJSONArray("tips");
		for (JSONObject c : seed.getJSONArray("categories").toJavaList(JSONObject.class)) {
			for (JSONArray a : c.getJSONArray("articles").toJavaList(JSONArray.class)) {
				JSONObject n = obj("newsid", next("news"), "kind", "wiki", "ncid", c.getInteger("ncid"),
						"newsName", a.getString(0), "newsContent", a.getString(1), "time", time);
				n.put("newsHtml", seed.getString("article").replace("{title}", a.getString(0)).replace("{content}", a.getString(1)));
				n.put("pictures", pictures("wiki/" + n.get("newsid") + ".png", time));
				files.add("wiki/" + n.get("newsid") + ".png");
				news.add(n);
			}
			c.remove("articles");
			categories.add(c);
		}
		for (int n = 1; n <= 40; n++) {
			String tip = tips.getString((n - 1) * tips.size() / 40);
			String bpd = w.getJSONArray("bpd").getString(n - 1), weight = w.getJSONArray("weight").getString(n - 1);
			weeks[n] = obj("weeksid", n, "weeksName", "第" + n + "周", "weeksImg", "weeks/" + n + ".png",
					"weeksContent", fill(w.getString("content"), n, tip, bpd, weight), "weekWeight", weight,
					"weekHtml", fill(w.getString("html"), n, tip, bpd, weight), "weeksBpd", bpd,
					"addTiem", time, "state", 0, "updateTime", time);
			files.add("weeks/" + n + ".png");
		}
		for (JSONObject s : seed.getJSONArray("packets").toJavaList(JSONObject.class)) {
			int id = next("packet");
			JSONArray list = new JSONArray();
			for (JSONArray m : s.getJSONArray("musics").toJavaList(JSONArray.class)) {
				int mid = next("music");
				String url = "music/" + mid + ".wav";
				JSONObject music = obj("musicId", mid, "musicName", m.getString(0), "musicSing", m.getString(1),
						"addtime", time, "musicState", 2, "whetherFree", 0, "buyPrice", "0",
						"frequency", s.getString("frequency"), "pictures", new JSONArray());
				music.put("musicResources", Arrays.asList(obj("resourceId", mid, "resourceUrl", url, "addTime", time, "state", 0)));
				musicType.put(mid, m.getInteger(2));
				files.add(url);
				musics.add(music);
				list.add(music);
			}
			JSONObject p = obj("musicPacketId", id, "musicPacketName", s.getString("name"), "inWeek", s.getInteger("week"),
					"message", s.getString("message"), "frequency", s.getString("frequency"), "addTime", time, "state", 1);
			p.put("pictures", pictures("packet/" + id + ".png", time));
			files.add("packet/" + id + ".png");
			p.put("musics", list);
			packets.add(p);
		}
	}

	/** Calls the endpoint at path (e.g. "user/login"); null when there is none. */
	synchronized String call(String path, Map<String, String> p) {
		JSONObject r;
		try {
			r = dispatch(path, p);
		} catch (RuntimeException e) {
			r = fail("参数错误");
		}
		return r == null ? null : JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect);
	}

	JSONObject dispatch(String path, Map<String, String> p) {
		switch (path) {
			case "user/login": return login(p);
			case "user/register": return register(p);
			case "user/checkPhone": return checkPhone(p);
			case "user/sendSms": return sendSms(p);
			case "user/finUserPassword": return findPassword(p);
			case "user/updateUser": return updateUser(p);
			case "user/getUserByUserIdAndState": return thirdPartyUser(p);
			case "user/getuserByLocation": return usersByLocation(p);
			case "user/getuserByKey": return usersByKey(p);
			case "user/addFriend": return addFriend(p);
			case "user/checkFriend": return checkFriend(p);
			case "user/getFriendsByState": return friendsByState(p);
			case "user/handleFriend": return handleFriend(p);
			case "user/getUserInforms": return userInforms(p);
			case "user/getUserRecords": return userRecords(p);
			case "user/addListenInto": return addListen(p);
			case "user/payCallback": return payCallback(p);
			case "user/addMatingCheck": return addMatingCheck(p);
			case "user/addFeedBack": return addFeedback(p);
			case "user/getAllChatGroup": return ok("", groupViews(null));
			case "user/getUserChatGroupsById": return ok("", groupViews(num(p, "userid", -1)));
			case "user/getChatGroupById": return chatGroup(p);
			case "user/addChatGroup": return joinGroup(p);
			case "user/addNewsGroup": return addGroup(p);
			case "user/getNewVersions": return ok("", versions);
			case "music/getMusicByWeeks":
			case "music/getMusicPacket": return packetsOfWeeks(p);
			case "music/getMusicByCondition": return musicsBy(p);
			case "music/getWeeksMusic":
			case "news/getWeeksById": return weekByName(p);
			case "news/getAllWeeks": return allWeeks();
			case "news/getAllNewsCategory": return ok("", categories);
			case "news/getAllWiKi":
			case "news/getAllWiKiById":
			case "news/searchWiKi": return wiki(p);
			case "news/shareWiki": return shareWiki(p);
			case "news/addBabeGroup": return addPost(p);
			case "news/getAllBabeGroupList": return posts(p);
			case "comment/addComment": return addComment(p);
			case "comment/addOrCancelCollect": return collect(p);
			default: return null;
		}
	}

	// ---- 用户 ----

	JSONObject login(Map<String, String> p) {
		JSONObject u = byLogin(str(p, "userlogin"));
		String pw = str(p, "password");
		if (u == null || pw == null || !pw.equals(u.getString("userpassword"))) {
			return fail("用户名或密码错误");
		}
		return ok("登录成功", u);
	}

	JSONObject register(Map<String, String> p) {
		JSONObject m = json(p, "message");
		String phone = blank(m.getString("phone")) ? m.getString("userlogin") : m.getString("phone");
		if (blank(phone)) {
			return fail("手机号不能为空");
		}
		if (blank(m.getString("userpassword"))) {
			return fail("密码不能为空");
		}
		if (byLogin(phone) != null || byLogin(m.getString("userlogin")) != null) {
			return fail("该手机号已注册");
		}
		m.put("phone", phone);
		if (blank(m.getString("userlogin"))) {
			m.put("userlogin", phone);
		}
		m.remove("weChatAppId");
		m.remove("state");
		return ok("注册成功", newUser(m));
	}

	JSONObject checkPhone(Map<String, String> p) {
		String phone = str(p, "phone");
		if (phone == null) {
			return fail("手机号不能为空");
		}
		return byLogin(phone) != null ? fail("该手机号已注册") : ok("该手机号可以使用", null);
	}

	/** No SMS gateway: the message is kept in the send log. */
	JSONObject sendSms(Map<String, String> p) {
		String phone = str(p, "phone"), code = str(p, "code");
		if (phone == null || code == null) {
			return fail("手机号或验证码为空");
		}
		sms.add(obj("phone", phone, "code", code, "type", str(p, "type"), "time", now(),
				"text", "您的验证码是" + code + "，请勿告诉他人。"));
		return ok("验证码已发送", null);
	}

	JSONObject findPassword(Map<String, String> p) {
		JSONObject u = null;
		for (JSONObject x : users.values()) {
			if (str(p, "phone") != null && str(p, "phone").equals(x.getString("phone"))) {
				u = x;
			}
		}
		if (u == null) {
			return fail("该手机号尚未注册");
		}
		if (str(p, "password") == null) {
			return fail("密码不能为空");
		}
		u.put("userpassword", str(p, "password"));
		return ok("修改成功", null);
	}

	JSONObject updateUser(Map<String, String> p) {
		JSONObject u = users.get(num(p, "userid", -1));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONObject m = fields(str(p, "message"));
		for (String k : m.keySet()) {
			if (EDITABLE.contains(k) && m.get(k) != null) {
				u.put(k, INT_FIELDS.contains(k) ? m.getInteger(k) : m.getString(k));
			}
		}
		setWeek(u);
		return ok("保存成功", u);
	}

	/** Third-party sign-in: the user with this openid and platform state, made on first use. */
	JSONObject thirdPartyUser(Map<String, String> p) {
		JSONObject m = json(p, "user");
		String openid = m.getString("weChatAppId");
		Integer state = m.getInteger("state");
		if (blank(openid) || state == null) {
			return fail("第三方账号信息不完整");
		}
		for (JSONObject u : users.values()) {
			if (openid.equals(u.getString("weChatAppId")) && state.equals(u.getInteger("state"))) {
				for (String k : new String[] {"nickname", "userimage", "city", "province"}) {
					if (!blank(m.getString(k))) {
						u.put(k, m.getString(k));
					}
				}
				return ok("登录成功", u);
			}
		}
		JSONObject u = newUser(m);
		u.put("userlogin", u.getString("userid"));
		if (blank(u.getString("nickname"))) {
			u.put("nickname", "用户" + u.get("userid"));
		}
		return ok("登录成功", u);
	}

	JSONObject usersByLocation(Map<String, String> p) {
		final double lng = dbl(str(p, "lng")), lat = dbl(str(p, "lat")), dis = dbl(str(p, "dis"));
		String city = str(p, "city");
		final Map<JSONObject, Double> far = new HashMap<JSONObject, Double>();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			double ulng = dbl(u.getString("longitude")), ulat = dbl(u.getString("latitude"));
			boolean located = ulng != 0 || ulat != 0, me = lng != 0 || lat != 0;
			double d = located && me ? km(lng, lat, ulng, ulat) : Double.MAX_VALUE;
			if (d <= dis || city != null && city.equals(u.getString("city"))) {
				JSONObject v = pub(u);
				far.put(v, d);
				list.add(v);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(far.get(a), far.get(b));
			}
		});
		return ok("", list);
	}

	JSONObject usersByKey(Map<String, String> p) {
		String key = str(p, "keyword");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : users.values()) {
			for (String k : new String[] {"nickname", "phone", "babyName", "userlogin"}) {
				if (key != null && u.getString(k) != null && u.getString(k).contains(key)) {
					list.add(pub(u));
					break;
				}
			}
		}
		return ok("", page(list, p));
	}

	// ---- 好友与群组 ----

	JSONObject addFriend(Map<String, String> p) {
		int from = num(p, "fromid", -1), to = num(p, "toid", -1);
		if (!users.containsKey(from) || !users.containsKey(to)) {
			return fail("用户不存在");
		}
		if (from == to) {
			return fail("不能添加自己为好友");
		}
		JSONObject f = friend(from, to);
		if (f != null && f.getIntValue("friendsState") == 2) {
			return fail("已是好友");
		}
		if (f == null) {
			f = obj("friendsid", next("friend"), "owner", from, "friendsUserId", to);
			friends.add(f);
		}
		f.put("friendsState", 2);
		f.put("remark", str(p, "name"));
		// 没有同意好友的页面: 对方同时成为好友
		JSONObject back = friend(to, from);
		if (back == null) {
			friends.add(back = obj("friendsid", next("friend"), "owner", to, "friendsUserId", from));
		}
		back.put("friendsState", 2);
		return ok("添加成功", null);
	}

	JSONObject checkFriend(Map<String, String> p) {
		JSONObject f = friend(num(p, "userid", -1), num(p, "friendid", -1));
		return f != null && f.getIntValue("friendsState") > 0 ? fail("已是好友") : ok("还不是好友", null);
	}

	JSONObject friendsByState(Map<String, String> p) {
		int me = num(p, "userid", -1);
		List<Integer> states = ids(str(p, "state"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : friends) {
			JSONObject u = users.get(f.getInteger("friendsUserId"));
			if (f.getIntValue("owner") == me && u != null && (states.isEmpty() || states.contains(f.getInteger("friendsState")))) {
				JSONObject row = obj("friendsid", f.get("friendsid"), "userTable", pub(users.get(me)),
						"friendsState", f.get("friendsState"), "friendsUserId", f.get("friendsUserId"));
				list.add(obj("friends", row, "friendUser", pub(u), "pinyin", initial(name(u))));
			}
		}
		return ok("", page(list, p));
	}

	/** Accepts (state > 0, both ways) or refuses (the request is removed) a friend request. */
	JSONObject handleFriend(Map<String, String> p) {
		JSONObject f = null;
		for (JSONObject x : friends) {
			if (x.getIntValue("friendsid") == num(p, "friendid", -1)) {
				f = x;
			}
		}
		if (f == null) {
			return fail("好友请求不存在");
		}
		String s = str(p, "state");
		int state = "true".equals(s) ? 2 : "false".equals(s) ? 0 : num(p, "state", 0);
		if (state <= 0) {
			friends.remove(f);
			return ok("已拒绝", null);
		}
		f.put("friendsState", state);
		JSONObject back = friend(f.getIntValue("friendsUserId"), f.getIntValue("owner"));
		if (back == null) {
			back = obj("friendsid", next("friend"), "owner", f.get("friendsUserId"), "friendsUserId", f.get("owner"));
			friends.add(back);
		}
		back.put("friendsState", state);
		return ok("已同意", null);
	}

	JSONObject friend(int owner, int other) {
		for (JSONObject f : friends) {
			if (f.getIntValue("owner") == owner && f.getIntValue("friendsUserId") == other) {
				return f;
			}
		}
		return null;
	}

	JSONObject userInforms(Map<String, String> p) {
		String me = str(p, "userid");
		long time = (long) dbl(str(p, "time"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = informs.size() - 1; i >= 0; i--) {
			JSONObject n = informs.get(i);
			if (n.getString("userid").equals(me) && n.getLongValue("informtime") > time) {
				list.add(n);
			}
		}
		return ok("", list);
	}

	void inform(int user, int state, String message, String source) {
		informs.add(obj("systeminformid", String.valueOf(next("inform")), "userid", String.valueOf(user),
				"informtime", System.currentTimeMillis(), "informstate", state, "informmessage", message, "infoscoure", source));
	}

	/** Groups with their members; only those holding user unless it is null. */
	List<JSONObject> groupViews(Integer user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : groups) {
			List<Integer> ids = ids(g.getString("userids"));
			if (user == null || ids.contains(user)) {
				List<JSONObject> members = new ArrayList<JSONObject>();
				for (Integer id : ids) {
					if (users.containsKey(id)) {
						members.add(pub(users.get(id)));
					}
				}
				list.add(obj("chatGroup", g, "users", members));
			}
		}
		return list;
	}

	JSONObject chatGroup(Map<String, String> p) {
		for (JSONObject v : groupViews(null)) {
			if (v.getJSONObject("chatGroup").getIntValue("groupId") == num(p, "chatid", -1)) {
				return ok("", Arrays.asList(v));
			}
		}
		return fail("群组不存在");
	}

	/** Adds the members in the list sent (the app may send a stale list); the count is recounted. */
	JSONObject joinGroup(Map<String, String> p) {
		for (JSONObject g : groups) {
			if (g.getIntValue("groupId") == num(p, "chatid", -1)) {
				List<Integer> ids = ids(g.getString("userids")), sent = ids(str(p, "userid"));
				if (sent.isEmpty()) {
					return fail("成员不能为空");
				}
				for (Integer id : sent) {
					if (!ids.contains(id)) {
						ids.add(id);
					}
				}
				g.put("userids", join(ids));
				g.put("userCount", ids.size());
				return ok("加入成功", null);
			}
		}
		return fail("群组不存在");
	}

	/** A question opens a discussion group, its asker the first member. */
	JSONObject addGroup(Map<String, String> p) {
		int user = num(p, "userid", -1);
		if (!users.containsKey(user)) {
			return fail("用户不存在");
		}
		if (str(p, "name") == null) {
			return fail("问题不能为空");
		}
		int id = next("group");
		groups.add(obj("groupId", id, "groupName", str(p, "name"), "token", "group" + id,
				"userCount", 1, "userids", String.valueOf(user)));
		return ok("提问成功", null);
	}

	// ---- 音乐与记录 ----

	JSONObject packetsOfWeeks(Map<String, String> p) {
		List<Integer> ws = ids(str(p, "week"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject k : packets) {
			if (ws.isEmpty() || ws.contains(k.getInteger("inWeek"))) {
				list.add(packetView(k));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("inWeek") - b.getIntValue("inWeek");
			}
		});
		return ok("", list);
	}

	/** Musics whose type is in "type" (all when absent) and, when "state" is sent, whose whetherFree equals it; each with its packet (without the packet's musics). */
	JSONObject musicsBy(Map<String, String> p) {
		List<Integer> types = ids(str(p, "type"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : musics) {
			if ((types.isEmpty() || types.contains(musicType.get(m.getInteger("musicId"))))
					&& (str(p, "state") == null || m.getIntValue("whetherFree") == num(p, "state", 0))) {
				JSONObject v = m.clone();
				for (JSONObject k : packets) {
					if (k.getJSONArray("musics").contains(m)) {
						v.put("musicPacket", packetView(k).fluentRemove("musics"));
					}
				}
				list.add(v);
			}
		}
		return ok("", page(list, p));
	}

	/** The week named "第N周" (or N), with its packets and categories. */
	JSONObject weekByName(Map<String, String> p) {
		String name = str(p, "name");
		for (int n = 1; n <= 40; n++) {
			if (weeks[n].getString("weeksName").equals(name) || String.valueOf(n).equals(name)) {
				return ok("", weekView(n));
			}
		}
		return fail("没有该周的数据");
	}

	JSONObject allWeeks() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int n = 1; n <= 40; n++) {
			list.add(weekView(n));
		}
		return ok("", list);
	}

	JSONObject weekView(int n) {
		JSONObject w = weeks[n].clone();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject k : packets) {
			if (k.getIntValue("inWeek") == n) {
				list.add(packetView(k));
			}
		}
		w.put("musicPackets", list);
		w.put("newsclassifications", categories);
		return w;
	}

	JSONObject packetView(JSONObject k) {
		JSONObject v = k.clone();
		v.put("weeks", weeks[k.getIntValue("inWeek")]);
		v.put("dowload", 0);
		return v;
	}

	JSONObject packet(int id) {
		for (JSONObject k : packets) {
			if (k.getIntValue("musicPacketId") == id) {
				return k;
			}
		}
		return null;
	}

	JSONObject userRecords(Map<String, String> p) {
		int user = num(p, "userid", -1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = records.size() - 1; i >= 0; i--) {
			JSONObject r = records.get(i);
			if (r.getIntValue("userid") == user && (str(p, "state") == null || r.getIntValue("state") == num(p, "state", 0))) {
				JSONObject k = packetView(packet(r.getIntValue("packetId")));
				k.put("addTime", r.get("addTime"));
				list.add(obj("vipRecordId", r.get("vipRecordId"), "userTable", pub(users.get(user)), "addTime", r.get("addTime"),
						"amount", r.get("amount"), "state", r.get("state"), "musicPacket", k));
			}
		}
		return ok("", page(list, p));
	}

	/** A listen record (state 3), one per user, packet and day. */
	JSONObject addListen(Map<String, String> p) {
		JSONObject m = json(p, "message");
		int user = id(m, "userTable", "userid"), pack = id(m, "musicPacket", "musicPacketId");
		if (!users.containsKey(user) || packet(pack) == null) {
			return fail("用户或音乐包不存在");
		}
		int state = m.getInteger("state") == null ? 3 : m.getIntValue("state");
		String time = blank(m.getString("addTime")) ? now() : m.getString("addTime");
		for (JSONObject r : records) {
			if (r.getIntValue("userid") == user && r.getIntValue("packetId") == pack && r.getIntValue("state") == state
					&& r.getString("addTime").startsWith(time.substring(0, Math.min(10, time.length())))) {
				r.put("addTime", time);
				return ok("记录成功", null);
			}
		}
		records.add(obj("vipRecordId", next("record"), "userid", user, "packetId", pack, "state", state, "addTime", time, "amount", m.getString("amount")));
		return ok("记录成功", null);
	}

	/** A bought packet (state 1); buying again changes nothing. */
	JSONObject payCallback(Map<String, String> p) {
		int user = num(p, "userid", -1), pack = num(p, "music_packet_id", -1);
		if (!users.containsKey(user) || packet(pack) == null) {
			return fail("用户或音乐包不存在");
		}
		for (JSONObject r : records) {
			if (r.getIntValue("userid") == user && r.getIntValue("packetId") == pack && r.getIntValue("state") == 1) {
				return ok("已购买", null);
			}
		}
		records.add(obj("vipRecordId", next("record"), "userid", user, "packetId", pack, "state", 1, "addTime", now(), "amount", str(p, "amount")));
		return ok("购买成功", null);
	}

	// ---- 百科与宝宝圈 ----

	/** Wiki articles, of category ncid when it is sent, matching key when it is sent; paged. */
	JSONObject wiki(Map<String, String> p) {
		String key = str(p, "key");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject n : news) {
			if (n.getString("kind").equals("wiki") && (str(p, "ncid") == null || n.getIntValue("ncid") == num(p, "ncid", -1))
					&& (key == null || n.getString("newsName").contains(key) || n.getString("newsContent").contains(key))) {
				list.add(newsView(n, false));
			}
		}
		return ok("", page(list, p));
	}

	JSONObject shareWiki(Map<String, String> p) {
		JSONObject n = newsById(num(p, "id", -1));
		return n == null ? fail("内容不存在") : ok("", newsView(n, true));
	}

	JSONObject addPost(Map<String, String> p) {
		JSONObject m = json(p, "message");
		int user = id(m, "userTable", "userid");
		if (!users.containsKey(user)) {
			return fail("用户不存在");
		}
		String images = str(p, "images");
		if (blank(m.getString("newsContent")) && images == null) {
			return fail("内容不能为空");
		}
		String time = blank(m.getString("time")) ? now() : m.getString("time");
		JSONObject n = obj("newsid", next("news"), "kind", "bbq", "author", user, "newsContent", m.getString("newsContent"),
				"time", time, "pictures", pictures(images, time));
		news.add(n);
		for (JSONObject f : friends) {
			if (f.getIntValue("friendsUserId") == user && f.getIntValue("friendsState") > 0) {
				inform(f.getIntValue("owner"), 3, name(users.get(user)) + "发布了新的宝宝圈", "bbq");
			}
		}
		return ok("发布成功", null);
	}

	/** Posts by the users in ids, newest first, paged. */
	JSONObject posts(Map<String, String> p) {
		List<Integer> authors = ids(str(p, "ids"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = news.size() - 1; i >= 0; i--) {
			JSONObject n = news.get(i);
			if (n.getString("kind").equals("bbq") && authors.contains(n.getInteger("author"))) {
				list.add(newsView(n, false));
			}
		}
		return ok("", page(list, p));
	}

	JSONObject newsView(JSONObject n, boolean html) {
		JSONObject v = obj("newsid", n.get("newsid"), "newsName", n.get("newsName"), "newsContent", n.get("newsContent"),
				"time", n.get("time"), "pictures", n.get("pictures"));
		if (html) {
			v.put("newsHtml", n.containsKey("newsHtml") ? n.get("newsHtml") : "<p>" + esc(n.getString("newsContent")) + "</p>");
		}
		if (n.containsKey("author")) {
			v.put("userTable", pub(users.get(n.getInteger("author"))));
			List<JSONObject> cs = new ArrayList<JSONObject>(), ls = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.get("newsid").equals(n.get("newsid"))) {
					cs.add(commentView(c));
				}
			}
			for (JSONObject c : collects) {
				if (c.get("newsid").equals(n.get("newsid"))) {
					JSONObject u = users.get(c.getInteger("userid"));
					ls.add(obj("userid", c.getString("userid"), "newsid", c.get("newsid"), "userimage", u.get("userimage"),
							"nickname", u.get("nickname"), "userlogin", u.get("userlogin"), "state", 1));
				}
			}
			v.put("comments", cs);
			v.put("collets", ls);
		}
		return v;
	}

	JSONObject commentView(JSONObject c) {
		return obj("commentId", c.get("commentId"), "news", obj("newsid", c.get("newsid")), "userTable", pub(users.get(c.getInteger("userid"))),
				"commentContent", c.get("commentContent"), "addTime", c.get("addTime"), "state", 1,
				"replyId", c.get("replyId"), "replyUser", c.get("replyUser"));
	}

	JSONObject newsById(int id) {
		for (JSONObject n : news) {
			if (n.getIntValue("newsid") == id) {
				return n;
			}
		}
		return null;
	}

	JSONObject addComment(Map<String, String> p) {
		JSONObject m = json(p, "comment");
		JSONObject n = newsById(id(m, "news", "newsid"));
		int user = id(m, "userTable", "userid");
		if (n == null || !users.containsKey(user)) {
			return fail("评论的内容或用户不存在");
		}
		if (blank(m.getString("commentContent"))) {
			return fail("评论内容不能为空");
		}
		JSONObject c = obj("commentId", next("comment"), "newsid", n.get("newsid"), "userid", user,
				"commentContent", m.getString("commentContent"), "addTime", blank(m.getString("addTime")) ? now() : m.getString("addTime"),
				"replyId", m.getInteger("replyId"), "replyUser", m.getString("replyUser"));
		comments.add(c);
		if (n.containsKey("author") && n.getIntValue("author") != user) {
			inform(n.getIntValue("author"), 4, name(users.get(user)) + "评论了你的宝宝圈", "comment");
		}
		return ok("评论成功", commentView(c));
	}

	/** state 1 adds the collect, 4 cancels it; without a state it toggles. */
	JSONObject collect(Map<String, String> p) {
		JSONObject m = json(p, "message");
		Integer user = m.getInteger("userid"), state = m.getInteger("state");
		JSONObject n = newsById(m.getIntValue("newsid"));
		if (n == null || !users.containsKey(user)) {
			return fail("收藏的内容或用户不存在");
		}
		JSONObject found = null;
		for (JSONObject c : collects) {
			if (c.get("newsid").equals(n.get("newsid")) && c.getInteger("userid").equals(user)) {
				found = c;
			}
		}
		if (state == null ? found != null : state == 4) {
			collects.remove(found);
			return ok("已取消收藏", null);
		}
		if (found == null) {
			collects.add(obj("newsid", n.get("newsid"), "userid", user));
			if (n.containsKey("author") && n.getIntValue("author") != user) {
				inform(n.getIntValue("author"), 4, name(users.get(user)) + "收藏了你的宝宝圈", "collect");
			}
		}
		return ok("收藏成功", null);
	}

	// ---- 其他 ----

	JSONObject addFeedback(Map<String, String> p) {
		JSONObject m = json(p, "message");
		if (blank(m.getString("feedbackContent"))) {
			return fail("反馈内容不能为空");
		}
		feedbacks.add(obj("feedbackId", next("feedback"), "feedbackContent", m.getString("feedbackContent"),
				"addTime", blank(m.getString("addTime")) ? now() : m.getString("addTime")));
		return ok("提交成功", null);
	}

	JSONObject addMatingCheck(Map<String, String> p) {
		int user = id(json(p, "message"), "userTable", "userid");
		if (!users.containsKey(user)) {
			return fail("用户不存在");
		}
		if (str(p, "image") == null) {
			return fail("请先上传图片");
		}
		checks.add(obj("matingCheckId", next("check"), "userid", user, "pictures", pictures(str(p, "image"), now())));
		return ok("上传成功", null);
	}

	/** The HTML share page of a post ("bbq") or an article ("wiki"); null when there is none. */
	synchronized String page(String kind, int id) {
		JSONObject n = newsById(id);
		if (n == null || !n.getString("kind").equals(kind)) {
			return null;
		}
		if (kind.equals("wiki")) {
			return n.getString("newsHtml");
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		JSONObject u = users.get(n.getInteger("author"));
		b.append(esc(name(u))).append("的宝宝圈</title></head><body><h3>").append(esc(name(u))).append("</h3><p>")
				.append(esc(n.getString("time"))).append("</p><p>").append(esc(n.getString("newsContent"))).append("</p>");
		for (Object o : n.getJSONArray("pictures")) {
			b.append("<img src=\"/ImagesServer/").append(esc(((JSONObject) o).getString("pictureUrl"))).append("\" width=\"30%\">");
		}
		for (JSONObject c : comments) {
			if (c.get("newsid").equals(n.get("newsid"))) {
				b.append("<p><b>").append(esc(name(users.get(c.getInteger("userid"))))).append("</b>：")
						.append(esc(c.getString("commentContent"))).append("</p>");
			}
		}
		return b.append("</body></html>").toString();
	}

	// ---- 工具 ----

	JSONObject newUser(JSONObject m) {
		int id = next("user");
		JSONObject u = obj("userid", id, "jointime", now(), "userInviteCode", String.valueOf(100000 + id * 37),
				"freeWeek", "0", "sex", 2, "state", 0, "userimage", "", "longitude", "0", "latitude", "0");
		for (String k : USER_FIELDS) {
			if (!blank(m.getString(k))) {
				u.put(k, INT_FIELDS.contains(k) ? m.getInteger(k) : m.getString(k));
			}
		}
		setWeek(u);
		users.put(id, u);
		return u;
	}

	/** pregnantDay follows inWeek "week:day" as week * 7 + day (the app shows it as days / 7 周 + days % 7). */
	static void setWeek(JSONObject u) {
		String[] wd = String.valueOf(u.get("inWeek")).split(":");
		try {
			int w = Integer.parseInt(wd[0].trim()), d = Integer.parseInt(wd[1].trim());
			if (w >= 1 && w <= 40 && d >= 1 && d <= 7) {
				u.put("pregnantDay", String.valueOf(w * 7 + d));
				return;
			}
		} catch (RuntimeException e) {
			// 格式不对时用默认值
		}
		u.put("inWeek", "1:1");
		u.put("pregnantDay", "8");
	}

	JSONObject byLogin(String login) {
		for (JSONObject u : users.values()) {
			if (login != null && (login.equals(u.getString("userlogin")) || login.equals(u.getString("phone")))) {
				return u;
			}
		}
		return null;
	}

	/** Another user as lists show them: without the password. */
	static JSONObject pub(JSONObject u) {
		JSONObject v = u.clone();
		v.remove("userpassword");
		return v;
	}

	static String name(JSONObject u) {
		for (String k : new String[] {"nickname", "babyName", "phone", "userlogin"}) {
			if (!blank(u.getString(k))) {
				return u.getString(k);
			}
		}
		return "";
	}

	static final int[] GB = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
			0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};

	/** The pinyin initial A-Z of a name's first character, or '#': common characters sit in GB2312 in pinyin order. */
	static String initial(String name) {
		if (name.isEmpty()) {
			return "#";
		}
		char c = name.charAt(0);
		if (c < 128) {
			return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
		}
		byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
		int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
		for (int i = 0; i + 1 < GB.length; i++) {
			if (code >= GB[i] && code < GB[i + 1]) {
				return String.valueOf("ABCDEFGHJKLMNOPQRSTWXYZ".charAt(i));
			}
		}
		return "#";
	}

	JSONArray pictures(String joined, String time) {
		JSONArray list = new JSONArray();
		if (joined != null) {
			for (String url : joined.split(Pattern.quote(".::."))) {
				if (!url.trim().isEmpty()) {
					list.add(obj("pictureId", next("picture"), "pictureUrl", url.trim(), "addTime", time));
				}
			}
		}
		return list;
	}

	static String fill(String t, int n, String tip, String bpd, String weight) {
		return t.replace("{n}", String.valueOf(n)).replace("{tip}", tip).replace("{bpd}", bpd).replace("{weight}", weight);
	}

	/** Distance in km between two points given as degrees. */
	static double km(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Parses "(1,2,3)", "1,2" or "3" into ids, skipping what is not a number. */
	static List<Integer> ids(String s) {
		List<Integer> list = new ArrayList<Integer>();
		if (s != null) {
			for (String x : s.replace("(", "").replace(")", "").split(",")) {
				try {
					list.add(Integer.parseInt(x.trim()));
				} catch (NumberFormatException e) {
					// 跳过非数字
				}
			}
		}
		return list;
	}

	static String join(List<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (Integer id : ids) {
			b.append(b.length() > 0 ? "," : "").append(id);
		}
		return b.toString();
	}

	/** Page nowpage (from 1) of pagesize items; a page past the end is empty. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		long size = num(p, "pagesize", Integer.MAX_VALUE);
		long from = (Math.max(1, num(p, "nowpage", 1)) - 1L) * size;
		if (size <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	/** The user fields sent to updateUser: a JSON object, or k=v pairs split by '&' or ','. */
	static JSONObject fields(String s) {
		if (s == null) {
			return new JSONObject();
		}
		if (s.trim().startsWith("{")) {
			return JSON.parseObject(s);
		}
		JSONObject m = new JSONObject();
		for (String kv : s.split("[&,]")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
			}
		}
		return m;
	}

	static JSONObject json(Map<String, String> p, String k) {
		String s = str(p, k);
		return s == null ? new JSONObject() : JSON.parseObject(s);
	}

	/** m[outer][key] as an int, -1 when absent. */
	static int id(JSONObject m, String outer, String key) {
		JSONObject o = m.getJSONObject(outer);
		return o == null || o.getInteger(key) == null ? -1 : o.getIntValue(key);
	}

	/** A parameter; "" and "null" count as absent. */
	static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return blank(v) ? null : v;
	}

	static boolean blank(String v) {
		return v == null || v.trim().isEmpty() || v.trim().equals("null");
	}

	static int num(Map<String, String> p, String k, int def) {
		double d = dbl(str(p, k));
		return str(p, k) == null || Double.isNaN(d) ? def : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, d));
	}

	static double dbl(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	int next(String kind) {
		Integer n = seq.get(kind);
		seq.put(kind, n = n == null ? 1 : n + 1);
		return n;
	}

	String now() {
		return format.format(new Date());
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.put((String) kv[i], kv[i + 1]);
			}
		}
		return o;
	}

	static JSONObject ok(String msg, Object list) {
		JSONObject o = obj("state", "success", "msg", msg);
		if (list != null) {
			o.put("list", list);
		}
		return o;
	}

	static JSONObject fail(String msg) {
		return obj("state", "fail", "msg", msg);
	}
}
