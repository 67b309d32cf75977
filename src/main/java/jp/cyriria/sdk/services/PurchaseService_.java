/*
 * Holds the single PurchaseService, built on the first getInstance_ call from the application
 * context. init_ wires in the shared Platform singleton and one singleton for each of the four
 * purchase-channel classes. Later calls return the same object.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import jp.cyriria.sdk.services.purchase.Amazon_;
import jp.cyriria.sdk.services.purchase.AuMarket_;
import jp.cyriria.sdk.services.purchase.GooglePlay_;
import jp.cyriria.sdk.services.purchase.Rakuten_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PurchaseService_
    extends PurchaseService
{

    private Context context_;

    private PurchaseService_(Context context) {
        context_ = context;
    }

    public static PurchaseService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PurchaseService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static PurchaseService_ instance_;

    private void init_() {
        // Platform_.getInstance_ returns the already-built instance if another service created it
        // first, so all services share one Platform.
        platform = Platform_.getInstance_(context_);
        googlePlay = GooglePlay_.getInstance_(context_);
        auMarket = AuMarket_.getInstance_(context_);
        rakuten = Rakuten_.getInstance_(context_);
        amazon = Amazon_.getInstance_(context_);
    }

}
