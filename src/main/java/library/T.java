/*
 * Thin static helpers that show a short toast from either a string resource id or plain text, and
 * write debug log lines under one fixed tag.
 */
package library;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/** Toasts and log lines. */
public class T {
    private static final String TAG = "VideoLocker";

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
