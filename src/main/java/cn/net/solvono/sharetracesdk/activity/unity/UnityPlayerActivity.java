/*
 * Hosts a Unity player view as the activity's content and forwards lifecycle, configuration,
 * memory, focus and input events to it, while also notifying CoreSDK at creation, on resume and on
 * activity results. onCreate builds the player only when UnityPlayer.currentActivity is null;
 * otherwise the activity finishes at once and mUnityPlayer stays null in that instance. Before
 * building the player it sets SDKApplication.ENGINE to "UNITY", which SDKCallbackManager reads to
 * choose where game callbacks go. The player calls back into this activity through
 * IUnityPlayerLifecycleEvents when it quits or unloads.
 */
package cn.net.solvono.sharetracesdk.activity.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.net.solvono.sharetracesdk.CoreSDK;
import cn.net.solvono.sharetracesdk.SDKApplication;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
    private static final String TAG = UnityPlayerActivity.class.getSimpleName();
    public UnityPlayer mUnityPlayer;

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only multiple-key events go straight to Unity; down and up arrive through onKeyDown and
        // onKeyUp.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? this.mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CoreSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.mUnityPlayer.configurationChanged(configuration);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The feature must be requested before content is set, so it comes before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The unity extra passes through updateUnityCommandLineArguments and is written back, so a
        // subclass overriding that hook can change the arguments before the player is built.
        String arguments = this.updateUnityCommandLineArguments(this.getIntent().getStringExtra("unity"));
        this.getIntent().putExtra("unity", arguments);
        // When UnityPlayer.currentActivity is already set, this instance finishes instead of
        // creating a second player.
        if (UnityPlayer.currentActivity != null) {
            this.finish();
        } else {
            // Set before the player and CoreSDK start, so SDKCallbackManager routes callbacks sent
            // from then on to Unity.
            SDKApplication.ENGINE="UNITY";
            this.mUnityPlayer = new UnityPlayer(this, this);
            this.setContentView(this.mUnityPlayer);
            this.mUnityPlayer.requestFocus();
            // CoreSDK is initialised only after the player view is set as content and has
            // requested focus.
            CoreSDK.getInstance().init(this);
        }
    }

    public void onDestroy() {
        // mUnityPlayer is null when onCreate finished early, so destroy is skipped in that case.
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.destroy();
        }

        super.onDestroy();
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    public void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        this.setIntent(intent);
        this.mUnityPlayer.newIntent(intent);
    }

    public void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
    }

    public void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
        CoreSDK.getInstance().onResume(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed on, as a low-memory signal; other trim levels
        // reach only the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }

    }

    public void onUnityPlayerQuitted() {
        // When the player quits, the whole process is killed, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onUnityPlayerUnloaded() {
        // After unload the task is moved to the background, so the process and activity stay
        // alive.
        this.moveTaskToBack(true);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Hook for subclasses to rewrite the unity command-line extra; this version returns the input
     * unchanged, null included.
     */
    public String updateUnityCommandLineArguments(String arguments) {
        return arguments;
    }
}
