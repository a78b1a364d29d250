/*
 * Singleton that passes SDK events to the game engine named in SDKApplication.ENGINE, sending them
 * as Unity messages to an object named SDKCallbackManager, with the event name as the method and
 * the message as its argument. Unity also receives the event when ENGINE is any other value or
 * null; only "COCOS" drops it.
 */
package cn.net.solvono.sharetracesdk.bridge;

import android.util.Log;

import cn.net.solvono.sharetracesdk.SDKApplication;

import com.unity3d.player.UnityPlayer;

public class SDKCallbackManager {

    private static SDKCallbackManager manager=new SDKCallbackManager();

    private SDKCallbackManager() {

    }

    private void callbackToUnity(String eventDefine, String message){
        try {

            UnityPlayer.UnitySendMessage("SDKCallbackManager",eventDefine,message);
        } catch (NoClassDefFoundError | Exception  e) {
            Log.e("ShareTrace2Game","ShareTrace2Game::"+e.getMessage());
        }
    }

    public static SDKCallbackManager getInstance(){
        return manager;
    }

    public void callbackToGame(String eventDefine,String message){
        String engine = SDKApplication.ENGINE;
        if ("UNITY".equals(engine)) {
            callbackToUnity(eventDefine,message);
        } else if ("COCOS".equals(engine)) {
            // nothing is forwarded for Cocos
        } else {
            callbackToUnity(eventDefine,message);
        }
    }
}
