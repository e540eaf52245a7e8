package albums;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.LinkedHashMap;

/**
 * The albums (buckets) of the device's media store.
 */
public class AlbumsProvider {

	/**
	 * The type is not read by getVideoAlbumsPreHoneyComb: the app hides videos, so its albums
	 * always come from the video table.
	 */
	public AlbumsProvider(String type) {
	}

	/**
	 * The video albums by name, each once. Reads every video row and keeps the distinct buckets
	 * itself, as before Honeycomb no GROUP BY could be asked of the media store.
	 */
	public BucketEntry[] getVideoAlbumsPreHoneyComb(Context context) throws EmptyAlbumException {
		String[] projection = { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
		Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
		LinkedHashMap<Long, BucketEntry> buckets = new LinkedHashMap<Long, BucketEntry>();
		if (c != null) {
			while (c.moveToNext()) {
				if (!buckets.containsKey(c.getLong(0))) {
					buckets.put(c.getLong(0), new BucketEntry(c.getLong(0), c.getString(1)));
				}
			}
			c.close();
		}
		if (buckets.isEmpty()) {
			throw new EmptyAlbumException();
		}
		return buckets.values().toArray(new BucketEntry[buckets.size()]);
	}

	public static class BucketEntry {
		public long bucketId;
		public String bucketName;

		public BucketEntry(long bucketId, String bucketName) {
			this.bucketId = bucketId;
			this.bucketName = bucketName;
		}
	}

	public static class EmptyAlbumException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
