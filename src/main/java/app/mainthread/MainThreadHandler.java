/*
 * One Handler bound to the main looper, shared so that posted runnables can later be removed from
 * the same queue.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

}
