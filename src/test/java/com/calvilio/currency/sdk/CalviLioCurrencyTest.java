/*
 * Exercises the CalviLioCurrency singleton against the PlatformServer that AppTestCase starts.
 * Each test seeds bags, keys, products or orders on the server, calls the client, and checks both
 * the callback and what a later read returns. Before each test a guest logs in through
 * CalviLioUserCenter, and its uid and token are passed to every call. Asynchronous calls go
 * through call, which hands the client a fresh Result and idles the main looper until onSuccess or
 * onFail fires. Pay is driven by broadcasts sent on the activity and by idling the looper past the
 * client's wait.
 */
package com.calvilio.currency.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvilio.currency.sdk.bean.Bag;
import com.calvilio.currency.sdk.bean.CDKey;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.ExchangeOrder;
import com.calvilio.currency.sdk.bean.OrderResult;
import com.calvilio.currency.sdk.bean.Product;
import com.calvilio.http.CalviLioCallback;
import com.calvilio.server.PlatformServer;
import com.calvilio.user.sdk.CalviLioConfig;
import com.calvilio.user.sdk.CalviLioUserCenter;
import com.calvilio.user.sdk.bean.CalviLioUser;
import com.calvilio.user.sdk.core.UserManager;
import com.elvano.zom3d.AppTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;

public class CalviLioCurrencyTest extends AppTestCase {

    /**
     * Records one outcome: done is set on either path, code stays null on success and data stays
     * null on failure, so tests tell the paths apart by which fields are set.
     */
    static class Result<T> extends CalviLioCallback<T> {
        boolean done;
        String raw;
        T data;
        Integer code;
        String msg;

        @Override
        public void onSuccess(String pRaw, T pData) {
            done = true;
            raw = pRaw;
            data = pData;
        }

        @Override
        public void onFail(int pCode, String pMsg) {
            done = true;
            code = pCode;
            msg = pMsg;
        }
    }

    private final CalviLioCurrency currency = CalviLioCurrency.getInstance();
    private int uid;
    private String token;

    @Before
    public void login() throws Exception {
        // Logs in with game id 200756 and fails the test if login reported any code.
        Result<CalviLioUser> r = new Result<CalviLioUser>();
        CalviLioUserCenter.getInstance().login(activity, 200756, r);
        idleUntil(() -> r.done);
        assertNull(r.code);
        // The uid and token are read from UserManager after login and passed to every currency
        // call below.
        uid = UserManager.getInstance().getLoginUserId();
        token = UserManager.getInstance().getLoginUserToken();
    }

    /**
     * Starts one asynchronous call with a fresh Result and returns once it has answered either
     * way; an answer that never comes fails after AppTestCase's 10 s limit.
     */
    private static <T> Result<T> call(Consumer<Result<T>> pCall) throws InterruptedException {
        Result<T> r = new Result<T>();
        pCall.accept(r);
        idleUntil(() -> r.done);
        return r;
    }

    /** Starts a pay, then answers it as the pay app does with the result code and order, and idles past its timeout. */
    private Result<ChargeResult> payAndAnswer(int pResultCode, String pOrderJson) {
        Result<ChargeResult> r = new Result<ChargeResult>();
        currency.pay(activity, new ChargeOrder(), r);
        // The action and extras mimic the pay app's reply; the tests below treat RESULT_CODE 0 as
        // paid.
        activity.sendBroadcast(new Intent("com.calvilio.currency.pay.result").putExtra("RESULT_CODE", pResultCode)
                .putExtra("ChargeOrderResult", pOrderJson));
        // Idling 4 s delivers the broadcast and passes the 3 s wait seen in the no-pay-app test,
        // so the Result has settled before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return r;
    }

    /**
     * Returns the count of the first product with that id, or 0 when the bag lacks it.
     */
    private static int count(Bag pBag, int pProductId) {
        for (Product product : pBag.products) {
            if (product.productID == pProductId) {
                return product.count;
            }
        }
        return 0;
    }

    /**
     * Builds a one-product bag, used as a spend request.
     */
    private static Bag bag(int pProductId, int pCount) {
        Bag bag = new Bag();
        bag.products.add(new Product());
        bag.products.get(0).productID = pProductId;
        bag.products.get(0).count = pCount;
        return bag;
    }

    private static ExchangeOrder exchangeOrder(int pProductId, int pCount) {
        ExchangeOrder order = new ExchangeOrder();
        order.productID = pProductId;
        order.count = pCount;
        return order;
    }

