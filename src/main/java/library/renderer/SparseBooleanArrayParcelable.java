/*
 * A SparseBooleanArray that can be put into a Bundle. The copy constructor takes its entries from
 * a plain array. writeToParcel writes the size, then keys and values as parallel arrays, and
 * CREATOR reads them back in the same order.
 */
package library.renderer;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

    public SparseBooleanArrayParcelable() {
    }

    public SparseBooleanArrayParcelable(SparseBooleanArray sparseArray) {
        for (int i = 0; i < sparseArray.size(); i++)
            put(sparseArray.keyAt(i), sparseArray.valueAt(i));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int[] keys = new int[size()];
        boolean[] values = new boolean[size()];
        for (int i = 0; i < size(); i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        // The size goes first so the reader can allocate arrays of matching length before
        // readIntArray and readBooleanArray fill them.
        out.writeInt(size());
        out.writeIntArray(keys);
        out.writeBooleanArray(values);
    }

    public static Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR = new Parcelable.Creator<SparseBooleanArrayParcelable>() {
        @Override
        public SparseBooleanArrayParcelable createFromParcel(Parcel in) {
            SparseBooleanArrayParcelable parcelableArray = new SparseBooleanArrayParcelable();
            int size = in.readInt();
            int[] keys = new int[size];
            boolean[] values = new boolean[size];
            in.readIntArray(keys);
            in.readBooleanArray(values);
            // Example: keys {2, 5} with values {true, true} rebuild the map as 2 -> true and 5 ->
            // true.
            for (int i = 0; i < size; i++)
                parcelableArray.put(keys[i], values[i]);
            return parcelableArray;
        }

        @Override
        public SparseBooleanArrayParcelable[] newArray(int size) {
            return new SparseBooleanArrayParcelable[size];
        }
    };
}
