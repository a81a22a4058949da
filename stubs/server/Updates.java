// Part of the stand-in for the app's backend: the published app versions (/fir, fir.im style) and the chat blacklist (/sq/api/Black).
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Updates {
	private final Backend b;
	private final List<JSONObject> blacks = new ArrayList<>();
	private int blackIds;

	Updates(Backend b) {
		this.b = b;
		b.on("fir", "/latest", this::latest);
		b.on("fir", "/download", this::download);
		b.on("sq", "/api/Black/Add", this::block);
		b.on("sq", "/api/Black/Delete", this::unblock);
	}

	/** The published version with the highest build number. */
	private JSONObject newest() {
		JSONObject newest = null;
		for (JSONObject v : Backend.rows(b.seed, "versions"))
			if (newest == null || v.optInt("version") > newest.optInt("version"))
				newest = v;
		return newest;
	}

	private Object latest(Req r) throws JSONException {
		JSONObject v = newest();
		if (v == null)
			return Backend.Reply.of(404, "text/plain; charset=utf-8", "No version published");
		return Backend.view(v, "name", "version", "versionShort", "changelog");
	}

	/** The download page of the newest version. */
	private Object download(Req r) {
		JSONObject v = newest();
		if (v == null)
			return Backend.Reply.of(404, "text/plain; charset=utf-8", "No version published");
		return Backend.Reply.of(200, "text/html; charset=utf-8", "<html><body><h1>" + v.optString("name") + " " + v.optString("versionShort")
				+ "</h1><p>" + v.optString("changelog") + "</p></body></html>");
	}

	private JSONObject black(Req r) {
		for (JSONObject k : blacks)
			if (k.optString("FormYid").equalsIgnoreCase(r.get("formyid")) && k.optString("TargetYid").equalsIgnoreCase(r.get("targetyid")))
				return k;
		return null;
	}

	private Object block(Req r) throws JSONException {
		JSONObject from = b.user(r.get("formyid")), target = b.user(r.get("targetyid"));
		if (from == null || target == null)
			return Backend.fail(5, "用户不存在");
		JSONObject k = black(r);
		if (k == null) {
			k = new JSONObject().put("Id", ++blackIds).put("FormYid", from.getString("YId")).put("TargetYid", target.getString("YId"))
					.put("AddTime", Backend.now());
			blacks.add(k);
		}
		return Backend.ok(k.getInt("Id"));
	}

	private Object unblock(Req r) throws JSONException {
		JSONObject k = black(r);
		if (k == null)
			return Backend.fail(6, "不在黑名单中");
		blacks.remove(k);
		return Backend.ok(true);
	}
}
