/*
 * Keeps one process-wide LicenseService. It is built on the first getInstance_ call from the
 * application context, and its context and web view service are then filled in.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseService_
    extends LicenseService
{

    private Context context_;

    private LicenseService_(Context context) {
        context_ = context;
    }

    public static LicenseService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is cleared while the bean is built and restored
            // afterwards, so construction is not tied to it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context rather than the caller's, so the long-lived singleton
            // keeps no reference to a short-lived component.
            instance_ = new LicenseService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static LicenseService_ instance_;

    private void init_() {
        context = context_;
        webViewService = WebViewService_.getInstance_(context_);
    }

}
