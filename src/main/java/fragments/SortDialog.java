/*
 * Preselects the radio buttons at the indices passed in the arguments and, on save, reads back the
 * index checked in each group. Sort type and order therefore travel as positions within their
 * RadioGroups, and the layout's button order defines what each number means. The hosting activity
 * must implement OnSaveClick; Cancel reports nothing.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioGroup;

import com.obbemex.videolocker10.R;

/**
 * Chooses the sort type (date, name, size: DbAdapter.SORT_BY_*) and order (DbAdapter.ORDER_*),
 * each the index of its radio button, and hands them to the activity on save.
 */
public class SortDialog extends DialogFragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_ORDER = "order";

    public SortDialog() {
    }

    /**
     * onCreateDialog reads both values from these arguments, so this constructor is the one to use
     * when showing the dialog.
     */
    public SortDialog(int sortType, int sortOrder) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, sortType);
        args.putInt(ARG_ORDER, sortOrder);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.sort_dialog, null);
        final RadioGroup type = (RadioGroup) v.findViewById(R.id.sort_type);
        final RadioGroup order = (RadioGroup) v.findViewById(R.id.sort_order);
        // getChildAt takes the index, so each value must be below its group's child count; a type
        // of 1 checks the second button.
        type.check(type.getChildAt(getArguments().getInt(ARG_TYPE)).getId());
        order.check(order.getChildAt(getArguments().getInt(ARG_ORDER)).getId());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sort_by)
                .setView(v)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSaveClick) getActivity()).onSave(checkedIndex(type), checkedIndex(order));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private static int checkedIndex(RadioGroup group) {
        // Maps the checked button's id back to its position, so a checked third button gives 2.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    public interface OnSaveClick {
        void onSave(int sortType, int sortOrder);
    }
}
