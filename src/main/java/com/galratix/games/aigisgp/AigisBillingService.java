/*
 * Wraps a Play Billing client for one-time (inapp) products and turns its callbacks into calls on
 * an AigisBillingEventListener. Each public request (product query, purchase flow, purchase query,
 * consume) is packed into a Runnable and handed to executeServiceRequest. That method runs the
 * request at once when isServiceConnected is set, and otherwise starts a connection and runs it on
 * a successful setup. Purchase results from the billing flow and from queryPurchases both end up
 * in onPurchasesUpdated, which reports only the first purchase plus a count of the rest. destroy
 * ends the connection and drops the client.
 */
package com.galratix.games.aigisgp;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AigisBillingService implements PurchasesUpdatedListener {

    private static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private static final String TAG = "Aqualead";

    private Activity    activity;

    /**
     * Receives every outcome reported by this class; the same listener serves purchases, purchase
     * queries, consumes and connection failures.
     */
    private AigisBillingEventListener eventListener;

    /**
     * Registers this object as the client's purchases-updated listener and enables pending
     * purchases for one-time products, then begins connecting. The client must exist before init,
     * which uses it.
     */
    AigisBillingService(Activity activity, AigisBillingEventListener eventListener) {
        this.activity = activity;
        this.eventListener = eventListener;

        billingClient = BillingClient.newBuilder(this.activity).setListener(this).enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
        ).build();
        init();
    }

    /**
     * Set to null by destroy; onQueryPurchasesFinished checks for that.
     */
    private BillingClient billingClient;
    /**
     * Set only by startServiceConnection's listener: true on an OK setup, false on a disconnect.
     * init does not touch it, so the first request always goes through startServiceConnection.
     */
    private boolean isServiceConnected;
    /**
     * Hold the most recent purchase-query response, written just before onQueryPurchasesFinished
     * reads them.
     */
    private List<Purchase> resultPurchases;
    private BillingResult resultBilling;
    /**
     * Opens the first connection right after construction; its listener only logs, so success here
     * does not mark the service connected.
     */
    private void init() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: $billingResponseCode");
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                if( purchases.isEmpty() ) {
                    //  未消化の決済がない場合。
                    this.eventListener.onPaymentEmpty();
                } else {
                    this.eventListener.onPaymentCompleted(
                            purchases.get(0),
                            purchases.size() - 1
                    );
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            this.eventListener.onPaymentCanceled();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.i(TAG, "onPurchasesUpdated() - item already owned");
            // The owned item is looked up again and the query result comes back into this method,
            // so the listener receives the owned purchase as a completion instead of a cancel.
            queryPurchases();
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            this.eventListener.onPaymentCanceled();
        }
    }

    /**
     * Fetches owned inapp purchases asynchronously. The response is stored in resultBilling and
     * resultPurchases and passed to onQueryPurchasesFinished, which forwards an OK result to
     * onPurchasesUpdated.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Query for purchases.
                PurchasesResponseListener purchaseResponseListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        resultBilling = billingResult;
                        resultPurchases = purchases;
                        long time = System.currentTimeMillis();
                        Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                                + "ms");
                        if (resultBilling.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                        } else {
                            Log.w(TAG, "queryPurchases() got an error response code: " + resultBilling.getResponseCode());
                        }

                        onQueryPurchasesFinished(resultBilling, resultPurchases);
                    }
                };
                QueryPurchasesParams queryPurchasesParams =
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, purchaseResponseListener);
            }
        };

        executeServiceRequest(queryToExecute);

    }
    /**
     * A non-OK query, or a client already cleared by destroy, ends here with no listener callback
     * at all for that query.
     */
    private void onQueryPurchasesFinished(BillingResult billingResult, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + billingResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Notify the listener of the queried purchases
        onPurchasesUpdated(billingResult, purchases);
    }

    public void initiateInAppPurchase(String sku, String obfuscatedId, ProductDetails skuDetails) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {

                BillingFlowParams.ProductDetailsParams productDetailsParams =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .build();

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                        .setObfuscatedAccountId(obfuscatedId)
                        .build();
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    public void consume(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        consume(token);
    }

    /**
     * The consume response calls onTransactionCompleted whatever its response code, so this
     * callback alone does not tell a failed consume from a successful one.
     */
    public void consume(String purchaseTokenId) {
        // Generating Consume Response listener
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Log.d(TAG, "transaction completed.");
                eventListener.onTransactionCompleted();
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseTokenId)
                                .build();
                billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Each call starts a new connection attempt. On an OK setup the pending request runs inside
     * the setup callback. On any other code the request is dropped and the listener gets
     * onPaymentCanceled, even when the request was a product query or a consume.
     */
    private void startServiceConnection(final Runnable executeRequestOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (executeRequestOnSuccess != null) {
                        executeRequestOnSuccess.run();
                    }
                } else {
                    eventListener.onPaymentCanceled();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect before running.
                isServiceConnected = false;
            }
        });
    }
    private void executeServiceRequest(Runnable runnable) {
        if (this.isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * 商品情報を非同期で取得します。
     *
     * @param productType  使用されません。商品種別は常に inapp です。
     * @param gpProductIds 取得する商品IDのリスト
     * @param listener     取得結果を受け取るリスナー
     */
    public void querySkuDetailsAsync(
            String productType,
            final List<String> gpProductIds,
            final ProductDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Every id becomes an inapp product entry; ids are read as Object and converted
                // with toString.
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (Object id : gpProductIds) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id.toString())
                            .setProductType(BillingClient.ProductType.INAPP).build();
                    products.add(product);
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // The raw result and list are passed straight through, so response-code
                        // checks are left to the caller's listener.
                        listener.onProductDetailsResponse(billingResult, productDetailsList);
                    }
                });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * 課金クライアントとの接続を終了します。
     */
    public void destroy() {
        // Only a ready client is ended and nulled; a client that is not ready is kept as is.
        if(billingClient != null && billingClient.isReady() ) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

}
