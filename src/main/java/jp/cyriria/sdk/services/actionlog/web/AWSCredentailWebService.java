/*
 * Posts an identity's id and token, together with a role arn, to the game server's aws/credential
 * path. The AWSCredential the server answers with goes to the caller's handler.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.cyriria.sdk.models.internal.AWSCredential;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Asks the game server for temporary credentials of an identity, for the role arn.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AWSCredentailWebService {
	@RootContext protected Context context;
	@Bean protected Platform platform;
	@Bean protected HttpClient client;

	public void getCredentail(String identityId, String identityToken, String arn,
			ModelHttpResponseHandler<AWSCredential> handler) {
		Map<String, String> parameters = new HashMap<String, String>();
		// The three values are put in the map as given, without any checks, under the names
		// identity_id, identity_token and arn.
		parameters.put("identity_id", identityId);
		parameters.put("identity_token", identityToken);
		parameters.put("arn", arn);
		client.post(null, "aws/credential", parameters, null, handler);
	}
}
