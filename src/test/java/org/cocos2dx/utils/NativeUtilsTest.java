/*
 * Starts MyActivity through Robolectric and calls NativeUtils' static methods directly. Standard
 * output is captured so each test can see the value every Lua function id received and that it was
 * released afterwards. NativeUtils keeps state in static fields (imsi, imei, payList, payIndex)
 * that outlive a single test, so tests reset them before starting the activity. The IMSI and IMEI
 * come from the shadowed TelephonyManager.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.cocos2dx.lua.MyActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Starts MyActivity as Android would and calls NativeUtils as Lua would. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    private static final String IMEI = "867530912345678";
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty buffer.
     */
    private final ByteArrayOutputStream lua = new ByteArrayOutputStream();
    /**
     * Kept so restoreOut can put the real stream back; otherwise later tests would keep printing
     * into an earlier test's buffer.
     */
    private final PrintStream out = System.out;

    @Before
    public void captureBridge() {
        // Autoflush makes each println land in the buffer at once.
        System.setOut(new PrintStream(lua, true));
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    /** Clears the IMSI and IMEI that NativeUtils cached in an earlier test, then starts the game. */
    private MyActivity start(String imsi, String imei) throws Exception {
        // The fields are static, so set takes a null target; without clearing them, a later start
        // would see values from an earlier test.
        for (String name : new String[] {"imsi", "imei"}) {
            Field field = NativeUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // These are set before the activity is built, so anything that reads the phone during or
        // after startup sees them.
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setSubscriberId(imsi);
        phone.setDeviceId(imei);
        // setup() runs the activity's create, start and resume, so MyActivity.onCreate registers
        // NativeUtils with SGSDK.
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    private void assertLuaGot(int fn, String value) {
        String got = lua.toString();
        // The value line must be directly followed by the release line for the same id, so a value
        // sent without a release, or a release before the value, fails. On failure the message
        // shows all captured output.
        assertTrue(got, got.contains("lua function " + fn + " <- " + value + "\nlua function " + fn + " released\n"));
    }

    @Test
    public void startReadsOperatorImsiAndImei() throws Exception {
        start("460011234567890", IMEI);
        assertEquals("01", NativeUtils.getOperator());
        assertEquals("460011234567890", NativeUtils.getImsi());
        assertEquals(IMEI, NativeUtils.getImei());
    }

    @Test
    public void payWithLuaFunctionSendsTheUnpaidAnswer() throws Exception {
        start("460011234567890", IMEI);
        // Arguments are pay code, randNum 42, Lua function 7 and kind 3. The SGSDK stub answers
        // unpaid, so the JSON has result "0", an empty orderID and the stub's errorInfo.
        NativeUtils.pay("P001", 42, 7, 3);
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertLuaGot(7, "{\"result\":\"0\",\"orderID\":\"\",\"kind\":\"3\",\"randNum\":\"42\","
                + "\"errorInfo\":\"no billing service\",\"payCode\":\"P001\"}");
    }

    @Test
    public void payWithoutLuaFunctionKeepsPaidCodesForGetPayList() throws Exception {
        // Both are public statics, reset so the list numbering starts again at 1.
        NativeUtils.payList.clear();
        NativeUtils.payIndex = 0;
        MyActivity activity = start("460011234567890", IMEI);
        NativeUtils.getPayList(5);
        assertLuaGot(5, "{}");

        // A function id of -1 sends nothing to Lua, and the unpaid answer adds nothing to payList.
        NativeUtils.pay("P001", 1, -1, 0);
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertTrue(NativeUtils.payList.isEmpty());
        // Calling sgCallback with payResult 1 stands for a paid answer, which SGSDK never sends
        // here.
        NativeUtils sdkCallback = new NativeUtils(activity);
        sdkCallback.sgCallback(1, "P001", "order1", null);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        NativeUtils.pay("P002", 2, -1, 0);
        sdkCallback.sgCallback(1, "P002", "order2", null);

        NativeUtils.getPayList(6);
        // Paid codes are keyed "1", "2" in the order they were paid.
        assertLuaGot(6, "{\"1\":\"P001\",\"2\":\"P002\"}");
    }

    @Test
    public void getSimCardTypeSendsTheOperator() throws Exception {
        start("460031234567890", IMEI);
        NativeUtils.getSimCardType(9);
        // The operator is sent as a plain string, not JSON.
        assertLuaGot(9, "02");
    }

    @Test
    public void operatorFollowsTheImsiPrefix() throws Exception {
        start("460001234567890", IMEI);
        assertEquals("00", NativeUtils.getOperator());
        start("460031234567890", IMEI);
        assertEquals("02", NativeUtils.getOperator());
        // An IMSI without a recognised prefix gives null, not UNKNOWN.
        start("310260123456789", IMEI);
        assertNull(NativeUtils.getOperator());
        // Without an IMSI or IMEI, the operator is UNKNOWN and both getters return empty strings.
        start(null, null);
        assertEquals(NativeUtils.UNKNOWN, NativeUtils.getOperator());
        assertEquals("", NativeUtils.getImsi());
        assertEquals("", NativeUtils.getImei());
    }
}
