package jp.cyriria.sdk.js;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The web views' JavaScript bridge for the indicator, wired into Platform; nothing calls it yet.
 */
@EBean(scope = EBean.Scope.Singleton)
public class IndicatorJs {
	@RootContext protected Context context;
}
