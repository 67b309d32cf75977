/*
 * Supplies the one shared IndicatorJs: the first getInstance_ call builds it and every later call
 * returns that same object, whatever context is passed.
 */
package jp.cyriria.sdk.js;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndicatorJs_
    extends IndicatorJs
{

    private Context context_;

    private IndicatorJs_(Context context) {
        context_ = context;
    }

    public static IndicatorJs_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the bean is built and then put
            // back, so building it leaves the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, not the caller's, because the static instance lives
            // longer than any one activity.
            instance_ = new IndicatorJs_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static IndicatorJs_ instance_;

    private void init_() {
        context = context_;
    }

}
