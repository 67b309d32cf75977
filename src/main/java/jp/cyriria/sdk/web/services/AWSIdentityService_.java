/*
 * Lazily makes the one process-wide AWSIdentityService_ on the application context. init_ then
 * fills its injected fields: context, the Platform_ singleton and the HttpClient_ singleton.
 * create can therefore be used as soon as getInstance_ returns. The view-change notifier is
 * cleared during construction and restored afterwards.
 */
package jp.cyriria.sdk.web.services;

import android.content.Context;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.HttpClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AWSIdentityService_
    extends AWSIdentityService
{

    private Context context_;

    private AWSIdentityService_(Context context) {
        context_ = context;
    }

    public static AWSIdentityService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AWSIdentityService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static AWSIdentityService_ instance_;

    private void init_() {
        context = context_;
        // Both dependencies come from their own getInstance_ on the same application context. This
        // service therefore posts through the same HttpClient_ object any other caller of
        // HttpClient_.getInstance_ receives.
        platform = Platform_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
    }

}
