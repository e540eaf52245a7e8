/*
 * Moves encrypted videos from the VL format to VL2 and schedules the background work that drives
 * it. migrate decrypts one VL file to a copy beside it without an extension, then re-encrypts that
 * copy to a VL2 file, and does the same for a thumbnail of the same name. checkForCompletion scans
 * the root folders for VL files that remain. A true preference flag stops startAlarmService from
 * scheduling. A second alarm sends a daily broadcast for a promo notification.
 */
package com.obbemex.videolocker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obbemex.videolocker.filters.FolderFilter;
import com.obbemex.videolocker.filters.VideoLockerOneExtensionFilter;
import com.obbemex.videolocker.service.EIQWakefulReceiver;
import com.obbemex.videolocker.service.MigrationService;

import encryption.VideoEncryptionDelegator;
import encryption.VideoFileExtension;

import java.io.File;
import java.util.Calendar;

import library.FileUtils;

import org.apache.commons.io.FilenameUtils;

public class MigrationUtils {

    private static final String TAG = MigrationUtils.class.getSimpleName();
    /**
     * Used as the request code of the promo PendingIntent, so the cancel in
     * startAlarmServicePromoNotification matches an alarm set earlier with the same intent.
     */
    public static int PROMO_NOTIFICATION_ID = 999;
    private VideoEncryptionDelegator mEncDelegator;

    public MigrationUtils(Context context) {
        mEncDelegator = new VideoEncryptionDelegator(context);
    }

    /**
     * Reads false until true is stored under this key in the default preferences.
     */
    public static boolean isMigrationCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "PREFS_MIGRATION_STATUS_COMPLETE", false);
    }

    public static void startAlarmService(Context context) {
        if (isMigrationCompleted(context)) {
            return; // if migration completed then service is not needed
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MigrationService.class);
        // Request code 0 and the same intent identify this PendingIntent, so the cancel below
        // clears an alarm from an earlier call before a new one is set.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);
        if (alarm != null) {
            alarm.cancel(pendingIntent);
        }
        // Only the date and hour change, so the current minutes are kept. Called at 14:20, the
        // alarm first fires at 03:20 the next day, then about once a day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        // Both branches repeat daily with RTC_WAKEUP; only versions above KitKat use the inexact
        // call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Returns false as soon as any subfolder of the root holds a file the VL filter accepts. A
     * root that cannot be listed counts as complete.
     */
    public boolean checkForCompletion() {
        String rootPath = Common.getRootPath();
        File[] folders = new File(rootPath).listFiles(new FolderFilter());
        if (folders != null) {
            for (File folder : folders) {
                File[] videosV1File = folder.listFiles(new VideoLockerOneExtensionFilter());
                if (videosV1File.length > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false without touching anything for missing files, non-regular files and files
     * without the VL extension. The result reflects the decryption and the re-encryption to VL2.
     * Thumbnail handling does not change it.
     */
    public boolean migrate(String rootPath, File originalFile) {
        if (originalFile == null || !originalFile.exists() || !originalFile.isFile()) {
            return false;
        }
        // check if file has the VL extension
        if (!hasVLOneExtension(originalFile)) {
            return false;
        }
        String fileName = originalFile.getName();
        String originalFilePath = originalFile.getPath();
        // The destination file without file extension
        String destinationFilePath = FileUtils.getFileNameWithoutExt(originalFile.getPath());
        // The VL2 path is the extension-less path plus the VL2 extension, so the plain copy and
        // the new file differ only by that suffix.
        String newDestinationFilePath = destinationFilePath + VideoFileExtension.VL2.extWithDot();

        log("migrate: filename = " + fileName);
        log("migrate: originalFilePath = " + originalFilePath);
        log("migrate: destinationFilePath = " + destinationFilePath);
        log("migrate: newDestinationFilePath = " + newDestinationFilePath);

        // The VL2 encryption runs only after a successful decrypt, and its outcome then becomes
        // the return value.
        boolean isSuccess = mEncDelegator.decryptFile(originalFilePath, destinationFilePath);
        String status = isSuccess ? "success" : "failed";
        if (isSuccess) {
            log("migrate: decrypting " + originalFilePath + " to " + destinationFilePath
                    + " success");
            VideoFileExtension currentExt = VideoFileExtension.VL2;
            isSuccess = mEncDelegator.encryptFile(currentExt, destinationFilePath,
                    newDestinationFilePath);
            log("migrate: encrypting " + fileName + " to " + newDestinationFilePath + " success");
            // check if thumbnail exist
            log("migrate: Checking thumbnails");
            // The thumbnail is looked up under the root's thumbs folder by the full original file
            // name, extension included.
            String originalThumbsPath = Common.getThumbsPath(rootPath) + "/" + fileName;
            log("migrate: originalThumbsPAth = " + originalThumbsPath);
            File originalThumbs = new File(originalThumbsPath);
            if (originalThumbs.exists()) {
                log("migrate: thumbnails for " + fileName + " exist");
                String thumbsDestinationPath = FileUtils.getFileNameWithoutExt(originalThumbs
                        .getPath());
                String newThumbsDestinationFilePath = FileUtils.getFileNameWithoutExt(originalThumbs
                        .getPath())
                        + VideoFileExtension.VL2.extWithDot();
                log("migrate: decrypting thumbnails file from " + originalThumbsPath + "  to "
                        + thumbsDestinationPath);
                boolean result = mEncDelegator
                        .decryptFile(originalThumbsPath, thumbsDestinationPath);
                if (result) {
                    log("migrate: encrypting thumbnails file from " + thumbsDestinationPath
                            + "  to " + newThumbsDestinationFilePath);
                    mEncDelegator.encryptFile(currentExt, thumbsDestinationPath,
                            newThumbsDestinationFilePath);
                } else {
                    log("migrate: thumbs processing successfully");
                }
            }
        }
        log("migrate: " + fileName + " " + status);
        return isSuccess;
    }

    private boolean hasVLOneExtension(File file) {
        // Compares case-sensitively against the VL extension without its dot, so an extension in
        // other letter case is rejected.
        String ext = FilenameUtils.getExtension(file.getAbsolutePath());
        if (ext == null) {
            return false;
        }
        return VideoFileExtension.VL.extWithoutDot().equals(ext);
    }

    /**
     * Discards every message, so the log calls in migrate have no effect.
     */
    private void log(final String msg) {
    }

    /**
     * Set repeating alarm for 9 AM of the day
     */
    public static void startAlarmServicePromoNotification(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, EIQWakefulReceiver.class);
        // The request code and receiver intent identify this alarm, so the cancel below replaces
        // an earlier one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PROMO_NOTIFICATION_ID, i, 0);
        if (alarm != null) {
            alarm.cancel(pendingIntent);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour is set, so the first trigger is at 9 with the current minutes: today if
        // that is still ahead, else tomorrow (called at 14:20, it is 09:20 the next day).
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
