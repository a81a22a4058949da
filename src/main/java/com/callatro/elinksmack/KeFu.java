/*
 * Plain holder for an agent's avatar URL, jid and nickname, as filled by getKF.
 */
package com.callatro.elinksmack;

public class KeFu {
	
	public String avatar;
	
	public String JID;
	
	public String nickname;

}
