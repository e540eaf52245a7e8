package util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's width and the width of one column of the video grid.
 */
public class WindowDimensionAndColumnInfo {
    private static final int COLUMNS = 3;

    private final int columnWidth;

    public WindowDimensionAndColumnInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        columnWidth = Math.min(dm.widthPixels, dm.heightPixels) / COLUMNS;
    }

    public int getColumnWidth() {
        return columnWidth;
    }
}
