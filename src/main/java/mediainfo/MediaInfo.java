package mediainfo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Reads a video file's details with Android's MediaMetadataRetriever.
 */
public class MediaInfo {

    /**
     * The details of the video at path. The file name and size always come from the file; what
     * the retriever can't read stays 0 or null.
     */
    public static MediaMeta getMediaMeta(String path) {
        File file = new File(path);
        MediaMeta meta = new MediaMeta();
        meta.fileName = file.getName();
        meta.size = file.length();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            meta.duration = toLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            meta.bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return meta;
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class MediaMeta {
        private String fileName;
        private long size;
        private long duration;
        private Bitmap bitmap;

        public String getFileName() {
            return fileName;
        }

        public long getSize() {
            return size;
        }

        public long getDuration() {
            return duration;
        }

        /** A frame of the video, or null. */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
