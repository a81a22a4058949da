// Part of the stand-in for the app's backend: houses and residents (/wy, /sq), repairs and complaints (/bx), customer service (/wy, /kefu).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Houses and their residents are the seed's "houses" (the operator's register); residents invited or removed by an
 * owner change it. Repairs and complaints ("repair", "complain" events) are stored as the app files them and move
 * through statuses 1-4 to 5 (finished) when the property staff advances them (advance, consume).
 */
public final class Housing {
	private static final String[] REPAIR = { "", "待确认", "待派工", "待维修", "待回访" };
	private static final String[] COMPLAIN = { "", "待确认", "待派工", "待处理", "待回访" };

	private final Backend b;
	private final Map<String, List<JSONObject>> events = Map.of("repair", new ArrayList<>(), "complain", new ArrayList<>()); // id = index + 1
	private final List<byte[]> photos = new ArrayList<>(); // photo id = index + 1
	private final List<JSONObject> verifications = new ArrayList<>();
	private final Map<String, JSONObject> sessions = new HashMap<>(); // KF user id -> agent

	Housing(Backend b) {
		this.b = b;
		b.on("wy", "/api/Info/GetHouseInfo", this::houseIds);
		b.on("wy", "/api/Info/GetHouseDetails", this::house);
		b.on("wy", "/private/Bind/GetCustomName", this::trueName);
		b.on("wy", "/private/Info/SendBindingRequest", this::verify);
		b.on("wy", "/private/Info/GetVillageService", this::service);
		b.on("sq", "/APi/VillageAPI/GetCustomerInfo", this::residents);
		b.on("sq", "/Api/Bind/Invitation", this::invite);
		b.on("sq", "/Api/Bind/PleaseOutHomeUserTenant", this::removeTenant);
		b.on("sq", "/Api/Bind/PleaseOutHomeUserFamily", this::removeFamily);
		for (String kind : events.keySet()) {
			b.on("bx", "/WYGL/client/" + kind + "Event/save", r -> save(kind, r));
			b.on("bx", "/WYGL/client/" + kind + "Event/uploadImage", this::upload);
			b.on("bx", "/WYGL/client/" + kind + "Event/getRunningList", r -> list(kind, r, r.num("status", 0)));
			b.on("bx", "/WYGL/client/" + kind + "Event/getFinishedList", r -> list(kind, r, 5));
		}
		b.on("bx", "/WYGL/client/repairEvent/getWXXMList", r -> items("repairItems", "wxxmList", r));
		b.on("bx", "/WYGL/client/complainEvent/getTSXMList", r -> items("complaintItems", "tsxmList", r));
		b.on("bx", "/WYGL/client/repairEvent/getRepairEventInfo", r -> detail("repair", r));
		b.on("bx", "/WYGL/client/complainEvent/getComplainEventInfo", r -> detail("complain", r));
		b.on("bx", "/WYGL/client/image", this::photo);
		b.on("kefu", "/imClient_getOpenfireInfo.action", r -> b.seed.getJSONObject("kefu").getJSONObject("openfire"));
		b.on("kefu", "/imClient_dispatchService.action", this::dispatch);
		b.on("kefu", "/imClient_logoutAPP.action", this::leave);
	}

	/** The property staff (seed "staff") takes a repair or complaint to its next status, noting what was done. */
	public void advance(String kind, int id, int staffId, String message) throws JSONException {
		synchronized (b) {
			JSONObject e = events.get(kind).get(id - 1), s = b.find("staff", "Id", staffId);
			int status = e.getInt("status") + 1;
			e.put("status", status).put("type", status == 5 ? "finish" : "running");
			e.getJSONArray("traceList").put(new JSONObject().put("message", message).put("status", label(e))
					.put("time", Backend.now()).put("candidateUser", String.valueOf(staffId))
					.put("candidateName", s.getString("Name")).put("candidatePost", s.getString("Post"))
					.put("candidatePhone", s.getString("Phone")).put("candidateAvatar", s.getString("Avatar")));
		}
	}

	/** The repairer puts material (seed "consumables", by name) on a repair's bill. */
	public void consume(int repairId, String name, int count) throws JSONException {
		synchronized (b) {
			JSONObject c = b.find("consumables", "name", name);
			events.get("repair").get(repairId - 1).getJSONArray("consumableList").put(new JSONObject().put("name", name)
					.put("specification", c.getString("specification")).put("price", c.getString("price"))
					.put("count", String.valueOf(count)).put("totalPrice", Double.parseDouble(c.getString("price")) * count));
		}
	}

