package jp.cyriria.sdk.models;

import com.google.gson.Gson;

/**
 * Base of the SDK's models: the game server sends them as JSON objects, and toString() gives them
 * back as JSON.
 */
public class Model {
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
