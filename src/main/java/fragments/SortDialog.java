package fragments;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.support.v4.app.DialogFragment;

public class SortDialog extends DialogFragment {
    public interface OnSaveClick {
        void onSave(int sortType, int sortOrder);
    }
}
