// Part of the stand-in for the app's backend: cities, communities (villages), recent visits, menus, home feed, notices, agreement.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Cities, villages, menus, notices (SystemFlag 1: the community's, on /sq; 2: the property's, on /wy) and the
 * agreement are the seed's. The home feed is Backend.feed: the seed's "messages" (the operator's articles), then
 * what users post.
 */
final class Community {
	private static final String[] MSG = { "Id", "IsRenZheng", "ShareCount", "PartCount", "ZanCount", "ReplyCount",
			"TypeId", "Mark", "CreateAvatar", "CreateYid", "CreateName", "TypeName", "TypeColor", "Title", "ImgList",
			"Content", "IsZan", "Remark", "SourceId", "Url", "PublishTime", "AddTime" };
	private final Backend b;

	Community(Backend b) {
		this.b = b;
		b.feed.addAll(Backend.rows(b.seed, "messages"));
		b.on("sq", "/api/VillageAPI/GetCityList", this::cities);
		b.on("sq", "/api/VillageAPI/Index", this::villages);
		b.on("sq", "/api/VillageAPI/AddHistory", this::addHistory);
		b.on("sq", "/api/MenuAPI/Index", this::menus);
		b.on("sq", "/api/MenuAPI/GetAgreement", r -> Backend.ok(b.seed.getString("agreement")));
		b.on("sq", "/api/MessageAPI/Index", this::feed);
		b.on("sq", "/Home/News", this::article);
		b.on("sq", "/api/NoticeAPI/List", r -> notices(1, r));
		b.on("sq", "/api/NoticeAPI/Details", r -> notice(1, r));
		b.on("wy", "/api/NoticeAPI/List", r -> notices(2, r));
		b.on("wy", "/api/NoticeAPI/Details", r -> notice(2, r));
	}

	private Object cities(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : Backend.rows(b.seed, "cities"))
			if (c.optInt("IsShow") == 1)
				a.put(Backend.view(c, "Id", "Province", "ZCity", "AreaCode", "EmployId", "Remark", "IsShow", "AddTime"));
		return Backend.ok(a);
	}

	private Object villages(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject v : Backend.rows(b.seed, "villages"))
			if (v.optInt("IsShow") == 1)
				a.put(b.village(v));
		return Backend.ok(a);
	}

	/** Records a visit: the village goes to the front of the user's recent list. */
	private Object addHistory(Req r) throws JSONException {
		JSONObject u = b.user(r.get("yid")), v = b.find("villages", "Id", r.get("villageid"));
		if (u == null)
			return Backend.fail(5, "用户不存在");
		if (v == null)
			return Backend.fail(6, "小区不存在");
		List<Integer> mine = b.history.computeIfAbsent(u.getString("YId"), k -> new ArrayList<>());
		mine.remove(Integer.valueOf(v.getInt("Id")));
		mine.add(0, v.getInt("Id"));
		return Backend.ok(v.getInt("Id"));
	}

	/** The village's menu of one area (1: home, 2: shop sections), in the operator's order. */
	private Object menus(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : Backend.rows(b.seed, "menus"))
			if (m.optString("VillageId").equals(r.get("villageid")) && m.optString("AreaId").equals(r.get("areaid")))
				list.add(m);
		list.sort(Comparator.comparingInt(m -> m.optInt("Sort")));
		JSONArray a = new JSONArray();
		for (JSONObject m : list)
			a.put(Backend.view(m, "Id", "Mark", "Name", "ShowName", "Sort", "Icon1", "Icon2", "BgColor", "VillageId",
					"IsReview", "TypeId", "NoticeType"));
		return Backend.ok(a);
	}

	/** The village's shown feed rows, newest first. */
	private Object feed(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : b.feed)
			if (m.optString("VillageId").equals(r.get("villageid")) && m.optInt("IsShow", 1) == 1)
				list.add(m);
		list.sort(Comparator.comparing((JSONObject m) -> m.optString("PublishTime")).reversed());
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : list)
			out.add(Backend.view(m, MSG));
		return Backend.ok(Backend.page(out, r));
	}

	/** The page an operator's article links to (its Url). */
	private Object article(Req r) throws JSONException {
		for (JSONObject m : b.feed)
			if (m.optInt("Mark") == 4 && m.optString("Id").equals(r.get("id")))
				return Backend.html(m.getString("Title"), m.getString("Content"));
		return Backend.Reply.of(404, "text/plain; charset=utf-8", "No article " + r.get("id"));
	}

	/** A village's shown notices of one system, newest first; type is the notice type (0: all). */
	private Object notices(int system, Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : Backend.rows(b.seed, "notices"))
			if (n.optInt("SystemFlag") == system && n.optInt("IsShow") == 1
					&& n.optString("VillageId").equals(r.get("villageid"))
					&& (r.num("type", 0) == 0 || n.optInt("NoticeTypeId") == r.num("type", 0)))
				list.add(n);
		list.sort(Comparator.comparing((JSONObject n) -> n.optString("AddTime")).reversed());
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : list)
			out.add(notice(n));
		return Backend.ok(Backend.page(out, r));
	}

	private Object notice(int system, Req r) throws JSONException {
		JSONObject n = b.find("notices", "Id", r.get("id"));
		if (n == null || n.optInt("SystemFlag") != system || n.optInt("IsShow") != 1)
			return Backend.fail(7, "公告不存在");
		return Backend.ok(notice(n));
	}

	private JSONObject notice(JSONObject n) throws JSONException {
		JSONObject type = b.find("noticeTypes", "Id", n.optInt("NoticeTypeId"));
		return Backend.view(n, "Id", "VillageId", "Title", "Content", "NoticeTypeId", "EmployId", "Remark", "IsHomeShow",
				"IsShow", "AddTime").put("TypeName", type == null ? "" : type.optString("TypeName"));
	}
}
