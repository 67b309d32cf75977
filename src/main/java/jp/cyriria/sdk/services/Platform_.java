/*
 * Creates and wires the single Platform instance. The first getInstance_ call builds it from the
 * application context and fills in its telephony manager, context, and the sound, auth, indicator,
 * HTTP client, JS bridge and web view singletons. Then it runs the class's own init. Later calls
 * return the same object without re-wiring.
 */
package jp.cyriria.sdk.services;

import android.content.Context;
import android.telephony.TelephonyManager;

import jp.cyriria.sdk.js.IndicatorJs_;
import jp.cyriria.sdk.js.SoundJs_;
import jp.cyriria.sdk.js.WebViewJs_;
import jp.cyriria.sdk.web.HttpClient_;
import jp.cyriria.sdk.web.services.AuthService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Platform_
    extends Platform
{

    private Context context_;

    private Platform_(Context context) {
        context_ = context;
    }

    public static Platform_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the bean and its dependencies are built, then the
            // previous one is restored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Platform_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static Platform_ instance_;

    private void init_() {
        // Fetched from the system service by name and cast. The cast assumes the service is a
        // TelephonyManager.
        telephonyManager = ((TelephonyManager) context_.getSystemService(Context.TELEPHONY_SERVICE));
        context = context_;
        soundService = SoundService_.getInstance_(context_);
        authService = AuthService_.getInstance_(context_);
        indicatorService = IndicatorService_.getInstance_(context_);
        client = HttpClient_.getInstance_(context_);
        soundJs = SoundJs_.getInstance_(context_);
        webViewJs = WebViewJs_.getInstance_(context_);
        webViewService = WebViewService_.getInstance_(context_);
        indicatorJs = IndicatorJs_.getInstance_(context_);
        // Runs after every field above is assigned, so init can use any of them.
        init();
    }

}
