package library;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

import util.AppConfiguration;

public class FileUtils {

    /** The folders directly under path, or null when it can't be listed. */
    public static File[] listFolder(String path) {
        return new File(path).listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory();
            }
        });
    }

    /** The extension without its dot, "" when there is none. */
    public static String getExtension(String path) {
        return FilenameUtils.getExtension(path);
    }

    /** The name or path without its last extension. */
    public static String getFileNameWithoutExt(String path) {
        return FilenameUtils.removeExtension(path);
    }

    public static void DeleteRecursive(File fileOrDirectory) {
        org.apache.commons.io.FileUtils.deleteQuietly(fileOrDirectory);
    }

    public static boolean isFolderExists(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createFolder(String path) {
        File f = new File(path);
        return f.mkdirs() || f.isDirectory();
    }

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isConfigFileExist() {
        return new File(AppConfiguration.VIDEO_CONFIG_PATH).exists();
    }

    /**
     * A name, from fileName, under which folder holds no file name + ext: fileName itself, else
     * "name(1).e", "name(2).e", ...
     */
    public static String getUniqueFileName(String folder, String fileName, String ext) {
        String base = FilenameUtils.removeExtension(fileName);
        String e = FilenameUtils.getExtension(fileName);
        String name = fileName;
        for (int i = 1; new File(folder, name + ext).exists(); i++) {
            name = base + "(" + i + ")" + (e.length() > 0 ? "." + e : "");
        }
        return name;
    }

    /** A path, from path, where no file exists yet. */
    public static String getUniqueFileName(String path) {
        File f = new File(path);
        return new File(f.getParent(), getUniqueFileName(f.getParent(), f.getName(), "")).getPath();
    }

    public static void writeToFile(String path, byte[] data) throws IOException {
        org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(path), data);
    }
}
