/*
 * Shows short toasts from any thread. Every overload ends in show(String), which posts the toast
 * to a main-looper Handler and uses the application context, so callers need no Activity. The
 * showToast, showMessage and showError variants only forward to show.
 */
package lib.common.base.util.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalterex.app.ui.MyApplication;

/**
 * Short toasts on the application context, posted to the main thread so any thread may call.
 */
public final class ToastUtil {

    /**
     * Bound to the main looper, so the Toast is created and shown on the UI thread whatever thread
     * calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        // The string is resolved on the calling thread. An unknown id throws
        // Resources.NotFoundException there, before anything is posted.
        Context context = MyApplication.getAppContext();
        show(context.getString(resId));
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showError(int resId) {
        show(resId);
    }
}
