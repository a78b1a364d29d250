/*
 * Checks that WebCheckEnvManager.saveEnvJs writes its script to
 * mbridge_other/web_check_env_js_file.txt under the files directory, replacing any earlier
 * content, and that a failed write is logged under its tag with the file's name. The assertions
 * poll, since the write may finish after the call returns.
 */
package com.mbridge.msdk.webcheck;

import static cn.net.solvono.sharetracesdk.GameHost.await;
import static cn.net.solvono.sharetracesdk.GameHost.logs;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCheckEnvManagerTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final File file = new File(ctx.getFilesDir(), "mbridge_other/web_check_env_js_file.txt");

  @Test
  public void saveReplacesEarlierFile() throws Exception {
    WebCheckEnvManager m = new WebCheckEnvManager(ctx);
    m.saveEnvJs("first script");
    assertTrue(await(() -> read().equals("first script")));
    // The second script is shorter than the first, so reading exactly "js2" proves the file is
    // replaced rather than partly overwritten.
    m.saveEnvJs("js2");
    assertTrue(await(() -> read().equals("js2")));
  }

  @Test
  public void failedWriteIsLogged() throws Exception {
    // A directory with a child now occupies the file's path, so the write must fail.
    assertTrue(new File(file, "x").mkdirs());
    new WebCheckEnvManager(ctx).saveEnvJs("js");
    assertTrue(await(() -> logs(WebCheckEnvManager.getTag()).stream().anyMatch(l -> l.contains(file.getName()))));
  }

  /**
   * Returns "" while the file is missing or unreadable, so the await loops keep polling instead of
   * throwing.
   */
  private String read() {
    try {
      return Files.readString(file.toPath());
    } catch (Exception e) {
      return "";
    }
  }
}
