/*
 * Hands out one process-wide HttpClient_ built on the application context. It is made on the first
 * getInstance_ call and returned unchanged to every later call. init_ then copies the context into
 * the inherited field.
 */
package jp.cyriria.sdk.web;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HttpClient_
    extends HttpClient
{

    private Context context_;

    private HttpClient_(Context context) {
        context_ = context;
    }

    public static HttpClient_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped for null while the instance is built,
            // and the previous one is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, not the caller's, so the long-lived singleton holds
            // no Activity.
            instance_ = new HttpClient_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static HttpClient_ instance_;

    private void init_() {
        context = context_;
    }

}
