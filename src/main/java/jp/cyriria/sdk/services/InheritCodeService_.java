/*
 * Lazily creates one process-wide InheritCodeService from the first caller's application context,
 * and later callers get that same instance. Construction assigns inheritCodesService and platform
 * from their own singleton factories. No further setup method runs, and the view-change notifier
 * is restored after building.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import jp.cyriria.sdk.web.services.InheritCodesService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InheritCodeService_ 
	extends InheritCodeService {


    private Context context_;
    private static InheritCodeService_ instance_;

    private InheritCodeService_(Context context) {
        context_ = context;
    }

    public static InheritCodeService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new InheritCodeService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        inheritCodesService = InheritCodesService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
    }

}
