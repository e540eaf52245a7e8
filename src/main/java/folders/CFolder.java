package folders;

/**
 * A folder of hidden videos: a row of the folders table and a directory under the root.
 */
public class CFolder {
    private long _id;
    private String name;
    private String path;
    private boolean locked;
    private int count;

    public CFolder() {
    }

    public CFolder(long id, String name, String path, boolean locked) {
        this._id = id;
        this.name = name;
        this.path = path;
        this.locked = locked;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Number of hidden videos in the folder, as listed from the database. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
