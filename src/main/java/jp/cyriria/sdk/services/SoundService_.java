/*
 * Supplies the single shared SoundService, which is created on the first getInstance_ call and
 * reused by every call after it, whatever context those calls pass.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundService_
    extends SoundService
{

    private Context context_;

    private SoundService_(Context context) {
        context_ = context;
    }

    public static SoundService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holds the application context, not the caller's, because the static instance
            // outlives the activity that created it.
            instance_ = new SoundService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static SoundService_ instance_;

    private void init_() {
        context = context_;
    }

}
