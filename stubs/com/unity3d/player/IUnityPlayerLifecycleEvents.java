/*
 * Stand-in for the Unity engine's player lifecycle interface (the engine can't be had here):
 * the player tells its host activity that it unloaded or quit.
 */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
