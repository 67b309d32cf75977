/*
 * Plain int constants for the return key style, compared against the raw ReturnKeyType integer
 * from the JSON config; Default is the config fallback.
 */
package jp.cyriria.stamp;

public class ReturnKeyType {
	public static final int Default = 0;
	public static final int Go = 1;
	public static final int Google = 2;
	public static final int Join = 3;
	public static final int Next = 4;
	public static final int Route = 5;
	public static final int Search = 6;
	public static final int Send = 7;
	public static final int Yahoo = 8;
	public static final int Done = 9;
	public static final int EmergencyCall = 10;
}
