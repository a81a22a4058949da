// Part of the stand-in for the app's backend: residents' posts (activities, market items, other posts), their likes, comments and sign-ups, and follows.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A post is a row of Backend.feed (so the home feed lists it) with Mark 1 activity, 2 other, 3 market. Its Id is
 * its feed row's; its SourceId counts within its Mark and is what the app sends back with the post's TypeId.
 * The postable types of a village are its menus of those marks.
 */
final class Posts {
	private static final String[] MSG = { "Id", "IsRenZheng", "ShareCount", "PartCount", "ZanCount", "ReplyCount",
			"TypeId", "Mark", "CreateAvatar", "CreateYid", "CreateName", "TypeName", "TypeColor", "Title", "ImgList",
			"Content", "IsZan", "Remark", "SourceId", "Url", "PublishTime", "AddTime" };
	private static final int ONGOING = 1, CANCELLED = 3, ENDED = 4;
	private final Backend b;
	private final List<JSONObject> loves = new ArrayList<>(), comments = new ArrayList<>(), joins = new ArrayList<>();

	Posts(Backend b) {
		this.b = b;
		b.on("sq", "/Common/SaveImageFile.ashx", b::saveImage);
		b.on("sq", "/Common/ImgLoad.ashx", b::loadImage);
		b.on("sq", "/api/MenuAPI/GetFunList", this::types);
		b.on("sq", "/api/ActivityAPI/Add", r -> add(1, r));
		b.on("sq", "/api/PraiseAPI/Add", r -> add(2, r));
		b.on("sq", "/api/MarkAPI/Add", r -> add(3, r));
		b.on("sq", "/api/ActivityAPI/ActivityList", r -> list(1, r));
		b.on("sq", "/api/PraiseAPI/List", r -> list(2, r));
		b.on("sq", "/api/MarkAPI/List", r -> list(3, r));
		b.on("sq", "/api/ActivityAPI/Details", r -> details(1, r));
		b.on("sq", "/api/PraiseAPI/Details", r -> details(2, r));
		b.on("sq", "/api/MarkAPI/Details", r -> details(3, r));
		b.on("sq", "/api/MessageAPI/MIndex", this::mine);
		b.on("sq", "/api/MessageAPI/ChangeState", this::changeState);
		b.on("sq", "/api/MessageAPI/AddLove", this::love);
		b.on("sq", "/api/MessageAPI/LoveList", this::lovesOfMine);
		b.on("sq", "/api/MessageAPI/AddComment", this::comment);
		b.on("sq", "/api/MessageAPI/CommentList", this::commentList);
		b.on("sq", "/api/MessageAPI/DeleteMessageComment", this::deleteComment);
		b.on("sq", "/api/MessageAPI/MCommentList", this::commentsToMe);
		b.on("sq", "/api/ActivityAPI/AddFollow", this::join);
		b.on("sq", "/api/ActivityAPI/SignOut", this::quit);
		b.on("sq", "/api/ActivityAPI/FollowUserList", this::signedUp);
		b.on("sq", "/api/Follow/GetUserList", this::searchUser);
		b.on("sq", "/api/Follow/Follow", this::follow);
		b.on("sq", "/api/Follow/UnFollow", this::unfollow);
	}

	// ---- types and posts

