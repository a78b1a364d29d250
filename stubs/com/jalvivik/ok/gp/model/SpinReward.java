/*
 * Stand-in for the reward summary of the OkSpin interactive ad SDK, which can't be had here:
 * the amount earned, shown to the game as JSON.
 */
package com.jalvivik.ok.gp.model;

public class SpinReward {
    private final int amount;

    public SpinReward(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "{\"amount\":" + amount + "}";
    }
}
