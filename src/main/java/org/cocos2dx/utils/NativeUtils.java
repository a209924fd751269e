/*
 * Bridges Lua game code to a payment SDK and to device telephony info. The constructor stores the
 * activity in a static field and caches the IMEI, the IMSI and an operator code, so it must run
 * before any static method is called. pay saves the purchase details in static fields and starts
 * SGSDK.pay on the UI thread. sgCallback later reads those fields back and shows a toast. It then
 * either hands a JSON result to the waiting Lua function on the GL thread or, when no Lua function
 * is waiting, queues the purchased code in payList for getPayList.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.smilegames.sdk.open.SGCallback;
import com.smilegames.sdk.open.SGSDK;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.MyActivity;

public class NativeUtils implements SGCallback {

    public static MyActivity activity;

    // communications of lua and java
    static int mLuaCallbackFunction = -1;
    // communication sense code
    static String mPayCode;
    /**
     * Echoed back in the result map together with mPayCode; only the code itself is passed to the
     * SDK.
     */
    static int mRandNum, mKind;
    /**
     * Holds successful purchases that arrived while no Lua function was waiting. The keys are "1",
     * "2" and so on in order of arrival, and the values are the SDK's payCode.
     */
    static int payIndex = 0;
    static final HashMap<String, Object> payList = new HashMap<String, Object>();
    private static final int isTest = 2;

    public NativeUtils(MyActivity activity) {
        this.activity = activity;
        operator = getOperatorByImsi(getImsi(this.activity));
        imei = getImei(this.activity);
    }

    /**
     * Overwrites the pending purchase state. If a second pay call comes before the first callback,
     * that callback reports the second call's code, rand and kind.
     */
    public static void pay(final String code, final int rand, final int luaCallbackFunction, int kind) {
        mPayCode = code;
        mRandNum = rand;
        mKind = kind;
        mLuaCallbackFunction = luaCallbackFunction;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("sdk pay....");
                SGSDK.pay(code);
            }
        });
    }

    /**
     * A payResult of 1 counts as success. The result map takes its code from the stored mPayCode,
     * while payList stores the SDK's payCode argument.
     */
    @Override
    public void sgCallback(final int payResult, final String payCode, final String orderId, final String errorInfo) {
        System.out.println("pay call back....");

        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("result", payResult);
        data.put("payCode", mPayCode);
        data.put("randNum", mRandNum);
        data.put("orderID", orderId);
        data.put("kind", mKind);
        data.put("errorInfo", errorInfo);

        // Toasts need the UI thread, and payIndex and payList are also updated there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (payResult == 1) {
                    Toast.makeText(activity, "购买成功", Toast.LENGTH_LONG).show();
                    // -1 means no Lua function is waiting for this result, so the purchase is kept
                    // for a later getPayList call.
                    if (mLuaCallbackFunction == -1) {
                        payIndex++;
                        String indexStr = String.valueOf(payIndex);
                        System.out.println("indexStr == " + indexStr);
                        payList.put(indexStr, payCode);
                    }
                } else {
                    Toast.makeText(activity, "购买失败", Toast.LENGTH_LONG).show();
                }
            }
        });

        activity.runOnGLThread(new Runnable() {
            public void run() {
                // The handle is released after one call, so each registered Lua function receives
                // at most one result.
                if (mLuaCallbackFunction != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaCallbackFunction, hashMapToJson(data));
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(mLuaCallbackFunction);
                }
            }
        });
    }

    /**
     * Sends every queued purchase to Lua as JSON, e.g. {"1":"codeA","2":"codeB"}. Entries are
     * never removed, so later calls return them again.
     */
    public static void getPayList(final int luaCallbackFunction) {
        System.out.println("getPayLis-->>");
        activity.runOnGLThread(new Runnable() {
            public void run() {
                String json = "{}";
                // hashMapToJson needs at least one entry, so an empty list sends the literal {}
                // instead.
                if (payList.size() > 0) {
                    json = hashMapToJson(payList);
                }
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, json);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
            }
        });

    }

    /**
     * Builds a flat JSON object by string concatenation. Each value is written as a quoted string
     * via toString, with null written as "", and key order follows HashMap iteration. For
     * {result=1} the output is {"result":"1"}.
     */
    public static String hashMapToJson(HashMap<String, Object> data) {

        String ret = "{";
        for(Map.Entry<String, Object> item: data.entrySet()) {
            ret += "\"" + item.getKey() + "\":";
            ret += '"';
            ret += (item.getValue() == null ? "" : item.getValue().toString()) + '"';
            ret += ",";
        }
        // Cuts off the trailing comma. An empty map has no comma and lastIndexOf returns -1, so
        // callers must pass a non-empty map.
        ret = ret.substring(0, ret.lastIndexOf(","));
        ret += "}";

        return ret;
    }

    /*
	 * 获取信息
	 */
    private static String imei = null;
    private static String imsi = null;
    private static String operator = null;
    public static final String UNKNOWN = "10";
    private static final String SIM_TYPE_CMCC = "00";
    private static final String SIM_TYPE_UNICOM = "01";
    private static final String SIM_TYPE_TELECOM = "02";

    /**
     * 获取IMEI
     *
     * @param context
     * @return IMEI
     */
    private static String getImei(Context context) {
        // Queries TelephonyManager only while the cached value is null or blank, so a null from
        // getDeviceId leads to a new query on the next call.
        if (imei == null || imei.trim().length() <= 0)
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return imei;
    }

    /**
     * 获取IMSI
     *
     * @param context
     * @return IMSI
     */
    private static String getImsi(Context context) {
        if (imsi == null || imsi.trim().length() <= 0)
            imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        return imsi;
    }

    /**
     * 通过imsi获取运营商
     *
     * @param imsi
     * @return 00：移动； 01：联通； 02：电信； 10：无imsi； null：其他
     */
    private String getOperatorByImsi(String imsi) {
        // A null IMSI yields UNKNOWN, a listed prefix yields one of the three SIM_TYPE codes, and
        // any other IMSI yields null, so the operator can be null.
        String simType = UNKNOWN;
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
                simType = SIM_TYPE_CMCC;
            else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009"))
                simType = SIM_TYPE_UNICOM;
            else if (imsi.startsWith("46003") || imsi.startsWith("46005"))
                simType = SIM_TYPE_TELECOM;
            else
                simType = null;
        }
        return simType;
    }

    public static String getOperator() {
        return operator;
    }

    /**
     * Returns an empty string for a missing value, unlike getOperator, which can return null.
     */
    public static String getImsi() {
        return imsi == null ? "" : imsi;
    }

    public static String getImei() {
        return imei == null ? "" : imei;
    }


    public static void getSimCardType(final int luaCallbackFunction) {
        activity.runOnGLThread(new Runnable() {
            public void run() {
                // operator is null when the IMSI prefix matched none of the listed ones; the
                // handle is released after this single call.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, operator);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
            }
        });

    }


}
