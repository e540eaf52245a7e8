/*
 * Preference screen that wires the click actions (PIN, recovery, help, about, upgrade, more apps)
 * and two checkboxes, folder lock and stealth mode, whose change listener refuses the framework's
 * own update and applies state itself. Stealth mode toggles the enabled state of the LoginScreen
 * component through PackageManager, and is greyed out and sent to the upgrade helper on LITE
 * builds. A logout broadcast closes the screen, and onPause/onResume share a timestamp in
 * MyApplication to demand the login screen again after more than five seconds away.
 */
package com.obbemex.videolocker10;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import util.UpgradeHelper;
import util.Utils;

public class Settings extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	/**
	 * These keys must match those in R.xml.settings; findPreference returns null for an unknown
	 * key, and the listener calls in onCreate would then throw.
	 */
	private static final String PREFS_CATEGORY_OTHER = "mOthers";
	public static final String PREFS_CHANGE_PIN = "mChangePin";
	public static final String PREFS_CHANGE_RECOVERY = "mChangeRecovery";
	public static final String PREFS_DEFAULT_LOCATION = "mDefaultLocation";
	public static final String PREFS_STEALTH_MODE = "mStealthMode";
	public static final String PREFS_IS_VIDEO_SHOW = "mVideoShow";
	public static final String PREFS_FOLDER_LOCK = "mLockFolder";
	public static final String PREFS_ABOUT = "mAbout";
	public static final String PREFS_VIEW_MORE = "mViewMore";
	public static final String PREFS_UPGRADE = "mUpgrade";
	public static final String PREFS_HELP = "mHelp";

	private Preference mChangePin;
	private Preference mChangeRecovery;
	private Preference mViewMore;
	private CheckBoxPreference mStealthMode;
	private CheckBoxPreference mFolderLock;
	private Preference mAbout;
	private Preference mUpgrade;
	private PreferenceCategory mOthers;
	private Preference mHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		mChangePin = findPreference(PREFS_CHANGE_PIN);
		mViewMore = findPreference(PREFS_VIEW_MORE);
		mStealthMode = (CheckBoxPreference) findPreference(PREFS_STEALTH_MODE);
		mAbout = findPreference(PREFS_ABOUT);
		mChangeRecovery = findPreference(PREFS_CHANGE_RECOVERY);
		mFolderLock = (CheckBoxPreference) findPreference(PREFS_FOLDER_LOCK);
		mUpgrade = findPreference(PREFS_UPGRADE);
		mHelp = findPreference(PREFS_HELP);
		mOthers = (PreferenceCategory) findPreference(PREFS_CATEGORY_OTHER);

		mAbout.setOnPreferenceClickListener(this);
		mViewMore.setOnPreferenceClickListener(this);
		mChangePin.setOnPreferenceClickListener(this);
		mChangeRecovery.setOnPreferenceClickListener(this);
		mUpgrade.setOnPreferenceClickListener(this);
		mHelp.setOnPreferenceClickListener(this);

		mFolderLock.setOnPreferenceChangeListener(onPreferenceChangeListener);
		mStealthMode.setOnPreferenceChangeListener(onPreferenceChangeListener);

		// The summary shows the password from Login. If it cannot be read, the exception is
		// printed and the summary from the XML stays.
		Login login = Login.getLoginInstance();
		try {
			mStealthMode.setSummary(getString(R.string.prefs_summary_set_stealth,
					login.getPassword()));
		} catch (ResultErrorException e) {
			e.printStackTrace();
		}
		
		// TSTORE builds drop the "view more" entry; viewMore also has no case for them.
		if (Constants.APP_BUILD == Constants.BUILD.TSTORE)
			mOthers.removePreference(mViewMore);

		// On LITE builds the title and summary are drawn grey, and the password summary set above
		// is replaced by the pro-only message.
		if (Constants.VER == Constants.VERSION.LITE) {
			Spannable title = new SpannableString(mStealthMode.getTitle());
			title.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
					title.length(), 0);
			mStealthMode.setTitle(title);
			Spannable summary = new SpannableString(
					getString(R.string.err_msg_pro_only));
			summary.setSpan(new ForegroundColorSpan(Color.GRAY), 0,
					summary.length(), 0);
			mStealthMode.setSummary(summary);
		} else {
			PreferenceCategory pcOthers = (PreferenceCategory) findPreference(PREFS_CATEGORY_OTHER);
			try {
				mStealthMode.setSummary(getString(R.string.prefs_summary_set_stealth,
						login.getPassword()));
			} catch (ResultErrorException e) {
				e.printStackTrace();
			}
			mStealthMode.setOnPreferenceChangeListener(onPreferenceChangeListener);

			// Stealth mode stays visible but cannot be toggled on devices that Utils.Devices
			// flags. Non-LITE builds also lose the upgrade entry below.
			if (Utils.Devices.isAmazonKindle())
				mStealthMode.setEnabled(false);

			if (pcOthers != null)
				pcOthers.removePreference(mUpgrade);
		}

		registerLogoutReceiver();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so this screen closes whenever the
	 * logout action is broadcast.
	 */
	private void registerLogoutReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Field initialiser, so the receiver already exists when onCreate registers it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("onReceive", "Logout in progress");
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Always returns false, so the framework never stores newValue itself. Folder lock is set by
	 * hand and marked dirty. Stealth mode changes only through the dialog buttons, or for LITE
	 * through the upgrade helper, which leaves the checkbox as it was.
	 */
	private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {

			String key = preference.getKey();
			if (key.equals(PREFS_STEALTH_MODE)) {
				if (Constants.VER == Constants.VERSION.LITE) {
					UpgradeHelper.showStealthMode(Settings.this);
				} else {
					showStealthModeDialog();
				}
			} else if (key.equals(PREFS_FOLDER_LOCK)) {
				mFolderLock.setChecked((Boolean) newValue);
				markAsDirty();
			}

			return false;
		}
	};

	/**
	 * Lets the activity that started Settings see RESULT_OK once folder lock has changed.
	 */
	private void markAsDirty() {
		setResult(RESULT_OK);
	}

	/**
	 * Enable checks the box and disables the LoginScreen component; Disable unchecks it and
	 * enables the component again. DONT_KILL_APP keeps the running process alive during the
	 * switch. Dismissing the dialog any other way leaves both the checkbox and the component as
	 * they were.
	 */
	private void showStealthModeDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final ComponentName componentToDisable = new ComponentName(
				"com.obbemex.videolocker10",
				"com.obbemex.videolocker10.LoginScreen");
		View v = inflater.inflate(R.layout.stealth_help, null);
		AlertDialog.Builder ad = new AlertDialog.Builder(Settings.this);

		String title = getString(R.string.prefs_stealth_mode);

		ad.setView(v);
		ad.setTitle(title);

		ad.setPositiveButton(R.string.enable,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStealthMode.setChecked(true);

						PackageManager p = getPackageManager();
						p.setComponentEnabledSetting(componentToDisable,
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								PackageManager.DONT_KILL_APP);
						dialog.dismiss();
					}
				});

		ad.setNegativeButton(R.string.disable,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mStealthMode.setChecked(false);

						PackageManager p = getPackageManager();
						p.setComponentEnabledSetting(componentToDisable,
								PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
								PackageManager.DONT_KILL_APP);
						dialog.dismiss();
					}
				});
		ad.show();
	}

	/**
	 * Returns false, so the click is not marked as handled and default preference handling still
	 * runs.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		String key = preference.getKey();
		if (key.equals(PREFS_CHANGE_PIN)) {
			changePin();
		} else if (key.equals(PREFS_VIEW_MORE)) {
			viewMore();
		} else if (key.equals(PREFS_ABOUT)) {
			showAbout();
		} else if (key.equals(PREFS_CHANGE_RECOVERY)) {
			changeRecovery();
		} else if (key.equals(PREFS_UPGRADE)) {
			showUpgrade();
		} else if (key.equals(PREFS_HELP)) {
			showHelp();
		}

		return false;
	}

	private void showHelp() {
		Intent i = new Intent(this, PlaceHolderHelp.class);
		startActivity(i);
	}

	private void showUpgrade() {
		UpgradeHelper.showUpgradeScreen(this);
	}

	private void changeRecovery() {
		startActivity(new Intent(this, PlaceHolderRecovery.class));
	}

	private void changePin() {
		startActivity(new Intent(this, PlaceHolder.class));
	}

	/**
	 * PLAY and MARKET open a market search; SAMSUNG goes through Utils.SamsungAppStore. Any other
	 * build does nothing. A missing store app shows a toast instead of crashing.
	 */
	private void viewMore() {
		switch (Constants.APP_BUILD) {
		case PLAY:
		case MARKET:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://search?q=pub:\"Sample+Vendor\""));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
				Toast.makeText(this, getString(R.string.msg_activity_not_found),
						Toast.LENGTH_LONG).show();
			}
			break;
		case SAMSUNG:
			try {				
				Utils.SamsungAppStore.startSamsungAppStore(this, "samsungapps://SellerDetail/SELLER_ID");
			} catch (ActivityNotFoundException anfe) {
				anfe.printStackTrace();
				Toast.makeText(this, getString(R.string.msg_activity_not_found),
						Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	private void showAbout() {
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.prefs_about_us)
				.setMessage(R.string.copyright_all_rights_reserved)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * The pause time is kept on the application object and so is shared with other activities that
	 * read mLastPause.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((MyApplication) getApplication()).mLastPause = System
				.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication app = (MyApplication) getApplication();
		// More than 5000 ms between the last pause and this resume shows the login screen. A pause
		// at t followed by a resume at t+6000 asks again; a resume at t+3000 does not.
		if (System.currentTimeMillis() - app.mLastPause > 5000)
			LoginControl.startLoginScreen(this);
	}

}
