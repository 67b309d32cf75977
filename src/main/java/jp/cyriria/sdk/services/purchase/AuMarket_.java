/*
 * Lazily creates a single AuMarket instance held against the application context, then sets its
 * inherited context, platform, transaction and product service fields from each service's
 * getInstance_ singleton.
 */
package jp.cyriria.sdk.services.purchase;

import android.content.Context;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.ProductService_;
import jp.cyriria.sdk.web.services.TransactionService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuMarket_
    extends AuMarket
{
    private static AuMarket_ instance_;
    private Context context_;

    private AuMarket_(Context context) {
        context_ = context;
    }

    public static AuMarket_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is swapped out for null during construction and put
            // back after init_, and once the instance exists any context passed in is ignored.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AuMarket_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
        platform = Platform_.getInstance_(context_);
        transactionService = TransactionService_.getInstance_(context_);
        productService = ProductService_.getInstance_(context_);
    }

}