	/** The village's menus that lead to a kind of post, one per type. */
	private List<JSONObject> typesOf(String villageId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : Backend.rows(b.seed, "menus"))
			if (m.optString("VillageId").equals(villageId) && m.optInt("Mark") >= 1 && m.optInt("Mark") <= 3
					&& type(villageId, m.optLong("TypeId")) == m)
				list.add(m);
		list.sort(Comparator.comparingInt(m -> m.optInt("Sort")));
		return list;
	}

	private JSONObject type(String villageId, long typeId) {
		for (JSONObject m : Backend.rows(b.seed, "menus"))
			if (m.optString("VillageId").equals(villageId) && m.optLong("TypeId") == typeId && m.optInt("Mark") >= 1
					&& m.optInt("Mark") <= 3)
				return m;
		return null;
	}

	private Object types(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject m : typesOf(r.get("villageid", "")))
			a.put(new JSONObject().put("Id", m.getLong("TypeId")).put("Mark", m.getInt("Mark"))
					.put("Name", m.getString("Name")).put("ShowName", m.getString("ShowName"))
					.put("IsReview", m.optInt("IsReview")));
		return Backend.ok(a);
	}

	private Object add(int mark, Req r) throws JSONException {
		JSONObject u = b.user(r.get("yid")), t = type(r.get("villageid", ""), r.num("typeid", 0));
		if (u == null)
			return Backend.fail(5, "用户不存在");
		if (t == null || t.getInt("Mark") != mark)
			return Backend.fail(7, "信息类型不存在");
		if (r.get("content", "").isBlank() || mark == 1 && r.get("title", "").isBlank())
			return Backend.fail(8, "内容不能为空");
		JSONArray images = new JSONArray();
		for (String id : r.get("medias", "").split("\\|"))
			if (!id.isEmpty())
				images.put(Integer.parseInt(id));
		int id = 0, sourceId = 0;
		for (JSONObject m : b.feed) {
			id = Math.max(id, m.optInt("Id"));
			if (m.optInt("Mark") == mark)
				sourceId = Math.max(sourceId, m.optInt("SourceId"));
		}
		String now = Backend.now();
		JSONObject p = new JSONObject().put("Id", id + 1).put("SourceId", sourceId + 1).put("Mark", mark)
				.put("TypeId", t.getLong("TypeId")).put("TypeName", t.getString("ShowName"))
				.put("TypeColor", t.optString("BgColor")).put("VillageId", Integer.parseInt(r.get("villageid")))
				.put("CreateYid", u.getString("YId")).put("CreateName", u.getString("LoginName"))
				.put("CreateAvatar", u.optInt("Avatar")).put("Title", r.get("title", "")).put("Content", r.get("content"))
				.put("ImgList", images.toString()).put("ShareCount", 0).put("PartCount", 0).put("ZanCount", 0)
				.put("ReplyCount", 0).put("Remark", "").put("Url", "").put("IsShow", 1).put("IsReview", 0)
				.put("Status", ONGOING).put("Phone", r.get("phone", "")).put("IsShowPhone", r.num("isshowphone", 0))
				.put("PublishTime", now).put("AddTime", now);
		if (mark == 1)
			p.put("ATime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(r.get("atime")))));
		b.feed.add(p);
		return Backend.ok(p.getInt("SourceId"));
	}

	/** datatype 0: everyone's shown posts (no cancelled activity), 1: mine, 2: the activities I signed up for. */
	private Object list(int mark, Req r) throws JSONException {
		String yid = r.get("yid", "");
		int datatype = r.num("datatype", 0);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : newestFirst())
			if (p.getInt("Mark") == mark && p.optString("VillageId").equals(r.get("villageid"))
					&& p.getLong("TypeId") == r.num("typeid", 0) && p.getInt("IsShow") == 1
					&& (datatype == 0 && p.getInt("Status") != CANCELLED || datatype == 1 && mine(p, yid)
							|| datatype == 2 && joined(p, yid)))
				out.add(post(p, yid));
		return Backend.ok(Backend.page(out, r));
	}

	private Object details(int mark, Req r) throws JSONException {
		for (JSONObject p : b.feed)
			if (p.optInt("Mark") == mark && p.optString("SourceId").equals(r.get("id")))
				return Backend.ok(post(p, r.get("yid", "")));
		return Backend.fail(9, "信息不存在");
	}

	/** The post as the detail screens and the post lists read it, for the viewer yid. */
	private JSONObject post(JSONObject p, String yid) throws JSONException {
		JSONObject village = b.find("villages", "Id", p.get("VillageId"));
		JSONObject o = Backend.view(p, "Id", "CreateYid", "Content", "Status", "Remark", "IsShow", "AddTime",
				"CreateName", "CreateAvatar", "SourceId", "IsReview", "ShareCount", "ImgList")
				.put("IsRenZheng", verified(p.getString("CreateYid"))).put("Village", p.get("VillageId"))
				.put("VillageName", village == null ? "" : village.optString("VName"))
				.put("LoveCount", p.getInt("ZanCount")).put("CommontCount", p.getInt("ReplyCount"))
				.put("IsLove", loved(p, yid) ? 1 : 0);
		if (p.getInt("Mark") != 2)
			o.put("IsShowPhone", p.getInt("IsShowPhone"))
					.put("Phone", p.getInt("IsShowPhone") == 1 || mine(p, yid) ? p.getString("Phone") : "");
		if (p.getInt("Mark") == 1)
			o.put("Title", p.getString("Title")).put("PartCount", p.getInt("PartCount"))
					.put("IsPart", joined(p, yid) ? 1 : 0).put("ATime", Backend.view(p, "ATime").get("ATime"));
		return o;
	}

	/** My shown posts of the village, of one type or (functionId 0) of all, as the home feed shows them. */
	private Object mine(Req r) throws JSONException {
		String yid = r.get("yid", "");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : newestFirst())
			if (mine(p, yid) && p.getInt("IsShow") == 1 && p.optString("VillageId").equals(r.get("villageid"))
					&& (r.num("functionId", 0) == 0 || p.getLong("TypeId") == r.num("functionId", 0)))
				out.add(Backend.view(p, MSG).put("IsRenZheng", verified(yid)).put("IsZan", loved(p, yid) ? 1 : 0));
		return Backend.ok(Backend.page(out, r));
	}

	/** The owner ends (state 4) or cancels (state 3, only while nobody signed up) an ongoing activity, or hides a post (isshow 0). */
	private Object changeState(Req r) throws JSONException {
		JSONObject p = find(r.num("typeid", 0), r.num("sourceid", 0));
		if (p == null)
			return Backend.fail(9, "信息不存在");
		if (!mine(p, r.get("yid", "")))
			return Backend.fail(10, "只能操作自己发布的信息");
		if (r.get("isshow") != null) {
			p.put("IsShow", r.num("isshow", 1));
			return Backend.ok(true);
		}
		int state = r.num("state", 0);
		if (p.getInt("Mark") != 1 || p.getInt("Status") != ONGOING || state != ENDED && state != CANCELLED)
			return Backend.fail(11, "活动状态不能更改");
		if (state == CANCELLED && p.getInt("PartCount") > 0)
			return Backend.fail(12, "已有人报名，只能结束活动");
		p.put("Status", state);
		return Backend.ok(true);
	}

	private JSONObject find(long typeId, long sourceId) {
		for (JSONObject p : b.feed)
			if (p.optInt("Mark") >= 1 && p.optInt("Mark") <= 3 && p.optLong("TypeId") == typeId
					&& p.optLong("SourceId") == sourceId)
				return p;
		return null;
	}

	private List<JSONObject> newestFirst() {
		List<JSONObject> list = new ArrayList<>(b.feed);
		list.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("Id")).reversed());
		return list;
	}

	private static boolean mine(JSONObject p, String yid) {
		return p.optString("CreateYid").equalsIgnoreCase(yid);
	}

	/** 1 when the operator lists the user as a resident of a house (AutoBind marks the resident with the YId). */
	private int verified(String yid) {
		for (JSONObject house : Backend.rows(b.seed, "houses"))
			for (JSONObject resident : Backend.rows(house, "residents"))
				if (resident.optString("YId").equalsIgnoreCase(yid) && !yid.isEmpty())
					return 1;
		return 0;
	}

	// ---- likes

	private Object love(Req r) throws JSONException {
		JSONObject p = find(r.num("typeid", 0), r.num("sourceid", 0)), u = b.user(r.get("yid"));
		if (p == null)
			return Backend.fail(9, "信息不存在");
		if (u == null)
			return Backend.fail(5, "用户不存在");
		JSONObject old = null;
		for (JSONObject l : loves)
			if (l.getInt("PostId") == p.getInt("Id") && l.getString("LoveYid").equals(u.getString("YId")))
				old = l;
		if (r.num("state", 0) == 1 && old == null)
			loves.add(new JSONObject().put("Id", loves.size() + 1).put("PostId", p.getInt("Id"))
					.put("LoveYid", u.getString("YId")).put("AddTime", Backend.now()));
		else if (r.num("state", 0) == 0 && old != null)
			loves.remove(old);
		int count = 0;
		for (JSONObject l : loves)
			if (l.getInt("PostId") == p.getInt("Id"))
				count++;
		p.put("ZanCount", count);
		return Backend.ok(count);
	}

	private boolean loved(JSONObject p, String yid) {
		for (JSONObject l : loves)
			if (l.optInt("PostId") == p.optInt("Id") && l.optString("LoveYid").equalsIgnoreCase(yid))
				return true;
		return false;
	}

	/** Who liked my posts, newest first. */
	private Object lovesOfMine(Req r) throws JSONException {
		String yid = r.get("yid", "");
		List<JSONObject> out = new ArrayList<>();
		for (int i = loves.size() - 1; i >= 0; i--) {
			JSONObject l = loves.get(i), p = post(l.getInt("PostId")), u = b.user(l.getString("LoveYid"));
			if (mine(p, yid) && !l.getString("LoveYid").equalsIgnoreCase(yid))
				out.add(Backend.view(l, "Id", "LoveYid", "AddTime").put("IsRenZheng", verified(u.getString("YId")))
						.put("LoveName", u.getString("LoginName"))
						.put("LoveAvatar", u.optInt("Avatar")).put("Mark", p.getInt("Mark"))
						.put("FunctionId", p.getLong("TypeId")).put("SourceId", p.getInt("SourceId"))
						.put("MContent", content(p)));
		}
		return Backend.ok(Backend.page(out, r));
	}

	private JSONObject post(int id) {
		for (JSONObject p : b.feed)
			if (p.optInt("Id") == id)
				return p;
		return null;
	}

	private static String content(JSONObject p) {
		return p.optString("Title").isEmpty() ? p.optString("Content") : p.optString("Title");
	}

	// ---- comments

	/** A comment on a post, or (mid > 0) a reply to its comment mid, addressed to replyyid. */
	private Object comment(Req r) throws JSONException {
		JSONObject p = find(r.num("typeid", 0), r.num("sourceid", 0)), u = b.user(r.get("createyid"));
		JSONObject to = r.get("replyyid", "").isEmpty() ? null : b.user(r.get("replyyid"));
		if (p == null)
			return Backend.fail(9, "信息不存在");
		if (u == null || !r.get("replyyid", "").isEmpty() && to == null)
			return Backend.fail(5, "用户不存在");
		if (r.get("content", "").isBlank())
			return Backend.fail(8, "内容不能为空");
		if (r.num("mid", 0) > 0 && comment(r.num("mid", 0)) == null)
			return Backend.fail(9, "评论不存在");
		JSONObject c = new JSONObject().put("Id", comments.size() + 1).put("PostId", p.getInt("Id"))
				.put("Mid", r.num("mid", 0)).put("CreateYid", u.getString("YId"))
				.put("ReplyYid", to == null ? "" : to.getString("YId")).put("Content", r.get("content"))
				.put("IsShow", 1).put("AddTime", Backend.now());
		comments.add(c);
		p.put("ReplyCount", p.getInt("ReplyCount") + 1);
		return Backend.ok(c.getInt("Id"));
	}

	private JSONObject comment(int id) {
		return id < 1 || id > comments.size() || comments.get(id - 1).optInt("IsShow") != 1 ? null : comments.get(id - 1);
	}

	private Object commentList(Req r) throws JSONException {
		JSONObject p = find(r.num("typeid", 0), r.num("sourceid", 0));
		List<JSONObject> out = new ArrayList<>();
		for (int i = comments.size() - 1; p != null && i >= 0; i--) {
			JSONObject c = comments.get(i);
			if (c.getInt("PostId") == p.getInt("Id") && c.getInt("IsShow") == 1)
				out.add(Backend.view(c, "Id", "CreateYid", "ReplyYid", "IsShow", "AddTime", "Content")
						.put("SourceId", p.getInt("SourceId")).put("FunctionId", p.getLong("TypeId"))
						.put("IsReply", c.getInt("Mid") > 0 ? 1 : 0).put("CreateName", name(c.getString("CreateYid")))
						.put("ReplyName", name(c.getString("ReplyYid"))));
		}
		return Backend.ok(Backend.page(out, r));
	}

	private Object deleteComment(Req r) throws JSONException {
		JSONObject c = comment(r.num("mcid", 0));
		if (c == null)
			return Backend.fail(9, "评论不存在");
		c.put("IsShow", 0);
		JSONObject p = post(c.getInt("PostId"));
		p.put("ReplyCount", p.getInt("ReplyCount") - 1);
		return Backend.ok(true);
	}

	/** Comments others made on my posts (Type 1) or in reply to my comments (Type 2), newest first. */
	private Object commentsToMe(Req r) throws JSONException {
		String yid = r.get("yid", "");
		List<JSONObject> out = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i), p = post(c.getInt("PostId")), old = comment(c.getInt("Mid"));
			boolean reply = c.getString("ReplyYid").equalsIgnoreCase(yid) && old != null;
			if (c.getInt("IsShow") != 1 || c.getString("CreateYid").equalsIgnoreCase(yid) || !reply && !mine(p, yid))
				continue;
			String oldYid = reply ? old.getString("CreateYid") : p.getString("CreateYid");
			out.add(Backend.view(c, "Id", "CreateYid", "ReplyYid", "Content", "AddTime").put("Type", reply ? 2 : 1)
					.put("SourceId", p.getInt("SourceId")).put("FunctionId", p.getLong("TypeId"))
					.put("Mark", p.getInt("Mark")).put("CreateName", name(c.getString("CreateYid")))
					.put("CreateAvatar", b.user(c.getString("CreateYid")).optInt("Avatar"))
					.put("ReplyName", name(c.getString("ReplyYid"))).put("OldYid", oldYid).put("OldName", name(oldYid))
					.put("OldContent", reply ? old.getString("Content") : content(p)));
		}
		return Backend.ok(Backend.page(out, r));
	}

	private String name(String yid) {
		JSONObject u = b.user(yid);
		return u == null ? "" : u.optString("LoginName");
	}

	// ---- activity sign-ups

	private JSONObject activity(Req r) {
		for (JSONObject p : b.feed)
			if (p.optInt("Mark") == 1 && p.optLong("SourceId") == r.num("sourceid", 0))
				return p;
		return null;
	}

	private boolean joined(JSONObject p, String yid) {
		for (JSONObject j : joins)
			if (j.optInt("PostId") == p.optInt("Id") && j.optString("YId").equalsIgnoreCase(yid))
				return true;
		return false;
	}

	private Object join(Req r) throws JSONException {
		JSONObject p = activity(r), u = b.user(r.get("yid"));
		if (p == null)
			return Backend.fail(9, "活动不存在");
		if (u == null)
			return Backend.fail(5, "用户不存在");
		if (p.getInt("Status") != ONGOING || p.getInt("IsShow") != 1)
			return Backend.fail(11, "活动已结束");
		if (mine(p, u.getString("YId")) || joined(p, u.getString("YId")))
			return Backend.fail(13, "已报名");
		joins.add(new JSONObject().put("Id", joins.size() + 1).put("PostId", p.getInt("Id"))
				.put("YId", u.getString("YId")).put("AddTime", Backend.now()));
		p.put("PartCount", p.getInt("PartCount") + 1);
		return Backend.ok(p.getInt("PartCount"));
	}

	private Object quit(Req r) throws JSONException {
		JSONObject p = activity(r);
		if (p == null)
			return Backend.fail(9, "活动不存在");
		if (p.getInt("Status") != ONGOING)
			return Backend.fail(11, "活动已结束");
		for (JSONObject j : joins)
			if (j.getInt("PostId") == p.getInt("Id") && j.getString("YId").equalsIgnoreCase(r.get("yid", ""))) {
				joins.remove(j);
				p.put("PartCount", p.getInt("PartCount") - 1);
				return Backend.ok(p.getInt("PartCount"));
			}
		return Backend.fail(14, "未报名");
	}

	/** Who signed up for the activity, in the order they did. */
	private Object signedUp(Req r) throws JSONException {
		JSONObject p = activity(r);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject j : joins)
			if (p != null && j.getInt("PostId") == p.getInt("Id")) {
				JSONObject u = b.user(j.getString("YId"));
				out.add(Backend.view(j, "Id", "YId", "AddTime").put("SourceId", p.getInt("SourceId"))
						.put("IsRenZheng", verified(u.getString("YId"))).put("Phone", u.getString("Phone"))
						.put("Name", u.getString("LoginName")).put("Avatar", u.optInt("Avatar")).put("Remark", ""));
			}
		return Backend.ok(Backend.page(out, r));
	}

	// ---- neighbours

	/** Users with the given phone (or, when a name is given, whose nickname holds it), and whether yid follows them. */
	private Object searchUser(Req r) throws JSONException {
		String phone = r.get("phone", ""), name = r.get("name", "");
		JSONArray a = new JSONArray();
		for (JSONObject u : b.users.values())
			if (!phone.isEmpty() && u.getString("Phone").equals(phone) || !name.isEmpty() && u.getString("LoginName").contains(name))
				a.put(new JSONObject().put("Id", u.getInt("Id")).put("Name", u.getString("LoginName"))
						.put("Phone", u.getString("Phone")).put("Avatar", u.optInt("Avatar")).put("YId", u.getString("YId"))
						.put("IsFollow", follows(r.get("yid", ""), u.getString("YId")) ? 1 : 0));
		return Backend.ok(a);
	}

	private boolean follows(String from, String to) {
		for (JSONObject f : b.follows)
			if (f.optString("FormYid").equalsIgnoreCase(from) && f.optString("TagetYid").equalsIgnoreCase(to))
				return true;
		return false;
	}

	private Object follow(Req r) throws JSONException {
		JSONObject from = b.user(r.get("formyid")), to = b.user(r.get("targetyid"));
		if (from == null || to == null)
			return Backend.fail(5, "用户不存在");
		if (from == to)
			return Backend.fail(16, "不能关注自己");
		if (follows(from.getString("YId"), to.getString("YId")))
			return Backend.fail(15, "已关注");
		b.follows.add(new JSONObject().put("Id", b.follows.size() + 1).put("FormYid", from.getString("YId"))
				.put("TagetYid", to.getString("YId")).put("AddTime", Backend.now()));
		return Backend.ok(true);
	}

	private Object unfollow(Req r) throws JSONException {
		for (JSONObject f : b.follows)
			if (f.optString("FormYid").equalsIgnoreCase(r.get("formyid")) && f.optString("TagetYid").equalsIgnoreCase(r.get("targetyid"))) {
				b.follows.remove(f);
				return Backend.ok(true);
			}
		return Backend.fail(17, "未关注");
	}
}
