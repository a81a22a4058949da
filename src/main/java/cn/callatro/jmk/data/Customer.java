/*
 * Mutable contact record whose four enum fields default to None or FALSE. Equality compares names
 * only.
 */
package cn.callatro.jmk.data;

public class Customer {
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String WYKF = "WYKF";
	public static final String GJ = "GJ";

	public int id;
	public String name;
	public String nickname;
	public String avatar;
	public String header;
	public String phone;

	public Sex sex = Sex.None;
	public Todo todo = Todo.FALSE;
	public Star star = Star.FALSE;
	public Display display = Display.FALSE;
	public int unread;

	public Customer() {

	}

	public Customer(int id) {

	}

	@Override
	public boolean equals(Object o) {
		// Equal only to another Customer with an equal name. The call is made on this object's
		// name, so that name must be non-null.
		return o != null && o instanceof Customer ? this.name
				.equals(((Customer) o).name) : false;
	}

	/**
	 * CustomerManager stores these enums by ordinal, so reordering or inserting constants changes
	 * the meaning of rows already saved.
	 */
	public enum Sex {
		Man, Woman, None
	};

	public enum Todo {
		TRUE, FALSE
	}

	public enum Star {
		TRUE, FALSE
	}

	public enum Display {
		TRUE, FALSE
	}
}
