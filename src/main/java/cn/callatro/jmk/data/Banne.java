/*
 * Pairs an int resource value with a url string, both set by the constructor.
 */
package cn.callatro.jmk.data;

public class Banne {

	public Banne(int res, String url) {
		this.res = res;
		this.url = url;
	}

	public int res;
	public String url;
}
