/*
 * Carries an int code and two message strings; the two key constants name the message fields.
 */
package cn.callatro.jmk.data.columns;

/**
 * 结果
 */
public class ResultColumns {
	public static final String FIRSTMESSAGE = "FirstMessage";
	public static final String SECONDMESSAGE = "SecondMessage";
	public int code;
	public String FirstMessage;
	public String SecondMessage;
}
