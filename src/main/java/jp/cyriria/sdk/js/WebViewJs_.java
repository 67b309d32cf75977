/*
 * Supplies the single shared WebViewJs: the first getInstance_ call creates it around the
 * application context and fills its context field before returning it.
 */
package jp.cyriria.sdk.js;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewJs_
    extends WebViewJs
{

    private Context context_;

    private WebViewJs_(Context context) {
        context_ = context;
    }

    public static WebViewJs_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Later calls skip this branch and get the same object, so the context they pass is
            // ignored.
            instance_ = new WebViewJs_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static WebViewJs_ instance_;

    private void init_() {
        context = context_;
    }

}
