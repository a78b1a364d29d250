/*
 * Keeps placement icon views in a transparent overlay laid over the Unity activity. Every view
 * operation is posted to a main-looper handler, so callers on other threads never touch views
 * directly. createContainer adds the full-screen FrameLayout once. showIcon takes the view from
 * OkSpin, moves it into that container at the given size and position, and stores it by placement
 * id. hideIcon uses that id to hide the view, so it has no effect until showIcon has stored a
 * view.
 */
package com.jalvivik.ok.gp.unity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvivik.ok.gp.OkSpin;
import com.jalvivik.ok.gp.utils.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class IconManager {
    /**
     * This map holds the last view shown for each placement id. It is read and written only inside
     * runnables on the main thread, so a plain HashMap is used.
     */
    private final Map<String, View> mIconViews;
    private final Handler mHandler;
    private FrameLayout mIconContainer;

    private IconManager() {
        mIconViews = new HashMap<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The holder creates the instance on the first getInstance call, and JVM class initialization
     * makes that creation happen once.
     */
    private static final class InstanceHolder {
        private static final IconManager INSTANCE = new IconManager();
    }

    static IconManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private int px2dip(float pxValue) {
        return (int) (DisplayMetrics.DENSITY_DEFAULT * pxValue
                / DeviceUtil.getDisplay(UnityPlayer.currentActivity).densityDpi + 0.5f);
    }

    synchronized void createContainer() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IconManager.class) {
                    // The null check means repeated onIconReady calls, one per placement, add only
                    // a single container.
                    if (mIconContainer == null) {
                        mIconContainer = new FrameLayout(UnityPlayer.currentActivity);
                        mIconContainer.setBackgroundColor(Color.TRANSPARENT);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // A transparent MATCH_PARENT container added with addContentView covers
                        // the whole screen above the existing content, and the game shows through
                        // it.
                        UnityPlayer.currentActivity.addContentView(mIconContainer, params);
                    }
                }
            }
        });

    }

    /**
     * 隐藏广告
     */
    void hideIcon(final String pid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                View view = mIconViews.get(pid);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    void showIcon(final String pid, final float width, final float height, final float x, final float y) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                View view = OkSpin.showIcon(pid);
                if (view != null) {
                    mIconViews.put(pid, view);
                    // A view still attached from an earlier showIcon has to be detached first,
                    // because addView throws IllegalStateException for a child that already has a
                    // parent.
                    if (view.getParent() != null) {
                        ViewGroup group = (ViewGroup) view.getParent();
                        group.removeView(view);
                    }
                    // Sizes are truncated to int pixels, for example 120.7 becomes 120.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
                    view.setX(x);
                    view.setY(y);
                    view.setVisibility(View.VISIBLE);
                    // mIconContainer must already have been created by createContainer for this
                    // call to work.
                    mIconContainer.addView(view, params);
                }
            }
        });
    }
}
