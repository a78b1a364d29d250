package com.mbridge.msdk.foundation.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileTool {

    private FileTool() {
    }

    /**
     * Writes the bytes to the file, replacing its content.
     */
    public static void writeBytes(byte[] data, File file) throws IOException {
        // FileOutputStream creates or truncates the file; the parent folder must already exist.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
