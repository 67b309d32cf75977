/*
 * Holds the single TermsService, built from the application context on the first getInstance_
 * call. init_ then wires in the web view service, the web-layer terms service and the shared
 * Platform. Later calls return the same object.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsService_
    extends TermsService
{

    private Context context_;

    private TermsService_(Context context) {
        context_ = context;
    }

    public static TermsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TermsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static TermsService_ instance_;

    private void init_() {
        webViewService = WebViewService_.getInstance_(context_);
        // Fully qualified because the web-layer terms bean has the same simple name as this class.
        termService = jp.cyriria.sdk.web.services.TermsService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

}
