/*
 * Lazily creates one process-wide ActionLogCoreService bound to the first caller's application
 * context; later calls ignore their argument. It assigns context, platform and both web services
 * before calling init(), because init reads context and platform. The view-change notifier is set
 * to null while the instance is built and then restored.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import jp.cyriria.sdk.services.actionlog.web.AWSCredentailWebService_;
import jp.cyriria.sdk.web.services.AWSIdentityService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionLogCoreService_ extends ActionLogCoreService {
    
    private Context context_;
    private static ActionLogCoreService_ instance_;

    private ActionLogCoreService_(Context context) {
        context_ = context;
    }

    public static ActionLogCoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // A null context throws here on the first call only.
            instance_ = new ActionLogCoreService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        awsCredentailWebService = AWSCredentailWebService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        awsIdentityService = AWSIdentityService_.getInstance_(context_);
        init();
    }

}
