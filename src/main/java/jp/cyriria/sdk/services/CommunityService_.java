/*
 * Lazily creates one process-wide CommunityService from the first caller's application context,
 * and returns that instance to later callers. Construction assigns only webViewService and
 * platform, both from their singleton factories, while the view-change notifier is set to null.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommunityService_ extends CommunityService {
    
    private Context context_;
    private static CommunityService_ instance_;

    private CommunityService_(Context context) {
        context_ = context;
    }

    public static CommunityService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CommunityService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        webViewService = WebViewService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

}
