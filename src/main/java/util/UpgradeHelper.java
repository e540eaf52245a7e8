package util;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.app.Activity;

public class UpgradeHelper {
    public static void showStealthMode(Activity activity) {
    }

    public static void showUpgradeScreen(Activity activity) {
    }
}
