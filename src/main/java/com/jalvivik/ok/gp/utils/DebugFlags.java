package com.jalvivik.ok.gp.utils;

/**
 * Whether the SDK writes its debug logs; switched by OkSpin.debug.
 */
public enum DebugFlags {
    Singleton;

    /**
     * volatile, so a change made on one thread is seen by the others without locking.
     */
    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
