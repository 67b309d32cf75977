/*
 * Subclass of TStore that keeps one process-wide instance and wires its dependencies by hand:
 * getInstance_ builds it once with the application context, and init_ sets context and fetches the
 * ProductService_, Platform_ and TransactionService_ instances.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.cyriria.sdk.services.Platform_;
import jp.cyriria.sdk.web.services.ProductService_;
import jp.cyriria.sdk.web.services.TransactionService_;

public final class TStore_
    extends TStore
{

    private Context context_;
    /**
     * Created on the first getInstance_ call; later calls return it and ignore their context
     * argument.
     */
    private static TStore_ instance_;

    public static TStore_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new TStore_(context.getApplicationContext());
        }
        return instance_;
    }

    private TStore_(Context context) {
        context_ = context;
        init_();
    }

    public void rebind(Context context) {
    }

    public void afterSetContentView_() {
        // Forwards the call to each dependency only when the stored context is an Activity.
        if (context_ instanceof Activity) {
            ((ProductService_) productService).afterSetContentView_();
            ((Platform_) platform).afterSetContentView_();
            ((TransactionService_) transactionService).afterSetContentView_();
        }
    }

    public View findViewById(int id) {
        Activity activity_ = ((Activity) context_);
        return activity_.findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            Activity context_ = ((Activity) this.context_);
        }
        // Fills the injected fields TStore relies on before any of its methods run.
        context = context_;
        productService = ProductService_.getInstance_(context_);
        platform = Platform_.getInstance_(context_);
        transactionService = TransactionService_.getInstance_(context_);
    }

}
