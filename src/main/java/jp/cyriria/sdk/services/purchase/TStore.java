/*
 * Implements the purchase service over the IapPlugin store plugin. initialize loads the catalog
 * from the backend through ProductService and caches it in products. It then asks the plugin to
 * authorize those ids and keeps the returned store products, with prices, in tstoreProductList.
 * create opens a backend deposit and sends a payment request through the plugin; on success
 * onPaymentResponse saves the transaction and raw result to SharedPreferences before deposit
 * submits the receipt, and resumePendingList replays saved payments not yet marked completed.
 * Purchases rely on initialize having filled products and tstoreProductList.
 */
package jp.cyriria.sdk.services.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.skplanet.dev.guide.helper.CommandBuilder;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cyriria.sdk.models.CurrencyInfo;
import jp.cyriria.sdk.models.Deposit;
import jp.cyriria.sdk.models.ModelList;
import jp.cyriria.sdk.models.Product;
import jp.cyriria.sdk.models.SYError;
import jp.cyriria.sdk.models.internal.ApplicationError;
import jp.cyriria.sdk.services.Platform;
import jp.cyriria.sdk.services.PurchaseService;
import jp.cyriria.sdk.services.interfaces.IPurchaseService;
import jp.cyriria.sdk.web.ListHttpResponseHandler;
import jp.cyriria.sdk.web.ModelHttpResponseHandler;
import jp.cyriria.sdk.web.services.ProductService;
import jp.cyriria.sdk.web.services.TransactionService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope means one shared instance, so products, tstoreProductList, mPlugin and pcHandler
 * are shared by every caller, and each initialize or create call replaces them.
 */
@EBean(scope = Scope.Singleton)
public class TStore implements IPurchaseService {

    private final String TAG = TStore.class.getSimpleName();

    /**
     * Preference file names passed to PurchaseService helpers: the first is shared by
     * markPurchaseAsCompleted and isPurchaseCompleted, the detail store holds the JSON result
     * object, and the log is what resumePendingList enumerates.
     */
    private static final String COMPLETED_PURCHASE_KEY = "tstore_purchase_completed";
    private static final String CONSUMABLE_DEPOSIT_DETAIL = "tstore_consumable_deposit_detail";
    private static final String CONSUMABLE_DEPOSIT_LOG = "tstore_consumable_deposit_log";

    private final String ENV_DEVELOPMENT = "development";
    private final String ENV_RELEASE = "release";

    /**
     * Compared against response.result.code; in create any code other than these two is treated as
     * a failed purchase.
     */
    private final String CODE_SUCCESS = "0000";
    private final String CODE_CANCEL = "9100";

    private final CommandBuilder mBuilder = new CommandBuilder();
    /**
     * A Handler made with no Looper argument binds to the thread that builds the bean; plugin
     * callbacks post through it so caller handlers run on that thread.
     */
    private final Handler callBackHandler = new Handler();

    @RootContext
    protected Context context;
    @Bean(Platform.class)
    Platform platform;
    @Bean
    ProductService productService;
    @Bean
    TransactionService transactionService;

    private ModelList<Product> productList;
    private ModelList<Product> allProductList;
    /**
     * Store-side products returned by authItem; deposit reads prices from this list, so a
     * successful initialize must come before any purchase completes.
     */
    private List<Response.Product> tstoreProductList;
    /**
     * Backend products keyed by productId, rebuilt on every catalog load; create reads names from
     * it and onPaymentResponse reads product types from it.
     */
    private HashMap<String, Product> products;
    private IapPlugin mPlugin;
    /**
     * Handler of the most recent create call; deposit reports through it, so a later create
     * redirects results of any earlier purchase still in flight.
     */
    private IPurchaseService.PurchaseCreateHandler pcHandler;

    /**
     * Production bridge mode selects the plugin's release environment; every other mode selects
     * development.
     */
    private String getPluginMode() {
        return (platform.getBridgeMode().equals(Platform.MODE_PRODUCTION)) ? ENV_RELEASE : ENV_DEVELOPMENT;
    }

    @Override
    public void initAll(final IPurchaseService.LoadProductsHandler loadProductsHandler) {
        // Loads the full catalog through searchAll and stores it in allProductList.
        initialize(true, loadProductsHandler);
    }

    @Override
    public void init(IPurchaseService.LoadProductsHandler loadProductsHandler) {
    }