    @Test
    public void useCDKeyFillsTheBagAndGetMyCDKeyListsIt() throws Exception {
        // The nanoTime suffix keeps the key unique on the shared server instance across tests.
        String key = "K" + System.nanoTime();
        // The trailing arguments are read as (product, count) pairs, as the counts asserted below
        // show: product 7 gets 2 and product 8 gets 1.
        server.addCDKey(key, 7, 2, 8, 1);
        Result<Bag> used = call(r -> currency.useCDKey(activity, uid, token, 11, key, r));
        assertEquals(2, count(used.data, 7));
        assertEquals(1, count(used.data, 8));
        Result<ArrayList<CDKey>> keys = call(r -> currency.getMyCDKey(activity, uid, token, r));
        // The new key is expected last in the list, with one entry for each product it granted.
        CDKey last = keys.data.get(keys.data.size() - 1);
        assertEquals(key, last.keyCode);
        assertEquals(2, last.products.size());
    }

    @Test
    public void getMyBagAndDiamondsReadTheServersBags() throws Exception {
        // setBagItem's last three arguments are product id, count and diamond cents, as
        // getProduct's checks below bear out; the number before them is the one later passed to
        // getMyBag, and 0 holds the diamonds.
        server.setBagItem(uid, 12, 7, 3, 0);
        server.setBagItem(uid, 0, PlatformServer.DIAMOND_ID, 40, 55);
        assertEquals(3, count(this.<Bag>call(r -> currency.getMyBag(activity, uid, token, 12, r)).data, 7));
        Result<Integer> diamonds = call(r -> currency.getMyDiamond(activity, uid, token, r));
        // Both diamond reads give the server's raw JSON along with the parsed number, so the raw
        // body is checked too.
        assertEquals("{\"count\":40}", diamonds.raw);
        assertEquals(40, (int) diamonds.data);
        Result<Integer> cents = call(r -> currency.getMyDiamondCent(activity, uid, token, r));
        assertEquals("{\"diamondCent\":55}", cents.raw);
        assertEquals(55, (int) cents.data);
    }

    @Test
    public void spendTakesProductsOutOfTheBag() throws Exception {
        server.setBagItem(uid, 13, 7, 5, 0);
        // Spending 2 of 5 leaves 3, both in the returned bag and in a fresh read.
        Result<Bag> spent = call(r -> currency.spend(activity, uid, token, 13, bag(7, 2), r));
        assertEquals(3, count(spent.data, 7));
        assertEquals(3, count(this.<Bag>call(r -> currency.getMyBag(activity, uid, token, 13, r)).data, 7));
    }

    @Test
    public void getProductGivesTheBagsEntryForIt() throws Exception {
        server.setBagItem(uid, 14, 21, 2, 35);
        Result<Product> product = call(r -> currency.getProduct(activity, uid, token, 21, 14, r));
        assertEquals(21, product.data.productID);
        assertEquals(2, product.data.count);
        assertEquals(35, product.data.diamondCent);
        // A product missing from the bag still succeeds, with a count of 0.
        assertEquals(0, this.<Product>call(r -> currency.getProduct(activity, uid, token, 24, 14, r)).data.count);
    }

    @Test
    public void exchangeTradesDiamondsForAProductAtItsPrice() throws Exception {
        // Product 22 costs 30 diamonds each, so 3 of them take 90 of the 100 and leave 10.
        server.addProduct(22, 30);
        server.setBagItem(uid, 0, PlatformServer.DIAMOND_ID, 100, 0);
        Result<Bag> bag = call(r -> currency.exchange(activity, uid, token, 15, exchangeOrder(22, 3), r));
        assertEquals(3, count(bag.data, 22));
        assertEquals(10, (int) this.<Integer>call(r -> currency.getMyDiamond(activity, uid, token, r)).data);
    }

    @Test
    public void checkOrderGivesAFinishedOrder() throws Exception {
        // The order id is unique to this user, and the same 16 is passed to checkOrder.
        server.addOrder("O" + uid, 16, uid, 600);
        Result<OrderResult> order = call(r -> currency.checkOrder(activity, uid, token, 16, "O" + uid, r));
        assertEquals("O" + uid, order.data.orderID);
        assertEquals(600, order.data.amount);
    }