	/** The last house verification request sent with this phone, or null. */
	public JSONObject lastVerification(String phone) {
		synchronized (b) {
			for (int i = verifications.size() - 1; i >= 0; i--)
				if (verifications.get(i).optString("Phone").equals(phone))
					return verifications.get(i);
			return null;
		}
	}

	// ---- houses and residents

	private static JSONObject resident(JSONObject house, String key, String value) {
		for (JSONObject p : Backend.rows(house, "residents"))
			if (p.optString(key).equals(value))
				return p;
		return null;
	}

	private Object houseIds(Req r) throws JSONException {
		JSONObject v = b.find("villages", "Vid", r.get("vid"));
		if (v == null)
			return Backend.fail(1, "小区不存在");
		JSONArray ids = new JSONArray();
		for (JSONObject h : Backend.rows(b.seed, "houses"))
			if (h.getInt("VId") == v.getInt("Id") && resident(h, "CustomerPhone", r.get("phone")) != null)
				ids.put(h.getInt("Id"));
		return Backend.ok(ids);
	}

	private Object house(Req r) throws JSONException {
		JSONObject h = b.find("houses", "Id", r.get("hid")), me = h == null ? null : resident(h, "CustomerPhone", r.get("phone"));
		if (me == null)
			return Backend.fail(1, "房屋不存在");
		return Backend.ok(Backend.view(h, "Id", "HId", "HouseNum", "Address", "HType", "HSize", "VId")
				.put("Identity", me.getInt("CustomerIdentity"))
				.put("HouseMemberCount", h.getJSONArray("residents").length() - 1));
	}

	private Object trueName(Req r) throws JSONException {
		for (JSONObject h : Backend.rows(b.seed, "houses")) {
			JSONObject me = resident(h, "CustomerPhone", r.get("phone"));
			if (me != null)
				return Backend.ok(me.getString("CustomerName"));
		}
		return Backend.fail(1, "未登记的住户");
	}

	private Object residents(Req r) throws JSONException {
		JSONObject h = b.find("houses", "HId", r.get("hguid"));
		if (h == null || resident(h, "CustomerPhone", r.get("phone")) == null)
			return Backend.fail(1, "房屋不存在");
		JSONArray a = new JSONArray();
		for (JSONObject p : Backend.rows(h, "residents"))
			a.put(Backend.view(p, "CustomerId", "CustomerName", "CustomerPhone", "CustomerIdentity", "HomeUserId")
					.put("HouseId", h.getInt("Id")).put("HouseGuid", h.getString("HId")).put("YId", p.optString("YId")));
		return Backend.ok(a);
	}

	/** An owner adds a family member (invitetype 1) or a tenant (2) by name and phone. */
	private Object invite(Req r) throws JSONException {
		JSONObject h = b.find("houses", "HId", r.get("hid")), v = b.find("villages", "Vid", r.get("vid")), u = b.user(r.get("fromyid"));
		if (h == null || v == null || u == null || h.getInt("VId") != v.getInt("Id"))
			return Backend.fail(1, "房屋不存在");
		JSONObject me = resident(h, "CustomerPhone", u.getString("Phone"));
		if (me == null || me.getInt("CustomerIdentity") != 1)
			return Backend.fail(3, "只有业主可以邀请");
		if (resident(h, "CustomerPhone", r.get("phone")) != null)
			return Backend.fail(2, "已邀请");
		int identity = "1".equals(r.get("invitetype")) ? 3 : "2".equals(r.get("invitetype")) ? 2 : 0;
		if (identity == 0)
			return Backend.fail(1, "身份不正确");
		int customerId = 0, homeUserId = 0;
		JSONObject known = null; // the same person living elsewhere keeps one CustomerId
		for (JSONObject other : Backend.rows(b.seed, "houses"))
			for (JSONObject p : Backend.rows(other, "residents")) {
				homeUserId = Math.max(homeUserId, p.getInt("HomeUserId"));
				customerId = Math.max(customerId, p.getInt("CustomerId"));
				if (p.optString("CustomerPhone").equals(r.get("phone")))
					known = p;
			}
		h.getJSONArray("residents").put(new JSONObject().put("CustomerId", known == null ? customerId + 1 : known.getInt("CustomerId"))
				.put("CustomerName", r.get("truename")).put("CustomerPhone", r.get("phone"))
				.put("CustomerIdentity", identity).put("HomeUserId", homeUserId + 1));
		return Backend.ok(homeUserId + 1);
	}

