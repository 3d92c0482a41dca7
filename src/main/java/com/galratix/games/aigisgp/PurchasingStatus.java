/*
 * Billing states; MainActivity exposes getNumber(), so callers compare these numbers, e.g.
 * PaymentCompleted is 4 and ProductDetailsGot is 8.
 */
package com.galratix.games.aigisgp;

enum PurchasingStatus {
    None(0),
    InProgress(1),
    PaymentFailed(2),
    PaymentCanceled(3),
    PaymentCompleted(4),
    TransactionCompleted(5),
    PaymentEmpty(6), // 未消化の決済がない場合
    ProductNotFound(7),
    ProductDetailsGot(8),
    ;

    private final int number;

    PurchasingStatus(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
