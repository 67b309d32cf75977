package jp.cyriria.sdk.services;

import android.content.Context;
import android.content.Intent;

import jp.cyriria.sdk.activities.WebViewActivity;
import jp.cyriria.sdk.models.internal.WebViewIdentifier;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Opens the SDK's web-view screen and tells the service that opened it when it closes.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WebViewService {
	@RootContext protected Context context;

	/**
	 * Opens a web-view screen showing html; identifier is one of WebViewIdentifier's.
	 */
	public void openWithData(int identifier, String html) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_IDENTIFIER, identifier);
		intent.putExtra(WebViewActivity.EXTRA_HTML, html);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Called once when the screen opened for identifier has closed.
	 */
	public void onClose(int identifier) {
		if (identifier == WebViewIdentifier.LICENSE) {
			LicenseService licenseService = LicenseService_.getInstance_(context);
			licenseService.useWebView = false;
			if (licenseService.licenseHandler != null) {
				licenseService.licenseHandler.onClose();
				licenseService.licenseHandler = null;
			}
		}
	}
}
