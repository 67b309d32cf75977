/*
 * Plain int constants rather than an enum, so the raw KeyboardType integer parsed from the JSON
 * config compares directly against them; StampPickerConfig defaults to Default.
 */
package jp.cyriria.stamp;

public class KeyboardType {
	public static final int Default = 0;
	public static final int ASCIICapable = 1;
	public static final int NumbersAndPunctuation = 2;
	public static final int URL = 3;
	public static final int NumberPad = 4;
	public static final int PhonePad = 5;
	public static final int NamePhonePad = 6;
	public static final int EmailAddress = 7;
	public static final int TypeDecimalPad = 8;
	public static final int TypeTwitter = 9;
	public static final int TypeWebSearch = 10;
}
