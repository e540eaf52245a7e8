package encryption;

/**
 * Extensions of the hidden video files, each with the file version it stands for.
 */
public enum VideoFileExtension {
    VL("vl", 1);

    private final String ext;
    private final int version;

    VideoFileExtension(String ext, int version) {
        this.ext = ext;
        this.version = version;
    }

    public String extWithDot() {
        return "." + ext;
    }

    public String extWithoutDot() {
        return ext;
    }

    public int getVersion() {
        return version;
    }
}
