package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import jp.cyriria.sdk.js.IndicatorJs;
import jp.cyriria.sdk.js.SoundJs;
import jp.cyriria.sdk.js.WebViewJs;
import jp.cyriria.sdk.utilities.DynR;
import jp.cyriria.sdk.web.HttpClient;
import jp.cyriria.sdk.web.services.AuthService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * The SDK's settings, read from the app's string resources (applicationId, store, useKinesis,
 * serverBaseUrl, cognitoAuthArn, kinesisStreamNames), and the identity token, kept in the
 * CYRIRIA_BRIDGE_PREFERENCE preferences.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Platform {
	private static final String PREFERENCE = "CYRIRIA_BRIDGE_PREFERENCE";
	private static final String IDENTITY_TOKEN = "identityToken";
	/** Seconds since the epoch when the identity token was stored; AWSKinesis reads this key. */
	private static final String IDENTITY_TOKEN_TS = "dentityToken_ts";
	private static final String IDENTITY_TOKEN_DURATION = "identityTokenDuration";

	@RootContext Context context;
	@SystemService TelephonyManager telephonyManager;
	@Bean SoundService soundService;
	@Bean AuthService authService;
	@Bean IndicatorService indicatorService;
	@Bean HttpClient client;
	@Bean SoundJs soundJs;
	@Bean WebViewJs webViewJs;
	@Bean WebViewService webViewService;
	@Bean IndicatorJs indicatorJs;

	String applicationId;
	String store;
	boolean useKinesis;
	String serverBaseUrl;
	String cognitoAuthArn;
	String[] kinesisStreamNames;

	/**
	 * Reads the settings and makes the game server's URL the HTTP client's default base URL.
	 */
	@AfterInject
	protected void init() {
		applicationId = setting("applicationId");
		store = setting("store");
		useKinesis = Boolean.parseBoolean(setting("useKinesis"));
		serverBaseUrl = setting("serverBaseUrl");
		cognitoAuthArn = setting("cognitoAuthArn");
		kinesisStreamNames = setting("kinesisStreamNames").split(",");
		client.setDefaultBaseUrl(serverBaseUrl);
	}

	private String setting(String name) {
		return context.getString(DynR.string(context, name));
	}

	public boolean useKinesis() {
		return useKinesis;
	}

	public String getActionLogUrl() {
		return serverBaseUrl + "actionlog";
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getCountry() {
		return telephonyManager.getSimCountryIso();
	}

	public String getStore() {
		return store;
	}

	public String getCognitoAuthArn() {
		return cognitoAuthArn;
	}

	public String[] getKinesisStreamNameList() {
		return kinesisStreamNames;
	}

	/** The guid of the signed-in user. */
	public String getGuid() {
		return authService.getGuid();
	}

	public String getIdentityToken() {
		return preferences().getString(IDENTITY_TOKEN, null);
	}

	/** Also stores the time the token was received, under IDENTITY_TOKEN_TS. */
	public void setIdentityToken(String identityToken) {
		preferences().edit()
				.putString(IDENTITY_TOKEN, identityToken)
				.putLong(IDENTITY_TOKEN_TS, System.currentTimeMillis() / 1000L)
				.apply();
	}

	/** Seconds the identity token is good for. */
	public long getIdentityTokenDuration() {
		return preferences().getLong(IDENTITY_TOKEN_DURATION, 0);
	}

	public void setIdentityTokenDuration(long identityTokenDuration) {
		preferences().edit().putLong(IDENTITY_TOKEN_DURATION, identityTokenDuration).apply();
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}
}
