/*
 * Loads one album's videos from the media store into items and shows them in a grid through
 * GalleryAdapter; HideTask then runs over the checked ones. HideTask hides each video with
 * VideoEncryption into VideoPicker's folder, removes the original when that succeeds, and feeds a
 * ProgressDialog that showProgress can rebuild from the task's done count. At the end the activity
 * is marked dirty, a result is shown and the album is read again, so hidden videos drop out of the
 * grid.
 */
package fragments;

import albums.ImageItem;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.videolocker10.R;
import com.obbemex.videolocker10.VideoPicker;

import database.DbAdapter;

import encryption.VideoEncryption;

import java.io.File;
import java.util.ArrayList;

import library.T;

/**
 * The videos of one album of the device: the user selects some and hides them into the folder
 * VideoPicker was opened for.
 */
public class ExtGalleryFragment extends Fragment {

	private long bucketId = -1;
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private GalleryAdapter adapter = new GalleryAdapter();
	private GridView grid;
	private Button btnHide;
	private ProgressDialog pd;
	/**
	 * Holds the last hide started and is not cleared when it ends, so its status is checked before
	 * progress is shown again.
	 */
	private HideTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keeps the album and a running hide across rotation
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ext_gallery, container, false);
		grid = (GridView) v.findViewById(R.id.grid);
		grid.setEmptyView(v.findViewById(R.id.empty));
		grid.setAdapter(adapter);
		btnHide = (Button) v.findViewById(R.id.btn_hide);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid's checked count decides the button, e.g. unchecking the last checked
				// video disables it.
				btnHide.setEnabled(grid.getCheckedItemCount() > 0);
			}
		});
		btnHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSelected();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btnHide.setEnabled(grid.getCheckedItemCount() > 0);
		// The old dialog was dismissed in onDetach, so a task still running gets a new one showing
		// its current done count.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			showProgress();
		}
	}

	@Override
	public void onDetach() {
		// The dialog belongs to the old activity's window, so it is dismissed and dropped before
		// the retained fragment moves to a new activity.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDetach();
	}

	/**
	 * The album is loaded at once, so the fragment must be attached: loadAlbum calls
	 * getActivity().
	 */
	public void setAlbum(int bucketId, String bucketName) {
		this.bucketId = bucketId;
		loadAlbum();
	}

	public boolean isMatch(long bucketId) {
		return this.bucketId == bucketId;
	}

	/** Stops the hide after the video in hand; the videos hidden so far stay hidden. */
	public void cancelRunningAsynctask() {
		if (task != null) {
			// onCancelled then runs instead of onPostExecute, so no result message is shown and
			// the album is not reloaded.
			task.cancel(false);
		}
	}

	private void loadAlbum() {
		items.clear();
		Cursor c = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA },
				MediaStore.Video.Media.BUCKET_ID + "=?", new String[] { String.valueOf(bucketId) }, null);
		if (c != null) {
			while (c.moveToNext()) {
				items.add(new ImageItem(c.getString(0), c.getString(1)));
			}
			c.close();
		}
		// grid is null before onCreateView, when only the list is filled; otherwise old choices
		// are cleared because their positions no longer match the new list.
		if (grid != null) {
			grid.clearChoices();
			btnHide.setEnabled(false);
		}
		adapter.notifyDataSetChanged();
	}

	private void hideSelected() {
		VideoEncryption vidEnc;
		try {
			vidEnc = new VideoEncryption(getActivity());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			T.show(getActivity(), R.string.err_init_key_fail);
			return;
		}
		ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
		SparseBooleanArray checked = grid.getCheckedItemPositions();
		// Checked positions match indexes in items, since the adapter shows the list in its own
		// order.
		for (int i = 0; i < items.size(); i++) {
			if (checked.get(i)) {
				selected.add(items.get(i));
			}
		}
		long folderId = ((VideoPicker) getActivity()).getDefaultFolderId();
		// The folder path is looked up once here and passed on as returned, even when the id has
		// no row.
		task = new HideTask(vidEnc, selected, DbAdapter.getSingleInstance().getFolderPath(folderId), folderId);
		task.execute();
	}

	private void showProgress() {
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle(R.string.processing);
		pd.setMessage(getString(R.string.msg_processing_picture));
		pd.setCancelable(false);
		pd.setMax(task.videos.size());
		pd.setProgress(task.done);
		pd.show();
	}

	class HideTask extends AsyncTask<Void, Integer, Integer> {

		private VideoEncryption vidEnc;
		private ArrayList<ImageItem> videos;
		private String folderPath;
		private long folderId;
		private ContentResolver cr;
		private int done;

		HideTask(VideoEncryption vidEnc, ArrayList<ImageItem> videos, String folderPath, long folderId) {
			this.vidEnc = vidEnc;
			this.videos = videos;
			this.folderPath = folderPath;
			this.folderId = folderId;
			// The application's resolver is used so the task does not depend on the activity that
			// started it.
			this.cr = getActivity().getApplicationContext().getContentResolver();
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int success = 0;
			for (ImageItem video : videos) {
				if (isCancelled()) {
					break;
				}
				// The original is removed only after encryptVideo reports success, so a failed
				// video stays in the album.
				if (vidEnc.encryptVideo(folderPath, video.getPath(), Long.valueOf(video.get_id()), folderId)) {
					vidEnc.removeVideoFileFromStorageAndDatabase(cr, video.get_id());
					success++;
				}
				// done counts every attempt, failed or not; with 5 selected and 3 hidden, progress
				// ends at 5 and the result is 3.
				publishProgress(++done);
			}
			return success;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (pd != null) {
				pd.setProgress(values[0]);
			}
		}

		@Override
		protected void onCancelled() {
			if (pd != null) {
				pd.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			((VideoPicker) getActivity()).markAsDirty();
			// The message pairs the success count with the selected count, e.g. 3 of 5 when two
			// videos failed.
			T.show(getActivity(), getString(R.string.msg_import_result, result, videos.size(), folderPath));
			// Reloading drops the hidden videos, whose media-store rows are gone, and clears the
			// selection.
			loadAlbum();
		}
	}

	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ext_gallery_item, parent, false);
			}
			// Each time a row is bound, its thumbnail is fetched again from the media store by the
			// video's numeric id.
			ImageItem item = items.get(position);
			((ImageView) convertView.findViewById(R.id.thumb)).setImageBitmap(
					MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(),
							Long.parseLong(item.get_id()), MediaStore.Video.Thumbnails.MICRO_KIND, null));
			((TextView) convertView.findViewById(R.id.name)).setText(new File(item.getPath()).getName());
			return convertView;
		}
	}
}
