package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.cocos2dx.lua.MyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Starts MyActivity as Android would and calls NativeUtils as Lua would. */
@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    /** Clears the IMSI and IMEI that NativeUtils cached in an earlier test, then starts the game. */
    private MyActivity start(String imsi, String imei) throws Exception {
        for (String name : new String[] {"imsi", "imei"}) {
            Field field = NativeUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setSubscriberId(imsi);
        phone.setDeviceId(imei);
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    @Test
    public void startReadsOperatorImsiAndImei() throws Exception {
        start("460011234567890", "867530912345678");
        assertEquals("01", NativeUtils.getOperator());
        assertEquals("460011234567890", NativeUtils.getImsi());
        assertEquals("867530912345678", NativeUtils.getImei());
    }
}
