/*
 * Drives purchases end to end against a local stub purchase server. setUp starts the server,
 * empties the shared catalogue, launches the Unity activity and waits until the delegates'
 * background threads have reloaded the catalogue. Each test calls AdditionManager.evalPurchase and
 * waits on the handler, which collects only purchase event codes; awaitPurchase idles the main
 * looper because results are delivered there. Alipay orders are checked down to their RSA
 * signature, and WeChat requests down to the intent sent to its app and the signature the stub
 * server computes.
 */
package com.privirix.sdk.addition.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.addition.IAdditionEventHandle;
import com.privirix.sdk.unity.PriviRixUnityActivity;
import com.privirix.stubs.PurchaseServer;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private PurchaseServer server;
    private PriviRixUnityActivity activity;
    /**
     * The list is filled on whatever thread raises the event and drained on the test thread, so
     * every access locks it.
     */
    private final List<Integer> purchaseEvents = new ArrayList<Integer>();
    private final IAdditionEventHandle handle = new IAdditionEventHandle() {
        @Override
        public void handleEvent(String event, int errorCode, Map<String, String> args) {
            // Only purchase events are recorded, so other events the manager broadcasts cannot be
            // mistaken for a purchase result.
            if (EVENT_PURCHASE.equals(event)) {
                synchronized (purchaseEvents) {
                    purchaseEvents.add(errorCode);
                }
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        server = PurchaseServer.start(18766);
        // The catalogue is static and outlives a single test; clearing it first means the wait
        // below only ends once this test's activity has loaded it from the fresh server.
        synchronized (PurchaseUtil.allPurchaseItem) {
            PurchaseUtil.allPurchaseItem.clear();
        }
        activity = Robolectric.setupActivity(PriviRixUnityActivity.class);
        AdditionManager.RegEventHandle(handle);
        // AlipayDelegate and WXPayDelegate both load the catalogue on a thread.
        for (long end = System.currentTimeMillis() + 5000; PurchaseUtil.findPurchase(1, 300) == null; ) {
            // Polls for the type-1 item of count 300, and fails after 5 seconds instead of
            // hanging.
            assertTrue("catalogue not loaded", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        AdditionManager.UnregEventHandle(handle);
        // Resets the stubbed payment result so a PAID status set by one test cannot make another
        // test's purchase succeed.
        PayTask.setResultStatus(null);
        server.stop();
    }

    /**
     * Type and count pick the catalogue item the same way findPurchase(type, count) does: ("1",
     * "60") leads to the gem60 sku at the server, while ("9", "1") matches nothing.
     */
    private static Map<String, String> args(String type, String count, String payChannel) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("account", "acc1");
        m.put("role", "role1");
        m.put("server", "s1");
        m.put("type", type);
        m.put("count", count);
        m.put("platform", "qc");
        m.put("payChannel", payChannel);
        return m;
    }

    /** Idles the main looper until a purchase event comes (null after the deadline). */
    private Integer awaitPurchase(long ms) throws Exception {
        // The looper is idled before each check so that results posted to the main thread are
        // delivered; the first collected code is removed, so consecutive calls see successive
        // events.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (purchaseEvents) {
                if (!purchaseEvents.isEmpty()) {
                    return purchaseEvents.remove(0);
                }
            }
        }
        return null;
    }

    @Test
    public void catalogueLoadsAndUnknownItemSendsNothing() throws Exception {
        PurchaseItem alipay = PurchaseUtil.findPurchase(1, 60);
        assertEquals("com.privirix.newson3.gem60", alipay.sku);
        assertEquals("6.00", alipay.price);
        assertEquals("wechat", PurchaseUtil.findPurchase("COM.PRIVIRIX.NEWSON3.GEM300").channel);
        // A type and count pair missing from the catalogue returns null, even for 61 next to the
        // existing 60.
        assertNull(PurchaseUtil.findPurchase(1, 61));

        // Unknown items on either channel must raise no event within half a second and send no
        // request to the server.
        AdditionManager.evalPurchase(args("9", "1", "alipay"));
        AdditionManager.evalPurchase(args("9", "1", "wechat"));
        assertNull(awaitPurchase(500));
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void alipayUnpaidThenPaidWithVerifiableSignature() throws Exception {
        AdditionManager.evalPurchase(args("1", "60", "alipay"));
        // With the stub PayTask still at its default status the payment is not completed and code
        // 1 is reported; the pre-order request still reaches the server first.
        assertEquals(Integer.valueOf(1), awaitPurchase(10000)); // SYSTEM_ERROR
        assertEquals("alipay", server.received.get(0).get("payChannel"));
        assertEquals("com.privirix.newson3.gem60", server.received.get(0).get("sku"));

        // From here the stub reports a paid result, so the same purchase ends with code 0.
        PayTask.setResultStatus(PayTask.PAID);
        AdditionManager.evalPurchase(args("1", "60", "alipay"));
        assertEquals(Integer.valueOf(0), awaitPurchase(10000)); // SUCCESS

        // The last order string handed to PayTask belongs to the paid purchase; its trade number
        // is the server's second pre-order, index 1, because the unpaid purchase used index 0.
        String order = PayTask.orders.get(PayTask.orders.size() - 1);
        assertTrue(order.contains("&seller_id=\"seller@newson3.example\""));
        assertTrue(order.contains("&out_trade_no=\"" + server.preOrders.get(1) + "\""));
        int at = order.indexOf("&sign=\"");
        // The sign value starts 7 characters after at, the length of &sign=", and runs to the next
        // quote; it is URL-encoded inside the order, so decoding it yields Base64.
        String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
        assertTrue(order.endsWith("&sign_type=\"RSA\""));

        // 128 is the GET_META_DATA flag, which metaData needs in order to be filled; the private
        // key is read from the manifest so that the test can verify with its public half.
        String key = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128)
                .metaData.getString("Alipay_Private");
        KeyFactory kf = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kf.generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        // The public key is rebuilt from the modulus and public exponent held in the CRT private
        // key, and the signed content is everything before &sign.
        verifier.initVerify(kf.generatePublic(new RSAPublicKeySpec(priv.getModulus(), priv.getPublicExponent())));
        verifier.update(order.substring(0, at).getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
    }

    @Test
    public void wechatWithoutAppFailsAndWithAppSendsPayReqFromServer() throws Exception {
        AdditionManager.evalPurchase(args("1", "300", "wechat"));
        // Without the WeChat package installed, the purchase fails with code 1 and no activity is
        // started.
        assertEquals(Integer.valueOf(1), awaitPurchase(10000)); // SYSTEM_ERROR: WeChat not installed
        assertNull(shadowOf(activity).peekNextStartedActivity());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // From here the pay request is expected to arrive as a started intent rather than as an
        // event.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        AdditionManager.evalPurchase(args("1", "300", "wechat"));
        Intent sent = null;
        // The intent appears only after the server round trip, so this polls for up to 10 seconds
        // and idles the main looper on each round.
        for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getPackage());
        // The stub server's prepay id is "wx" followed by its second pre-order entry.
        assertEquals("wx" + server.preOrders.get(1), sent.getStringExtra("prepayId"));
        assertEquals("com.privirix.newson3.gem300", server.received.get(1).get("sku"));
        Map<String, String> fields = new HashMap<String, String>();
        // Each server-side field name is paired with the intent extra it travels in; the loop maps
        // every even-indexed name to the value of the extra named after it, so the stub server can
        // recompute the signature.
        String[] names = {"appid", "appId", "partnerid", "partnerId", "noncestr", "nonceStr",
                "timestamp", "timeStamp", "package", "packageValue", "prepayid", "prepayId"};
        for (int i = 0; i < names.length; i += 2) {
            fields.put(names[i], sent.getStringExtra(names[i + 1]));
        }
        assertEquals("wx0123456789abcdef", fields.get("appid"));
        assertEquals(PurchaseServer.sign(fields), sent.getStringExtra("sign"));
        // Handing the request to the app raises no purchase event within this short wait.
        assertNull(awaitPurchase(200));
    }
}
