package cn.callatro.jmk.data;

/**
 * Plain holder for account id, credentials, avatar and phone.
 */
public class User {
	
	public long id;
	public String ticket;
	public String avatar;
	public String login_name;
	public String password;
	public String yid;
	public int code;
	public String phone;

}
