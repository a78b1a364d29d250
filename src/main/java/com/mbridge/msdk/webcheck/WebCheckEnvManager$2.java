package com.mbridge.msdk.webcheck;

import com.mbridge.msdk.foundation.same.storage.StorageDirType;
import com.mbridge.msdk.foundation.same.storage.StorageDirManager;
import com.mbridge.msdk.foundation.tools.FileTool;
import com.mbridge.msdk.foundation.tools.LogTool;

import java.io.File;

final class WebCheckEnvManager$2 implements Runnable {
    final WebCheckEnvManager this$0;
    final java.lang.String val$content;

    WebCheckEnvManager$2(WebCheckEnvManager webcheckenvmanager, java.lang.String s)
    {
        this$0 = webcheckenvmanager;
        val$content = s;
    }

    @Override
    public final void run()
    {
        try
        {
            String web_check_env_js_file_path = StorageDirManager.getDirPath(StorageDirType.MBRIDGE_OTHER);
            File file = new File(web_check_env_js_file_path, "web_check_env_js_file.txt");
            if (file.exists())
            {
                // Any existing file is removed first, so each run replaces the saved content
                // rather than adding to it; a failed delete is ignored and the write below still
                // runs.
                file.delete();
            }
            // getBytes() with no argument uses the platform default charset.
            FileTool.writeBytes(val$content.getBytes(), file);
        }
        catch (Exception exception)
        {
            // Failures are only logged, so the caller never learns the content was not saved.
            LogTool.log(WebCheckEnvManager.getTag(), exception.getMessage());
        }
    }
}
