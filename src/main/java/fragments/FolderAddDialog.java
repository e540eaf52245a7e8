/*
 * Collects a folder name, turns it into a full path with Common.getFullPath, and creates the
 * folder on disk, its thumbnails directory and its database row before closing. onCreateDialog
 * builds the text field and the cancel button, onStart wires the OK button once the dialog exists,
 * and createFolder does the work. The listener set by setOnFinishListener hears of each outcome
 * that closes the dialog. An existing folder or a failed create shows a message and keeps the
 * dialog open for another name.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.obbemex.videolocker10.Common;
import com.obbemex.videolocker10.R;

import database.DbAdapter;

import folders.CFolder;

import library.FileUtils;
import library.T;

/**
 * Asks for a name and creates the folder (directory, thumbnails directory and row); reports its
 * path with onFinishCalled(String), or onFinishCalled() when cancelled.
 */
public class FolderAddDialog extends DialogFragment {

	/**
	 * Set this before the dialog is shown: cancel, back and a successful create all call it
	 * directly.
	 */
	private onFinish listener;
	private EditText etName;

	public void setOnFinishListener(onFinish listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		etName = new EditText(getActivity());
		etName.setHint(R.string.folder_name);
		etName.setSingleLine(true);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.new_folder)
				.setView(etName)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onFinishCalled();
					}
				})
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// set here, so that the dialog stays open when the folder can't be made
		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is trimmed, so a name of only spaces counts as empty, and OK
						// then does nothing and the dialog stays open.
						String name = etName.getText().toString().trim();
						if (name.length() > 0) {
							createFolder(name);
						}
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or a touch outside lands here rather than in the negative button's handler, so both
		// ways of leaving report onFinishCalled().
		listener.onFinishCalled();
	}

	private void createFolder(String folderName) {
		String newFolderPath = Common.getFullPath(folderName);
		if (FileUtils.isFolderExists(newFolderPath)) {
			T.show(getActivity(), R.string.err_folder_exists);
		} else if (FileUtils.createFolder(newFolderPath)) {
			FileUtils.createFolder(Common.getThumbsPath(newFolderPath));
			// The row gets id 0L, the trimmed name and the full path built from it.
			DbAdapter.getSingleInstance().saveFolder(new CFolder(0L, folderName, newFolderPath, false));
			// dismiss runs before the callback, so the listener is told only once the dialog is
			// already closing.
			dismiss();
			listener.onFinishCalled(newFolderPath);
		} else {
			T.show(getActivity(), R.string.err_create_fail);
		}
	}

	public interface onFinish {
		void onFinishFolderName(String folderName);

		void onFinishCalled();

		void onFinishCalled(String folderPath, long id);

		void onFinishCalled(String folderPath);
	}
}
