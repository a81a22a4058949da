package com.callatro.elinksmack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * "zhuanjie" IQ: the service hands the customer over to another agent; json describes it.
 * ZhuanJieProvider parses the same element that getChildElementXML writes.
 */
public class ZhuanJiePacket extends IQ {

	private String json;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	public String getChildElementXML() {
		return "<zhuanjie xmlns=\"zhuanjie\"><json>" + StringUtils.escapeForXML(json)
				+ "</json></zhuanjie>";
	}
}
