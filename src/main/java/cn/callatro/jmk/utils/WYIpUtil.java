/*
 * Builds request URLs from format templates, fetches each through IpUtil.doGet, and maps the JSON
 * replies into notice, house, resident, service-contact and order objects, or into success flags.
 * Every method follows the same path: format the template, call doGet, log, parse the reply, check
 * that "code" is 0, then read "data". A null reply, a non-zero code or any thrown exception ends
 * in null for object results and false for boolean results. Only the static templates are shared;
 * getHouseList calls getHouse, which calls getTrueName, so one house-list call can make three
 * requests.
 */
package cn.callatro.jmk.utils;

import android.net.Uri;
import android.text.TextUtils;

import cn.callatro.jmk.data.ZhuHu;
import cn.callatro.jmk.data.columns.DepartColumns;
import cn.callatro.jmk.data.columns.HouseColumns;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.data.columns.WDDDColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WYIpUtil {

	/**
	 * Takes one placeholder, the order number passed to DDCZ, which is inserted without URL
	 * encoding.
	 */
	private static final String DDCZ = IpUtil.ORDER_API + "/api/OrderAPI/DelOrder?orderNum=%s";

	/**
	 * Placeholders in order: page, count, yid and state, matching getDDList's parameters.
	 */
	private static final String WDDD = IpUtil.ORDER_API + "/api/OrderAPI/List?page=%s&count=%s&yid=%s&state=%s";

	// get
	// data[]:houseid
	private static final String FWLB = IpUtil.WY_API
			+ "/api/Info/GetHouseInfo?phone=%s&vid=%s";

	// get
	// data{}:id,hid,housenum,address,identity,housemembercount,htype,hsize,vid
	private static final String FWXX = IpUtil.WY_API
			+ "/api/Info/GetHouseDetails?phone=%s&hid=%s";

	// get
	// data{}:id,ServiceDescription,ServicePeriod,ServicePhone,CustomerIdentification
	private static final String KFXX = IpUtil.WY_API
			+ "/private/Info/GetVillageService?hid=%s";

	// get
	// data[]:customername,customerphone,houseguid,customeridentity,houseid,homeuserid
	private static final String ZHLB = IpUtil.SQ_API
			+ "/APi/VillageAPI/GetCustomerInfo?phone=%s&hguid=%s";

	// get
	// data:truename
	private static final String TRUENAME = IpUtil.WY_API
			+ "/private/Bind/GetCustomName?phone=%s";

	// get
	private static final String ZDBD = IpUtil.SQ_API
			+ "/Api/Bind/AutoBind?yid=%s";

	// get
	private static final String YQCY = IpUtil.SQ_API
			+ "/Api/Bind/Invitation?invitetype=%s&truename=%s&phone=%s&fromyid=%s&hid=%s&vid=%s";

	// get
	private static final String QCZH = IpUtil.SQ_API
			+ "/Api/Bind/PleaseOutHomeUserTenant?houseid=%s&homeuserid=%s&hid=%s&yid=%s";

	// get
	private static final String QCJR = IpUtil.SQ_API
			+ "/Api/Bind/PleaseOutHomeUserFamily?customerid=%s&homeuserid=%s";

	/**
	 * Nine placeholders in order: vid, truename, phone, villagename, buildingname, untiname,
	 * floor, housenum and remark; RENZHENG fills them in that order.
	 */
	private static final String RENZ = IpUtil.WY_API
			+ "/private/Info/SendBindingRequest?vid=%s&truename=%s&phone=%s&villagename=%s&buildingname=%s&untiname=%s&floor=%s&housenum=%s&remark=%s";

	/**
	 * Placeholders in order: page, count, villageid, yid and type.
	 */
	private static final String GGLB = IpUtil.WY_API
			+ "/api/NoticeAPI/List?page=%s&count=%s&villageid=%s&yid=%s&type=%s";

	private static final String GGXQ = IpUtil.WY_API
			+ "/api/NoticeAPI/Details?id=%s";

	/**
	 * state 0 or 1 fetches a page of the notice list; state 2 fetches one notice by the id in
	 * flag. Any other state leaves result null, so the method returns null. For a list with typdid
	 * 0, yid is sent; for any other typdid, yid is sent empty. For example, state=1, fid=1,
	 * zhong=20, xqid=5, typdid=3 gives page=1&count=20&villageid=5&yid=&type=3.
	 */
	public static List<NoticeColumns> Notice(long xqid, int fid, int zhong,
			long flag, String yid, int state, long typdid) {
		try {
			String result = null;
			switch (state) {
			case 0:
			case 1:
				if (typdid == 0) {
					result = IpUtil.doGet(
							String.format(GGLB, fid, zhong, xqid, yid, typdid),
							2);
				} else {
					result = IpUtil.doGet(
							String.format(GGLB, fid, zhong, xqid, "", typdid),
							2);
				}
				break;
			case 2:
				result = IpUtil.doGet(String.format(GGXQ, flag), 2);
				break;
			}
			if (result == null) {
				return null;
			}
			Utils.logger("Notice : " + state, result);
			JSONObject o = new JSONObject(result);
			// Only code 0 is handled; other codes fall through to the final return null.
			switch (o.optInt("code")) {
			case 0:
				switch (state) {
				case 0:
				case 1:
					JSONArray ja = o.optJSONArray("data");
					int jl = ja.length();
					// An empty page returns null rather than an empty list, so callers get the
					// same result for "no notices" and for a failure.
					if (jl == 0) {
						return null;
					}
					ArrayList<NoticeColumns> lists = new ArrayList<NoticeColumns>();
					for (int i = 0; i < jl; i++) {
						JSONObject jo = ja.getJSONObject(i);
						NoticeColumns data = new NoticeColumns();
						// SystemFlag is set to 2 on every notice built here, in both the list
						// branch and the detail branch.
						data.SystemFlag = 2;
						data.Id = jo.optInt("Id");
						data.VillageId = jo.optInt("VillageId");
						data.Title = jo.optString("Title");
						data.Content = jo.optString("Content");
						data.NoticeTypeId = jo.optInt("NoticeTypeId");
						data.EmployId = jo.optInt("EmployId");
						data.Remark = jo.optString("Remark");
						data.IsHomeShow = jo.optInt("IsHomeShow");
						data.IsShow = jo.optInt("IsShow");
						// AddTime arrives as a string and is converted with
						// DateUtils.TimeStamp2Date before it is stored.
						data.AddTime = DateUtils.TimeStamp2Date(jo
								.optString("AddTime"));
						data.TypeName = jo.optString("TypeName");
						lists.add(data);
					}
					return lists;
				// The single notice is wrapped in a one-element list, so the list and detail calls
				// share one return type.
				case 2:
					JSONObject jo = o.optJSONObject("data");
					ArrayList<NoticeColumns> list = new ArrayList<NoticeColumns>();
					NoticeColumns data = new NoticeColumns();
					data.SystemFlag = 2;
					data.Id = jo.optInt("Id");
					data.VillageId = jo.optInt("VillageId");
					data.Title = jo.optString("Title");
					data.Content = jo.optString("Content");
					data.NoticeTypeId = jo.optInt("NoticeTypeId");
					data.EmployId = jo.optInt("EmployId");
					data.Remark = jo.optString("Remark");
					data.IsHomeShow = jo.optInt("IsHomeShow");
					data.IsShow = jo.optInt("IsShow");
					data.AddTime = DateUtils.TimeStamp2Date(jo
							.optString("AddTime"));
					data.TypeName = jo.optString("TypeName");
					list.add(data);
					return list;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only when a reply arrives, parses, and its code reads 0. org.json's optInt also
	 * yields 0 when "code" is absent.
	 */
	public static boolean ZDBD(String yid) {
		boolean flag = false;
		try {
			String result = IpUtil.doGet(String.format(ZDBD, yid), 1);
			Utils.logger("zdbd", String.format(ZDBD, yid));
			if (result != null) {
				Utils.logger("ZDBD", result);
				JSONObject o = new JSONObject(result.toString());
				if (o.optInt("code") == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * The seven free-text fields are URL-encoded before formatting so spaces and non-ASCII text
	 * stay inside their query values; vid and phone are inserted as given.
	 */
	public static boolean RENZHENG(String vid, String name, String phone,
			String village, String loudong, String unit, String louceng,
			String fanghao, String beizhu) {
		boolean flag = false;
		try {
			name = Uri.encode(name);
			village = Uri.encode(village);
			loudong = Uri.encode(loudong);
			unit = Uri.encode(unit);
			louceng = Uri.encode(louceng);
			fanghao = Uri.encode(fanghao);
			beizhu = Uri.encode(beizhu);
			String URL = String.format(RENZ, vid, name, phone, village,
					loudong, unit, louceng, fanghao, beizhu);
			String result = IpUtil.doGet(URL, 2);
			Utils.logger("RENZ", URL);
			if (result == null) {
				flag = false;
			} else {
				Utils.logger("RENZ", result);
				JSONObject o = new JSONObject(result.toString());
				if (o.optInt("code") == 0) {
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * A successful reply triggers a second request to the host in CustomerServerSort for OpenFire
	 * address and port. That request has its own try block, so its failure still returns the
	 * service record, with OpenFireIp and OpenFirePort left unset.
	 */
	public static DepartColumns KFXX(long hid) {
		try {
			String result = IpUtil.doGet(String.format(KFXX, hid), 2);
			Utils.logger("KFXX", String.format(KFXX, hid));
			if (result == null) {
				return null;
			}
			Utils.logger("KFXX", result);
			JSONObject o = new JSONObject(result.toString());
			switch (o.optInt("code")) {
			case 0:
				o = o.optJSONObject("data");
				DepartColumns data = new DepartColumns();
				data.Id = o.optLong("Id");
				data.ServiceDescription = o.optString("ServiceDescription");
				data.ServicePeriod = o.optString("ServicePeriod");
				data.ServicePhone = o.optString("ServicePhone");
				data.kfbs = o.optString("CustomerIdentification");
				// This value is used below as the base URL of the second request; an empty value
				// skips that request.
				data.ips = o.optString("CustomerServerSort");
				if (!TextUtils.isEmpty(data.ips)) {
					try {
						String URL = data.ips + "/kefu/imClient_getOpenfireInfo.action";
						result = IpUtil.doGet(URL, -1);
						if (result != null) {
							Utils.logger("openfire", result);
							JSONObject oo = new JSONObject(result);
							data.OpenFireIp = oo.optString("address");
							data.OpenFirePort = oo.optString("port");
						} else {
							data.OpenFireIp = null;
							data.OpenFirePort = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return data;
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The reply holds only house ids. Only the first id is expanded through getHouse, which costs
	 * two more requests; the others become stubs carrying just Id. For example, data [11,12,13]
	 * gives [getHouse(phone,11), {Id=11→12}, {Id=13}], that is [full house 11, stub 12, stub 13].
	 * If getHouse fails, index 0 holds null.
	 */
	public static ArrayList<HouseColumns> getHouseList(String phone, String xqid) {
		try {
			String result = IpUtil.doGet(String.format(FWLB, phone, xqid), 2);
			Utils.logger("house", String.format(FWLB, phone, xqid));
			if (result == null) {
				return null;
			}
			Utils.logger("getHouseList", result);
			JSONObject o = new JSONObject(result.toString());
			switch (o.optInt("code")) {
			case 0:
				JSONArray ja = o.optJSONArray("data");
				int jl = ja.length();
				if (jl == 0) {
					return null;
				}
				ArrayList<HouseColumns> lists = new ArrayList<HouseColumns>();
				for (int i = 0; i < jl; i++) {
					// Each id is read with optInt and widened to long, so ids beyond int range do
					// not survive.
					long hid = ja.optInt(i);
					if (i == 0) {
						lists.add(getHouse(phone, hid));
					} else {
						HouseColumns s = new HouseColumns();
						s.Id = hid;
						lists.add(s);
					}
				}
				return lists;
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills a house from its detail reply, then adds the resident's name from a separate
	 * getTrueName request.
	 */
	public static HouseColumns getHouse(String phone, long hid) {
		try {
			String result = IpUtil.doGet(String.format(FWXX, phone, hid), 2);
			Utils.logger("getHouse url", String.format(FWXX, phone, hid));
			if (result == null) {
				return null;
			}
			Utils.logger("getHouse", result);
			JSONObject o = new JSONObject(result.toString());
			switch (o.optInt("code")) {
			case 0:
				JSONObject jo = o.optJSONObject("data");
				HouseColumns data = new HouseColumns();
				data.Id = jo.optLong("Id");
				data.HId = jo.optString("HId");
				data.HouseNum = jo.optString("HouseNum");
				data.Address = jo.optString("Address");
				// Every "/" in the address becomes a space, so "A/3/201" is stored as "A 3 201".
				data.Address = data.Address.replaceAll("/", " ");
				data.Identity = jo.optInt("Identity");
				data.HouseMemberCount = jo.optInt("HouseMemberCount");
				data.HType = jo.optString("HType");
				data.HSize = jo.optString("HSize");
				data.VId = jo.optLong("VId");
				// If the name request fails, TrueName is null but the house is still returned.
				data.TrueName = getTrueName(phone);
				return data;
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the "data" string when code is 0, and null for any other code, no reply or a parse
	 * error.
	 */
	public static final String getTrueName(String phone) {
		try {
			String result = IpUtil.doGet(String.format(TRUENAME, phone), 2);
			Utils.logger("getTrueName url", String.format(TRUENAME, phone));
			if (result != null) {
				Utils.logger("getTrueName", result);
				JSONObject o = new JSONObject(result.toString());
				switch (o.optInt("code")) {
				case 0:
					return o.optString("data");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds one ZhuHu per entry of the resident list. An empty list returns null, the same as a
	 * failure.
	 */
	public static List<ZhuHu> getZhuhuList(String phone, String hid) {
		try {
			String result = IpUtil.doGet(String.format(ZHLB, phone, hid), 1);
			Utils.logger("ZHLB url", String.format(ZHLB, phone, hid));
			if (result == null) {
				return null;
			}
			Utils.logger("getZhuhuList", result);
			JSONObject o = new JSONObject(result.toString());
			switch (o.optInt("code")) {
			case 0:
				JSONArray ja = o.optJSONArray("data");
				int jl = ja.length();
				if (jl == 0) {
					return null;
				}
				List<ZhuHu> list = new ArrayList<ZhuHu>();
				for (int i = 0; i < jl; i++) {
					JSONObject jo = ja.getJSONObject(i);
					ZhuHu data = new ZhuHu();
					// The record's Id comes from CustomerId, not from a field named Id.
					data.Id = jo.optLong("CustomerId");
					data.CustomerName = jo.optString("CustomerName");
					data.CustomerPhone = jo.optString("CustomerPhone");
					data.CustomerIdentity = jo.optInt("CustomerIdentity");
					data.HouseId = jo.optLong("HouseId");
					data.HouseGuid = jo.optString("HouseGuid");
					data.HomeUserId = jo.optLong("HomeUserId");
					data.YId = jo.optString("YId");
					// An avatar is looked up only for residents with a YId; the rest get 0.
					if (!TextUtils.isEmpty(data.YId)) {
						data.Avatar = IpUtil.getAvatar(data.YId);
					} else {
						data.Avatar = 0;
					}
					list.add(data);
				}
				return list;
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the server's raw code so callers can tell outcomes apart. The result is -1 only when
	 * no reply arrives or an exception is thrown. Only truename is URL-encoded; the other values
	 * are inserted as given.
	 */
	public static int inviteMember(int invitetype, String truename, String phone,
			String fromyid, String hid, String xqid) {
		int code = -1;
		String name = Uri.encode(truename);
		try {
			String result = IpUtil.doGet(
					String.format(YQCY, invitetype, name, phone, fromyid, hid,
							xqid), 1);
			Utils.logger("YQCY url", String.format(YQCY, invitetype, name,
					phone, fromyid, hid, xqid));
			if (result != null) {
				Utils.logger("inviteMember", result);
				JSONObject o = new JSONObject(result.toString());
				code = o.optInt("code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Formats houseid, homeid, hid and yid into QCZH in that order, and reports true only on code
	 * 0.
	 */
	public static boolean outZhuhu(long houseid, long homeid, String hid,
			String yid) {
		boolean flag = false;
		try {
			String result = IpUtil.doGet(
					String.format(QCZH, houseid, homeid, hid, yid), 1);
			Utils.logger("QCZH url", String.format(QCZH, houseid, homeid, hid,
					yid));
			if (result != null) {
				Utils.logger("outZhuhu", result);
				JSONObject o = new JSONObject(result.toString());
				if (o.optInt("code") == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Formats id and homeid into the customerid and homeuserid slots, and reports true only on
	 * code 0.
	 */
	public static boolean QCJR(long id, long homeid) {
		boolean flag = false;
		try {
			String result = IpUtil.doGet(String.format(QCJR, id, homeid), 1);
			Utils.logger("QCJR url", String.format(QCJR, id, homeid));
			if (result != null) {
				Utils.logger("QCJR", result);
				JSONObject o = new JSONObject(result.toString());
				if (o.optInt("code") == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Names and specs in the reply are URL-encoded, so they are decoded here. Prices come as
	 * doubles and are narrowed to float. An order with an empty OrderDetails array gets a null
	 * lists field, not an empty list.
	 */
	public static List<WDDDColumns> getDDList(int page, int count, String yid,
			int state) {
		try {
			String result = IpUtil.doGet(
					String.format(WDDD, page, count, yid, state), -1);
			Utils.logger("WDDD url",
					String.format(WDDD, page, count, yid, state));
			if (result == null) {
				return null;
			}
			Utils.logger("getDDList", result);
			JSONObject o = new JSONObject(result.toString());
			switch (o.optInt("code")) {
			case 0:
				JSONArray ja = o.optJSONArray("data");
				int jl = ja.length();
				if (jl == 0) {
					return null;
				}
				List<WDDDColumns> list = new ArrayList<WDDDColumns>();
				for (int i = 0; i < jl; i++) {
					JSONObject jo = ja.getJSONObject(i);
					WDDDColumns data = new WDDDColumns();
					data.Id = jo.optLong("Id");
					data.BMName = jo.optString("BMName");
					// Uri.decode reverses percent-encoding, so a name sent as "%E6%B5%8B" is shown
					// as readable text.
					data.BMName = Uri.decode(data.BMName);
					data.State = jo.optInt("State");
					data.Count = jo.optInt("Count");
					data.Url = jo.optString("BMURL");
					data.OrderNum = jo.optString("OrderNum");
					// TotalPrice is stored in ShiFu; optDouble gives NaN when the key is missing.
					data.ShiFu = (float) jo.optDouble("TotalPrice");
					JSONArray arr = jo.optJSONArray("OrderDetails");
					int length = arr.length();
					if (length == 0) {
						data.lists = null;
					} else {
						data.lists = new ArrayList<WDDDColumns.DDItem>();
						for (int j = 0; j < length; j++) {
							WDDDColumns.DDItem item = new WDDDColumns.DDItem();
							JSONObject oo = arr.optJSONObject(j);
							item.Id = oo.optLong("Id");
							item.Pic = oo.optString("ProductImg");
							item.Name = oo.optString("ProductName");
							item.Name = Uri.decode(item.Name);
							// The Prop field is decoded straight into GuiGe.
							item.GuiGe = Uri.decode(oo.optString("Prop"));
							item.Number = oo.optInt("Count");
							item.DanJia = (float) oo.optDouble("Price");
							item.Url = oo.optString("PURL");
							data.lists.add(item);
						}
					}
					list.add(data);
				}
				return list;
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the order number in DDCZ and returns true only when the reply's code is 0.
	 */
	public static boolean DDCZ(String Id) {
		boolean flag = false;
		try {
			String URL = String.format(DDCZ, Id);
			String result = IpUtil.doGet(URL, -1);
			Utils.logger("DDCZ url", String.format(DDCZ, Id));
			if (result != null) {
				Utils.logger("DDCZ", result);
				JSONObject o = new JSONObject(result.toString());
				if (o.optInt("code") == 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
