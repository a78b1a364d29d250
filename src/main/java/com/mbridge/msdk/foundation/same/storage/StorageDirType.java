package com.mbridge.msdk.foundation.same.storage;

/**
 * Kinds of storage directory; each is a folder of its own lower-case name.
 */
public enum StorageDirType {
    /**
     * Its folder is mbridge_other under the app's files dir.
     */
    MBRIDGE_OTHER
}
