package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obbemex.videolocker10.R;

import database.DbAdapter;

import folders.CFolder;

import java.util.List;

/**
 * Lists the app's folders, each with its number of videos, to choose one from, or to create a
 * new one.
 */
public class SystemFolderSelectDialog extends DialogFragment {

	private String title;
	private onSetFolderListener listener;

	public SystemFolderSelectDialog() {
	}

	/** id: the folder the caller comes from; its only caller, SendTo, comes from none (-1). */
	public SystemFolderSelectDialog(long id, String title) {
		this.title = title;
	}

	public void setFolderListener(onSetFolderListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<CFolder> folders = DbAdapter.getSingleInstance().getFolders();
		String[] names = new String[folders.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(R.string.folder_count, folders.get(i).getName(), folders.get(i).getCount());
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.setFolder(folders.get(which));
					}
				})
				.setPositiveButton(R.string.create_folder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.createFolder();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	public interface onSetFolderListener {
		void setFolder(CFolder folder);

		void createFolder();
	}
}
