/*
 * Produces video thumbnails as JPEG bytes, either from the media store by video id or by decoding
 * the file itself. Both routes end in bitmapToByteArray, and both return null rather than throw on
 * runtime failures.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails of videos as JPEG bytes.
 */
public class ThumbnailHelper {
    private static final int MICRO_SIZE = 96;

    /** The media store's thumbnail of the video with that id, or null. */
    public static byte[] getDefaultThumbnailInBytes(Context context, WindowDimensionAndColumnInfo info, long id) {
        if (id < 0) {
            return null;
        }
        // Columns of 96 pixels or less take the small micro thumbnail, and wider ones take the
        // mini kind; for example, a 360-pixel column gets mini.
        int kind = info.getColumnWidth() <= MICRO_SIZE ? MediaStore.Video.Thumbnails.MICRO_KIND
                : MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            return bitmapToByteArray(MediaStore.Video.Thumbnails.getThumbnail(
                    context.getContentResolver(), id, kind, null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A thumbnail made from the video file, or null. */
    public static byte[] createVideoThumbnailInBytes(String path) {
        try {
            return bitmapToByteArray(ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MINI_KIND));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, so any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