    @Test
    public void payWithNoPayAppFailsAfterThreeSeconds() throws Exception {
        // With no pay app to answer, pay is still silent at 2.9 s and fails with -2 once 3 s have
        // passed; the channel in argsFromKO must be unchanged afterwards.
        Result<ChargeResult> r = new Result<ChargeResult>();
        String channel = CalviLioConfig.argsFromKO.koChannel;
        ChargeOrder order = new ChargeOrder();
        order.payType = 7;
        currency.pay(activity, order, r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(r.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(-2, (int) r.code);
        assertEquals(channel, CalviLioConfig.argsFromKO.koChannel);
    }

    @Test
    public void payResultBroadcastsAndANullOrder() throws Exception {
        Result<ChargeResult> paid = payAndAnswer(0, "{\"orderID\":\"P1\",\"amount\":600}");
        assertEquals("P1", paid.data.orderID);
        assertNull(paid.code);

        // A cancel reply (code 1, no order) still leaves its Result not done after the next pay
        // has completed with its own order.
        Result<ChargeResult> cancelled = payAndAnswer(1, null);
        Result<ChargeResult> next = payAndAnswer(0, "{\"orderID\":\"P2\",\"amount\":700}");
        assertEquals("P2", next.data.orderID);
        assertFalse(cancelled.done);

        Result<ChargeResult> none = new Result<ChargeResult>();
        // A null order fails at once with code -1 and a fixed message, before any looper idling.
        currency.pay(activity, null, none);
        assertEquals(-1, (int) none.code);
        assertEquals("充值订单为空", none.msg);
    }

    @Test
    public void refusedKeysSpendsExchangesAndOrdersFail() throws Exception {
        String key = "U" + System.nanoTime();
        // The first use of this one-product key succeeds and the second use is refused as used.
        server.addCDKey(key, 7, 1);
        this.<Bag>call(r -> currency.useCDKey(activity, uid, token, 17, key, r));
        assertEquals(PlatformServer.CODE_KEY_USED, (int) this.<Bag>call(r -> currency.useCDKey(activity, uid, token, 17, key, r)).code);
        assertEquals(PlatformServer.CODE_NO_SUCH_KEY, (int) this.<Bag>call(r -> currency.useCDKey(activity, uid, token, 17, "none", r)).code);

        server.setBagItem(uid, 18, 7, 2, 0);
        server.setBagItem(uid, 18, 8, 9, 0);
        // The request asks for 1 of product 8, which is held, and 3 of product 7, of which only 2
        // are held; the whole spend is refused and neither count changes.
        Bag tooMuch = bag(8, 1);
        tooMuch.products.addAll(bag(7, 3).products);
        assertEquals(PlatformServer.CODE_NOT_ENOUGH, (int) this.<Bag>call(r -> currency.spend(activity, uid, token, 18, tooMuch, r)).code);
        Bag kept = this.<Bag>call(r -> currency.getMyBag(activity, uid, token, 18, r)).data;
        assertEquals(2, count(kept, 7));
        assertEquals(9, count(kept, 8));

        server.addProduct(23, 30);
        // 29 diamonds are one short of the price of 30, so the exchange is refused and the
        // diamonds stay at 29.
        server.setBagItem(uid, 0, PlatformServer.DIAMOND_ID, 29, 0);
        assertEquals(PlatformServer.CODE_NOT_ENOUGH,
                (int) this.<Bag>call(r -> currency.exchange(activity, uid, token, 18, exchangeOrder(23, 1), r)).code);
        assertEquals(29, (int) this.<Integer>call(r -> currency.getMyDiamond(activity, uid, token, r)).data);

        // An unknown order id fails with -1 and a fixed message.
        Result<OrderResult> order = call(r -> currency.checkOrder(activity, uid, token, 18, "none", r));
        assertEquals(-1, (int) order.code);
        assertEquals("订单未找到或尚未完成", order.msg);
    }

    @Test
    public void everyCallFailsWithTheServersCodeForARefusedToken() throws Exception {
        String bad = token + "x";
        // Each call casts to the raw callback type so that one list can hold calls whose data
        // types differ; every one must fail with the auth failure code once the token has an extra
        // character.
        ArrayList<Consumer<Result<Object>>> calls = new ArrayList<Consumer<Result<Object>>>();
        calls.add(r -> currency.useCDKey(activity, uid, bad, 1, "k", (CalviLioCallback) r));
        calls.add(r -> currency.getMyCDKey(activity, uid, bad, (CalviLioCallback) r));
        calls.add(r -> currency.getMyBag(activity, uid, bad, 1, (CalviLioCallback) r));
        calls.add(r -> currency.getMyDiamond(activity, uid, bad, (CalviLioCallback) r));
        calls.add(r -> currency.getMyDiamondCent(activity, uid, bad, (CalviLioCallback) r));
        calls.add(r -> currency.spend(activity, uid, bad, 1, bag(7, 1), (CalviLioCallback) r));
        calls.add(r -> currency.getProduct(activity, uid, bad, 21, 1, (CalviLioCallback) r));
        calls.add(r -> currency.exchange(activity, uid, bad, 1, exchangeOrder(21, 1), (CalviLioCallback) r));
        calls.add(r -> currency.checkOrder(activity, uid, bad, 1, "o", (CalviLioCallback) r));
        for (Consumer<Result<Object>> c : calls) {
            assertEquals(PlatformServer.CODE_AUTH_FAILURE, (int) call(c).code);
        }
    }
}
