// Stand-in for the SmileGames billing SDK's pay callback (see SGSDK).
package com.smilegames.sdk.open;

public interface SGCallback {

    void sgCallback(int payResult, String payCode, String orderId, String errorInfo);
}
