// Stand-in for the Cocos2d-x engine's Lua-Java bridge, which no registry serves: there is no Lua
// here, so each call and release is printed on standard output to show what Lua got.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    /**
     * Returns nothing here, unlike the engine's native method, which returns an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("lua function " + luaFunctionId + " <- " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        System.out.println("lua function " + luaFunctionId + " released");
    }
}
