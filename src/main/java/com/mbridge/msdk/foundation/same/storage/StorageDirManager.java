package com.mbridge.msdk.foundation.same.storage;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Directories under the app's files dir, one per StorageDirType.
 */
public final class StorageDirManager {
    private static Context appContext;

    private StorageDirManager() {
    }

    public static void init(Context context) {
        // Calling init again replaces the context; later calls use the last one.
        appContext = context.getApplicationContext();
    }

    /**
     * Path of the type's directory, created when missing. Needs init first.
     */
    public static String getDirPath(StorageDirType type) {
        // Locale.US fixes the lower-casing, so MBRIDGE_OTHER is always mbridge_other, whatever the
        // device locale.
        File dir = new File(appContext.getFilesDir(), type.name().toLowerCase(Locale.US));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
