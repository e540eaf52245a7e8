/*
 * Lists the folders from DbAdapter.getFolders and rebuilds that list on every resume, so changes
 * made elsewhere show up when the screen returns. A tap builds one Runnable that opens
 * AlbumContents with the folder's id, name and path. That action runs at once, or is handed to a
 * VERIFY_MODE PasswordDialog as its success action when the lock is on. The options menu adds a
 * folder or opens Settings.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obbemex.videolocker10.AlbumContents;
import com.obbemex.videolocker10.R;
import com.obbemex.videolocker10.Settings;

import database.DbAdapter;

import folders.CFolder;

/**
 * The main screen's list of folders with their video counts. A tap opens the folder, after the
 * PIN when the folder lock setting is on.
 */
public class SystemAlbumFragment extends SherlockListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // A new adapter is made on each call; its getView replaces the default row text with
        // folder_count formatted from the name and count.
        setListAdapter(new ArrayAdapter<CFolder>(getActivity(), android.R.layout.simple_list_item_1,
                DbAdapter.getSingleInstance().getFolders()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and fills it from the item's toString;
                // the text is then overwritten.
                TextView v = (TextView) super.getView(position, convertView, parent);
                CFolder folder = getItem(position);
                v.setText(getString(R.string.folder_count, folder.getName(), folder.getCount()));
                return v;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter set in refresh holds CFolder items, so this cast holds.
        final CFolder folder = (CFolder) l.getItemAtPosition(position);
        // The folder is captured as final so the action can still run later from the password
        // dialog.
        Runnable open = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), AlbumContents.class)
                        .putExtra("_id", folder.get_id())
                        .putExtra("name", folder.getName())
                        .putExtra("path", folder.getPath()));
            }
        };
        // The lock setting defaults to off, so folders open straight away until it is turned on.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(Settings.PREFS_FOLDER_LOCK, false)) {
            PasswordDialog pd = new PasswordDialog(PasswordDialog.MODE.VERIFY_MODE);
            // No result listener is set, so the dialog reports setStatus with this action to its
            // activity.
            pd.setOnSuccess(open);
            pd.show(getFragmentManager(), "FOLDER_LOCK");
        } else {
            open.run();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.folders, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_add_folder:
            new AddFolderDialog().show(getFragmentManager(), "ADD_FOLDER");
            return true;
        case R.id.menu_settings:
            startActivity(new Intent(getActivity(), Settings.class));
            return true;
        }
        // Any other item falls through to default handling.
        return super.onOptionsItemSelected(item);
    }
}
