package jp.cyriria.nativecamera.util;

/**
 * Base64 for images passed to and from Unity, handed on to the platform's android.util.Base64.
 */
public class Base64 {

	/** Encodes without line breaks. */
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/** Text that is not base64 throws Base64DecoderException. */
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
