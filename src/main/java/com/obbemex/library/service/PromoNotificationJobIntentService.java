package com.obbemex.library.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.obbemex.library.NotificationChannels;
import com.obbemex.library.Promo;
import com.obbemex.library.inapp.R;

/**
 * Strategy for showing Notifications
 * 
 * For non-full versions whose first run is completed:
 * If 3 days are remaining to the end of Promo, fire a notification. If 1 day is remaining
 * to the end of Promo, fire a notification. If Promotion is expired, reset the notification status.
 * 
 */
public abstract class PromoNotificationJobIntentService extends JobIntentService {

	private static final int PROMO_NOTIFICATION_ID = 20;
	public static final int JOB_ID = 1000;

	private Promo.NotificationManager pMgr = null;
	private NotificationManager mNM;

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Both managers are rebuilt for every work item, and showPromoNotification depends on them
		// being set here first.
		pMgr = new Promo.NotificationManager(getCurrentContext());
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Full versions and users who have not finished the first run get nothing, not even a
		// status reset.
		if (!isAppFullVersion(getCurrentContext()) && isFirstRunCompleted()) {
			showPromoNotification();
		}
	}

	private void showPromoNotification() {
		if (pMgr.hasPromo()) {
			Promo.Info promoInfo = pMgr.getPromoInfo();
			if (promoInfo == null)
				return;
			if (promoInfo.getNotificationType().equals(Promo.NotificationType.NONE))
				return;
			// An expired promo shows nothing and only resets the stored status to NONE.
			if (promoInfo.getNotificationType().equals(Promo.NotificationType.EXPIRED)) {
				pMgr.setCurrentNotificationStatus(Promo.NotificationType.NONE);
				return;
			}

			// building promotion message.
			StringBuilder message = new StringBuilder();
			// The message is built as, for example, "<fifty_percent_off> <premium_upgrade>! 3
			// <time_days> <remaining>."
			message.append(getString(R.string.fifty_percent_off)).append(" ");
			switch (promoInfo.getType()) {
			case SEASONAL:
				message.append(getString(R.string.lifetime_upgrade));
				break;
			default:
				message.append(getString(R.string.premium_upgrade));
				break;
			}
			message.append("!");

			// Records which reminder was sent, matching the countdown text added to the message.
			switch (promoInfo.getNotificationType()) {
			case THREE_DAYS_LEFT:
				message.append(" 3 " + getString(R.string.time_days));
				pMgr.setCurrentNotificationStatus(Promo.NotificationType.THREE_DAYS_LEFT);
				break;
			case ONE_DAY_LEFT:
				message.append(" 24 " + getString(R.string.time_hours));
				pMgr.setCurrentNotificationStatus(Promo.NotificationType.ONE_DAY_LEFT);
				break;
			}
			message.append(" " + getString(R.string.remaining) + ".");

			// The request code reuses the notification id, and FLAG_UPDATE_CURRENT makes a
			// matching earlier PendingIntent carry the latest getIntent() extras.
			PendingIntent contentIntent = PendingIntent.getActivity(getCurrentContext(), PROMO_NOTIFICATION_ID, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			String msString = message.toString();
			CharSequence contentTitle = getString(R.string.go_premium);
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), getLargeIcon());

			// Channels exist only from API 26. Creating a channel whose id already exists is
			// allowed, so this can run on every notification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            NotificationChannel notificationChannel = new NotificationChannel(NotificationChannels.CHANNEL_ID_ALERT, NotificationChannels.CHANNEL_NAME_ALERT, NotificationManager.IMPORTANCE_HIGH);
	            notificationChannel.enableLights(true);
	            notificationChannel.setLightColor(Color.RED);
	            notificationChannel.enableVibration(true);
	            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
	            mNM.createNotificationChannel(notificationChannel);
	        }
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getCurrentContext(), NotificationChannels.CHANNEL_ID_ALERT)
					.setSmallIcon(getSmallIcon())
					.setLargeIcon(bitmap)
					.setContentTitle(contentTitle)
					.setContentText(msString)
					.setTicker(msString)
					.setContentIntent(contentIntent)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// The fixed id 20 makes a newer promo notification replace the previous one instead of
			// stacking.
			mNM.notify(PROMO_NOTIFICATION_ID, mBuilder.build());
		} else {
			// With no promo, the status returns to NONE.
			pMgr.setCurrentNotificationStatus(Promo.NotificationType.NONE);
		}
	}

	protected Context getCurrentContext() {
		return this;
	}

	/**
	 * Method use to determine if it is a full or free version.
	 * 
	 * @param context
	 * @return true if app is full or pro version.
	 */
	protected abstract boolean isAppFullVersion(Context context);

	/**
	 * Method use to determine if first run dialog is completed for first time user of application.
	 * 
	 * @return true if the first run is completed
	 */
	protected abstract boolean isFirstRunCompleted();

	/**
	 * On notification click, intent is fired.
	 */
	protected abstract Intent getIntent();

	protected abstract int getSmallIcon();

	protected abstract int getLargeIcon();
}
