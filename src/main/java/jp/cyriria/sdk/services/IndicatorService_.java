/*
 * Supplies the one shared IndicatorService: the first getInstance_ call constructs it around the
 * application context, sets its context field and returns it, and every later call returns that
 * instance.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndicatorService_
    extends IndicatorService
{

    private Context context_;

    private IndicatorService_(Context context) {
        context_ = context;
    }

    public static IndicatorService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's view-change notifier is set aside during construction and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IndicatorService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static IndicatorService_ instance_;

    private void init_() {
        context = context_;
    }

}
