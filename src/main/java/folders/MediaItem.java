package folders;

import mediainfo.MediaInfo;

/**
 * A hidden video: a row of the items table. The file under its folder is fileName plus the
 * extension of its file version.
 */
public class MediaItem {
    private long _id;
    private long folderId;
    private String fileName;
    private int fileVersion = 1;
    private long duration;
    private long size;
    private long dateAdded = System.currentTimeMillis();

    public long get_id() {
        return _id;
    }

    public void set_id(long id) {
        this._id = id;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** Takes the file name and the video's details from what was read of the plain file. */
    public void setMediaInfo(MediaInfo.MediaMeta meta) {
        fileName = meta.getFileName();
        duration = meta.getDuration();
        size = meta.getSize();
    }
}
