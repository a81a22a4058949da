/*
 * Client for the community server's HTTP API, with the calls built only from GET URLs. Each public
 * method fills a URL template (a constant built on IpUtil.SQ_API) with String.format and fetches
 * it through IpUtil.doGet. It then reads the JSON envelope, whose integer "code" of 0 marks
 * success and whose "data" holds the payload, and copies the payload's fields into the column or
 * data objects. Read methods return lists or objects, with null standing for failure and, in most
 * methods, also for an empty result; write methods return the server's numeric "data", -1, or a
 * boolean. After a successful comment or like, PLFB and MessageOperation also push a CMD message
 * through the Easemob chat SDK so that the other user's unread count can change. The class holds
 * no mutable state, since every field is a static final constant, so the calls are independent of
 * each other.
 */
package cn.callatro.jmk.utils;

import android.net.Uri;

import cn.callatro.jmk.data.CustomerService;
import cn.callatro.jmk.data.User;
import cn.callatro.jmk.data.columns.ActivityFollowColumns;
import cn.callatro.jmk.data.columns.AllZanColumns;
import cn.callatro.jmk.data.columns.CityColumns;
import cn.callatro.jmk.data.columns.CommentColumns;
import cn.callatro.jmk.data.columns.MenuColumns;
import cn.callatro.jmk.data.columns.MessageActivityColumns;
import cn.callatro.jmk.data.columns.MessageColumns;
import cn.callatro.jmk.data.columns.MessageCommentListColumns;
import cn.callatro.jmk.data.columns.MessageMarketColumns;
import cn.callatro.jmk.data.columns.MessageOtherColumns;
import cn.callatro.jmk.data.columns.NoticeColumns;
import cn.callatro.jmk.data.columns.ProductInfoColumns;
import cn.callatro.jmk.data.columns.PropertyColumns;
import cn.callatro.jmk.data.columns.QDJLColumns;
import cn.callatro.jmk.data.columns.ResultColumns;
import cn.callatro.jmk.data.columns.SSPTypeColumns;
import cn.callatro.jmk.data.columns.SecKillColumns;
import cn.callatro.jmk.data.columns.SecKillDetailColumns;
import cn.callatro.jmk.data.columns.VillageColumns;
import cn.callatro.jmk.data.columns.WDBXColumns;
import cn.callatro.jmk.data.columns.WDTSJYColumns;
import cn.callatro.jmk.data.columns.ZhongZhengColumns;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * http方式链接后台服务器
 */
public class SQIpUtil {
	
	/**
	 * HDBM, HDEXIT and XXDZ hold the values 1, 2 and 0 that the typeid switch in MessageOperation
	 * tests: 0 sends the DZ (AddLove) request, 1 sends HDCJ (AddFollow) and 2 sends HDTC
	 * (SignOut).
	 */
	public static final int HDBM = 1;
	public static final int HDEXIT = 2;
	public static final int XXDZ = 0;
	/**
	 * YY_TYPE and QG_TYPE equal the typeid values that YYORQG switches on: 0 formats the YY
	 * template and 1 formats the QG template.
	 */
	public static final int YY_TYPE = 0;
	public static final int QG_TYPE = 1;
	/**
	 * Each %s placeholder below is filled by position through String.format, so the arguments a
	 * method passes must follow the template's parameter order exactly. For example,
	 * String.format(HDCJ, 42L, "u1") gives SQ_API +
	 * "/api/ActivityAPI/AddFollow?sourceid=42&yid=u1". Longs and ints are written in decimal.
	 * Strings are inserted as given, so only the values that a method runs through Uri.encode
	 * first are escaped.
	 */
	private static final String SYXQ = IpUtil.SQ_API + "/api/VillageAPI/Index";
	private static final String SYCD = IpUtil.SQ_API + "/api/MenuAPI/Index?villageid=%s&areaid=%s";
	private static final String SYXX = IpUtil.SQ_API + "/api/MessageAPI/Index?page=%s&count=%s&villageid=%s&yid=%s";
	private static final String GGLB = IpUtil.SQ_API + "/api/NoticeAPI/List?page=%s&count=%s&villageid=%s&yid=%s&type=%s";
	private static final String GGXQ = IpUtil.SQ_API + "/api/NoticeAPI/Details?id=%s";
	private static final String HDLB = IpUtil.SQ_API + "/api/ActivityAPI/ActivityList?page=%s&count=%s&villageid=%s&yid=%s&typeid=%s&datatype=%s";
	private static final String HDXQ = IpUtil.SQ_API + "/api/ActivityAPI/Details?id=%s&yid=%s&typeid=%s";
	private static final String MARKETLB = IpUtil.SQ_API + "/api/MarkAPI/List?page=%s&count=%s&villageid=%s&yid=%s&typeid=%s&datatype=%s";
	private static final String MARKETXQ = IpUtil.SQ_API + "/api/MarkAPI/Details?id=%s&yid=%s&typeid=%s";
	private static final String OTHERLB = IpUtil.SQ_API + "/api/PraiseAPI/List?page=%s&count=%s&villageid=%s&yid=%s&typeid=%s&datatype=%s";
	private static final String OTHERXQ = IpUtil.SQ_API + "/api/PraiseAPI/Details?id=%s&yid=%s&typeid=%s";
	/**
	 * Only the content slot is escaped, by Uri.encode in PLFB; the ids and yids are inserted raw.
	 */
	private static final String PLFB = IpUtil.SQ_API + "/api/MessageAPI/AddComment?sourceid=%s&typeid=%s&mid=%s&createyid=%s&replyyid=%s&content=%s";
	private static final String DZ = IpUtil.SQ_API + "/api/MessageAPI/AddLove?sourceid=%s&typeid=%s&yid=%s&state=%s";
	private static final String HDBMLB = IpUtil.SQ_API + "/api/ActivityAPI/FollowUserList?page=%s&count=%s&sourceid=%s";
	private static final String PLLB = IpUtil.SQ_API + "/api/MessageAPI/CommentList?page=%s&count=%s&sourceid=%s&typeid=%s";
	private static final String HDCJ = IpUtil.SQ_API + "/api/ActivityAPI/AddFollow?sourceid=%s&yid=%s";
	private static final String HDTC = IpUtil.SQ_API + "/api/ActivityAPI/SignOut?sourceid=%s&yid=%s";
	/**
	 * HDQXJS and XXSC hit the same ChangeState path. They differ only in the name of the last
	 * query parameter, state or isshow, and that name decides what the server changes.
	 */
	private static final String HDQXJS = IpUtil.SQ_API + "/api/MessageAPI/ChangeState?yid=%s&sourceid=%s&typeid=%s&state=%s";
	private static final String XXSC = IpUtil.SQ_API + "/api/MessageAPI/ChangeState?yid=%s&sourceid=%s&typeid=%s&isshow=%s";
	private static final String XQTJ = IpUtil.SQ_API + "/api/VillageAPI/AddHistory?villageid=%s&yid=%s";
	private static final String XQJL = IpUtil.SQ_API + "/api/VillageAPI/GetHistoryList?page=%s&count=%s&yid=%s";
	/**
	 * XQBD is public, unlike most templates, so code outside this class can read it. Inside the
	 * class it is used by XQOPERATION when typeid is 1.
	 */
	public static final String XQBD = IpUtil.SQ_API + "/api/VillageAPI/BangBing?villageid=%s&yid=%s";
	private static final String XQBDLB = IpUtil.SQ_API + "/api/VillageAPI/GetBangList?page=%s&count=%s&yid=%s";
	private static final String AGREEMENT = IpUtil.SQ_API + "/api/MenuAPI/GetAgreement";
	private static final String CITYLIST = IpUtil.SQ_API + "/api/VillageAPI/GetCityList";
	private static final String SSPTYPE = IpUtil.SQ_API + "/api/MenuAPI/GetFunList?villageid=%s";
	/**
	 * HDTJ fills nine slots. HDTJ() escapes title and content; phone, medias and the numeric
	 * fields go in raw, and atime is written as a decimal long.
	 */
	private static final String HDTJ = IpUtil.SQ_API + "/api/ActivityAPI/Add?yid=%s&typeid=%s&villageid=%s&isshowphone=%s&phone=%s&title=%s&content=%s&atime=%s&medias=%s";
	private static final String OTHERTJ = IpUtil.SQ_API + "/api/PraiseAPI/Add?yid=%s&villageid=%s&content=%s&typeid=%s&medias=%s";
	private static final String MARKETTJ = IpUtil.SQ_API + "/api/MarkAPI/Add?yid=%s&villageid=%s&content=%s&phone=%s&isshowphone=%s&typeid=%s&medias=%s";
	private static final String VILLAGECHECK = IpUtil.SQ_API + "/api/VillageAPI/Check?yid=%s";
	private static final String ZZLB = IpUtil.SQ_API + "/api/SpeciapAPi/List?page=%s&count=%s&villageid=%s";
	/**
	 * This template is private, so within this class only the deprecated getCustomerService
	 * formats it.
	 */
	@Deprecated
	private static final String CUSTOMER_SERVICE = IpUtil.SQ_API + "/api?villageid=%s";
	private static final String MSLB = IpUtil.SQ_API + "/api/SecKillAPI/Index?page=%s&count=%s&villageid=%s&yid=%s&typeid=%s&datatype=%s";
	private static final String MSXQ = IpUtil.SQ_API + "/api/SecKillAPI/Details?id=%s&yid=%s&typeid=%s";
	/**
	 * YY takes an address string, which YYORQG inserts without escaping. QG takes a type id
	 * instead, and both take the address id aid.
	 */
	private static final String YY =  IpUtil.SQ_API + "/api/SecKillAPI/SYY?id=%s&yid=%s&aid=%s&address=%s";
	private static final String QG =  IpUtil.SQ_API + "/api/SecKillAPI/SBUY?id=%s&yid=%s&typeid=%s&aid=%s";
	private static final String WYBX = IpUtil.SQ_API + "/api/RepairAPI/Add?yid=%s&phone=%s&address=%s&content=%s&villageid=%s";
	private static final String TSJY = IpUtil.SQ_API + "/api/SuggestAPI/Add?yid=%s&phone=%s&address=%s&content=%s&villageid=%s&type=%s";
	private static final String QDJL = IpUtil.SQ_API + "/api/SecKillAPI/GetOrderList?page=%s&count=%s&villageid=%s&typeid=%s&yid=%s&seckillid=%s";
	private static final String ALLZAN = IpUtil.SQ_API + "/api/MessageAPI/LoveList?page=%s&count=%s&yid=%s";
	private static final String WFBD = IpUtil.SQ_API + "/api/MessageAPI/MIndex?page=%s&count=%s&villageid=%s&yid=%s&functionId=%s";
	private static final String ALLCOMMENT = IpUtil.SQ_API + "/api/MessageAPI/MCommentList?page=%s&count=%s&yid=%s";
	private static final String DELETE_COMMENT = IpUtil.SQ_API + "/api/MessageAPI/DeleteMessageComment?mcid=%s";
	private static final String WDBX = IpUtil.SQ_API + "/api/RepairAPI/List?page=%s&count=%s&vid=%s&yid=%s";
	private static final String WDTSJY = IpUtil.SQ_API + "/api/SuggestAPI/List?page=%s&count=%s&vid=%s&yid=%s";
	//获取搜索列表
	private static final String SEARCH_USER= IpUtil.SQ_API + "/api/Follow/GetUserList?name=%s&phone=%s&yid=%s";
	
