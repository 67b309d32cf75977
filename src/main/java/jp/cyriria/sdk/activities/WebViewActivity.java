package jp.cyriria.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.cyriria.sdk.services.WebViewService_;
import jp.cyriria.sdk.utilities.DynR;

/**
 * The SDK's web-view screen: it shows the HTML it was opened with, and closes with its close
 * button or the back key, telling WebViewService.
 */
public class WebViewActivity extends Activity {
	public static final String EXTRA_IDENTIFIER = "identifier";
	public static final String EXTRA_HTML = "html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DynR.layout(this, "webview"));
		WebView webView = (WebView) findViewById(DynR.id(this, "webview"));
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(EXTRA_HTML), "text/html", "UTF-8", null);
		findViewById(DynR.id(this, "closeBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	// The default back can close the screen without going through finish().
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		WebViewService_.getInstance_(this).onClose(getIntent().getIntExtra(EXTRA_IDENTIFIER, -1));
	}
}
