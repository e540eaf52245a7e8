/*
 * Checks that SparseBooleanArrayParcelable writes a SparseBooleanArray to a Parcel and reads it
 * back with every key and value intact, consuming exactly the bytes it wrote.
 */
package library.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.SparseBooleanArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class SparseBooleanArrayParcelableTest {
    @Before
    public void setUp() {
        // Empties the shared storage folder and clears Common.SECRET_KEY, so earlier tests leave
        // no state.
        TestStorage.mount();
    }

    @Test
    public void parcelRoundTripKeepsKeysAndValues() {
        SparseBooleanArray selection = new SparseBooleanArray();
        selection.put(12, true);
        // A false entry shows values are kept, not just keys: get(3, true) would return the
        // default true if key 3 had been lost.
        selection.put(3, false);
        selection.put(7, true);
        Parcel parcel = Parcel.obtain();
        new SparseBooleanArrayParcelable(selection).writeToParcel(parcel, 0);
        // A marker after the parcelable's data. Reading 99 back proves createFromParcel stopped
        // exactly where writeToParcel ended.
        parcel.writeInt(99);
        // Rewinds so reading starts at the first written byte.
        parcel.setDataPosition(0);

        SparseBooleanArrayParcelable back = SparseBooleanArrayParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(3, back.size());
        assertTrue(back.get(12));
        assertFalse(back.get(3, true));
        assertTrue(back.get(7));
        assertEquals("reads exactly what it wrote", 99, parcel.readInt());
        parcel.recycle();
    }
}
