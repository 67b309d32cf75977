/*
 * Holds the single SNSService, created on the first getInstance_ call from the application
 * context. The same-named web-layer SNS service, the web view service and the shared Platform are
 * then wired in. Repeat calls return the same instance.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SNSService_
    extends SNSService
{

    private Context context_;

    private SNSService_(Context context) {
        context_ = context;
    }

    public static SNSService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SNSService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SNSService_ instance_;

    private void init_() {
        // The full package name is needed because this class shares its simple name with the
        // web-layer bean it injects.
        snsService = jp.cyriria.sdk.web.services.SNSService_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

}
