/*
 * Reads and updates users' app profiles on the game server through HttpClient, passing each answer
 * to the caller's handler. get and getList send GET requests under app_profiles with the app id as
 * a parameter. update sends a PUT for the signed-in user, taking the app id and guid from Platform
 * rather than from its arguments.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cyriria.sdk.models.AppProfile;
import jp.cyriria.sdk.models.appprofile.Param;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Users' profiles in an app, kept by the game server.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AppProfilesService {
	private static final String PATH = "app_profiles";
	@RootContext protected Context context;
	@Bean protected Platform platform;
	@Bean protected HttpClient client;

	public void get(String guid, String appId, ModelHttpResponseHandler<AppProfile> handler) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("app_id", appId);
		// The guid is the last path segment, so guid "abc" requests app_profiles/abc.
		client.get(null, PATH + "/" + guid, parameters, null, handler);
	}

	public void getList(String[] uids, String appId, ListHttpResponseHandler<AppProfile> handler) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The uids are joined with commas into one parameter, so {"a","b"} is sent as uids=a,b and
		// an empty array sends an empty value.
		parameters.put("uids", String.join(",", uids));
		parameters.put("app_id", appId);
		client.get(null, PATH, parameters, null, handler);
	}

	/** Updates the signed-in user's profile in this app. */
	public void update(String level, String nickname, String url, String avatarUrl, String birthday,
			List<Param> params, ModelHttpResponseHandler<AppProfile> handler) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("app_id", platform.getApplicationId());
		parameters.put("level", level);
		parameters.put("nickname", nickname);
		parameters.put("url", url);
		parameters.put("avatar_url", avatarUrl);
		parameters.put("birthday", birthday);
		// All params go as one JSON array string that Gson builds from each Param's fields; a null
		// list is sent as the text "null".
		parameters.put("params", new Gson().toJson(params));
		// The PUT path ends in the signed-in user's guid, so update needs a signed-in user and
		// cannot change another user's profile.
		client.put(null, PATH + "/" + platform.getGuid(), parameters, null, handler);
	}
}
