package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The SDK's sound bean, wired into Platform; nothing calls it yet.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SoundService {
	@RootContext protected Context context;
}