	//获取用户列表
	public static List<User> searchUser(String keyword, String yid) {
		// Searches users and maps each hit to a User. Null is returned on a failed request, a
		// nonzero code, an empty array or any exception, so callers cannot tell "no match" from
		// "error".
		try {
			// The keyword fills the phone slot of SEARCH_USER and the name slot is sent empty. For
			// example, keyword "138" gives name=&phone=138&yid=<yid>.
			String result = IpUtil.doGet(String.format(SEARCH_USER,"",keyword,yid), 1);
			if (result != null) {
				Utils.logger("searchUser",result);
				List<User> searchresults = null;
				JSONObject obj = new JSONObject(result.toString());
				if (obj.optInt("code") == 0) {
					JSONArray data = obj.optJSONArray("data");
					int size = data.length();
					if (size != 0) {
						// The list is only created when the array has entries, so an empty "data"
						// array leaves searchresults null. A missing "data" key makes optJSONArray
						// return null, and the length() call then throws into the catch, which
						// also returns null.
						searchresults = new ArrayList<User>();
						for (int i = 0; i < size; i++) {
							JSONObject object = data.getJSONObject(i);
							User u = new User();
							u.id = object.optInt("Id");
							u.login_name = object.optString("Name");
							u.phone = object.optString("Phone");
							u.avatar = object.optString("Avatar");
							u.yid = object.optString("YId");
							// The IsFollow flag is stored in User.code; readers of code after a
							// search get the follow flag, not a server status.
							u.code = object.optInt("IsFollow");
							searchresults.add(u);
						}
					}
				}
				return searchresults;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//获取协议信息
	public static String getAgreement() {
		try {
			// AGREEMENT has no placeholders, so String.format leaves it unchanged.
			String result = IpUtil.doGet(String.format(AGREEMENT), 1);
			if(result != null) {
				Utils.logger("Agreement", result);
				String data = null;
				JSONObject obj = new JSONObject(result.toString());
				// If code is nonzero, data stays null and null is returned. On success, optString
				// gives "" rather than null when "data" is absent.
				if(obj.optInt("code") == 0) {
					data = obj.optString("data");
				}
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the city list. It follows the same null-for-empty-or-failure rule as searchUser and
	 * copies every city field verbatim, except AddTime, which is converted by
	 * DateUtils.TimeStamp2Date.
	 */
	public static List<CityColumns> getCityList() {
		try {
			String result = IpUtil.doGet(String.format(CITYLIST), 1);
			if (result != null) {
				Utils.logger("CITYLIST",result);
				List<CityColumns> searchresults = null;
				JSONObject obj = new JSONObject(result.toString());
				if (obj.optInt("code") == 0) {
					JSONArray data = obj.optJSONArray("data");
					int size = data.length();
					if (size != 0) {
						searchresults = new ArrayList<CityColumns>();
						for (int i = 0; i < size; i++) {
							JSONObject object = data.getJSONObject(i);
							CityColumns u = new CityColumns();
							u.Id = object.optInt("Id");
							u.Province = object.optString("Province");
							u.ZCity = object.optString("ZCity");
							u.AreaCode = object.optString("AreaCode");
							u.EmployId = object.optInt("EmployId");
							u.Remark = object.optString("Remark");
							u.IsShow = object.optInt("IsShow");
							u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
							searchresults.add(u);
						}
					}
				}
				return searchresults;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 社区操作：绑定 or 添加最近访问
	 * @param villageId
	 * @param yid
	 * @param typeid 1：绑定 2：添加最近访问
	 * @return
	 */
	public static long XQOPERATION(long villageId, String yid, int typeid) {
		// Sends either the bind request (typeid 1, XQBD) or the add-recent-visit request (typeid
		// 2, XQTJ) for a community. It returns the server's integer "data" on code 0 and -1
		// otherwise.
		try {
			String result = null;
			switch(typeid) {
			case 1:
				result = IpUtil.doGet(String.format(XQBD,villageId,yid), 1);
				break;
			case 2:
				result = IpUtil.doGet(String.format(XQTJ,villageId,yid), 1);
				break;
			default:
				// Any other typeid returns -1 before a request is made, so a bad caller value
				// never reaches the server.
				return -1;
			}
			if(result != null) {
				Utils.logger("XQOPERATION : "+typeid, result);
				JSONObject obj = new JSONObject(result);
				switch (obj.optInt("code")) {
				case 0:
					// A reply of {"code":0,"data":5} returns 5. A nonzero code falls through to
					// the final -1, and -1 is also what an exception gives.
					return obj.optInt("data");
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 获取社区列表
	 * typeid == 0：所有社区
	 * typeid == 1：已经绑定的社区
	 * typeid == 2：当前用户的最近访问
	 * 
	 * @param page
	 * @param count
	 * @param yid
	 * @param typeid
	 * @return
	 */
	public static List<VillageColumns> XQList(int page, int count, String yid, int typeid) {
		// Three different endpoints share one parser: the returned objects have the same fields
		// whichever list is requested.
		try {
			String result = null;
			JSONObject obj;
			switch(typeid) {
			case 0:
				// typeid 0 requests the full community list from SYXQ, which has no placeholders,
				// so page, count and yid are ignored on that path.
				result = IpUtil.doGet(String.format(SYXQ), 1);
				break;
			case 1:
				result = IpUtil.doGet(String.format(XQBDLB, page, count, yid), 1);
				break;
			case 2:
				result = IpUtil.doGet(String.format(XQJL, page, count, yid), 1);
				break;
			default:
				return null;
			}
			if(result == null) {
				return null;
			}
			Utils.logger("XQList : " + typeid, result);
			obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
			{
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				// An empty array returns null rather than an empty list. A paging caller should
				// therefore treat null as the end of the pages as well as an error.
				if (size == 0) {
					return null;
				}
				List<VillageColumns> searchresults = new ArrayList<VillageColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					VillageColumns u = new VillageColumns();
					u.Id = object.optInt("Id");
					u.VName = object.optString("VName");
					u.Vid = object.optString("Vid");
					u.Mobile = object.optString("Mobile");
					u.Address = object.optString("Address");
					u.Logo = object.optString("Logo");
					u.CityId = object.optInt("CityId");
					u.Profanity = object.optString("Profanity");
					u.ProcessSetting = object.optInt("ProcessSetting");
					u.IsShow = object.optInt("IsShow");
					// Yid is set from the argument rather than from the JSON, so every row carries
					// the caller's yid, including the typeid 0 rows whose request never sent it.
					u.Yid = yid;
					u.ZCity = object.optString("ZCity");
					u.SQId = object.optString("SQId");
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					searchresults.add(u);
				}
				return searchresults;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 通知信息表
	 * 如果type == 0 or type == 1 means 取得公告列表
	 * 		type == 2 means 公告详情
	 * 		noticeid：公告id
	 * 	    villageId：社区唯一标识符
	 * 
	 * @param count 数量
	 * @param page 当前页
	 * @param yid 用户唯一标示
	 * @param type 表示请求类型
	 * @return
	 */
	public static List<NoticeColumns> Notice(long villageId, int page, int count, long noticeid, String yid, int type,long typdid) {
		// Loads either a notice list (type 0 or 1) or one notice's details (type 2). Both cases
		// return a list, and in the details case it holds exactly one element. The villageId, page
		// and count arguments only matter for the list, and noticeid only matters for the details.
		try {
			String result = null;
			JSONObject obj;
			switch(type) {
			case 0:
			case 1:
				// The last argument, typdid, fills the type query slot. The yid is sent only when
				// typdid is 0: typdid 0 gives "&yid=u1&type=0", while typdid 5 gives
				// "&yid=&type=5".
				if(typdid == 0) {
					result = IpUtil.doGet(String.format(GGLB, page, count, villageId, yid,typdid), 1);
				} else {
					result = IpUtil.doGet(String.format(GGLB, page, count, villageId, "",typdid), 1);
				}
				break;
			case 2:
				// The details request uses only noticeid; the other arguments are ignored on this
				// path.
				result = IpUtil.doGet(String.format(GGXQ, noticeid), 1);
				break;
			default:
				return null;
			}
			if(result == null) {
				return null;
			}
			Utils.logger("Notice : " + type, result);
			obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				// The second switch on type chooses whether "data" is read as an array (list) or
				// as a single object (details), matching the request that was sent.
				switch(type) { // 经过解析json，返回面向用户的类
				case 0:
				case 1:
				{
					JSONArray data = obj.optJSONArray("data");
					int size = data.length();
					if (size == 0) {
						return null;
					}
					List<NoticeColumns> searchresults = new ArrayList<NoticeColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						NoticeColumns u = new NoticeColumns();
						// SystemFlag is always set to 1 here, in both the list and details
						// branches; the server response does not supply it.
						u.SystemFlag = 1;
						u.Id = object.optInt("Id");
						u.VillageId = object.optInt("VillageId");
						u.Title = object.optString("Title");
						u.Content = object.optString("Content");
						u.NoticeTypeId = object.optInt("NoticeTypeId");
						u.EmployId = object.optInt("EmployId");
						u.Remark = object.optString("Remark");
						u.IsHomeShow = object.optInt("IsHomeShow");
						u.IsShow = object.optInt("IsShow");
						u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
						u.TypeName = object.optString("TypeName");
						searchresults.add(u);
					}
					return searchresults;
				}
				case 2:
				{
					// If "data" is not an object, optJSONObject returns null and the next line
					// throws. The catch then returns null, so null is the only failure signal
					// here.
					JSONObject object = obj.optJSONObject("data");
					List<NoticeColumns> searchresults = new ArrayList<NoticeColumns>();
					NoticeColumns u = new NoticeColumns();
					u.SystemFlag = 1;
					u.Id = object.optInt("Id");
					u.VillageId = object.optInt("VillageId");
					u.Title = object.optString("Title");
					u.Content = object.optString("Content");
					u.NoticeTypeId = object.optInt("NoticeTypeId");
					u.EmployId = object.optInt("EmployId");
					u.Remark = object.optString("Remark");
					u.IsHomeShow = object.optInt("IsHomeShow");
					u.IsShow = object.optInt("IsShow");
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					u.TypeName = object.optString("TypeName");
					searchresults.add(u);
					return searchresults;
				}
				default:
					return null;
				}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 社区模块得到商圈模块类型
	 * @param villageId
	 * @return
	 */
	public static List<SSPTypeColumns> SSPTYPE(long villageId) {
		// Fetches the function types for a community. The server's IsReview flag is copied per
		// item, and null is returned on empty or failed replies.
		try {
			String result = IpUtil.doGet(String.format(SSPTYPE, villageId), 1);
			if(result == null) {
				return null;
			}
			Utils.logger("SSPTYPE", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<SSPTypeColumns> searchresults = new ArrayList<SSPTypeColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					SSPTypeColumns u = new SSPTypeColumns();
					u.Id = object.optInt("Id");
					u.Mark = object.optInt("Mark");
					u.Name = object.optString("Name");
					u.ShowName = object.optString("ShowName");
					// VillageId comes from the argument, not the JSON, so each item is tagged with
					// the community it was requested for.
					u.VillageId = villageId;
					u.IsReview = object.optInt("IsReview"); // 是否需要审核
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 首页信息
	 * @param count 个数
	 * @param page 页码
	 * @param villageId 社区唯一标识符
	 * @param yid 用户唯一标识符
	 */
	public static List<MessageColumns> SYXX(int page, int count, long villageId, String yid) {
		try {
			// Fetches one page of home-feed messages for a community and user, mapping each one to
			// MessageColumns. WFBD uses the same field mapping.
			String result = IpUtil.doGet(String.format(SYXX, page, count, villageId, yid), 1);
			// This logs the URL after the request has finished; it reformats the same template
			// rather than reusing the one sent.
			Utils.logger("SYXX", String.format(SYXX, page, count, villageId, yid));
			if(result == null) {
				return null;
			}
			Utils.logger("SYXX", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<MessageColumns> searchresults = new ArrayList<MessageColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					MessageColumns u = new MessageColumns();
					u.Id = object.optInt("Id");
					u.IsRenZheng = object.optInt("IsRenZheng");
					u.ShareCount = object.optInt("ShareCount");
					u.PartCount = object.optInt("PartCount");
					u.ZanCount = object.optInt("ZanCount");
					u.ReplyCount = object.optInt("ReplyCount");
					u.TypeId = object.optLong("TypeId"); 
					u.Mark = object.optInt("Mark");
					u.CreateAvatar = object.optInt("CreateAvatar");
					u.CreateYid = object.optString("CreateYid");
					u.CreateName = object.optString("CreateName");
					u.TypeName = object.optString("TypeName");
					u.TypeColor = object.optString("TypeColor");
					u.Title = object.optString("Title");
					// Title and Content arrive percent-escaped and are decoded with Uri.decode, so
					// a Title of "a%20b" is stored as "a b". The other string fields are kept as
					// received.
					u.Title = Uri.decode(u.Title);
					u.ImgList = object.optString("ImgList");
					u.Content = object.optString("Content");
					u.Content = Uri.decode(u.Content);
					u.IsZan = object.optInt("IsZan");
					u.Remark = object.optString("Remark");
					u.SourceId = object.optLong("SourceId");
					u.Url = object.optString("Url");
					u.PublishTime = DateUtils.TimeStamp2Date(object.optString("PublishTime"));
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					// VillageId is taken from the argument because the reply is not read for it.
					u.VillageId = villageId;
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean DELETE_COMMENT(long mcid) {
		// Deletes one comment by its id. It returns true only when the server answers code 0; a
		// null response, any other code or an exception all give false.
		try {
			Utils.logger("DELETE_COMMENT url", String.format(DELETE_COMMENT, mcid));
			String result = IpUtil.doGet(String.format(DELETE_COMMENT, mcid), 1);
			if(result != null) {
				Utils.logger("DELETE_COMMENT", result);
				JSONObject obj = new JSONObject(result);
				switch (obj.optInt("code")) {
				case 0:
					return true;
				default:
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取所有的赞
	 * @param page
	 * @param count
	 * @param yid 用户唯一标示
	 */
	public static List<AllZanColumns> ALLZAN(int page, int count, String yid) {
		// Lists a page of the likes that other users gave the user yid. Null means empty or
		// failed.
		try {
			String result = IpUtil.doGet(String.format(ALLZAN, page, count, yid), 1);
			Utils.logger("ALLZAN", String.format(ALLZAN, page, count, yid));
			if(result == null) {
				return null;
			}
			Utils.logger("ALLZAN", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<AllZanColumns> searchresults = new ArrayList<AllZanColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					AllZanColumns u = new AllZanColumns();
					u.IsRenZheng = object.optInt("IsRenZheng");
					u.Id = object.optInt("Id");
					u.LoveYid = object.optString("LoveYid");
					u.LoveName = object.optString("LoveName");
					u.LoveAvatar = object.optInt("LoveAvatar");
					u.Mark = object.optInt("Mark");
					u.FunctionId = object.optLong("FunctionId");
					u.SourceId = object.optLong("SourceId");
					u.MContent = object.optString("MContent");
					// Only MContent is percent-decoded. The names and yids are stored as received,
					// and LoveAvatar is read as an int.
					u.MContent = Uri.decode(u.MContent);
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * 获取所有的评论
     * @param page
     * @param count
     * @param yid 用户唯一标示
     */
	public static List<CommentColumns> ALLCOMMENT(int page, int count, String yid) {
		// Lists a page of comments addressed to the user. Each row carries the comment, the reply
		// target and the original (Old*) content the comment refers to.
		try {
			String result = IpUtil.doGet(String.format(ALLCOMMENT, page, count, yid), 1);
			Utils.logger("ALLCOMMENT", String.format(ALLCOMMENT, page, count, yid));
			if(result == null) {
				return null;
			}
			Utils.logger("ALLCOMMENT", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<CommentColumns> searchresults = new ArrayList<CommentColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					CommentColumns u = new CommentColumns();
					u.Id = object.optInt("Id");
					u.SourceId = object.optLong("SourceId");
					u.FunctionId = object.optInt("FunctionId");
					u.Type = object.optInt("Type");
					u.CreateYid = object.optString("CreateYid");
					u.CreateName = object.optString("CreateName");
					u.CreateAvatar = object.optInt("CreateAvatar");
					u.Mark = object.optInt("Mark");
					u.ReplyYid = object.optString("ReplyYid");
					u.ReplyName = object.optString("ReplyName");
					u.OldYid = object.optString("OldYid");
					u.OldName = object.optString("OldName");
					u.Content = object.optString("Content");
					// Content and OldContent are both percent-decoded, because the server returns
					// the escaped form that PLFB sends.
					u.Content = Uri.decode(u.Content);
					u.OldContent = object.optString("OldContent");
					u.OldContent = Uri.decode(u.OldContent);
					u.SourceId = object.optLong("SourceId");
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    
    /**
     * 评论消息，首页和列表页的评论
     * @param sourceId 源id
     * @param typeid 类型id
     * @param mid 消息id
     * @param yid 评论者的用户唯一标示
     * @param replyyid 被回复者的用户唯一标示
     * @param toyid 接收通知的用户唯一标示
     * @param content 评论内容
     * @return
     */
	public static long PLFB(long sourceId, long typeid, long mid,
            String yid, String replyyid,String toyid, String content) {
		// Posts a comment or reply, then notifies the receiving user over the chat SDK. It returns
		// the server's integer "data" on code 0 and -1 otherwise. toyid is not sent to the server;
		// it only picks who gets the notice.
		try {
			// The content is escaped so that characters such as '&' or '=' cannot break the query
			// string. For example, "a&b" becomes "a%26b". The readers in this class undo this with
			// Uri.decode.
			String content_url = Uri.encode(content);
			Utils.logger("PLFB_content", content_url);
			String url = String.format(PLFB, sourceId, typeid, mid, yid, replyyid, content_url);
			Utils.logger("PLFB", url);
			String result = IpUtil.doGet(url, 1);
			if (result == null) {
				return -1;
			}
			Utils.logger("PLFB", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				//环信：增加回复数量
				if(!yid.equals(toyid)) {
					EMMessage sendMsg = EMMessage
							.createSendMessage(EMMessage.Type.CMD);
					CmdMessageBody cmdBody = new CmdMessageBody("COMMENT_UNREAD");
					sendMsg.setReceipt(toyid);
					sendMsg.addBody(cmdBody);
					// The callbacks are empty and sendMessage's outcome is never checked, so a
					// failed notice does not change the return value, which depends only on the
					// server reply.
					EMChatManager.getInstance().sendMessage(sendMsg,
							new EMCallBack() {
								@Override
								public void onSuccess() {
								}
								@Override
								public void onError(int i, String s) {
								}
								@Override
								public void onProgress(int i, String s) {
								}
							});
				}
					// This return is reached whether or not the CMD message was sent.
					return obj.optInt("data");
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 点赞 or 取消点赞，参加活动，退出活动
	 * 参数：sourceId 源id
	 * 	typeId 类型id
	 * 	yid 用户唯一标示
	 * 	typeid 0：点赞 1：参加活动 2：退出活动
	 * 	state 点赞或取消
	 * 
	 * @return
	 */
	public static long MessageOperation(long sourceId, String toYid, long typeId, String yid, int typeid, int state) {
		// Two type parameters are easy to confuse: typeId (long) is the message type sent in the
		// DZ URL, while typeid (int) selects the operation: 0 like or unlike, 1 join an activity,
		// 2 leave an activity. toYid and state are only used by operation 0.
		try {
			String result = null;
			// Operations 1 and 2 send only sourceId and yid; typeId and state are ignored on those
			// paths.
			switch(typeid) {
			case 0:
				result = IpUtil.doGet(String.format(DZ, sourceId, typeId, yid, state), 1);
				Utils.logger("url", String.format(DZ, sourceId, typeId, yid, state));
				break;
			case 1:
				result = IpUtil.doGet(String.format(HDCJ, sourceId, yid), 1);
				break;
			case 2:
				result = IpUtil.doGet(String.format(HDTC, sourceId, yid), 1);
				break;
			default:
				return -1;
			}
			if(result == null) {
				return -1;
			}
			Utils.logger("MessageOperation : "+typeid, result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				switch(typeid) {
				case 0:
					//环信：增加点赞数量
                    if(state == 1 && !yid.equals(toYid)) {
    					EMMessage sendMsg = EMMessage
    							.createSendMessage(EMMessage.Type.CMD);
    					CmdMessageBody cmdBody = new CmdMessageBody("ZAN_UNREAD");
    					sendMsg.setReceipt(toYid);
    					sendMsg.addBody(cmdBody);
    					EMChatManager.getInstance().sendMessage(sendMsg,
    							new EMCallBack() {
    								@Override
    								public void onSuccess() {
    								}
    								@Override
    								public void onError(int i, String s) {
    								}
    								@Override
    								public void onProgress(int i, String s) {
    								}
    							});
                    }
                    return obj.optInt("data");
				case 1:
					return obj.optInt("data");
				case 2:
					// Leaving an activity reports success as the constant 1 and ignores the
					// server's "data". Joining and liking return the server's value instead.
					return 1;
				default:
					return -1;
				}
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 活动，信息：取消推送
	 * @return
	 */
	public static boolean HDOver(String yid, long sourceId, long typeId, int state) {
		// Sends ChangeState with the state parameter for one source item. It returns true only on
		// code 0; a null reply or an exception gives false.
		try {
			Utils.logger("url", String.format(HDQXJS, yid, sourceId, typeId, state));
			String result = IpUtil.doGet(String.format(HDQXJS, yid, sourceId, typeId, state), 1);
			if (result == null) {
				return false;
			}
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				return true;
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 信息中心隐藏信息
	 * @param yid
	 * @param sourceId
	 * @param typeId
	 * @param state
	 * @return
	 */
	public static boolean XXSC(String yid, long sourceId, long typeId, int state) {
		// Uses the same ChangeState endpoint as HDOver, but sends the isshow parameter instead of
		// state. The return rules are the same: true only on code 0.
		try {
			Utils.logger("url", String.format(XXSC, yid, sourceId, typeId, state));
			String result = IpUtil.doGet(String.format(XXSC, yid, sourceId, typeId, state), 1);
			if (result == null) {
				return false;
			}
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				return true;
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取参与活动的人员列表
	 * @param page
	 * @param count
	 * @param sourceId 活动id
	 * @return
	 */
	public static List<ActivityFollowColumns> HDBMLB(int page, int count, long sourceId) {
		// Lists a page of users who joined activity sourceId, with the usual null for an empty or
		// failed reply.
		try {
			String result = IpUtil.doGet(String.format(HDBMLB, page, count, sourceId), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("HDBMLB", result);
			JSONObject obj = new JSONObject(result.toString());
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<ActivityFollowColumns> searchresults = new ArrayList<ActivityFollowColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					ActivityFollowColumns u = new ActivityFollowColumns();
					u.IsRenZheng = object.optInt("IsRenZheng");
					u.Id = object.optLong("Id");
					// The reply's SourceId is stored as ActivityId, so the field holds the
					// activity the user joined.
					u.ActivityId = object.optLong("SourceId");
					u.YId = object.optString("YId");
					u.Phone = object.optString("Phone");
					u.Name = object.optString("Name");
					u.Avatar = object.optInt("Avatar");
					u.Remark = object.optString("Remark");
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 开始获取评论列表
	 * @param count
	 * @param page
	 * @param sourceId 源id 
	 * @param typeId 类型id
	 * @return
	 */
	public static List<MessageCommentListColumns> PLLB(int page, int count, long sourceId, long typeId) {
		// Lists a page of comments on one source item, with each comment's text percent-decoded.
		try {
			Utils.logger("PLLB", String.format(PLLB, page, count, sourceId, typeId));
			String result = IpUtil.doGet(String.format(PLLB, page, count, sourceId, typeId), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("PLLB", result);
			JSONObject obj = new JSONObject(result.toString());
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<MessageCommentListColumns> searchresults = new ArrayList<MessageCommentListColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					MessageCommentListColumns u = new MessageCommentListColumns();
					u.Id = object.optLong("Id");
					u.SourceId = object.optLong("SourceId");
					u.FunctionId = object.optLong("FunctionId");
					u.IsReply = object.optInt("IsReply");
					u.CreateYid = object.optString("CreateYid");
					u.CreateName = object.optString("CreateName");
					u.ReplyYid = object.optString("ReplyYid");
					u.IsShow = object.optInt("IsShow");
					u.ReplyName = object.optString("ReplyName");
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					u.Content = object.optString("Content");
					u.Content = Uri.decode(u.Content);
					// The avatar is not read from the JSON but derived by IpUtil.getAvatar from
					// CreateYid, so this line must come after CreateYid is assigned.
					u.CreateAvatar = IpUtil.getAvatar(u.CreateYid);
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 活动：添加
	 * @param yid 用户唯一标示
	 * @param typeid 类型id
	 * @param villageid 社区id
	 * @return
	 */
	public static long HDTJ(String yid, long typeid, long villageid,
			int isshowphone, String phone, String title, String content,
			long time, String medias) {
		// Title and content are escaped before the try block; the other string arguments, phone
		// and medias, go into the URL as given.
		String title_encode = Uri.encode(title);
		String content_encode = Uri.encode(content);
		Utils.logger("title+content", title_encode+"  "+content_encode);
		try {
			// The argument order matches HDTJ's query order: yid, typeid, villageid, isshowphone,
			// phone, title, content, atime, medias. time fills atime as a decimal long.
			String url = String.format(HDTJ, yid, typeid, villageid, isshowphone, phone, title_encode, content_encode, time, medias);
			Utils.logger("HDTJ", url);
			String result = IpUtil.doGet(url, 1);
			if (result == null) {
				return -1;
			}
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				// The server's "data" is returned on code 0; -1 marks any failure.
				return obj.optInt("data");
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 其他：添加
	 * @param yid 用户唯一标示
	 * @param villageid 社区id
	 * @param typeid 类型id
	 * @return
	 */
	public static long OTHERTJ(
			String yid, long villageid, String content, long typeid, String medias) {
		// Posts an entry to PraiseAPI with escaped content and returns the server's "data" on code
		// 0, or -1.
		String content_encode = Uri.encode(content);
		try {
			String url = String.format(OTHERTJ, yid, villageid, content_encode, typeid, medias);
			Utils.logger("OTHERTJ", url);
			String result = IpUtil.doGet(url, 1);
			if (result == null) {
				return -1;
			}
			Utils.logger("OTHERTJ", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				return obj.optInt("data");
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 市场：添加
	 * @param yid 用户唯一标示
	 * @param villageid 社区id
	 * @param typeid 类型id
	 * @return
	 */
	public static long MARKETTJ(String yid, long villageid,
			String content, String phone, int isShowPhone, long typeid, String medias) {
		// Posts a market entry. Only the content is escaped, and isShowPhone and the phone are
		// sent as given. It returns the server's "data" on code 0, or -1.
		String content_encode = Uri.encode(content);
		try {
			String url = String.format(MARKETTJ, yid, villageid, content_encode, phone, isShowPhone, typeid, medias);
			Utils.logger("MARKETTJ", url);
			String result = IpUtil.doGet(url, 1);
			if (result == null) {
				return -1;
			}
			Utils.logger("MARKETTJ", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				return obj.optInt("data");
			default:
				break;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 首页Menu信息
	 * @param villageId 社区id
	 * @param type 区域id
	 * @return
	 */
	public static List<MenuColumns> MENU(long villageId,int type) {
		// Loads the home menu items for a community. The second argument fills the areaid slot of
		// SYCD.
		try {
			String result = IpUtil
					.doGet(String.format(SYCD, villageId,type), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("CD", result);
			List<MenuColumns> searchresults = null;
			JSONObject obj = new JSONObject(result.toString());
			// searchresults stays null unless code is 0 and the array has entries, so a null
			// return covers both an empty menu and a failed call.
			if (obj.optInt("code") == 0) {
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size != 0) {
					searchresults = new ArrayList<MenuColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						MenuColumns u = new MenuColumns();
						u.Id = object.optInt("Id");
						u.Mark = object.optInt("Mark");
						u.Name = object.optString("Name");
						u.ShowName = object.optString("ShowName");
						u.Sort = object.optInt("Sort");
						u.Icon1 = object.optString("Icon1");
						u.Icon2 = object.optString("Icon2");
						u.BgColor = object.optString("BgColor");
						u.VillageId = object.optInt("VillageId");
						u.IsReview = object.optInt("IsReview");
						u.TypeId = object.optLong("TypeId");
						// The reply's NoticeType is stored in gonggaoid, next to TypeId.
						u.gonggaoid = object.optLong("NoticeType");
						searchresults.add(u);
					}
				}
			}
			return searchresults;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 社区的区Id是否存在
	 * @param yid
	 * @return
	 */
	public static boolean VILLAGECHECK(String yid) {
		// Asks the server a yes/no question about the user. false is the default for a null reply,
		// a nonzero code or an exception.
		boolean bean = false;
		try {
			String result = IpUtil.doGet(String.format(VILLAGECHECK, yid),
					1);
			if (result != null) {
				JSONObject object = new JSONObject(result);
				switch (object.optInt("code")) {
				case 0:
					// optBoolean gives false when "data" is missing or not readable as a boolean,
					// and it also accepts the string "true".
					bean = object.optBoolean("data");
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * 获取其他列表 or 单个信息
	 * @param count
	 * @param page
	 * @param sourceId 单个时为信息id，列表时为社区id
	 * @param typeId 类型id
	 * @param typeid 0:单个  1:列表
	 * @param datatype 数据类型
	 * @return
	 */
	public static List<MessageOtherColumns> MESSAGEOTHER(int page, int count, long sourceId, String yid, long typeId, int typeid, 
			int datatype) { 
		// sourceId has two roles: with typeid 0 it is the item id in OTHERXQ, and with typeid 1 it
		// fills the villageid slot of OTHERLB. datatype, page and count are only used in the list
		// case.
		try {
			JSONObject obj;
			String result = null;
			switch(typeid) {
			case 0:
				result = IpUtil.doGet(String.format(OTHERXQ, sourceId, yid, typeId), 1);
				Utils.logger("url", String.format(OTHERXQ, sourceId, yid, typeId));
				break;
			case 1:
				Utils.logger("MessageOtherColumns LIST", String.format(OTHERLB, page, count, sourceId, yid, typeId, datatype));
				result = IpUtil.doGet(String.format(OTHERLB, page, count, sourceId, yid, typeId, datatype), 1);
				break;
			default:
				return null;
			}
			if (result == null) {
				return null;
			}
			Utils.logger("MessageOther : "+typeid, result);
			obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				switch(typeid) {
				case 0:
				{
					// The details case wraps its single object in a one-element list so that both
					// cases share one return type.
					JSONObject data = obj.optJSONObject("data");
					List<MessageOtherColumns> searchresults = new ArrayList<MessageOtherColumns>();
					MessageOtherColumns u = new MessageOtherColumns();
					getMessageOtherColumns(u,data);
					searchresults.add(u);
					return searchresults;
				}
				case 1:
				{
					JSONArray data = obj.optJSONArray("data");
					int size = data.length();
					if (size == 0) {
						return null;
					}
					List<MessageOtherColumns> searchresults = new ArrayList<MessageOtherColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						MessageOtherColumns u = new MessageOtherColumns();
						getMessageOtherColumns(u,object);
						searchresults.add(u);
					}
					return searchresults;
				}
				default:
					return null;
				}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 把json中的公共字段填入信息对象
	 * @param u
	 * @param object
	 */
	private static void getMessageOtherColumns(MessageOtherColumns u,
			JSONObject object) {
		// Fills the fields that MessageOtherColumns shares with the market and activity types.
		// Those types are passed in as well, so they must be subtypes of MessageOtherColumns. A
		// null object throws here, and the caller's catch turns that into a null result.
		u.Id = object.optInt("Id");
		u.IsRenZheng = object.optInt("IsRenZheng");
		u.Village = object.optLong("Village");
		u.VillageName = object.optString("VillageName");
		u.CreateYid = object.optString("CreateYid");
		u.Content = object.optString("Content");
		// Content is percent-decoded; the other text fields are kept raw.
		u.Content = Uri.decode(u.Content);
		u.Status = object.optInt("Status");
		u.Remark = object.optString("Remark");
		u.IsShow = object.optInt("IsShow");
		u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
		u.CreateName = object.optString("CreateName");
		u.CreateAvatar = object.optInt("CreateAvatar");
		u.LoveCount = object.optInt("LoveCount");
		// SourceId is read with optInt, while Village is read with optLong.
		u.SourceId = object.optInt("SourceId");
		u.CommontCount = object.optInt("CommontCount");
		u.IsReview = object.optInt("IsReview");
		u.ShareCount = object.optInt("ShareCount");
		u.IsLove = object.optInt("IsLove");
		u.ImgList = object.optString("ImgList");
	}
	
	/**
	 * 获取闲置列表 or 单个信息
	 * @param count
	 * @param page
	 * @param sourceId 单个时为信息id，列表时为社区id
	 * @param typeId 类型id
	 * @param typeid 0:单个  1:列表
	 * @return
	 */
	public static List<MessageMarketColumns> MESSAGEMARKET(int page, int count, long sourceId, String yid, long typeId, int typeid, 
			int datatype) {
		try {
			JSONObject obj;
			String result = null;
			switch(typeid) {
			case 0:
				// Same flow as MESSAGEOTHER but against the MarkAPI templates: typeid 0 fetches
				// one item by id and 1 fetches a community's list. Unlike MESSAGEOTHER, this
				// method logs neither the URL nor the reply.
				result = IpUtil.doGet(String.format(MARKETXQ, sourceId, yid, typeId), 1);
				break;
			case 1:
				result = IpUtil.doGet(String.format(MARKETLB, page, count, sourceId, yid, typeId, datatype), 1);
				break;
			default:
				return null;
			}
			if (result == null) {
				return null;
			}
			obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				switch(typeid) {
				case 0:
				{
					JSONObject data = obj.optJSONObject("data");
					List<MessageMarketColumns> searchresults = new ArrayList<MessageMarketColumns>();
					MessageMarketColumns u = new MessageMarketColumns();
					getMessageOtherColumns(u,data);
					// The market type adds IsShowPhone and Phone on top of the shared fields
					// filled by getMessageOtherColumns.
					u.IsShowPhone = data.optInt("IsShowPhone");
					u.Phone = data.optString("Phone");
					searchresults.add(u);
					return searchresults;
				}
				case 1:
				{
					JSONArray data = obj.optJSONArray("data");
					int size = data.length();
					if (size == 0) {
						return null;
					}
					List<MessageMarketColumns> searchresults = new ArrayList<MessageMarketColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						MessageMarketColumns u = new MessageMarketColumns();
						getMessageOtherColumns(u,object);
						u.IsShowPhone = object.optInt("IsShowPhone");
						u.Phone = object.optString("Phone");
						searchresults.add(u);
					}
					return searchresults;
				}
				default:
					return null;
				}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * 获取活动列表or单个信息
	 * @param count
	 * @param page
	 * @param sourceId 单个时为活动id，列表时为社区id
	 * @param typeId 类型id
	 * @param typeid 0:单个条
	 * 			  1:列表
	 * @return
	 */
	public static List<MessageActivityColumns> MESSAGEACTIVITY(int page, int count, long sourceId, String yid,
			long typeId, int typeid, int datatype) {
		// Same flow as MESSAGEOTHER against the ActivityAPI templates. It adds the activity's
		// title, join count, join flag and activity time to the shared fields.
		try {
			String result = null;
			JSONObject obj;
			switch(typeid) {
			case 0:
				Utils.logger("活动url", String.format(HDXQ, sourceId, yid, typeId));
				result = IpUtil.doGet(String.format(HDXQ, sourceId, yid, typeId), 1);
				break;
			case 1:
				result = IpUtil.doGet(String.format(HDLB, page, count, sourceId, yid, typeId, datatype), 1);
				break;
			default:
				return null;
			}
			if (result == null) {
				return null;
			}
			Utils.logger("MessageActivity : "+typeid, result);
			obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				switch(typeid) {
				case 0:
				{
					JSONObject data = obj.optJSONObject("data");
					List<MessageActivityColumns> searchresults = new ArrayList<MessageActivityColumns>();
					MessageActivityColumns u = new MessageActivityColumns();
					// The helper runs first. The fields set after it, IsReview included, then take
					// their values from the same JSON object.
					getMessageOtherColumns(u,data);
					u.IsShowPhone = data.optInt("IsShowPhone");
					u.Phone = data.optString("Phone");
					u.Title = data.optString("Title");
					u.Title = Uri.decode(u.Title);
					u.PartCount = data.optInt("PartCount");
					u.IsPart = data.optInt("IsPart");
					u.IsReview = data.optInt("IsReview");
					// ATime, the activity time, is converted with the same
					// DateUtils.TimeStamp2Date as AddTime.
					u.ATime = DateUtils.TimeStamp2Date(data.optString("ATime"));
					searchresults.add(u);
					return searchresults;
				}
				case 1:
				{
					JSONArray data = obj.optJSONArray("data");
					int size = data.length();
					if (size == 0) {
						return null;
					}
					List<MessageActivityColumns> searchresults = new ArrayList<MessageActivityColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						MessageActivityColumns u = new MessageActivityColumns();
						getMessageOtherColumns(u,object);
						u.IsShowPhone = object.optInt("IsShowPhone");
						u.Phone = object.optString("Phone");
						u.Title = object.optString("Title");
						u.Title = Uri.decode(u.Title);
						u.PartCount = object.optInt("PartCount");
						u.IsPart = object.optInt("IsPart");
						u.IsReview = object.optInt("IsReview");
						u.ATime = DateUtils.TimeStamp2Date(object.optString("ATime"));
						searchresults.add(u);
					}
					return searchresults;
				}
				default:
					return null;
				}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 获取置顶列表
	 * @param page
	 * @param count
	 * @param villageid 社区id
	 * @return
	 */
	public static List<ZhongZhengColumns> ZZLB(int page, int count, long villageid) {
		try {
			// Loads a page of entries from SpeciapAPi/List for one community. It returns null when
			// the list is empty, the code is nonzero or parsing fails.
			String result = IpUtil.doGet(String.format(ZZLB, page, count, villageid), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("ZZLB", result);
			List<ZhongZhengColumns> searchresults = null;
			JSONObject obj = new JSONObject(result.toString());
			if (obj.optInt("code") == 0) {
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size != 0) {
					searchresults = new ArrayList<ZhongZhengColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						ZhongZhengColumns u = new ZhongZhengColumns();
						u.Id = object.optLong("Id");
						u.SourceId = object.optLong("SourceId");
						u.Village = object.optLong("Village");
						u.Title = object.optString("Title");
						u.Url = object.optString("Url");
						u.MediaId = object.optString("MediaId");
						u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
						searchresults.add(u);
					}
				}
			}
			return searchresults;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取客服电话:废除
	 * @param villageid
	 * @return
	 */
	@Deprecated
	public static CustomerService getCustomerService(long villageid) {
		try {
			// Builds a CustomerService from Tel, Time and Intro on code 0. Any other code leaves
			// the result null.
			String result = IpUtil.doGet(String.format(CUSTOMER_SERVICE, villageid), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("CUSTOMER_SERVICE", result);
			CustomerService searchresults = null;
			JSONObject obj = new JSONObject(result.toString());
			if (obj.optInt("code") == 0) {
				JSONObject data = obj.optJSONObject("data");
				searchresults = new CustomerService();
				searchresults.tel = data.optString("Tel");
				searchresults.time = data.optString("Time");
				searchresults.intro = data.optString("Intro");
			}
			return searchresults;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 开始获取秒杀列表
	 * @param count
	 * @param page
	 * @param info 社区id
	 * @return
	 */
	public static List<SecKillColumns> MSLB(int page, int count, long info, String yid, long typeId, int datatype) {
		try {
			// Loads a page of flash-sale items for a community and user, including the server's
			// own ServerTime along with each item's start and end times.
			String result = IpUtil.doGet(String.format(MSLB, page, count, info, yid, typeId, datatype), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("MSLB", result);
			List<SecKillColumns> searchresults = null;
			JSONObject obj = new JSONObject(result.toString());
			if (obj.optInt("code") == 0) {
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size != 0) {
					searchresults = new ArrayList<SecKillColumns>();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.getJSONObject(i);
						SecKillColumns u = new SecKillColumns();
						u.Id = object.optLong("Id");
						u.Name = object.optString("Name");
						u.StartTime = DateUtils.TimeStamp2Date(object.optString("StartTime"));
						u.EndTime = DateUtils.TimeStamp2Date(object.optString("EndTime"));
						u.ServerTime = DateUtils.TimeStamp2Date(object.optString("ServerTime"));
						u.IsNeedYY = object.optInt("IsNeedYY");
						// optDouble returns NaN when the price key is missing, so callers
						// formatting LowPrice or HighPrice should expect NaN rather than 0.
						u.LowPrice = object.optDouble("LowPrice");
						u.HighPrice = object.optDouble("HighPrice");
						u.YYCount = object.optInt("YYCount");
						u.IsYY = object.optInt("IsYY");
						u.IsBuy = object.optInt("IsBuy");
						u.BuyCount = object.optInt("BuyCount");
						u.IsSoldOut = object.optInt("IsSoldOut");
						u.SecKillImg = object.optString("SecKillImg");
						u.Status = object.optInt("Status");
						u.ProductId = object.optLong("ProductId");
						u.ProductName = object.optString("ProductName");
						u.Count = object.optInt("Count");
						searchresults.add(u);
					}
				}
			}
			return searchresults;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取秒杀详细信息
	 * @param sourceId 源id
	 * @param typeId
	 * @return
	 */
	public static SecKillDetailColumns MSXQ(long sourceId, String yid, long typeId) {
		// Loads one flash-sale item with its property variants and its product info. Any missing
		// nested part (PropertyList, ProductInfo, or a valid ImgList) throws into the catch, so
		// the whole result becomes null.
		try {
			Utils.logger("", String.format(MSXQ, sourceId, yid, typeId));
			String result = IpUtil.doGet(String.format(MSXQ, sourceId, yid, typeId), 1);
			if (result == null) {
				return null;
			}
			Utils.logger("MSXQ", result);
			SecKillDetailColumns searchresults = null;
			JSONObject obj = new JSONObject(result.toString());
			switch (obj.optInt("code")) {
			case 0:
				JSONObject data = obj.optJSONObject("data");
				searchresults = new SecKillDetailColumns();
				searchresults.Id = data.optLong("Id");
				searchresults.Name = data.optString("Name");
				searchresults.StartTime = DateUtils.TimeStamp2Date(data.optString("StartTime"));
				searchresults.EndTime = DateUtils.TimeStamp2Date(data.optString("EndTime"));
				searchresults.ServerTime = DateUtils.TimeStamp2Date(data.optString("ServerTime"));
				searchresults.IsNeedYY = data.optInt("IsNeedYY");
				searchresults.YYCount = data.optInt("YYCount");
				searchresults.IsYY = data.optInt("IsYY");
				searchresults.BuyCount = data.optInt("BuyCount");
				searchresults.IsSoldOut = data.optInt("IsSoldOut");
				searchresults.IsBuy = data.optInt("IsBuy");
				searchresults.SecKillImg = data.optString("SecKillImg");
				searchresults.Status = data.optInt("Status");
				searchresults.LowPrice = data.optDouble("LowPrice");
				searchresults.HighPrice = data.optDouble("HighPrice");
				searchresults.ProductId = data.optLong("ProductId");
				searchresults.ProductName = data.optString("ProductName");
				searchresults.Count = data.optInt("Count");
				searchresults.PropertyCount = data.optInt("PropertyCount");
				// Each PropertyList entry becomes a PropertyColumns. The list is attached even
				// when it is empty, and an empty list is not treated as a failure.
				JSONArray propertylist = data.optJSONArray("PropertyList");
				List<PropertyColumns> propertyColumnslists = new ArrayList<PropertyColumns>();
				int propertylistlength = propertylist.length();
				for(int i = 0; i < propertylistlength; i++) {
					JSONObject pro = propertylist.getJSONObject(i);
					PropertyColumns _Prop = new PropertyColumns();
					_Prop.Id = pro.optLong("Id");
					_Prop.ProductId = pro.optLong("ProductId");
					_Prop.Name = pro.optString("Name");
					_Prop.SaleStock = pro.optInt("SaleStock");
					_Prop.Price = pro.optInt("Price");
					_Prop.SalePrice = pro.optInt("SalePrice");
					propertyColumnslists.add(_Prop);
				}
				searchresults.propertyColumnslists = propertyColumnslists;
				ProductInfoColumns productinfocolumns = new ProductInfoColumns();
				JSONObject productinfo = data.optJSONObject("ProductInfo");
				productinfocolumns.Id = productinfo.optLong("Id");
				productinfocolumns.Name = productinfo.optString("Name");
				productinfocolumns.ImgList = productinfo.optString("ImgList");
				// ImgList arrives as a JSON array inside a string and is parsed again to fill
				// pics. For example, "[12,15]" gives pics {12, 15}; an entry that is not numeric
				// becomes 0 through optInt.
				JSONArray jarr = new JSONArray(productinfocolumns.ImgList);
				int length = jarr.length();
				searchresults.pics = new int[length];
				for(int i = 0; i < length; ++i) {
					searchresults.pics[i] = jarr.optInt(i);
				}
				productinfocolumns.SellPoint = productinfo.optString("SellPoint");
				productinfocolumns.Description = productinfo.optString("Description");
				searchresults.productInfoColumns = productinfocolumns;
				return searchresults;
			default:
				// A nonzero code returns null at once, without reading "data".
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 秒杀预约or抢购
	 * @param sourceId 源id
	 * @param aid 地址id
	 * @param typeId 类型id
	 * @param typeid 0：预约 1：抢购
	 * @return
	 */
	public static ResultColumns YYORQG(long sourceId, String yid, long aid, long typeId, int typeid, String address) {
		// Sends a reservation (typeid 0) or a purchase (typeid 1) for a flash-sale item. Unlike
		// the other calls, a non-null result does not mean success: the server code is copied into
		// result.code, and the caller must check it.
		JSONObject data;
		ResultColumns result;
		try {
			String jsonresult = null;
			// Reservation passes the address string and aid. Purchase passes typeId and aid
			// instead, so address is ignored when typeid is 1.
			switch(typeid) {
			case 0:
				Utils.logger("预约", String.format(YY, sourceId, yid, aid, address));
				jsonresult = IpUtil.doGet(String.format(YY, sourceId, yid, aid, address), 1);
				break;
			case 1:
				Utils.logger("QG", String.format(QG, sourceId, yid, typeId, aid));
				jsonresult = IpUtil.doGet(String.format(QG, sourceId, yid, typeId, aid), 1);
				break;
			default:
				return null;
			}
			if (jsonresult == null) {
				return null;
			}
			Utils.logger("YYORQG : "+typeid, jsonresult);
			JSONObject obj = new JSONObject(jsonresult.toString());
			result = new ResultColumns();
			// The code is stored whatever its value. Both outcomes then read FirstMessage and
			// SecondMessage from the data object.
			result.code = obj.optInt("code");
			data = obj.optJSONObject("data");
			// If "data" is not an object, data is null and this line throws, so the method returns
			// null even when the server answered.
			result.FirstMessage = data.optString("FirstMessage");
			result.SecondMessage = data.optString("SecondMessage");
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean WYBX(String yid,String phone,String address,String content,long villageid) {
		// Submits a repair request and returns true only on code 0.
		try {
			// Only the content is escaped; phone and address go into the URL as typed.
			String contents = Uri.encode(content);
			Utils.logger("url", String.format(WYBX, yid, phone, address, contents, villageid));
			String jsonresult = IpUtil.doGet(String.format(WYBX, yid, phone, address, contents, villageid), 1);
			if (jsonresult == null) {
				return false;
			}
			Utils.logger("WYBX", jsonresult);
			JSONObject obj = new JSONObject(jsonresult.toString());
			switch (obj.optInt("code")) {
			case 0:
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 推送建议or投诉
	 * @param villageid 社区id
	 * @param type 类型
	 * @return
	 */
	public static boolean TSJY(String yid,String phone,String address,String content,long villageid, int type) {
		
		// Submits a complaint or suggestion; the type argument fills the last query slot. Only the
		// content is escaped, and the method returns true only on code 0.
		try {
			String contents = Uri.encode(content);
			Utils.logger("TSJY url", String.format(TSJY, yid, phone, address, contents, villageid,type));
			String jsonresult = IpUtil.doGet(String.format(TSJY, yid, phone, address, contents, villageid,type), 1);
			if (jsonresult == null) {
				return false;
			}
			Utils.logger("TSJY", jsonresult);
			JSONObject obj = new JSONObject(jsonresult.toString());
			switch (obj.optInt("code")) {
			case 0:
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取秒杀订单记录
	 * @param count
	 * @param page
	 * @param info 社区id
	 * @param typeId 类型id
	 * @param infoinfo 秒杀id
	 * @return
	 */
	public static List<QDJLColumns> QDJL(int page, int count, long info, long typeId, String yid, long infoinfo) {
		// Loads flash-sale order records and flattens the grouped reply into one row per order.
		try {
			String result = IpUtil.doGet(String.format(QDJL, page, count, info, typeId, yid, infoinfo), 1);
			Utils.logger("url", String.format(QDJL, page, count, info, typeId, yid, infoinfo));
			if (result == null) {
				return null;
			}
			Utils.logger("QDJL", result);
			List<QDJLColumns> searchresults = null;
			JSONObject obj = new JSONObject(result.toString());
			if (obj.optInt("code") == 0) {
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size != 0) {
					searchresults = new ArrayList<QDJLColumns>();
					for (int i = 0; i < size; i++) {

						// Each group supplies a Name and an OrderList, and every order row copies
						// its group's name. For example, two groups with 2 and 3 orders give 5
						// rows, in server order.
						JSONObject object = data.getJSONObject(i);
						String name = object.optString("Name");
						JSONArray list = object.optJSONArray("OrderList");
						int _size = list.length();
						for (int j = 0; j < _size; j++) {
							JSONObject _obj = list.optJSONObject(j);
							QDJLColumns u = new QDJLColumns();
							u.name = name;
							u.Id = _obj.optLong("Id");
							u.time = DateUtils.TimeStamp2Date(_obj.optString("AddTime"));
							u.number = _obj.optInt("Count");
							u.sort = _obj.optInt("Sort");
							u.guige = _obj.optString("AttributeName");
							u.state = _obj.optInt("Status");
							searchresults.add(u);
						}
					}
				}
			}
			// If the outer array has groups but every OrderList is empty, this returns an empty
			// list rather than null. That differs from the other list methods.
			return searchresults;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按功能类型获取用户的信息列表
	 * @param page
	 * @param count
	 * @param xqid
	 * @param yid
	 * @param functionid
	 * @return
	 */
	public static List<MessageColumns> WFBD(int page, int count, long xqid, String yid, long functionid) {
		// Loads a page of one user's messages filtered by function id. It uses SYXX's mapping,
		// including the percent-decoded Title and Content.
		try {
			String result = IpUtil.doGet(String.format(WFBD, page, count, xqid, yid, functionid), 1);
			Utils.logger("WFBD", String.format(WFBD, page, count, xqid, yid, functionid));
			if(result == null) {
				return null;
			}
			Utils.logger("WFBD", result);
			JSONObject obj = new JSONObject(result);
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<MessageColumns> searchresults = new ArrayList<MessageColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					MessageColumns u = new MessageColumns();
					u.Id = object.optInt("Id");
					u.IsRenZheng = object.optInt("IsRenZheng");
					u.ShareCount = object.optInt("ShareCount");
					u.PartCount = object.optInt("PartCount");
					u.ZanCount = object.optInt("ZanCount");
					u.ReplyCount = object.optInt("ReplyCount");
					u.TypeId = object.optLong("TypeId");
					u.Mark = object.optInt("Mark");
					u.CreateAvatar = object.optInt("CreateAvatar");
					u.CreateYid = object.optString("CreateYid");
					u.CreateName = object.optString("CreateName");
					u.TypeName = object.optString("TypeName");
					u.TypeColor = object.optString("TypeColor");
					u.Title = object.optString("Title");
					u.Title = Uri.decode(u.Title);
					u.ImgList = object.optString("ImgList");
					u.Content = object.optString("Content");
					u.Content = Uri.decode(u.Content);
					u.IsZan = object.optInt("IsZan");
					u.Remark = object.optString("Remark");
					u.SourceId = object.optLong("SourceId");
					u.Url = object.optString("Url");
					u.PublishTime = DateUtils.TimeStamp2Date(object.optString("PublishTime"));
					u.AddTime = DateUtils.TimeStamp2Date(object.optString("AddTime"));
					// VillageId comes from the xqid argument, which also filled the villageid slot
					// of the request.
					u.VillageId = xqid;
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取维修保修列表
	 * @param page
	 * @param count
	 * @param xqid
	 * @param yid
	 * @return
	 */
	public static List<WDBXColumns> WDBX(int page, int count, long xqid, String yid) {

		// Loads a page of the user's repair requests. xqid fills the vid slot, and null means
		// empty or failed.
		try {
			String result = IpUtil.doGet(String.format(WDBX, page, count, xqid, yid), 1);
			Utils.logger("WDBX", String.format(WDBX, page, count, xqid, yid));
			if (result == null) {
				return null;
			}
			Utils.logger("WDBX", result);
			JSONObject obj = new JSONObject(result.toString());
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<WDBXColumns> searchresults = new ArrayList<WDBXColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					WDBXColumns u = new WDBXColumns();
					u.Id = object.optInt("Id");
					u.Type = object.optInt("Type");
					u.CreateYid = object.optString("CreateYid");
					// The JSON names differ from the field names: UserName goes into CreateName,
					// and Mobile goes into Phone.
					u.CreateName = object.optString("UserName");
					u.Phone = object.optString("Mobile");
					u.Content = object.optString("Content");
					u.Content = Uri.decode(u.Content);
					u.AddTime = DateUtils.TimeStamp2Date(object
							.optString("AddTime"));
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取投诉建议列表
	 * @param page
	 * @param count
	 * @param xqid
	 * @param yid
	 * @return
	 */
	public static List<WDTSJYColumns> WDTSJY(int page, int count, long xqid, String yid) {

		// Loads a page of the user's complaints and suggestions, with the same paging and null
		// conventions as WDBX.
		try {
			String result = IpUtil.doGet(String.format(WDTSJY, page, count, xqid, yid), 1);
			Utils.logger("WDTSJY", String.format(WDTSJY, page, count, xqid, yid));
			if (result == null) {
				return null;
			}
			Utils.logger("WDTSJY", result);
			JSONObject obj = new JSONObject(result.toString());
			switch (obj.optInt("code")) {
			case 0:
				JSONArray data = obj.optJSONArray("data");
				int size = data.length();
				if (size == 0) {
					return null;
				}
				List<WDTSJYColumns> searchresults = new ArrayList<WDTSJYColumns>();
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					WDTSJYColumns u = new WDTSJYColumns();
					u.Id = object.optInt("Id");
					// The reply's SuggestType is stored in Type, so it is the value that separates
					// complaints from suggestions here.
					u.Type = object.optInt("SuggestType");
					u.Phone = object.optString("Mobile");
					u.Content = object.optString("Content");
					u.Content = Uri.decode(u.Content);
					u.AddTime = DateUtils.TimeStamp2Date(object
							.optString("AddTime"));
					searchresults.add(u);
				}
				return searchresults;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
