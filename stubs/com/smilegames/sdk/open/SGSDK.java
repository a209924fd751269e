// Stand-in for the SmileGames billing SDK: there is no billing service here, so every pay is
// answered unpaid through the registered callback.
package com.smilegames.sdk.open;

public class SGSDK {

    private static final int UNPAID = 0;

    private static SGCallback callback;

    public static void setCallback(SGCallback sgCallback) {
        callback = sgCallback;
    }

    public static void pay(String payCode) {
        callback.sgCallback(UNPAID, payCode, null, "no billing service");
    }
}