    /**
     * Flow: backend search, then one plugin authItem command with all returned ids, then the
     * outcome posted on callBackHandler. The plugin is obtained again on each call with the
     * injected context.
     */
    private void initialize(final boolean all, final IPurchaseService.LoadProductsHandler loadProductsHandler) {
        mPlugin = IapPlugin.getPlugin(context, getPluginMode());

        ListHttpResponseHandler<Product> handler = new ListHttpResponseHandler<Product>() {

            @Override
            public void onFailure(SYError error) {
                // Backend failures reach the caller directly on the response thread, without
                // posting to callBackHandler.
                if (loadProductsHandler != null) {
                    loadProductsHandler.onFailure(error);
                }
            }

            @Override
            public void onSuccess(final ModelList<Product> list) {
                Log.w("Products", "success ProductList");

                if (all) {
                    allProductList = list;
                } else {
                    productList = list;
                }

                // Each product fills the lookup map and the array at index i; with duplicate ids
                // the map keeps the last Product but the array lists the id twice.
                final ArrayList<String> productIds = new ArrayList<String>();
                products = new HashMap<String, Product>();
                String[] mProductIds = new String[list.getList().size()];

                int i = 0;
                for (Product product : list.getList()) {
                    productIds.add(product.productId);
                    products.put(product.productId, product);
                    mProductIds[i] = product.productId;
                    i += 1;
                }

                // The authorization command lists every backend product id so the plugin returns
                // the matching store products and their prices.
                String json =  mBuilder.authItem(platform.getStoreAppId(), mProductIds);

                mPlugin.sendCommandRequest(json, new IapPlugin.RequestCallback() {

                    @Override
                    public void onResponse(IapResponse data) {
                        Log.w("Products", "iap response");
                        Log.w("Products", data != null ? data.getContentToString() : "null");
                        // Missing or empty content is reported as a setup failure.
                        if (data == null || data.getContentLength() == 0) {
                            callBackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadProductsHandler.onFailure(ApplicationError.purchaseSetUpError(
                                            "Unusual error : authItem#onResponse data is null."));
                                }
                            });

                        } else {

                            final Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

                            // Only CODE_SUCCESS stores the store product list; any other code
                            // reports the response's own message as the setup error.
                            if (response.result.code.equals(CODE_SUCCESS)) {
                                tstoreProductList = response.result.product;
                                callBackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success returns the backend products map, not the store
                                        // product list.
                                        loadProductsHandler.onSuccess(products);
                                    }
                                });
                            } else {
                                callBackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadProductsHandler.onFailure(ApplicationError.purchaseSetUpError(
                                                response.result.message));
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String reqid, String errcode, final String errmsg) {
                        Log.w("Products", "failure ProductsList");
                        callBackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadProductsHandler.onFailure(ApplicationError.purchaseSetUpError(errmsg));
                            }
                        });
                    }
                });
            }
        };

        if (all) {
            productService.searchAll(handler);
        } else {
            productService.search(handler);
        }
    }

    @Override
    public ModelList<Product> getProductList() {
        return productList;
    }

    @Override
    public ModelList<Product> getAllProductList() {
        return allProductList;
    }

    @Override
    public HashMap<String, ArrayList<Product>> getProductsByManagedType(HashMap<String, Product> products) {
        return null;
    }

    private String getProductName(String productId) {
        Product product = products.get(productId);
        return (product != null) ? product.name : "";
    }

    @Override
    public void create(Activity activity, final String productId,
            final IPurchaseService.PurchaseCreateHandler purchaseCreateHandler) {
        // The plugin is obtained again with the purchasing Activity, replacing the instance from
        // initialize, and pcHandler records the caller for deposit.
        mPlugin = IapPlugin.getPlugin(activity, getPluginMode());
        pcHandler = purchaseCreateHandler;

        // A backend deposit is opened first; its deposit_id links the saved payment detail and the
        // later receipt submission.
        transactionService.startDeposit(platform.getGuid(), productId, new ModelHttpResponseHandler<Deposit>() {

            @Override
            public void onSuccess(final Deposit model) {
                ParamsBuilder pb = new ParamsBuilder();
                // The name comes from products; an id missing from the catalog sends an empty
                // name.
                pb.put("appid", platform.getStoreAppId())
                        .put("product_id", productId)
                        .put("product_name", getProductName(productId));
                String parameter = pb.build();
                mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {

                    @Override
                    public void onError(String reqid, String errcode, final String errmsg) {
                        callBackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                purchaseCreateHandler.onFailure(ApplicationError.purchaseFlowError(errmsg));
                            }
                        });
                    }

                    @Override
                    public void onResponse(IapResponse data) {
                        if (data == null || data.getContentLength() <= 0) {
                            callBackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    purchaseCreateHandler.onFailure(ApplicationError.purchaseFlowError(
                                            "Unusual error : sendPaymentRequest#onResponse data is null."));
                                }
                            });
                        } else {
                            final Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());

                            // Checks run in order: null response, then CODE_CANCEL to onCancel,
                            // then any non-success code to failure; only CODE_SUCCESS proceeds to
                            // onPaymentResponse.
                            if (response == null) {
                                callBackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        purchaseCreateHandler.onFailure(ApplicationError.purchaseFlowError(
                                                "Unusual error : sendPaymentRequest#onResponse response is null."));
                                    }
                                });
                            } else if (response.result.code.equals(CODE_CANCEL)) {
                                callBackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        purchaseCreateHandler.onCancel();
                                    }
                                });
                            } else if (!response.result.code.equals(CODE_SUCCESS)) {
                                callBackHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        purchaseCreateHandler.onFailure(ApplicationError.purchaseFlowError(
                                                "Failed to request to purchase a item"));
                                    }
                                });
                            } else {
                                // The caller is not notified yet; pcHandler hears from deposit
                                // once the backend answers the receipt submission.
                                onPaymentResponse(data, model);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(SYError error) {
                // Deposit-opening failures are passed on without posting to callBackHandler.
                purchaseCreateHandler.onFailure(error);
            }
        });
    }

    /**
     * Reads the first product's id plus receipt and txid from the result object. Only products
     * found in products with type consumable are saved and deposited; for other types or unknown
     * ids nothing further happens, and JSON errors are only printed.
     */
    private void onPaymentResponse(IapResponse data, Deposit model) {
        try {
            JSONObject jsonResult = new JSONObject(data.getContentToString()).getJSONObject("result");
            JSONObject productObj = jsonResult.getJSONArray("product").getJSONObject(0);
            String receipt = jsonResult.getString("receipt");
            String txid = jsonResult.getString("txid");
            String productId = productObj.getString("id");

            if (products.containsKey(productId)) {
                Product product = products.get(productId);
                if (product.type.equals("consumable")) {
                    // Both records are written before the network call so resumePendingList can
                    // retry the deposit if this attempt never finishes.
                    PurchaseService.saveTransaction(context, CONSUMABLE_DEPOSIT_LOG, txid, model.deposit_id);
                    PurchaseService.savePaymentDetail(context, CONSUMABLE_DEPOSIT_DETAIL, model.deposit_id,
                            jsonResult.toString());
                    deposit(txid, productId, model.deposit_id, receipt, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fire decides whether pcHandler is told the outcome: true for a live purchase, false for
     * replays from resumePendingList.
     */
    private void deposit(final String transactionId, final String productId, final String depositId,
         String receipt, final boolean fire) {

        String localMoneyType = "";
        String paidQuantityInLocalMoney = null;
        // The price comes from the store product with a matching id; if several match the last one
        // wins, and if none match the value stays null.
        for (int i = 0; i < tstoreProductList.size(); i++) {
            Response.Product tstoreProduct = tstoreProductList.get(i);
            if (tstoreProduct.id.equals(productId)) {
                paidQuantityInLocalMoney = String.valueOf(tstoreProduct.price);
            }
        }

        transactionService.createDepositByReceipt(
                platform.getGuid(),
                transactionId,
                productId,
                depositId,
                receipt,
                null,
                null,
                "Tstore",
                localMoneyType,
                paidQuantityInLocalMoney,
                new ModelHttpResponseHandler<CurrencyInfo>() {
                    @Override
                    public void onSuccess(final CurrencyInfo model) {
                        // Recording completion and removing the detail makes resumePendingList
                        // skip this transaction later.
                        PurchaseService.markPurchaseAsCompleted(context, COMPLETED_PURCHASE_KEY, transactionId);
                        PurchaseService.removePaymentDetail(context, CONSUMABLE_DEPOSIT_DETAIL, depositId);
                        callBackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pcHandler != null && fire) {
                                    pcHandler.onSuccess(model);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final SYError error) {
                        // Error code 10405 gets the same local cleanup as success, yet the error
                        // is still passed to the caller.
                        if (error.getCode() == 10405) {
                            PurchaseService.markPurchaseAsCompleted(context, COMPLETED_PURCHASE_KEY,
                                    transactionId);
                            PurchaseService.removePaymentDetail(context, CONSUMABLE_DEPOSIT_DETAIL, depositId);
                        }
                        callBackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pcHandler != null && fire) {
                                    pcHandler.onFailure(error);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the plugin from the last initialize or create call, if any.
        if (mPlugin != null) {
            mPlugin.exit();
        }
    }

    @Override
    public void resumePendingList() {
        // Walks every entry of the log preferences: each key is checked for completion and used to
        // fetch the saved result, and each value becomes the depositId for deposit.
        SharedPreferences preferences = context.getSharedPreferences(CONSUMABLE_DEPOSIT_LOG, Context.MODE_PRIVATE);
        Map<String, ?> allEntries = preferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (!PurchaseService.isPurchaseCompleted(context, COMPLETED_PURCHASE_KEY, entry.getKey())) {
                JSONObject jsonResult = PurchaseService.getPaymentDetail(
                        context, CONSUMABLE_DEPOSIT_DETAIL, entry.getKey());
                // Entries without a saved result are skipped; replays pass fire false, so no
                // handler is called.
                if (jsonResult != null) {
                    try {
                        JSONObject productObj = jsonResult.getJSONArray("product").getJSONObject(0);
                        String receipt = jsonResult.getString("receipt");
                        String txid = jsonResult.getString("txid");
                        String productId = productObj.getString("id");
                        deposit(txid, productId, entry.getValue().toString(), receipt, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
