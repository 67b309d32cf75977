/*
 * Stand-in for the SDK's sign-in service (sign-in services are not rebuilt here). The signed-in
 * user is this device's: a guid made once and kept in the app's preferences.
 */
package jp.cyriria.sdk.web.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class AuthService {
	@RootContext protected Context context;

	public String getGuid() {
		SharedPreferences preferences = context.getSharedPreferences("CYRIRIA_AUTH_STANDIN", Context.MODE_PRIVATE);
		String guid = preferences.getString("guid", null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			preferences.edit().putString("guid", guid).apply();
		}
		return guid;
	}
}
