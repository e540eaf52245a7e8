package fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbemex.videolocker10.R;

/**
 * Asks for a new folder's name and hands it to the activity, which creates the folder and
 * dismisses the dialog (it stays open when the name is refused). An empty name is not handed on.
 */
public class AddFolderDialog extends DialogFragment implements View.OnClickListener {
    private EditText mName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.add_folder);
        View v = inflater.inflate(R.layout.add_folder_dialog, container, false);
        mName = (EditText) v.findViewById(R.id.folder_name);
        v.findViewById(R.id.folder_ok).setOnClickListener(this);
        v.findViewById(R.id.folder_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.folder_cancel) {
            dismiss();
            return;
        }
        String name = mName.getText().toString().trim();
        if (name.length() > 0) {
            ((onFinish) getActivity()).onFinishFolderName(this, name);
        }
    }

    public interface onFinish {
        void onFinishFolderName(DialogFragment d, String folderName);
    }
}
