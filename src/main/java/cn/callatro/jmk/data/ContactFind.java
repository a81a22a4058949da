/*
 * Plain holder for a long id, a name and a description string.
 */
package cn.callatro.jmk.data;

public class ContactFind {

	public long id;

	public String name;

	public String des;
}
