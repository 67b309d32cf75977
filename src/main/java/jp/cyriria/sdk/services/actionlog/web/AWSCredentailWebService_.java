/*
 * Supplies the single shared AWSCredentailWebService. The first getInstance_ call builds it around
 * the application context and fills in its context, Platform and HttpClient, and every later call
 * returns the same instance.
 */
package jp.cyriria.sdk.services.actionlog.web;

import android.content.Context;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.HttpClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AWSCredentailWebService_
    extends AWSCredentailWebService
{

    private Context context_;

    private AWSCredentailWebService_(Context context) {
        context_ = context;
    }

    public static AWSCredentailWebService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AWSCredentailWebService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static AWSCredentailWebService_ instance_;

    private void init_() {
        context = context_;
        // The dependencies come from their own getInstance_ calls and are set before the instance
        // is returned, so getCredentail can use the client right away.
        platform = Platform_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
    }

}
