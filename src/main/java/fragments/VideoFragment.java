/*
 * Lists one folder's encrypted videos from the database and draws their decrypted thumbnails in a
 * grid. It keeps a set of selected ids that switches taps from playing to selecting and shows the
 * unhide and delete menu items. Playing decrypts a file beside its encrypted copy and records the
 * plain path in mPlaying; the next onResume encrypts it again and clears it. load reads the items
 * afresh in the sort kept in preferences, clears the selection and sets a new adapter, and runs
 * after resume, a sort change, unhide and delete.
 */
package fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.videolocker10.Common;
import com.obbemex.videolocker10.Constants;
import com.obbemex.videolocker10.R;
import com.obbemex.videolocker10.ResultErrorException;
import com.obbemex.videolocker10.Settings;
import com.obbemex.videolocker10.VideoPicker;

import database.DbAdapter;

import encryption.VideoEncryption;

import folders.MediaItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import library.T;

import org.apache.commons.io.FileUtils;

/**
 * The hidden videos of one folder in a grid. A tap plays a video (or, while some are selected,
 * selects it), a long press selects; the selected ones can be unhidden or deleted.
 */
public class VideoFragment extends SherlockFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public enum VIDEO_MODE { VIEWING, IDLE }

    private static final String ARG_PATH = "path";
    private static final String ARG_ID = "_id";
    private static final String STATE_PLAYING = "playing";

    private String mAlbumPath;
    private long mAlbumId;
    private VIDEO_MODE mVideoMode = VIDEO_MODE.IDLE;
    /** The decrypted file of the video handed to a viewer, encrypted again on return. */
    private String mPlaying;
    private VideoEncryption mVideoEnc;
    private GridView mGrid;
    /**
     * Replaced on each load rather than changed; grid positions index into it.
     */
    private List<MediaItem> mItems = new ArrayList<MediaItem>();
    /**
     * Ids of the selected items; because it is a set, toggling an id twice removes it. load clears
     * it, so a selection never survives a reload.
     */
    private final Set<Long> mSelected = new HashSet<Long>();

    public VideoFragment() {
    }

    public VideoFragment(String albumName, String albumPath, long albumId) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, albumPath);
        args.putLong(ARG_ID, albumId);
        setArguments(args);
    }

    public VIDEO_MODE getVideoMode() {
        return mVideoMode;
    }

    public void setVideoMode(VIDEO_MODE mode) {
        mVideoMode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAlbumPath = getArguments().getString(ARG_PATH);
        mAlbumId = getArguments().getLong(ARG_ID);
        // Needs the activity, so it is built here rather than in a constructor.
        mVideoEnc = new VideoEncryption(getActivity());
        if (savedInstanceState != null) {
            // Brings back a plain file that is still waiting to be encrypted.
            mPlaying = savedInstanceState.getString(STATE_PLAYING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_fragment, container, false);
        mGrid = (GridView) v.findViewById(R.id.video_grid);
        mGrid.setEmptyView(v.findViewById(R.id.video_empty));
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the viewer started by play; with nothing
        // playing it does nothing.
        encryptPlaying();
        load();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept across recreation so the plain copy still gets encrypted by the recreated
        // fragment's onResume.
        outState.putString(STATE_PLAYING, mPlaying);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /** Constants.PREFS_SORT holds the sort type and order in one int: type * 2 + order. */
    private int getSort() {
        return prefs().getInt(Constants.PREFS_SORT, 0);
    }

    public void saveTypeAndOrder(int sortType, int sortOrder) {
        // Type 2 with order 1 is stored as 5, and getSort's / 2 and % 2 give back 2 and 1; this
        // only decodes correctly while order is 0 or 1.
        prefs().edit().putInt(Constants.PREFS_SORT, sortType * 2 + sortOrder).commit();
        load();
    }

    private void load() {
        int sort = getSort();
        // The default of 0 gives type 0 and order 0.
        mItems = DbAdapter.getSingleInstance().getItems(mAlbumId, sort / 2, sort % 2);
        mSelected.clear();
        // A new adapter each time also redraws every cell without its old selection color.
        mGrid.setAdapter(new VideoAdapter());
        // The menu is rebuilt because the selection was just cleared.
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    private String getVideoPath(MediaItem item) {
        // Album path, file name and the encryption's extension; album /x and file a give /x/a
        // followed by that extension.
        return mAlbumPath + "/" + item.getFileName() + mVideoEnc.getExtension();
    }

    private String getThumbnailPath(MediaItem item) {
        // The thumbnail has the same name and extension, under the album's thumbs path.
        return Common.getThumbsPath(mAlbumPath) + "/" + item.getFileName() + mVideoEnc.getExtension();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While anything is selected, a tap changes the selection instead of playing.
        if (mSelected.isEmpty()) {
            play(mItems.get(position));
        } else {
            toggle(mItems.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        toggle(mItems.get(position));
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void toggle(MediaItem item) {
        // remove returns false when the id was absent, so this one call either deselects or
        // selects.
        if (!mSelected.remove(item.get_id())) {
            mSelected.add(item.get_id());
        }
        ((BaseAdapter) mGrid.getAdapter()).notifyDataSetChanged();
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    private void play(MediaItem item) {
        // The plain copy goes beside the encrypted one, named without the extension.
        String plain = mAlbumPath + "/" + item.getFileName();
        // On failure nothing is recorded, so onResume has nothing to encrypt.
        if (!mVideoEnc.decrypt(getVideoPath(item), plain)) {
            T.show(getActivity(), R.string.err_play_fail);
            return;
        }
        // Recorded before the viewer starts, so both a later resume and the failure branch below
        // encrypt it back.
        mPlaying = plain;
        try {
            // The system picks the viewer from the file URI and a video MIME type.
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(plain)), "video/*"));
            mVideoMode = VIDEO_MODE.VIEWING;
        } catch (ActivityNotFoundException e) {
            // With no app to play it, the file is encrypted back at once instead of waiting for
            // resume.
            encryptPlaying();
            T.show(getActivity(), R.string.err_play_fail);
        }
    }

    private void encryptPlaying() {
        if (mPlaying != null) {
            // Writes to the plain path plus the extension, the same path getVideoPath gives;
            // clearing mPlaying makes a second resume do nothing.
            mVideoEnc.encrypt(mPlaying, mPlaying + mVideoEnc.getExtension());
            mPlaying = null;
        }
    }

    private List<MediaItem> getSelectedItems() {
        // Walks mItems rather than the id set, so the result keeps grid order.
        List<MediaItem> selected = new ArrayList<MediaItem>();
        for (MediaItem item : mItems) {
            if (mSelected.contains(item.get_id())) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void unhide() {
        // Uses the location preference, or Common.getDefaultUnhideLocation when it is unset.
        String location = prefs().getString(Settings.PREFS_DEFAULT_LOCATION, Common.getDefaultUnhideLocation());
        int count = 0;
        for (MediaItem item : getSelectedItems()) {
            // Only items that decrypt successfully lose their row and are counted; with three
            // selected and one failure the message shows 2.
            if (mVideoEnc.decryptVideo(location, getVideoPath(item))) {
                DbAdapter.getSingleInstance().deleteItem(item.get_id());
                count++;
            }
        }
        T.show(getActivity(), getString(R.string.msg_unhidden, count, location));
        // Reloading also clears the selection and hides the selection actions again.
        load();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(getString(R.string.msg_confirm_delete, mSelected.size()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each selected item, the encrypted video, then its thumbnail, then
                        // its row are removed.
                        for (MediaItem item : getSelectedItems()) {
                            new File(getVideoPath(item)).delete();
                            new File(getThumbnailPath(item)).delete();
                            DbAdapter.getSingleInstance().deleteItem(item.get_id());
                        }
                        load();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.videos, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both actions show only while something is selected; toggle and load call
        // supportInvalidateOptionsMenu so this runs again.
        menu.findItem(R.id.menu_unhide).setVisible(!mSelected.isEmpty());
        menu.findItem(R.id.menu_delete).setVisible(!mSelected.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add_videos:
            // The picker gets this folder's id under "_id".
            startActivity(new Intent(getActivity(), VideoPicker.class).putExtra("_id", mAlbumId));
            return true;
        case R.id.menu_sort:
            int sort = getSort();
            // Unpacks the stored sort into the dialog's two indices; SortDialog reports onSave to
            // the activity, not to this fragment.
            new SortDialog(sort / 2, sort % 2).show(getFragmentManager(), "SORT");
            return true;
        case R.id.menu_unhide:
            unhide();
            return true;
        case R.id.menu_delete:
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Bitmap getThumbnail(MediaItem item) {
        File file = new File(getThumbnailPath(item));
        // With no thumbnail file the bitmap is null, which clears the image view.
        if (!file.exists()) {
            return null;
        }
        try {
            // The whole file is read into memory and decrypted before decoding.
            byte[] data = mVideoEnc.decryptThumbnail(FileUtils.readFileToByteArray(file));
            // decodeByteArray returns null when the bytes aren't a decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ResultErrorException e) {
            e.printStackTrace();
        }
        // After a read or decrypt error, already printed above, the item shows no thumbnail.
        return null;
    }

    /**
     * Reads mItems and mSelected directly, so notifyDataSetChanged is enough after the selection
     * changes.
     */
    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public MediaItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the items' database ids.
            return mItems.get(position).get_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the image, name and background are all set below, so
            // nothing from a previous item is left.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.video_item, parent, false);
            }
            MediaItem item = mItems.get(position);
            ((ImageView) convertView.findViewById(R.id.video_thumb)).setImageBitmap(getThumbnail(item));
            ((TextView) convertView.findViewById(R.id.video_name)).setText(item.getFileName());
            // Unselected cells are reset to transparent explicitly, because a reused cell may
            // still carry the selection color.
            convertView.setBackgroundColor(mSelected.contains(item.get_id())
                    ? getResources().getColor(android.R.color.holo_blue_light) : Color.TRANSPARENT);
            return convertView;
        }
    }
}
