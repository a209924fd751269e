/*
 * Starts the game's Cocos2d-x activity and, after the engine's own onCreate has run, registers a
 * NativeUtils built on this activity as the billing SDK's pay callback.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.smilegames.sdk.open.SGSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.NativeUtils;

public class MyActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SGSDK.setCallback(new NativeUtils(this));
    }
}
