package jp.cyriria.sdk.models.appprofile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.cyriria.sdk.models.Model;

import org.json.JSONObject;

/**
 * One named parameter of an app profile, with its data object.
 */
public class Param extends Model {
	public String name;
	public String value;
	public JsonObject data;

	public Param(JSONObject json) {
		name = json.optString("name", null);
		value = json.optString("value", null);
	}

	public void setData(JSONObject data) {
		this.data = JsonParser.parseString(data.toString()).getAsJsonObject();
	}
}
