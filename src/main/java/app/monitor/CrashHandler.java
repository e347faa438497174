/*
 * Puts itself in the uncaught-exception chain when first obtained. It tells the listener onExit,
 * then passes the exception on to the handler that was the default before it.
 */
package app.monitor;

import androidx.annotation.NonNull;

/**
 * app 异常退出监听器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private AppStateListener listener;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private static volatile CrashHandler instance;

    private CrashHandler() {
        // The previous default is captured before being replaced, so the chain is kept; nothing is
        // hooked until getDefault is first called.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getDefault() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void setListener(AppStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        try {
            if (listener != null) {
                listener.onExit();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // In finally, so the previous handler still runs when onExit throws; if there was
            // none, nothing more happens.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }
}