	private Object removeTenant(Req r) throws JSONException {
		JSONObject h = b.find("houses", "Id", r.get("houseid"));
		if (h != null && h.getString("HId").equals(r.get("hid")) && remove(h, 2, r.get("homeuserid")))
			return Backend.ok(true);
		return Backend.fail(1, "住户不存在");
	}

	private Object removeFamily(Req r) throws JSONException {
		for (JSONObject h : Backend.rows(b.seed, "houses")) {
			JSONObject p = resident(h, "HomeUserId", r.get("homeuserid"));
			if (p != null && p.optString("CustomerId").equals(r.get("customerid")) && remove(h, 3, r.get("homeuserid")))
				return Backend.ok(true);
		}
		return Backend.fail(1, "住户不存在");
	}

	/** Takes the resident with this HomeUserId out of the house if the resident has the given identity. */
	private static boolean remove(JSONObject h, int identity, String homeUserId) throws JSONException {
		JSONArray all = h.getJSONArray("residents");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("HomeUserId").equals(homeUserId)
					&& all.getJSONObject(i).getInt("CustomerIdentity") == identity) {
				all.remove(i);
				return true;
			}
		return false;
	}

	private Object verify(Req r) throws JSONException {
		JSONObject v = b.find("villages", "Vid", r.get("vid"));
		if (v == null)
			return Backend.fail(1, "小区不存在");
		verifications.add(new JSONObject().put("VId", v.getInt("Id")).put("TrueName", r.get("truename"))
				.put("Phone", r.get("phone")).put("VillageName", r.get("villagename"))
				.put("BuildingName", r.get("buildingname")).put("UnitName", r.get("untiname"))
				.put("Floor", r.get("floor")).put("HouseNum", r.get("housenum")).put("Remark", r.get("remark"))
				.put("AddTime", Backend.now()));
		return Backend.ok(verifications.size());
	}

	// ---- repairs and complaints

	private static String label(JSONObject e) throws JSONException {
		int status = e.getInt("status");
		if (status == 5)
			return "finish".equals(e.getString("type")) ? "已完成" : "已取消";
		return (e.getString("kind").equals("repair") ? REPAIR : COMPLAIN)[status];
	}

	private static JSONObject latestTrace(JSONObject e) throws JSONException {
		JSONArray t = e.getJSONArray("traceList");
		return t.length() == 0 ? new JSONObject() : t.getJSONObject(t.length() - 1);
	}

	private static JSONObject result(boolean ok) throws JSONException {
		return new JSONObject().put("result", ok);
	}

	private Object items(String table, String key, Req r) throws JSONException {
		if (b.find("houses", "Id", r.get("houseId")) == null)
			return result(false);
		return result(true).put(key, new JSONArray(Backend.rows(b.seed, table)));
	}

	private Object upload(Req r) throws JSONException {
		if (r.files.isEmpty())
			return result(false);
		photos.add(r.files.get(0).data());
		return result(true).put("path", "/client/image?id=" + photos.size());
	}

	private Object photo(Req r) {
		int id = r.num("id", 0);
		if (id < 1 || id > photos.size())
			return Backend.Reply.of(404, "text/plain; charset=utf-8", "No image " + id);
		return new Backend.Reply(200, "image/jpeg", photos.get(id - 1));
	}

	private Object save(String kind, Req r) throws JSONException {
		String p = kind + "EventTemp.";
		JSONObject h = b.find("houses", "Id", r.get(p + "userHouseId"));
		if (h == null || r.get(p + "target", "").isEmpty())
			return result(false);
		List<JSONObject> all = events.get(kind);
		JSONArray images = new JSONArray();
		for (String path : r.all("imagePath"))
			images.put(new JSONObject().put("path", path));
		JSONObject e = new JSONObject().put("kind", kind).put("id", all.size() + 1).put("houseId", h.getInt("Id"))
				.put("position", h.getString("Address")).put("target", r.get(p + "target"))
				.put("username", r.get(p + "username", "")).put("cellphone", r.get(p + "cellphone", ""))
				.putOpt("appointmentTimeBegin", r.get(p + "appointmentTimeBegin"))
				.putOpt("appointmentTimeEnd", r.get(p + "appointmentTimeEnd")).put("addTime", Backend.now())
				.put("status", 1).put("type", "running").put("imageList", images)
				.put("traceList", new JSONArray()).put("consumableList", new JSONArray());
		all.add(e);
		return result(true);
	}

	/** The house's events in the given status (5: finished or cancelled), latest first, one page. */
	private Object list(String kind, Req r, int status) throws JSONException {
		List<JSONObject> all = events.get(kind), found = new ArrayList<>();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).getInt("houseId") == r.num("houseId", 0) && all.get(i).getInt("status") == status)
				found.add(all.get(i));
		int size = r.num("pageSize", 10), from = (r.num("pageIndex", 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < found.size() && i < from + size; i++) {
			JSONObject e = found.get(i), t = latestTrace(e);
			page.put(Backend.view(e, "position", "target", "id", "type").put("addTime", e.getString("addTime"))
					.put("processInstanceId", kind + "-" + e.getInt("id"))
					.put("taskId", kind + "-" + e.getInt("id") + "-" + e.getInt("status"))
					.put("candidateUser", t.optString("candidateUser")).put("candidateName", t.optString("candidateName"))
					.put("candidatePost", t.optString("candidatePost")).put("candidatePhone", t.optString("candidatePhone"))
					.put("candidateAvatar", t.optString("candidateAvatar")));
		}
		return result(true).put("taskList", page);
	}

	private Object detail(String kind, Req r) throws JSONException {
		List<JSONObject> all = events.get(kind);
		int id = r.num("entityId", 0);
		if (id < 1 || id > all.size())
			return result(false);
		JSONObject e = all.get(id - 1);
		JSONArray traces = new JSONArray(), done = e.getJSONArray("traceList");
		for (int i = done.length() - 1; i >= 0; i--)
			traces.put(done.get(i));
		JSONObject o = Backend.view(e, "position", "target", "imageList", "appointmentTimeBegin", "appointmentTimeEnd")
				.put("result", true).put("addTime", e.getString("addTime")).put("status", label(e))
				.put("message", latestTrace(e).optString("message")).put("traceList", traces);
		return kind.equals("repair") ? o.put("consumableList", e.get("consumableList")) : o;
	}

	// ---- customer service

	private Object service(Req r) throws JSONException {
		JSONObject h = b.find("houses", "Id", r.get("hid")), s = h == null ? null : b.find("villageServices", "VId", h.getInt("VId"));
		if (s == null)
			return Backend.fail(1, "暂无客服信息");
		return Backend.ok(Backend.view(s, "Id", "ServiceDescription", "ServicePeriod", "ServicePhone",
				"CustomerIdentification", "CustomerServerSort"));
	}

	private JSONObject team(Req r) throws JSONException {
		JSONObject kefu = b.seed.getJSONObject("kefu");
		if (!kefu.getString("systemFlag").equals(r.get("systemFlag")))
			return null;
		for (JSONObject t : Backend.rows(kefu, "teams"))
			if (t.getString("code").equals(r.get("serviceTeamCode")))
				return t;
		return null;
	}

	/** The user's agent in this service team: the one already serving the user, else the least busy one. */
	private Object dispatch(Req r) throws JSONException {
		JSONObject t = team(r), agent = sessions.get(r.get("userId"));
		if (t == null || r.get("userId", "").isEmpty())
			return new JSONObject();
		if (agent == null || !Backend.rows(t, "agents").contains(agent)) {
			for (JSONObject a : Backend.rows(t, "agents"))
				if (agent == null || busy(a) < busy(agent))
					agent = a;
			sessions.put(r.get("userId"), agent);
		}
		return Backend.view(agent, "faceUrl", "jid", "nickName");
	}

	private int busy(JSONObject agent) {
		int n = 0;
		for (JSONObject a : sessions.values())
			if (a == agent)
				n++;
		return n;
	}

	private Object leave(Req r) throws JSONException {
		return result(team(r) != null && sessions.remove(r.get("userId", "")) != null);
	}
}
