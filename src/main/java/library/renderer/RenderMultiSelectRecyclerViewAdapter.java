/*
 * Adds single or multiple selection to the base adapter, keyed by adapter position in a sparse
 * boolean array. The toggle and check methods edit that array and call notifyItemChanged, so the
 * next bind sets the row view's activated state. In single mode every row binds as not activated.
 * The array can be saved into a Bundle under one key and restored from it.
 */
package library.renderer;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class RenderMultiSelectRecyclerViewAdapter extends RenderRecyclerViewAdapter {
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    protected Context mContext;

    /**
     * The methods here delete entries when they are unchecked and store only true values, so
     * size() counts the checked positions.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private int mChoiceMode = CHOICE_MODE_SINGLE;

    public RenderMultiSelectRecyclerViewAdapter(Context ctx, List<BaseItemRenderer> items, IRenderFactory factory) {
        super(ctx, items, factory);
    }

    public void setChoiceModeSingle() {
        mChoiceMode = CHOICE_MODE_SINGLE;
        clearSelections();
    }

    public void setChoiceModeMultiple() {
        mChoiceMode = CHOICE_MODE_MULTIPLE;
    }

    @Override
    public void onBindViewHolder(RenderViewHolder<BaseItemRenderer> holder, int position) {
        super.onBindViewHolder(holder, position);

        // Update the activated state of the selected item
        if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
            holder.getView().setActivated(selectedItems.get(position, false)); // must use "false"
        } else {
            holder.getView().setActivated(false);
        }
    }

    /**
     * Example: toggling position 3 twice first stores 3 -> true, then deletes it, leaving the
     * array as it was.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }

        notifyItemChanged(pos);
    }

    public boolean isSelected(int pos) {
        return getCheckedItemsPositions().contains(pos);
    }

    public void setItemChecked(int pos) {
        selectedItems.put(pos, true);
        notifyItemChanged(pos);
    }

    /**
     * Putting and then deleting on false leaves no false entry behind, which keeps
     * getCheckedItemCount an exact count.
     */
    public void setItemChecked(int pos, boolean check) {
        selectedItems.put(pos, check);
        if (!check)
            selectedItems.delete(pos);
        notifyItemChanged(pos);
    }

    public void saveInstanceState(Bundle outState) {
        outState.putParcelable("selectedItems", new SparseBooleanArrayParcelable(selectedItems));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null &&
                savedInstanceState.containsKey("selectedItems")) {
            selectedItems = savedInstanceState.getParcelable("selectedItems");
        }
    }

    public void clearSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        // Positions are copied before the clear, since afterwards the array no longer knows which
        // rows need a redraw.
        List<Integer> checkedItemsPositions = getCheckedItemsPositions();
        selectedItems.clear();
        // notify only the previously selected items
        for (int ind : checkedItemsPositions) {
            notifyItemChanged(ind);
        }
    }

    public int getCheckedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getCheckedItemsPositions() {
        List<Integer> checkedIndId = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            int key = selectedItems.keyAt(i);
            checkedIndId.add(key);
        }
        return checkedIndId;
    }

    /**
     * Maps each checked position to its item's id, so every stored position must still fall within
     * the current item list.
     */
    public long[] getCheckedItemIds() {
        List<Integer> checkedIndId = getCheckedItemsPositions();
        long[] checkedItemId = new long[checkedIndId.size()];
        for (int i = 0; i < checkedItemId.length; i++) {
            BaseItemRenderer item = getItem(checkedIndId.get(i));
            checkedItemId[i] = item.getItemId();
        }
        return checkedItemId;
    }

    /**
     * Returns the live array, not a copy, so a caller's edits change the selection directly.
     */
    public SparseBooleanArray getCheckedItemsPositionsArray() {
        return selectedItems;
    }
}
