/*
 * A singleton service that asks the server for an AWSIdentity. create posts the platform's
 * application id and hands the JSON reply to the caller's handler.
 */
package jp.cyriria.sdk.web.services;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.internal.AWSIdentity;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Asks the game server for an identity for the app's action-log stream.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AWSIdentityService {
	@RootContext protected Context context;
	@Bean protected Platform platform;
	@Bean protected HttpClient client;

	public void create(ModelHttpResponseHandler<AWSIdentity> handler) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("app_id", platform.getApplicationId());
		// A null baseUrl selects the client's default base URL, and null headers adds none. The
		// path is relative to that base.
		client.post(null, "aws/identity", parameters, null, handler);
	}
}
