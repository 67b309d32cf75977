package jp.cyriria.nativecamera.util;

/**
 * Thrown by Base64.decode for input that is not base64.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
