package albums;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
import android.content.Context;

public class AlbumsProvider {
    public AlbumsProvider(String type) {
    }

    public BucketEntry[] getVideoAlbumsPreHoneyComb(Context context) throws EmptyAlbumException {
        throw new EmptyAlbumException();
    }

    public static class BucketEntry {
        public long bucketId;
        public String bucketName;
    }

    public static class EmptyAlbumException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
