/*
 * A Smack IQ provider that reads the text of a json child inside a zhuanjie element and returns it
 * in a ZhuanJiePacket.
 */
package com.callatro.elinksmack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ZhuanJieProvider implements IQProvider {

	public ZhuanJieProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ZhuanJiePacket weChatPacket = new ZhuanJiePacket();

		String json = null;
		boolean done = false;

		// Reads on until the closing zhuanjie tag. If there is no json child, json stays null; if
		// there are several, the last one wins.
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equals("json")) {
					json = parser.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (tag.equals("zhuanjie")) {
					done = true;
				}
			}
		}
		weChatPacket.setJson(json);
		return weChatPacket;
	}

}
