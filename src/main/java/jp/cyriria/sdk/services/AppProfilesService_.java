/*
 * Supplies the single shared AppProfilesService. The first getInstance_ call builds it around the
 * application context and fills in its dependencies, and every later call returns that same
 * instance.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import jp.cyriria.sdk.web.HttpClient_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppProfilesService_
    extends AppProfilesService
{

    private Context context_;

    private AppProfilesService_(Context context) {
        context_ = context;
    }

    public static AppProfilesService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppProfilesService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static AppProfilesService_ instance_;

    private void init_() {
        context = context_;
        // Platform and HttpClient are fetched through their own getInstance_ calls before
        // getInstance_ returns, so the service's methods can use them right away.
        platform = Platform_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
    }

}
