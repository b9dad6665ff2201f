/*
 * Exercises GameTracker's player calls against the shared test collector. A static flag lets
 * @Before run init and the first login only on its first run, so every test sees the same tracker
 * state and the records of earlier tests. Assertions therefore filter by ids unique to each test,
 * or wait for a last record before counting. The tests cover login records and the user count,
 * level events and their cost_time, server events, and charges from payOrder and from startOrder
 * with finishOrder. They include repeats, empty ids, and cancelled or unknown orders.
 */
package com.d.tyrantdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.d.tyrantdb.GameTracker.Gender;
import com.d.tyrantdb.GameTracker.UserType;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTrackerPlayerTest {
    private static boolean started;

    @Before
    public void initAndLoginOnce() throws Exception {
        if (!started) {
            started = true;
            Records.start();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GameTracker.init(activity, "app", null, null, false);
            GameTracker.setUser("player-1", UserType.TGTTypeRegistered, Gender.TGTSexFemale, 20, "Ann");
        }
    }

    private static void login(String userId) {
        GameTracker.setUser(userId, UserType.TGTTypeAnonymous, Gender.TGTSexUnknown, 0, null);
    }

    private static void pay(String orderId) {
        // Product, currency and payment stay null; for the empty order id the undefined test
        // expects them sent as "undefined".
        GameTracker.payOrder(orderId, null, 100, null, 10, null);
    }

    @Test
    public void loginSendsUserIdentifyLoginsAndUserCount() throws Exception {
        JSONObject user = Records.await(1, "identify", "\"identify\":\"player-1\"").get(0);
        JSONObject properties = user.getJSONObject("properties");
        assertEquals("user", properties.getString("identifyType"));
        assertEquals("Ann", properties.getString("user_name"));
        assertEquals(1, properties.getInt("user_type"));
        // The player id is the record's identity, not a property.
        assertFalse(properties.has("user_id"));
        Records.await(1, "event", "\"identify\":\"player-1\"", "\"name\":\"login\"");
        // Each login is sent twice: once under the player's identity, and once under the device
        // identity with user_id.
        Records.await(1, "event", "\"name\":\"login\"", "\"user_id\":\"player-1\"", "\"identifyType\":\"mobile\"");
        Records.await(1, "identify", "\"user_count\":1");
    }

    @Test
    public void sameUserSendsLoginsOnlyAndUserCountCountsDistinctUsers() throws Exception {
        Records.await(1, "identify", "\"user_count\":1");
        // A repeat login adds only login events, one on each identity.
        login("player-1");
        Records.await(2, "event", "\"name\":\"login\"", "\"user_id\":\"player-1\"");
        Records.await(2, "event", "\"identify\":\"player-1\"", "\"name\":\"login\"");
        login("player-2");
        Records.await(1, "identify", "\"user_count\":2");
        assertEquals(1, Records.find("identify", "\"identify\":\"player-1\"").size());
        // Neither a second user identify nor a second count of 1 is expected.
        assertEquals(1, Records.find("identify", "\"user_count\":1").size());
    }

    @Test
    public void levelIsSent() throws Exception {
        GameTracker.setLevel(5);
        // The trailing comma stops level 5 from matching levels such as 50 or 55.
        Records.await(1, "event", "\"name\":\"level\"", "\"level\":5,");
    }

    @Test
    public void costTimeOnlyWhenTheLevelRisesByOne() throws Exception {
        // Only 23 is one above the level set just before it (22), so only its event is expected to
        // carry cost_time. 22 and 25 skip a level, and 20 follows whatever level an earlier test
        // left.
        for (int level : new int[] { 20, 22, 23, 25 }) {
            GameTracker.setLevel(level);
        }
        for (int level : new int[] { 20, 22, 23, 25 }) {
            JSONObject record = Records.await(1, "event", "\"level\":" + level + ",").get(0);
            assertEquals(level == 23, record.getJSONObject("properties").has("cost_time"));
        }
    }

    @Test
    public void serverIsSent() throws Exception {
        GameTracker.setServer("server-1");
        Records.await(1, "event", "\"name\":\"server\"", "\"server\":\"server-1\"");
    }

    @Test
    public void paymentSendsChargeToMobileAndUser() throws Exception {
        GameTracker.payOrder("pay-1", "gems", 600, "CNY", 60, "card");
        // Each charge goes out twice, once on the device identity and once on the user identity.
        List<JSONObject> charges = Records.await(2, "event", "\"name\":\"charge\"", "\"order_id\":\"pay-1\"");
        assertTrue(charges.toString().contains("\"identifyType\":\"mobile\""));
        assertTrue(charges.toString().contains("\"identifyType\":\"user\""));
        assertEquals(600, charges.get(0).getJSONObject("properties").getLong("amount"));
    }

    @Test
    public void sameOrderTwiceIsChargedOnceAndAnEmptyIdIsUndefined() throws Exception {
        pay("pay-2");
        // Paying the same order id again is expected to send nothing more.
        pay("pay-2");
        pay("");
        pay("pay-3");
        // Records arrive in call order, so once pay-3's records are in, the counts for the earlier
        // orders are final.
        Records.await(2, "event", "\"order_id\":\"pay-3\"");
        assertEquals(2, Records.find("event", "\"order_id\":\"pay-2\"").size());
        JSONObject undefined = Records.await(2, "event", "\"order_id\":\"undefined\"").get(0);
        assertEquals("undefined", undefined.getJSONObject("properties").getString("product"));
        assertEquals("undefined", undefined.getJSONObject("properties").getString("currency_type"));
        assertEquals("undefined", undefined.getJSONObject("properties").getString("payment"));
    }

    @Test
    public void finishedOrderIsCharged() throws Exception {
        GameTracker.startOrder("order-1", "coins", 300, "CNY", 30, "card");
        GameTracker.finishOrder("order-1");
        Records.await(2, "event", "\"name\":\"charge\"", "\"order_id\":\"order-1\"", "\"product\":\"coins\"");
    }

    @Test
    public void finishingTwiceCancelledOrUnknownOrdersGiveNoMoreCharges() throws Exception {
        // order-2 is finished twice, order-3 is cancelled before finishing, and order-4 is never
        // started. Only order-2's first finish should charge.
        GameTracker.startOrder("order-2", null, 300, null, 30, null);
        GameTracker.finishOrder("order-2");
        GameTracker.finishOrder("order-2");
        GameTracker.startOrder("order-3", null, 300, null, 30, null);
        GameTracker.cancelOrder("order-3", "changed mind");
        GameTracker.finishOrder("order-3");
        GameTracker.finishOrder("order-4");
        pay("order-5");
        // order-5 is paid last so that its records show the earlier calls have all arrived.
        Records.await(2, "event", "\"order_id\":\"order-5\"");
        assertEquals(2, Records.find("event", "\"order_id\":\"order-2\"").size());
        assertEquals(0, Records.find("event", "\"order_id\":\"order-3\"").size());
        assertEquals(0, Records.find("event", "\"order_id\":\"order-4\"").size());
    }
}
