/*
 * Renders an exception's full stack trace into a String, in the same text that printStackTrace
 * writes.
 */
package jp.cyriria.sdk.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Tools {
	/** The exception's stack trace as text. */
	public static String storeExceptionToString(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
