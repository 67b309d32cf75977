package jp.cyriria.sdk.js;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The web views' JavaScript bridge for the web view, wired into Platform; nothing calls it yet.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WebViewJs {
	@RootContext protected Context context;
}
