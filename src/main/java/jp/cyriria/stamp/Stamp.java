/*
 * One pickable stamp: an id sent back on tap and an image URL.
 */
package jp.cyriria.stamp;

public class Stamp {
	public String id;
	public String url;
	
	public Stamp(String id, String url) {
		this.id = id;
		this.url = url;
	}
}
