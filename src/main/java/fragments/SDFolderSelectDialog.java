/*
 * Keeps the folder now shown in mDir, starting at mRoot, and refills one ArrayAdapter each time it
 * changes. fill puts the up entry first when away from the root, then the subfolders in sorted
 * order, and updates the title. Tapping an item moves mDir down or up; OK reports mDir's path,
 * while Cancel and back both report OnDialogDismiss. The listener from setFolderListener has to be
 * set before any button is pressed.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbemex.videolocker10.R;

import java.io.File;
import java.util.Arrays;

/**
 * Browses the folders under startPath (hidden ones left out) and returns the one shown when OK is
 * tapped. The caller's mode and showFolders have no other kind of browsing to choose here.
 */
public class SDFolderSelectDialog extends DialogFragment
        implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    /**
     * No real folder can appear under this label, because names starting with a dot are left out
     * of the list.
     */
    private static final String UP = "..";

    /**
     * Fixed at the start path; the up entry is offered only while mDir differs from it.
     */
    private File mRoot;
    /**
     * The folder being shown; it is also what OK returns.
     */
    private File mDir;
    private FolderListener mListener;
    private ArrayAdapter<String> mAdapter;

    public SDFolderSelectDialog() {
    }

    public SDFolderSelectDialog(String startPath, int mode, boolean showFolders) {
        mRoot = mDir = new File(startPath);
    }

    public void setFolderListener(FolderListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        fill();
        return new AlertDialog.Builder(getActivity())
                .setTitle(mDir.getPath())
                .setView(list)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .create();
    }

    private void fill() {
        mAdapter.clear();
        // File.equals compares paths, so the up entry disappears once navigation returns to the
        // root.
        if (!mDir.equals(mRoot)) {
            mAdapter.add(UP);
        }
        // list() returns null when mDir can't be listed, which leaves only the up entry.
        String[] names = mDir.list();
        if (names != null) {
            // Case-insensitive, so "b" sorts between "A" and "C".
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            for (String name : names) {
                if (!name.startsWith(".") && new File(mDir, name).isDirectory()) {
                    mAdapter.add(name);
                }
            }
        }
        // During onCreateDialog the dialog doesn't exist yet; the builder's setTitle covers that
        // first fill.
        if (getDialog() != null) {
            getDialog().setTitle(mDir.getPath());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = mAdapter.getItem(position);
        // Up goes to the parent of the current folder, so from /root/a/b it leads to /root/a.
        mDir = UP.equals(name) ? mDir.getParentFile() : new File(mDir, name);
        fill();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK returns the folder being shown, not a tapped item, because tapping only navigates.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mListener.OnFolderSelectedListener(mDir.getPath());
        } else {
            mListener.OnDialogDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.OnDialogDismiss();
    }

    public interface FolderListener {
        void OnFolderSelectedListener(String path);

        void OnDialogDismiss();
    }
}
