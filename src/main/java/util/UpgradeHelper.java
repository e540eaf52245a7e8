/*
 * Shows an upgrade dialog, titled either for the stealth-mode setting or for a general upgrade,
 * whose positive button opens the store listing. openStore picks the Samsung store for the Samsung
 * build and otherwise fires a view intent at the market URI. When no activity can handle the
 * intent, it shows a long toast instead of crashing.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.obbemex.videolocker10.Constants;
import com.obbemex.videolocker10.R;

/** The LITE build's upgrade prompts; the upgrade opens the PRO version in the build's store. */
public class UpgradeHelper {
    public static void showStealthMode(Activity activity) {
        showPrompt(activity, R.string.prefs_stealth_mode);
    }

    public static void showUpgradeScreen(Activity activity) {
        showPrompt(activity, R.string.prefs_upgrade);
    }

    /**
     * The activity is final because the click listener captures it; the negative button has no
     * listener, so it only dismisses the dialog.
     */
    private static void showPrompt(final Activity activity, int title) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore(activity);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void openStore(Activity activity) {
        try {
            // The store is chosen by the build constant, not by the device the app runs on.
            if (Constants.APP_BUILD == Constants.BUILD.SAMSUNG) {
                Utils.SamsungAppStore.startSamsungAppStore(activity, Constants.SAMSUNG_APPSTORE_URI);
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.MARKET_URI)));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.msg_activity_not_found, Toast.LENGTH_LONG).show();
        }
    }
}
