/*
 * A named group of stamps with its own image URL; pages of the picker are cut from its stamps
 * list.
 */
package jp.cyriria.stamp;

import java.util.ArrayList;

public class StampCategory {
	public String id;
	public String url;
	public ArrayList<Stamp> stamps;
	
	public StampCategory(String id, String url, ArrayList<Stamp> stamps) {
		this.id = id;
		this.url = url;
		this.stamps = stamps;
	}
}
