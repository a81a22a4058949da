package cn.callatro.jmk.data;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Gathers a detail record: an image JSONArray, text fields, a list of Trace steps and a list of
 * Consumable lines. Both lists start empty.
 */
public class WYBXDetail {

	public JSONArray imageList;
	public String message;
	public String appointmentTimeBegin;
	public String position;
	public String target;
	public String status;
	public ArrayList<Trace> traceList = new ArrayList<Trace>();
	public String appointmentTimeEnd;
	public String addTime;
	public ArrayList<Consumable> consumableList = new ArrayList<Consumable>();

	/**
	 * Static nested class, so it can be created without a WYBXDetail. totalPrice is a double while
	 * price and count stay strings, so no arithmetic here connects them.
	 */
	public static class Consumable {
		public String specification;
		public String price;
		public String count;
		public double totalPrice;
		public String name;

		public Consumable(String specification, String price, String count,
				double totalPrice, String name) {
			this.specification = specification;
			this.price = price;
			this.count = count;
			this.totalPrice = totalPrice;
			this.name = name;
		}
	}
}
