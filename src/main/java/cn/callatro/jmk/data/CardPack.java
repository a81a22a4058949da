/*
 * Holds a total record count and a list of CardPacket entries, which starts empty.
 */
package cn.callatro.jmk.data;

import java.util.ArrayList;

public class CardPack {
	public int TotalRecordCount;
	public ArrayList<CardPacket> cardPackets = new ArrayList<CardPacket>();
}
