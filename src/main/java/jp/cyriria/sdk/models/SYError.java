package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK error: a code, a message and an optional JSON payload with details.
 */
public class SYError {
	/** The code of an error raised by an exception inside the SDK. */
	public static final int EXCEPTION = -1;

	private final int code;
	private final String message;
	private final JSONObject payload;

	public SYError(int code, String message, JSONObject payload) {
		this.code = code;
		this.message = message;
		this.payload = payload;
	}

	public SYError(Exception e, JSONObject payload) {
		this(EXCEPTION, e.toString(), payload);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getPayload() {
		return payload;
	}

	/** {"code":..,"message":..,"payload":..}; a null message or payload is left out. */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("message", message);
			json.put("payload", payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
