/*
 * Holds the single PushService, built on the first getInstance_ call from the application context.
 * init_ gives it the context, the two push-channel singletons, the shared Platform, the push token
 * web service and the HTTP client. Repeat calls return the same object.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import jp.cyriria.sdk.services.push.ADMService_;
import jp.cyriria.sdk.services.push.GCMService_;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.services.PushTokensService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PushService_
    extends PushService
{

    private Context context_;

    private PushService_(Context context) {
        context_ = context;
    }

    public static PushService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PushService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static PushService_ instance_;

    private void init_() {
        // Assigned before the singletons below are fetched, so the context field is set even if a
        // later getInstance_ call reaches back into this bean.
        context = context_;
        gcm = GCMService_.getInstance_(context_);
        adm = ADMService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        pushTokensService = PushTokensService_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
    }

}
