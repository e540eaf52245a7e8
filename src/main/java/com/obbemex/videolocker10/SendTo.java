/*
 * Takes media shared into the app through a single or multiple send intent, and turns each shared
 * Uri into an ImageItem by querying the content resolver. It then shows a folder picker, or a
 * dialog to create a new folder, and hands the chosen folder path to a retained worker fragment.
 * That fragment runs an AsyncTask that encrypts each item into the folder, removes the original
 * from storage and the media database, updates a shared progress dialog and ends with a result
 * dialog that closes the activity. The isImportCalled flag is saved with the instance state so a
 * recreated activity does not prompt for a folder again once an import has begun.
 */
package com.obbemex.videolocker10;

import albums.ImageItem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import database.DbAdapter;

import encryption.VideoEncryption;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.SystemFolderSelectDialog;

import java.io.File;
import java.util.ArrayList;

public class SendTo extends SherlockFragmentActivity {

	/**
	 * One dialog per activity instance; getProgressDialog configures and returns this same object,
	 * so the activity and the worker fragment drive the same dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Becomes true in importPicturesToFolder and is written to and read from the saved state under
	 * "is_called".
	 */
	private boolean isImportCalled;
	private RetainedFragment mWorkFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!VideoLocker.setupEncryption(this)) {
			finish();
			library.T.log("Unable to setup encryption key");
		}

		pd = new ProgressDialog(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		// After recreation, such as a rotation during an import, the restored flag skips the
		// folder prompt below.
		if (savedInstanceState != null) {
			isImportCalled = savedInstanceState.getBoolean("is_called");
		}

		FragmentManager fm = getSupportFragmentManager();
		// Picker dialogs restored by the fragment manager would lack the listeners set in
		// folderSelection, so any left over from the previous instance are removed. If no import
		// has started, a fresh picker is shown below.
		Fragment f = fm.findFragmentByTag("fsd");
		if (f != null)
			fm.beginTransaction().remove(f).commit();
		
		f = fm.findFragmentByTag("fad");
		if (f != null)
			fm.beginTransaction().remove(f).commit();
		

		if (!isImportCalled) {
			if (Intent.ACTION_SEND.equals(action)) {
				// Only a stream extra is handled here; any other shared content leaves the
				// activity open with no dialog.
				if (extras.containsKey(Intent.EXTRA_STREAM)) {
					Uri mImageUri = (Uri) extras
							.getParcelable(Intent.EXTRA_STREAM);
					folderSelection(getImageItems(mImageUri));
				}
			} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				ArrayList<Uri> uris = intent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				folderSelection(getImageItems(uris));
			}
		}
		
		// start() reads pd, which the fragment takes only in onActivityCreated, so the fragment
		// has to be attached before a folder is chosen.
		mWorkFragment = (RetainedFragment) fm.findFragmentByTag("work");
		// If the Fragment is non-null, then it is currently being
		// retained across a configuration change.
		if (mWorkFragment == null) {
			mWorkFragment = new RetainedFragment();
			fm.beginTransaction().add(mWorkFragment, "work").commit();
		}
	}

	/**
	 * The dialog cannot be cancelled, so Done, which finishes the activity, is the only way out.
	 */
	private void promptResult(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_about).setTitle(R.string.result);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.done,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.show();
	}

	public ProgressDialog getProgressDialog() {
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		pd.setTitle(R.string.processing);

		return pd;
	}

	/**
	 * Reads only the first row of the query. A missing DATA column throws from
	 * getColumnIndexOrThrow and is not caught. A null or empty cursor yields an empty list.
	 */
	private ArrayList<ImageItem> getImageItems(Uri uri) {
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String filename = cursor.getString(cursor
						.getColumnIndexOrThrow(Media.DATA));

				// Kept when the _ID column cannot be read; the worker later passes it through
				// Long.valueOf, giving -1.
				String id = "-1";
				try {
					id = cursor.getString(cursor
							.getColumnIndexOrThrow(Media._ID));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ImageItem item = new ImageItem(id, filename);
				imageItems.add(item);
			}
			cursor.close();
		}

		return imageItems;
	}

	/**
	 * Same lookup for each Uri. A Uri whose query returns null or no rows is skipped, so three
	 * Uris with one empty result give two items, and the import total is then 2.
	 */
	private ArrayList<ImageItem> getImageItems(ArrayList<Uri> uris) {
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		for (Uri uri : uris) {
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String filename = cursor.getString(cursor
							.getColumnIndexOrThrow(Media.DATA));

					String id = "-1";
					try {
						id = cursor.getString(cursor
								.getColumnIndexOrThrow(Media._ID));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ImageItem item = new ImageItem(id, filename);
					imageItems.add(item);
				}
				cursor.close();
			}
		}

		return imageItems;
	}

	/**
	 * Picking an existing folder imports into its path. Choosing create opens FolderAddDialog,
	 * where onFinishCalled(String) imports into the new folder path and the no-argument
	 * onFinishCalled closes the activity; the other two callbacks do nothing.
	 */
	private void folderSelection(final ArrayList<ImageItem> imageItems) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag("fsd");
		if (f != null)
			fm.beginTransaction().remove(f).commit();

		SystemFolderSelectDialog fsd = new SystemFolderSelectDialog(-1L,
				getString(R.string.select_folder));
		fsd.setFolderListener(new SystemFolderSelectDialog.onSetFolderListener() {

			@Override
			public void setFolder(CFolder folder) {
				importPicturesToFolder(imageItems, folder.getPath());
			}

			@Override
			public void createFolder() {
				FolderAddDialog fad = new FolderAddDialog();
				fad.setOnFinishListener(new FolderAddDialog.onFinish() {

					@Override
					public void onFinishFolderName(String folderName) {
					}

					@Override
					public void onFinishCalled() {
						finish();
					}

					@Override
					public void onFinishCalled(String folderPath, long id) {
					}

					@Override
					public void onFinishCalled(String folderPath) {
						importPicturesToFolder(imageItems, folderPath);
					}
				});
				fad.show(getSupportFragmentManager(), "fad");
			}
		});
		fsd.show(getSupportFragmentManager(), "fsd");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the flag that onCreate reads back.
		outState.putBoolean("is_called", isImportCalled);
	}

	/**
	 * The flag is set before the task starts, so a recreation while it runs does not show the
	 * picker again. The list size becomes the total shown as "(i/total)".
	 */
	private void importPicturesToFolder(ArrayList<ImageItem> selectedPics,
			String folderPath) {
		isImportCalled = true;
		mWorkFragment.start(selectedPics.size(), selectedPics, folderPath);
	}

	/**
	 * Headless fragment kept across configuration changes by setRetainInstance, so its running
	 * task survives activity recreation. On each attach, onActivityCreated builds a new
	 * VideoEncryption and takes the new activity's progress dialog, showing it again if the task
	 * is still running.
	 */
	static class RetainedFragment extends Fragment {

		boolean mReady = false;
		private MyAsyncTask myTask;
		private VideoEncryption vidEnc;
		ProgressDialog pd;
		boolean mQuiting = false;
		int mPosition;

		public RetainedFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// retain this fragment
			setRetainInstance(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			try {
				vidEnc = new VideoEncryption(getActivity());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				library.T.show(getActivity(), R.string.err_init_key_fail);
				// nothing can be hidden without it, so no folder may be picked
				getActivity().finish();
			}

			// Always takes the current activity's dialog, since the old one belongs to a destroyed
			// activity.
			pd = ((SendTo) getActivity()).getProgressDialog();

			// Reattaches a running task to the new dialog. The count is missing from the message
			// until the next onProgressUpdate writes "(i/total)".
			if (myTask != null
					&& myTask.getStatus() == AsyncTask.Status.RUNNING) {
				pd.setMessage(getString(R.string.msg_processing_picture));
				pd.setIndeterminate(true);
				pd.setMax(myTask.getMax());
				myTask.setProgressDialog(pd);
				pd.show();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onDetach() {
			// Clears the task's dialog so it stops touching a dialog of a detached activity;
			// onProgressUpdate and onPostExecute check for null. If the task finishes while no
			// dialog is attached, neither the dismiss nor the result dialog happens.
			if (myTask != null) {
				myTask.setProgressDialog(null);
			}
			super.onDetach();
		}

		/**
		 * Needs pd to be set by onActivityCreated first. execute() gets no parameters;
		 * doInBackground reads the list held in the task instead.
		 */
		public void start(int total, ArrayList<ImageItem> imagePaths,
				String albumPath) {
			myTask = new MyAsyncTask(total, imagePaths, albumPath);
			pd.setMessage(getString(R.string.msg_processing_picture) + " (0/"
					+ total + ")");
			pd.setIndeterminate(true);
			pd.setMax(total);
			myTask.setProgressDialog(pd);

			myTask.execute();
		}

		class MyAsyncTask extends AsyncTask<ImageItem, Integer, Integer> {

			ProgressDialog pd;
			private int total;
			private ArrayList<ImageItem> imagePaths;
			private String albumPath;
			private int index;
			private int success;
			private ContentResolver cr;
			private long folderId;

			public MyAsyncTask(int total, ArrayList<ImageItem> imagePaths,
					String albumPath) {
				this.total = total;
				this.imagePaths = imagePaths;
				this.albumPath = albumPath;
				// Runs on the UI thread in start() while the fragment is attached, so
				// getActivity() is available here. The folder id is looked up by the last path
				// element only, so ".../Holiday" is looked up as "Holiday".
				this.cr = getActivity().getApplicationContext()
						.getContentResolver();
				File file = new File(albumPath);
				folderId = DbAdapter.getSingleInstance().getFolderId(
						file.getName());
				index = 0;
				success = 0;
			}

			public int getMax() {
				return total;
			}

			public void setProgressDialog(ProgressDialog pd) {
				this.pd = pd;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// pd is always set in start() before execute, so it is non-null here.
				pd.show();
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (pd != null) {
					pd.dismiss();
					if (getActivity() != null) {
						// For example, 2 of 3 items stored gives result 2 and total 3, followed by
						// the folder path.
						String s = getString(R.string.msg_import_result,
								result, total, albumPath);
						((SendTo) getActivity()).promptResult(s);
					}
				}
			}

			@Override
			protected Integer doInBackground(ImageItem... params) {
				// Runs on a background thread and counts attempts and successes separately. With
				// three items where the second fails, progress reports 1, 2, 3 and the result is
				// 2.
				for (ImageItem image : imagePaths) {

					boolean stat = vidEnc.encryptVideo(albumPath,
							image.getPath(), Long.valueOf(image.get_id()),
							folderId);
					// The original is removed only after its encryption succeeds. A failure in
					// that removal is only logged, and the item still counts as a success.
					if (stat) {
						try {
							vidEnc.removeVideoFileFromStorageAndDatabase(cr,
									image.get_id());
						} catch (Exception e) {
							e.printStackTrace();
						}
						success++;
					}
					index++;
					publishProgress(index);
				}

				return success;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Skipped while no dialog is attached, so progress made during a recreation shows
				// only from the next update.
				super.onProgressUpdate(values);
				if (pd != null) {
					pd.setProgress(values[0]);
					pd.setMessage(getString(R.string.msg_processing_picture)
							+ " (" + values[0] + "/" + total + ")");
				}
			}
		}
	}
}
