package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.SYError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors the SDK raises itself, before any request.
 */
public final class ApplicationError {
	public static final int INVALID_PARAMETERS = 1001;

	public static SYError invalidParametersError(JSONObject payload) {
		return new SYError(INVALID_PARAMETERS, "Invalid parameters", payload);
	}

	/** {"name": the parameter's name, "detail": what is wrong with it} */
	public static JSONObject generatePayload(String name, String detail) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("name", name);
			payload.put("detail", detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}
}
