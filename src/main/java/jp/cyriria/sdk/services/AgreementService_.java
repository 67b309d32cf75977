/*
 * Lazily creates one process-wide AgreementService bound to the first caller's application
 * context, and returns that same instance to later callers. Construction assigns context,
 * webViewService, the web-layer agreement service and platform, and no init hook runs afterward.
 * The view-change notifier is set to null during construction.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgreementService_ extends AgreementService {
    
    private Context context_;
    private static AgreementService_ instance_;

    private AgreementService_(Context context) {
        context_ = context;
    }

    public static AgreementService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AgreementService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        webViewService = WebViewService_.getInstance_(context_);
        // The fully qualified name picks the web-layer class that has the same simple name as this
        // one.
        agreementService = jp.cyriria.sdk.web.services.AgreementService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

}
