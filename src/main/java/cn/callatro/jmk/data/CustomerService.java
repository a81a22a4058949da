package cn.callatro.jmk.data;

/**
 * Holds intro, phone and time strings, plus constants with their key names.
 */
public class CustomerService {
	public String intro;

	public String tel;

	public String time;
	
	public final static String INTRO = "Intro";
	public final static String TEL = "Tel";
	public final static String TIME = "Time";
}
