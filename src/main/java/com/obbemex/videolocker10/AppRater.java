package com.obbemex.videolocker10;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.content.Context;

public class AppRater {
    public static void app_launched(Context context) {
    }
}
