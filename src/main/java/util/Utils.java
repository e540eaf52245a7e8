/*
 * Nested holder classes, each with one static device query or action. They keep no state and read
 * from the Context or Build at the moment of the call.
 */
package util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

public class Utils {

    public static class GoogleAccount {
        /** The email of the device's first Google account, or null when it has none. */
        public static String getGoogleAccounts(Context context) {
            // Only accounts of type com.google are requested; when there are several, the account
            // manager's order decides which one counts as first.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        }
    }

    public static class Orientation {
        public static boolean isLandScaple(Context context) {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public static class Devices {
        public static boolean isAmazonKindle() {
            // The comparison ignores case, so a manufacturer string of "amazon" also matches.
            return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }

    public static class SamsungAppStore {
        /** Opens a Samsung app store link; throws ActivityNotFoundException when none handles it. */
        public static void startSamsungAppStore(Context context, String uri) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }

    public static class AppsManager {
        public static boolean isAppInstalled(Context context, String packageName) {
            try {
                // A successful lookup means the package is installed; NameNotFoundException is the
                // not-installed answer rather than an error.
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
