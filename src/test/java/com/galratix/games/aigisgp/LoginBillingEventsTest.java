/*
 * Drives MainActivity under Robolectric and checks how it turns outside answers into the status
 * codes and fields the game reads. Login answers are fed back with receiveResult on the intent
 * that dmmLogin started. Billing tests either run with no store and poll until status 3, or swap a
 * FakeStore into the activity's billing service by reflection, so answers arrive synchronously and
 * can be asserted at once. Adjust events are checked through the text they log.
 */
package com.galratix.games.aigisgp;

import static com.galratix.games.aigisgp.StartTest.await;
import static com.galratix.games.aigisgp.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galratix.games.android.sdk.link.id.DmmGamesLinkIdSdk;
import com.galratix.games.api.opensocial.DmmGamesMakeRequestApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** FCM token, DMM login, billing and Adjust events on the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginBillingEventsTest {

    private MainActivity activity;

    @Before
    public void start() {
        // Each test gets a fresh activity; setup takes it through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Starts one login and returns the started intent so that a test can answer it. Both statuses
     * read 1 while the answer is pending, and the request goes out with code 100 and the idf key
     * as an extra.
     */
    private Intent login() {
        activity.dmmLogin("idf");
        assertEquals(1, activity.getDmmLoginActivityStatus());
        assertEquals(1, activity.getOlgIdValidationStatus());
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals("idf", request.intent.getStringExtra("idfKey"));
        return request.intent;
    }

    @Test
    public void dmmLoginResults() {
        // A successful answer carries the user key inside a response model. Afterwards both
        // statuses read 2 and the user id equals the SDK's games id.
        Intent data = new Intent().putExtra("makeRequestResponseModel", new DmmGamesMakeRequestApi.Response.Model("user-key"));
        shadowOf(activity).receiveResult(login(), Activity.RESULT_OK, data);
        assertEquals(2, activity.getDmmLoginActivityStatus());
        assertEquals(2, activity.getOlgIdValidationStatus());
        assertEquals("user-key", activity.getAigisUserKey());
        String gamesId = DmmGamesLinkIdSdk.getInstance().getGamesId();
        assertEquals(gamesId, activity.getAigisUserID());

        // A cancel gives login status 4 with or without an error extra; validation status 5 is
        // checked after the second cancel.
        shadowOf(activity).receiveResult(login(), Activity.RESULT_CANCELED, new Intent());
        assertEquals(4, activity.getDmmLoginActivityStatus());
        shadowOf(activity).receiveResult(login(), Activity.RESULT_CANCELED, new Intent().putExtra("error", "closed"));
        assertEquals(4, activity.getDmmLoginActivityStatus());
        assertEquals(5, activity.getOlgIdValidationStatus());

        // RESULT_FIRST_USER with no data gives login status 3 and logs out, which the changed
        // games id below shows.
        shadowOf(activity).receiveResult(login(), Activity.RESULT_FIRST_USER, null);
        assertEquals(3, activity.getDmmLoginActivityStatus());
        assertEquals(5, activity.getOlgIdValidationStatus());
        // Logged out: the next login gets another games id.
        assertNotEquals(gamesId, DmmGamesLinkIdSdk.getInstance().getGamesId());
    }

    @Test
    public void fcmTokenIsEmptyWithoutAToken() {
        // No Google Play services here: the token task fails, and the answer stays empty.
        assertEquals("", activity.getFcmToken());
    }

    @Test
    public void adjustEventsReachTheSdk() {
        // sendEvent passes no revenue, so the log shows revenue=null. sendPurchaseEvent(1200) logs
        // the amount as the double 1200.0 with currency JPY.
        activity.sendEvent("evt123");
        assertEquals(true, logged("Adjust", "token=evt123 revenue=null"));
        activity.sendPurchaseEvent(1200);
        assertEquals(true, logged("Adjust", "revenue=1200.0 JPY"));
    }

    @Test
    public void billingWithoutAStoreEndsCanceled() throws Exception {
        // Each call ends in status 3 here. The answer comes from another thread, so await polls
        // the main looper instead of asserting right away.
        activity.querySkuDetails("gem_1,gem_2");
        await(() -> activity.getPurchasingStatus() == 3);
        activity.purchase("gem_1", "account");
        await(() -> activity.getPurchasingStatus() == 3);
        activity.queryPurchase();
        await(() -> activity.getPurchasingStatus() == 3);
    }

    /**
     * Replaces the private billingClient inside the activity's private billingService with a
     * FakeStore, and keeps the service in updates. The field names must match the classes exactly,
     * or getDeclaredField throws NoSuchFieldException.
     */
    private FakeStore fakeStore() throws Exception {
        Field service = MainActivity.class.getDeclaredField("billingService");
        service.setAccessible(true);
        Field client = AigisBillingService.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        FakeStore store = new FakeStore();
        store.updates = (AigisBillingService) service.get(activity);
        client.set(store.updates, store);
        return store;
    }

    private static ProductDetails product(String id, long micros) throws Exception {
        // The constructor that takes the JSON string is reached by reflection with setAccessible,
        // and it parses the answer written out below.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"t\",\"name\":\"n\","
                + "\"description\":\"d\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"JPY\",\"formattedPrice\":\"¥\"}}");
    }

    @Test
    public void productAnswers() throws Exception {
        FakeStore store = fakeStore();
        // 1200000000 micros divided by one million gives the price 1200 in the JSON answer. A
        // found product gives status 8 and an empty answer gives status 7.
        store.products = Collections.singletonList(product("gem_1", 1200000000L));
        activity.querySkuDetails("gem_1");
        assertEquals(8, activity.getPurchasingStatus());
        assertEquals("{\"price\":1200}", activity.getSkuDetailsId());

        store.products = Collections.emptyList();
        activity.querySkuDetails("gem_9");
        assertEquals(7, activity.getPurchasingStatus());
    }

    @Test
    public void purchaseAndConsumeAnswers() throws Exception {
        FakeStore store = fakeStore();
        // The receipt, signature and token getters expose only the first purchase, while the
        // second is counted as outstanding, giving 1.
        Purchase first = new Purchase("{\"orderId\":\"o1\",\"purchaseToken\":\"tok1\"}", "sig1");
        store.purchases = Arrays.asList(first, new Purchase("{\"purchaseToken\":\"tok2\"}", "sig2"));
        activity.queryPurchase();
        assertEquals(4, activity.getPurchasingStatus());
        assertEquals(first.getOriginalJson(), activity.getPurchaseReceipt());
        assertEquals("sig1", activity.getPurchaseSignature());
        assertEquals("tok1", activity.getPurchaseToken());
        assertEquals(1, activity.getOutstandingPurchasesCount());

        // consumePurchase passes the token to the store unchanged. A consume answer gives status
        // 5, and a later empty purchase query gives status 6.
        activity.consumePurchase("tok1");
        assertEquals("tok1", store.consumed);
        assertEquals(5, activity.getPurchasingStatus());

        store.purchases = Collections.emptyList();
        activity.queryPurchase();
        assertEquals(6, activity.getPurchasingStatus());

        // Store pushes without purchases give status 3 whether they are canceled or failed, and a
        // consume in between still moves the status to 5.
        store.updates.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(3, activity.getPurchasingStatus());
        activity.consumePurchase("tok2");
        assertEquals(5, activity.getPurchasingStatus());
        store.updates.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        assertEquals(3, activity.getPurchasingStatus());
    }

    /**
     * Builds a result carrying only a response code; FakeStore uses it for each of its OK answers.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
