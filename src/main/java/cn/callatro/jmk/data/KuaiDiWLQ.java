package cn.callatro.jmk.data;

/**
 * Record with a number, a time and a type code taken from constants 0 to 2.
 */
public class KuaiDiWLQ {

	public static final int STO = 0;
	public static final int YD = 1;
	public static final int EMS = 2;

	public long id;

	public String number;

	public int type;
	
	public long time;
}
