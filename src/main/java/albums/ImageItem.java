package albums;

/**
 * A video of the device's media store: its row id and the path of its file.
 */
public class ImageItem {
	private String _id;
	private String path;

	public ImageItem(String id, String path) {
		this._id = id;
		this.path = path;
	}

	public String get_id() {
		return _id;
	}

	public String getPath() {
		return path;
	}
}
