package albums;

// SKELETON: placeholder signatures so the build compiles while this class is written; replace whole.
public class ImageItem {
    public ImageItem(String id, String path) {
    }

    public String get_id() {
        return null;
    }

    public String getPath() {
        return null;
    }
}
