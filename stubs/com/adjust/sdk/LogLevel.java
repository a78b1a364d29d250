/*
 * Stand-in for the Adjust attribution SDK's log levels (the SDK can't be had here); only the level
 * the project uses.
 */
package com.adjust.sdk;

public enum LogLevel {
    WARN
}
