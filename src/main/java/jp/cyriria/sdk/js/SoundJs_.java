/*
 * Supplies the one shared SoundJs, built on the first getInstance_ call and returned as is by each
 * later call, whichever context that call passes.
 */
package jp.cyriria.sdk.js;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundJs_
    extends SoundJs
{

    private Context context_;

    private SoundJs_(Context context) {
        context_ = context;
    }

    public static SoundJs_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Wraps the application context rather than the caller's, since the static instance
            // outlives the activity that first asked for it.
            instance_ = new SoundJs_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SoundJs_ instance_;

    private void init_() {
        context = context_;
    }

}
