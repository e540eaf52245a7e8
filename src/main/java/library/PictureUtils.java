package library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.ThumbnailHelper;
import util.WindowDimensionAndColumnInfo;

public class PictureUtils {

    /** The image scaled to the grid's column width, as JPEG bytes; null if it can't be read. */
    public static byte[] resizeThumbnails(WindowDimensionAndColumnInfo info, byte[] data) {
        Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (src == null || src.getWidth() == 0) {
            return null;
        }
        int width = Math.max(1, info.getColumnWidth());
        int height = Math.max(1, src.getHeight() * width / src.getWidth());
        return ThumbnailHelper.bitmapToByteArray(Bitmap.createScaledBitmap(src, width, height, true));
    }
}
