/*
 * Takes the place of the billing client inside an AigisBillingService so that billing tests run
 * without a store. Every answered callback fires synchronously on the caller's thread with an OK
 * result, so the service's listeners have already run when the query call returns. Tests fill
 * products and purchases before each query and read consumed afterwards. updates holds the service
 * the fake was injected into, so a test can push purchase updates straight to it.
 */
package com.galratix.games.aigisgp;

import android.app.Activity;

import com.android.billingclient.api.*;

import java.util.List;

/** Test-only stand-in for the store's answers: connects OK and answers each query with the lists given. */
class FakeStore extends BillingClient {
    /**
     * Handed as-is to the listener of each product query, and null until a test sets it.
     */
    List<ProductDetails> products;
    List<Purchase> purchases;
    /**
     * Token of the latest consumeAsync call, which is also echoed to the listener as the consumed
     * token.
     */
    String consumed;
    /**
     * Unused by the fake itself; tests call onPurchasesUpdated on it to imitate updates that come
     * from the store.
     */
    AigisBillingService updates;

    /**
     * Built through the test's result helper, so each OK answer carries only the response code.
     */
    private static BillingResult ok() {
        return LoginBillingEventsTest.result(BillingResponseCode.OK);
    }

    @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
    @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) { listener.onProductDetailsResponse(ok(), products); }
    @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) { listener.onQueryPurchasesResponse(ok(), purchases); }
    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { consumed = params.getPurchaseToken(); listener.onConsumeResponse(ok(), consumed); }
    @Override public boolean isReady() { return true; }
    @Override public void endConnection() { }
    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
    @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return ok(); }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return ok(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return ok(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return ok(); }
    /**
     * From here on the methods answer nothing: listeners passed to them are never called.
     */
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { }
    @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
}
