package com.galratix.games.aigisgp;

import com.android.billingclient.api.Purchase;

/**
 * Callbacks from AigisBillingService. MainActivity maps each one to a single PurchasingStatus
 * value.
 */
public interface AigisBillingEventListener
{
    /**
     * 購入が完了した場合に呼ばれるリスナー。
     *
     * @param inAppPurchase 完了した購入。
     * @param remainingQuantity 通知された購入以外に残っている未消化の購入の件数。
     */
    void onPaymentCompleted(
            Purchase inAppPurchase,
            int  remainingQuantity);

    /**
     * 購入の消費処理が終了した場合に呼ばれるリスナー。
     *
     */
    void onTransactionCompleted();

    /**
     * 決済が失敗 または キャンセルされた場合に呼ばれるリスナー。
     */
    void onPaymentCanceled();

    /**
     * 決済が未完了のものがなかった場合に呼ばれるリスナー。
     */
    void onPaymentEmpty();
}
