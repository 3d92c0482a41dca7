/*
 * Bridges the game to Play Billing, DMM single sign-on and Adjust tracking. Each operation starts
 * asynchronous work and returns at once. Billing or login callbacks write the results into static
 * volatile fields, and callers read them back through int status getters and string getters. The
 * billing path needs an order: querySkuDetails stores the ProductDetails that purchase passes on,
 * a PaymentCompleted status makes the receipt, signature and token readable, and consumePurchase
 * with that token leads to TransactionCompleted. Login status and OLG validation status are
 * updated together by dmmLogin and the login activity result.
 */
package com.galratix.games.aigisgp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.galratix.aigis.common.activity.AigisMainActivity;
import com.galratix.games.android.sdk.link.id.DmmGamesLinkIdSdk;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AigisMainActivity {

	private static final Log log = LogFactory.getLog(MainActivity.class);
	private static final String TAG = "Aqualead";

    private static volatile CallingConfigureStatus callingConfigureStatus = CallingConfigureStatus.None;

    //-------- DMM シングルサインオン
    private static volatile DmmLoginStatus dmmLoginStatus = DmmLoginStatus.None;
    private static volatile InternalSessionPublicationStatus internalSessionPublicationStatus = InternalSessionPublicationStatus.None;
    private static volatile OlgIdValidationStatus olgIdValidationStatus = OlgIdValidationStatus.None;
    // DMM ログイン画面の要求コード
    private static final int REQUEST_CODE_LOGIN = 100;
    //-------- Sku
    private static volatile PurchasingStatus purchasingStatus = PurchasingStatus.None;
    /**
     * JSON text holding the price of the last product read by querySkuDetails, e.g. {"price":120};
     * empty while a query is running.
     */
    private static volatile String skuDetailsId;
    /**
     * ProductDetails handed to purchase; set by querySkuDetails and kept across later purchases.
     */
    private static volatile ProductDetails skuDetails;
    private static volatile String purchaseReceipt;
    private static volatile String purchaseSignature;
    private static volatile String purchaseToken;
    /**
     * Number of other unconsumed purchases reported with the last PaymentCompleted; zero after
     * PaymentEmpty or a reset.
     */
    private static int outStandingPurchaseCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setStatusBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);
        //------- 課金設定
        billingService = new AigisBillingService(this, new AigisBillingEventListener() {

            // The receipt, signature, token and count are written before the volatile status. A
            // reader that sees PaymentCompleted therefore also sees them.
            @Override
            public void onPaymentCompleted(final Purchase inAppPurchase,
                                           final int  remainingQuantity) {
                // Only the first purchase's data is kept; remainingQuantity tells the caller how
                // many more are waiting.
                MainActivity.purchaseReceipt = inAppPurchase.getOriginalJson();
                MainActivity.purchaseSignature = inAppPurchase.getSignature();
                MainActivity.purchaseToken = inAppPurchase.getPurchaseToken();
                MainActivity.outStandingPurchaseCount = remainingQuantity;
                MainActivity.purchasingStatus = PurchasingStatus.PaymentCompleted;
            }

            @Override
            public void onTransactionCompleted() {
                MainActivity.purchasingStatus = PurchasingStatus.TransactionCompleted;
            }

            @Override
            public void onPaymentCanceled() {
                MainActivity.purchasingStatus = PurchasingStatus.PaymentCanceled;
            }
            @Override
            public void onPaymentEmpty() {
                // The count is zeroed here so that a stale value from an earlier completion is not
                // read together with PaymentEmpty.
                MainActivity.outStandingPurchaseCount = 0;
                MainActivity.purchasingStatus = PurchasingStatus.PaymentEmpty;
            }
        });
    }

    @Override
    public  void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void DoDispExtraViewChange(){
        super.DoDispExtraViewChange();
    }

    /**
     * コンフィグ状態確認中ステータス を返します。
     *
     * @return コンフィグ状態確認中ステータス
     */
    public int getCallingConfigureStatus() {
        return callingConfigureStatus.getNumber();
    }

  //-------- DMM シングルサインオン

    /**
     * DMM OLG に ログイン 要求します。
     */
    public void dmmLogin(String idfKey) {
        // Both statuses go InProgress before the SDK call, since the outcome arrives later through
        // onActivityResult.
        MainActivity.dmmLoginStatus = DmmLoginStatus.InProgress;
        MainActivity.olgIdValidationStatus = OlgIdValidationStatus.InProgress;

        // ログイン画面が開かれなかった場合はログイン済みとして扱う
        if (!DmmGamesLinkIdSdk.getInstance().login(this, REQUEST_CODE_LOGIN, idfKey)){
            // In this case olgIdValidationStatus stays InProgress; only the activity-result
            // handler moves it on.
            MainActivity.dmmLoginStatus = DmmLoginStatus.LoggedIn;
        }
    }


    /**
     * DMM OLG に ログアウト 要求します。
     */
    public void dmmLogout() {
        DmmGamesLinkIdSdk.getInstance().logout(this);
    }

    /**
     * DMM OLG ログイン 状態 確認中ステータス を返します。
     *
     * @return DMM OLG ログイン処理中かどうかの状態。
     */
    public int getDmmLoginActivityStatus() {
        return MainActivity.dmmLoginStatus.getNumber();
    }

    /**
     * DMM ログイン画面からの結果を受け取ります。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_LOGIN results are handled; other request codes are ignored here.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                this.onDmmLoginActivityResult(resultCode, data);
                break;
        }
    }

    private void onDmmLoginActivityResult(int resultCode, Intent intent)
    {
        switch (resultCode) {
            case Activity.RESULT_OK:
                // ログイン処理が成功しました。
                MainActivity.dmmLoginStatus = DmmLoginStatus.LoggedIn;
                MainActivity.olgIdValidationStatus = OlgIdValidationStatus.Valid;

                // The SDK's response model is read from the "makeRequestResponseModel" extra. Its
                // body becomes aigisUserKey and the SDK's games id becomes aigisUserID, both
                // fields inherited from AigisMainActivity.
                DmmGamesMakeRequestApi.Response.Model response = (DmmGamesMakeRequestApi.Response.Model) intent
                                    .getSerializableExtra("makeRequestResponseModel");
                aigisUserKey = response.getBody().toString();
                aigisUserID = DmmGamesLinkIdSdk.getInstance().getGamesId();
                break;
            case Activity.RESULT_CANCELED:
                // A cancel also marks validation Failed. The extras, if any, are only logged, first
                // the key and then the value.
                MainActivity.dmmLoginStatus = DmmLoginStatus.Canceled;
                MainActivity.olgIdValidationStatus = OlgIdValidationStatus.Failed;
                if (intent != null && intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    for (String key : bundle.keySet()) {
                        Object o = bundle.get(key);
                        android.util.Log.d("DmmOlgIdLoginError:", key);
                        if (o instanceof Throwable) {
                            android.util.Log.d("DmmOlgIdLoginError:", o.toString());
                        } else {
                            android.util.Log.d("DmmOlgIdLoginError:", o.toString());
                        }
                    }
                }
                break;
            default:
                // Any result code other than OK or canceled marks both statuses Failed and logs
                // out of the SDK.
                dmmLoginStatus = DmmLoginStatus.Failed;
                olgIdValidationStatus = OlgIdValidationStatus.Failed;
                dmmLogout();
                break;
        }
    }

    public  String getUniqueID() {
    	return DmmGamesLinkIdSdk.getInstance().getUniqueId();
    }

    public  String getSecureID() {
    	return DmmGamesLinkIdSdk.getInstance().getSecureId();
    }

    /**
     * 取得しているDMM OLGユーザー情報検証ステータスを返します。
     */
    public int getOlgIdValidationStatus() {
        return olgIdValidationStatus.getNumber();
    }

    //-------- Sku
    private AigisBillingService billingService;
    /**
     * SKU情報の非同期取得します。
     */
    public void querySkuDetails(String productIds) {
        // skuDetailsId is cleared and the status set to InProgress before the query, so a reader
        // never takes the previous product's price as the new result.
        skuDetailsId = "";
        purchasingStatus = PurchasingStatus.InProgress;
        // Ids are comma separated, e.g. "a,b" gives ["a","b"]; spaces around commas stay part of
        // the ids.
        List<String> ids = Arrays.asList(productIds.split(","));

        this.billingService.querySkuDetailsAsync(
                BillingClient.ProductType.INAPP,
                ids,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Any non-OK response ends as ProductNotFound.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            android.util.Log.w(TAG, "Unsuccessful query:. Error code: " + billingResult);
                            purchasingStatus = PurchasingStatus.ProductNotFound;
                            return;
                        }
                        // An OK result with no products is reported as ProductNotFound.
                        if (productDetailsList == null || productDetailsList.size() <= 0) {
                            purchasingStatus = PurchasingStatus.ProductNotFound;
                            return;
                        }
                        // Each returned product overwrites skuDetailsId and skuDetails, so with
                        // several ids the last product in the list is the one kept.
                        for (final ProductDetails details : productDetailsList) {
                            android.util.Log.i(TAG, "SKU: " + details);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Micros are divided by 1000000 using integer division, e.g.
                                // 120000000 micros gives 120 and skuDetailsId {"price":120};
                                // fractions of a unit are dropped.
                                jsonObject.put("price", details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000L);
                                skuDetailsId = jsonObject.toString();
                                skuDetails = details;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        purchasingStatus = PurchasingStatus.ProductDetailsGot;
                    }
                });
    }

    /**
     * 販売商品詳細JSON文字列を返します。
     */
    public String getSkuDetailsId() {
        return skuDetailsId;
    }

    public ProductDetails getSkuDetails() {
        return skuDetails;
    }
    
    /**
     * 商品の購入処理を開始します。
     */
    public void purchase(String productId, String obfuscatedAccountId) {
        // Clearing the fields first means readers see empty strings and zero until
        // onPaymentCompleted fills them.
        MainActivity.purchasingStatus = PurchasingStatus.InProgress;
        MainActivity.purchaseReceipt = "";
        MainActivity.purchaseSignature = "";
        MainActivity.purchaseToken = "";
        MainActivity.outStandingPurchaseCount = 0;
        this.billingService.initiateInAppPurchase(
                productId,
                obfuscatedAccountId,
                skuDetails);
    }

    /**
     * 商品の購入情報の取得処理を開始します。
     */
    public void queryPurchase() {
        // Same reset as purchase. The query reports through the same listener and ends as
        // PaymentCompleted when an unconsumed purchase exists, or as PaymentEmpty when the list is
        // empty.
        MainActivity.purchasingStatus = PurchasingStatus.InProgress;
        MainActivity.purchaseReceipt = "";
        MainActivity.purchaseSignature = "";
        MainActivity.purchaseToken = "";
        MainActivity.outStandingPurchaseCount = 0;
        this.billingService.queryPurchases();
    }

    /**
     * 製品の消費処理を実行します。
     *
     * @param purchaseToken 消費する決済トークン。
     */
    public void consumePurchase(String purchaseToken) {
        // Completion shows up as TransactionCompleted in getPurchasingStatus.
        this.billingService.consume(purchaseToken);
    }

    /**
     * 課金のステータスを返します。
     */
    public int getPurchasingStatus() {
        return purchasingStatus.getNumber();
    }

    /**
     * 課金のレシート情報を返します。
     */
    public String getPurchaseReceipt() {
        return purchaseReceipt;
    }

    /**
     * 課金のシグネチャ情報を返します。
     */
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    /**
     * 課金のトークン情報を返します。
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * 購入済みでまだ消費されていない回数を返します。
     */
    public int getOutstandingPurchasesCount() {
        return outStandingPurchaseCount;
    }

    //-------- アプリケーション処理
    /**
     * アプリ終了時の処理
     */
    @Override
    public void onDestroy() {

        // The billing connection is closed before the base activity is torn down.
        if(this.billingService != null) {
            this.billingService.destroy();
        }

        super.onDestroy();
    }

    public void sendEvent(String eventName)
    {
          // eventName is used as the Adjust event token.
          AdjustEvent adjustEvent = new AdjustEvent(eventName);
          Adjust.trackEvent(adjustEvent);
    }

    public void sendPurchaseEvent(int price)
    {
        // price is reported as revenue in JPY.
        AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
        adjustEvent.setRevenue(price, "JPY");
        Adjust.trackEvent(adjustEvent);
    }
}
