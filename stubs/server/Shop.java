// Part of the stand-in for the app's backend: coupons (/shop), flash sales and specials (/sq), orders (/shop), and
// plain pages in place of the shop's web front (/shop).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Shop {
	private static final int NOUSE = 1, USED = 2, TIMEOUT = 3;
	private static final int UNCHECKED = 1, CHECKED = 2, DONE = 3, CANCELLED = 4;
	private static final String[] STATES = { "", "待审核", "已审核", "已完成", "已取消" };

	private final Backend b;
	private final List<JSONObject> reservations = new ArrayList<>();
	private final List<JSONObject> orders = new ArrayList<>(); // latest last
	private int orderIds;

	Shop(Backend b) {
		this.b = b;
		b.on("shop", "/CouponAPI/MyCouponCount", this::couponCount);
		b.on("shop", "/CouponAPI/MyCoupon", this::coupons);
		b.on("sq", "/api/SecKillAPI/Index", this::sales);
		b.on("sq", "/api/SecKillAPI/Details", this::details);
		b.on("sq", "/api/SecKillAPI/SYY", this::reserve);
		b.on("sq", "/api/SecKillAPI/SBUY", this::buy);
		b.on("sq", "/api/SecKillAPI/GetOrderList", this::saleOrders);
		b.on("sq", "/api/SpeciapAPi/List", this::specials);
		b.on("sq", "/Home/Special", this::special);
		b.on("shop", "/api/OrderAPI/List", this::orders);
		b.on("shop", "/api/OrderAPI/DelOrder", this::orderAction);
		for (String page : new String[] { "/Template/teml/classifyIndex5.html", "/Mobile/External/OrderIndex",
				"/Template/27B206A1D2B2405AA8F840B7B7D6AC97/teml/shoppingCart.html", "/Template/External/AddressList",
				"/Mobile/External/Index" })
			b.on("shop", page, this::web);
	}

	/** The operator moves every order of the user with this phone to the given state (2 checked, 3 done). */
	public void setOrderStates(String phone, int state) throws JSONException {
		synchronized (b) {
			for (JSONObject o : orders)
				if (phone.equals(b.user(o.getString("YId")).getString("Phone")))
					o.put("Status", state);
		}
	}

	// ---- coupons: the operator hands a coupon to a phone (couponHolders); a holder's coupon is used when the
	// shop recorded it, expired after its EndDate, else unused.

	private List<JSONObject> couponsOf(String yid, int storeId, int bmId) throws JSONException {
		JSONObject u = b.user(yid);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject h : Backend.rows(b.seed, "couponHolders")) {
			JSONObject c = b.find("coupons", "Id", h.getInt("CouponId"));
			if (u == null || !h.getString("Phone").equals(u.getString("Phone"))
					|| c.getInt("StoreId") != storeId || bmId != 0 && c.getInt("BMId") != bmId)
				continue;
			int status = h.optInt("Used") == 1 ? USED : c.getString("EndDate").compareTo(Backend.now()) < 0 ? TIMEOUT : NOUSE;
			list.add(new JSONObject().put("status", status).put("StoreId", c.getInt("StoreId")).put("Coupon",
					Backend.view(c, "CouponName", "Description", "Price", "BMId", "CouponType", "StartDate", "EndDate")));
		}
		return list;
	}

	private Object couponCount(Req r) throws JSONException {
		int[] n = new int[4];
		for (JSONObject c : couponsOf(r.get("yid"), r.num("storeid", 0), r.num("bmid", 0)))
			n[c.getInt("status")]++;
		return Backend.ok(new JSONObject().put("all", n[NOUSE] + n[USED] + n[TIMEOUT]).put("nouse", n[NOUSE])
				.put("used", n[USED]).put("timeout", n[TIMEOUT]));
	}

	/** status 0 lists all coupons, 1-3 those of that status. */
	private Object coupons(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : couponsOf(r.get("yid"), r.num("storeid", 0), r.num("bmid", 0)))
			if (r.num("status", 0) == 0 || c.getInt("status") == r.num("status", 0))
				list.add(c);
		return Backend.ok(new JSONObject().put("TotalRecordCount", list.size()).put("data", Backend.page(list, r)));
	}

	// ---- flash sales (seckills): the operator's sales per village and menu type; reservations and orders are
	// the users'.

	private JSONObject sale(long id) {
		return b.find("seckills", "Id", id);
	}

	private JSONObject spec(JSONObject sale, long id) {
		for (JSONObject p : Backend.rows(sale, "PropertyList"))
			if (p.optLong("Id") == id)
				return p;
		return null;
	}

	private JSONObject mine(List<JSONObject> list, JSONObject sale, String yid) {
		for (JSONObject o : list)
			if (o.optLong("SecKillId") == sale.optLong("Id") && o.optString("YId").equalsIgnoreCase(yid))
				return o;
		return null;
	}

	private int countOf(List<JSONObject> list, JSONObject sale) {
		int n = 0;
		for (JSONObject o : list)
			if (o.optLong("SecKillId") == sale.optLong("Id"))
				n++;
		return n;
	}

	private JSONObject summary(JSONObject s, String yid) throws JSONException {
		int stock = 0;
		for (JSONObject p : Backend.rows(s, "PropertyList"))
			stock += p.getInt("SaleStock");
		return Backend.view(new JSONObject(s.toString()).put("ServerTime", Backend.now()), "Id", "Name", "StartTime",
				"EndTime", "ServerTime", "IsNeedYY", "LowPrice", "HighPrice", "SecKillImg", "Status", "ProductId",
				"ProductName", "Count")
				.put("YYCount", countOf(reservations, s)).put("IsYY", mine(reservations, s, yid) == null ? 0 : 1)
				.put("BuyCount", countOf(orders, s)).put("IsBuy", mine(orders, s, yid) == null ? 0 : 1)
				.put("IsSoldOut", stock == 0 ? 1 : 0);
	}

	private Object sales(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject s : Backend.rows(b.seed, "seckills"))
			if (s.getInt("VillageId") == r.num("villageid", 0) && s.getInt("TypeId") == r.num("typeid", 0))
				list.add(summary(s, r.get("yid", "")));
		return Backend.ok(Backend.page(list, r));
	}

	/** A user who reserved or bought sees only that spec; PropertyCount stays the number of all specs. */
	private Object details(Req r) throws JSONException {
		JSONObject s = sale(r.num("id", 0));
		if (s == null)
			return Backend.fail(1, "秒杀不存在");
		String yid = r.get("yid", "");
		JSONObject taken = mine(orders, s, yid) != null ? mine(orders, s, yid) : mine(reservations, s, yid);
		JSONArray specs = s.getJSONArray("PropertyList");
		if (taken != null)
			specs = new JSONArray().put(spec(s, taken.getLong("PropertyId")));
		return Backend.ok(summary(s, yid).put("PropertyCount", s.getJSONArray("PropertyList").length())
				.put("PropertyList", specs).put("ProductInfo", s.getJSONObject("ProductInfo")));
	}

	private static JSONObject answer(int code, String first, String second) throws JSONException {
		return new JSONObject().put("code", code).put("message", second)
				.put("data", new JSONObject().put("FirstMessage", first).put("SecondMessage", second));
	}

	private Object reserve(Req r) throws JSONException {
		JSONObject s = sale(r.num("id", 0)), u = b.user(r.get("yid"));
		JSONObject p = s == null ? null : spec(s, r.num("aid", 0));
		if (u == null || p == null)
			return answer(1, "预约失败", "该商品规格不存在");
		if (s.getInt("IsNeedYY") != 1)
			return answer(2, "预约失败", "该秒杀无需预约");
		if (Backend.now().compareTo(s.getString("StartTime")) >= 0)
			return answer(3, "预约失败", "预约已结束");
		if (mine(reservations, s, u.getString("YId")) != null)
			return answer(4, "预约失败", "您已预约过该秒杀");
		reservations.add(new JSONObject().put("SecKillId", s.getLong("Id")).put("YId", u.getString("YId"))
				.put("PropertyId", p.getLong("Id")).put("Address", r.get("address", "")).put("AddTime", Backend.now()));
		return answer(0, "预约成功", "预约成功，请在秒杀开始后准时抢购");
	}

	private Object buy(Req r) throws JSONException {
		JSONObject s = sale(r.num("id", 0)), u = b.user(r.get("yid"));
		JSONObject p = s == null ? null : spec(s, r.num("aid", 0));
		if (u == null || p == null)
			return answer(1, "秒杀失败", "该商品规格不存在");
		String now = Backend.now(), yid = u.getString("YId");
		if (now.compareTo(s.getString("StartTime")) < 0 || now.compareTo(s.getString("EndTime")) >= 0)
			return answer(2, "秒杀失败", "不在秒杀时间内");
		JSONObject reserved = mine(reservations, s, yid);
		if (s.getInt("IsNeedYY") == 1 && reserved == null)
			return answer(3, "秒杀失败", "很抱歉，您还没有预约，不能参与秒杀活动");
		if (mine(orders, s, yid) != null)
			return answer(4, "秒杀失败", "您已经购买过了");
		if (p.getInt("SaleStock") <= 0)
			return answer(5, "秒杀失败", "该规格已抢光");
		p.put("SaleStock", p.getInt("SaleStock") - 1);
		orderIds++;
		orders.add(new JSONObject().put("Id", orderIds)
				.put("OrderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orderIds))
				.put("SecKillId", s.getLong("Id")).put("YId", yid).put("PropertyId", p.getLong("Id"))
				.put("AttributeName", p.getString("Name")).put("Count", 1).put("Price", p.getInt("SalePrice"))
				.put("Sort", countOf(orders, s) + 1).put("Status", UNCHECKED).put("AddTime", now)
				.put("Address", reserved == null ? "" : reserved.getString("Address")));
		return answer(0, "恭喜您，秒杀成功！", "订单已生成，请在抢单记录中查看");
	}

	/** The user's flash-sale orders grouped by sale, latest first; seckillid 0 means all sales. */
	private Object saleOrders(Req r) throws JSONException {
		Map<Long, JSONObject> groups = new LinkedHashMap<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject o = orders.get(i), s = sale(o.getLong("SecKillId"));
			if (!o.getString("YId").equalsIgnoreCase(r.get("yid", "")) || s.getInt("VillageId") != r.num("villageid", 0)
					|| s.getInt("TypeId") != r.num("typeid", 0)
					|| r.num("seckillid", 0) != 0 && s.getLong("Id") != r.num("seckillid", 0))
				continue;
			JSONObject g = groups.computeIfAbsent(s.getLong("Id"), k -> new JSONObject());
			g.put("Name", s.getString("Name")).append("OrderList",
					Backend.view(o, "Id", "AddTime", "Count", "Sort", "AttributeName", "Status"));
		}
		return Backend.ok(Backend.page(new ArrayList<>(groups.values()), r));
	}

	// ---- my orders (the shop's order API): state 0 lists all

	private Object orders(Req r) throws JSONException {
		return Backend.ok(Backend.page(ordersOf(r.get("yid", ""), r.num("state", 0)), r));
	}

	/** The user's orders, latest first, as the order API lists them. */
	private List<JSONObject> ordersOf(String yid, int state) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject o = orders.get(i), s = sale(o.getLong("SecKillId"));
			if (!o.getString("YId").equalsIgnoreCase(yid) || state != 0 && o.getInt("Status") != state)
				continue;
			JSONObject item = new JSONObject().put("Id", o.getLong("PropertyId")).put("ProductImg", s.getString("SecKillImg"))
					.put("ProductName", s.getString("ProductName")).put("Prop", o.getString("AttributeName"))
					.put("Count", o.getInt("Count")).put("Price", o.getInt("Price")).put("PURL", "");
			list.add(new JSONObject().put("Id", o.getLong("Id")).put("BMName", s.getString("BMName"))
					.put("State", o.getInt("Status")).put("Count", o.getInt("Count")).put("BMURL", "")
					.put("OrderNum", o.getString("OrderNum")).put("TotalPrice", o.getInt("Price") * o.getInt("Count"))
					.put("OrderDetails", new JSONArray().put(item)));
		}
		return list;
	}

	/** The one order call: an unchecked order is cancelled, a checked one done, a done one deleted. */
	private Object orderAction(Req r) throws JSONException {
		for (JSONObject o : orders)
			if (o.getString("OrderNum").equals(r.get("orderNum"))) {
				switch (o.getInt("Status")) {
				case UNCHECKED:
					o.put("Status", CANCELLED);
					break;
				case CHECKED:
					o.put("Status", DONE);
					break;
				case DONE:
					orders.remove(o);
					break;
				default:
					return Backend.fail(2, "订单已取消");
				}
				return Backend.ok(true);
			}
		return Backend.fail(1, "订单不存在");
	}

	// ---- specials (中正): the operator's items per village, latest first

	private Object specials(Req r) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject z : Backend.rows(b.seed, "specials"))
			if (z.getInt("Village") == r.num("villageid", 0))
				list.add(z);
		list.sort((x, y) -> y.optString("AddTime").compareTo(x.optString("AddTime")));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject z : list)
			out.add(Backend.view(z, "Id", "SourceId", "Village", "Title", "Url", "MediaId", "AddTime"));
		return Backend.ok(Backend.page(out, r));
	}

	private Object special(Req r) throws JSONException {
		JSONObject z = b.find("specials", "Id", r.get("id"));
		return z == null ? Backend.Reply.of(404, "text/plain; charset=utf-8", "No special " + r.get("id"))
				: Backend.html(z.getString("Title"), z.getString("Content"));
	}

	// ---- the shop's web front, not rebuilt: each page the app opens, as plain HTML from what is stored

	private Object web(Req r) throws JSONException {
		String yid = "", path = r.path.toLowerCase();
		for (Map.Entry<String, String> p : r.params.entrySet())
			if (p.getKey().equalsIgnoreCase("hxid"))
				yid = p.getValue();
		StringBuilder list = new StringBuilder();
		String title;
		if (path.endsWith("classifyindex5.html")) {
			JSONObject v = b.find("villages", "SQId", r.get("code"));
			title = v == null ? "商圈" : v.getString("VName");
			for (JSONObject s : Backend.rows(b.seed, "seckills"))
				if (v != null && s.getInt("VillageId") == v.getInt("Id"))
					list.append("<li>").append(s.getString("Name")).append(" ￥").append(s.getInt("LowPrice")).append('-')
							.append(s.getInt("HighPrice")).append(' ').append(s.getString("StartTime")).append(" - ")
							.append(s.getString("EndTime")).append("</li>");
		} else if (path.endsWith("shoppingcart.html")) {
			JSONObject u = b.user(yid);
			title = "购物车";
			list.append("<li>").append(u == null ? yid : u.getString("LoginName")).append("</li>");
		} else if (path.endsWith("orderindex")) {
			title = "我的订单";
			for (JSONObject o : ordersOf(yid, 0)) {
				JSONObject item = o.getJSONArray("OrderDetails").getJSONObject(0);
				list.append("<li>").append(o.getString("OrderNum")).append(' ').append(item.getString("ProductName"))
						.append(' ').append(item.getString("Prop")).append(" x").append(o.getInt("Count"))
						.append(" ￥").append(o.getInt("TotalPrice")).append(' ').append(STATES[o.getInt("State")])
						.append("</li>");
			}
		} else if (path.endsWith("addresslist")) {
			title = "收货地址";
			Set<String> addresses = new LinkedHashSet<>();
			for (JSONObject o : reservations)
				if (o.getString("YId").equalsIgnoreCase(yid) && !o.getString("Address").isEmpty())
					addresses.add(o.getString("Address"));
			for (String a : addresses)
				list.append("<li>").append(a).append("</li>");
		} else {
			title = "优惠券";
			for (JSONObject c : couponsOf(yid, r.num("aid", 0), r.num("bmid", 0))) {
				JSONObject coupon = c.getJSONObject("Coupon");
				list.append("<li>").append(coupon.getString("CouponName")).append(" ￥").append(coupon.getInt("Price"))
						.append(' ').append(coupon.getString("Description")).append("</li>");
			}
		}
		return Backend.html(title, "<h3>" + title + "</h3><ul>" + list + "</ul>");
	}
}
