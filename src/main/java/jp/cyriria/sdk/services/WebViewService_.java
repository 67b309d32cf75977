/*
 * Supplies the single shared WebViewService, which is created on the first getInstance_ call
 * around the application context.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewService_
    extends WebViewService
{

    private Context context_;

    private WebViewService_(Context context) {
        context_ = context;
    }

    /**
     * WebViewActivity also calls this from finish, so onClose always runs on the same instance
     * every other caller gets.
     */
    public static WebViewService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept because activities started from the service need one
            // that outlives any screen.
            instance_ = new WebViewService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static WebViewService_ instance_;

    private void init_() {
        context = context_;
    }

}
