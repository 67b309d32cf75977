/*
 * Lazily creates one process-wide AuthorizerService bound to the first caller's application
 * context, and every later caller receives that instance. Construction fills context, authService,
 * platform, the web-layer termsService and webViewService, each from its own singleton factory. No
 * init hook runs afterward, and the view-change notifier is restored once building finishes.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import jp.cyriria.sdk.web.services.AuthService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorizerService_
    extends AuthorizerService
{


    private Context context_;
    private static AuthorizerService_ instance_;

    private AuthorizerService_(Context context) {
        context_ = context;
    }

    public static AuthorizerService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthorizerService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        authService = AuthService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        termsService = jp.cyriria.sdk.web.services.TermsService_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
    }

}
