/*
 * Stand-in for the SDK's sign-in service: its generated-style singleton.
 */
package jp.cyriria.sdk.web.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthService_
    extends AuthService
{

    private Context context_;

    private AuthService_(Context context) {
        context_ = context;
    }

    public static AuthService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuthService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static AuthService_ instance_;

    private void init_() {
        context = context_;
    }

}
