/*
 * Hides a video by moving it to a new path and then transforming only its first 8192 bytes in
 * place with the cipher supplied by the subclass hook initializeEncryptionVersion. On any failure
 * after the move, runCipher writes the original header back if the write had begun, then moves the
 * file back. encryptVideo also builds and encrypts a thumbnail, stores it under a .thumbs folder
 * named after the encrypted file, and records a MediaItem in the database unless test mode is set.
 * decryptVideo reverses the move, transforms the header back and deletes that thumbnail. The
 * subclass's VideoFileExtension supplies both the file suffix and the version number.
 */
package encryption.base;

import android.content.Context;

import com.obbemex.videolocker10.ResultErrorException;

import database.DbAdapter;

import encryption.EncryptionMode;

import folders.MediaItem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import library.FileUtils;
import library.PictureUtils;

import mediainfo.MediaInfo;

import org.apache.commons.io.IOUtils;

import util.ThumbnailHelper;
import util.WindowDimensionAndColumnInfo;

public abstract class BaseVideoEncryption<T extends IEncryption> implements IBaseVideoEncryption {

    /**
     * Both constructors wrap a security exception from the hook in IllegalArgumentException and
     * reject a null result, so this field is non-null for the life of the object.
     */
    protected T mEnc;
    /**
     * Set by setAsTest; when true, encryptVideo skips the database record.
     */
    private boolean isTest = false;
    private WindowDimensionAndColumnInfo mWindowInfo;
    private Context mContext;

    public BaseVideoEncryption(Context context) {
        mWindowInfo = new WindowDimensionAndColumnInfo(context);
        mContext = context;
        try {
            mEnc = initializeEncryptionVersion(null);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }

        if (mEnc == null) {
            throw new NullPointerException("Encryption must be initialized");
        }
    }

    public BaseVideoEncryption(Context context, String key) {
        mWindowInfo = new WindowDimensionAndColumnInfo(context);
        mContext = context;
        try {
            mEnc = initializeEncryptionVersion(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }

        if (mEnc == null) {
            throw new NullPointerException("Encryption must be initialized");
        }
    }

    public void setAsTest() {
        isTest = true;
    }

    @Override
    public boolean encryptVideo(String videoFolderPath, String filePathToBeEncrypted, long id, long folderId) {
        final File file = new File(filePathToBeEncrypted);
        final String newFileName = FileUtils.getUniqueFileName(videoFolderPath, file.getName(), getExtension());
        final String encryptedVideoPath = videoFolderPath + "/" + newFileName + getExtension();
        // The thumbnail takes the encrypted file's name, extension included, inside .thumbs; this
        // is how decryptVideo finds it from the encrypted path alone.
        final String thumbNailPath = videoFolderPath + "/.thumbs/" + newFileName + getExtension();
        final String thumbsFolderPath = videoFolderPath + "/.thumbs";

        byte[] thumbnailBitmapBytesToBeEncrypted = null;
        byte[] thumbNailBitmapBytesEncrypted = null;

        // Metadata and the thumbnail are read from the original path here, before encrypt moves
        // the file away from it.
        final MediaInfo.MediaMeta mediaMeta = MediaInfo.getMediaMeta(filePathToBeEncrypted);


        // Thumbnail sources are tried in order: the default thumbnail for id, then one made from
        // the video file, then the bitmap in the metadata. Each later source is used only when the
        // earlier ones gave null.
        if ((thumbnailBitmapBytesToBeEncrypted = ThumbnailHelper.getDefaultThumbnailInBytes(mContext, mWindowInfo, id)) == null) {
            thumbnailBitmapBytesToBeEncrypted = ThumbnailHelper.createVideoThumbnailInBytes(file.getAbsolutePath());
        }

        if (thumbnailBitmapBytesToBeEncrypted == null && mediaMeta != null) {
            thumbnailBitmapBytesToBeEncrypted = ThumbnailHelper.bitmapToByteArray(mediaMeta.getBitmap());
        }

        if (thumbnailBitmapBytesToBeEncrypted != null) {
            final byte[] resized = PictureUtils.resizeThumbnails(mWindowInfo,
                    thumbnailBitmapBytesToBeEncrypted);

            if (resized != null) {
                try {
                    // Only the first 8192 bytes of the resized thumbnail are encrypted, the same
                    // header length runCipher uses for the video. If this fails, no thumbnail is
                    // written, but the video is still encrypted.
                    thumbNailBitmapBytesEncrypted = mEnc.encrypt(
                            resized,
                            8192);
                } catch (ResultErrorException e) {
                    e.printStackTrace();
                }
            }
        }

        // On success the video exists only at encryptedVideoPath, because runCipher moves the file
        // rather than copying it.
        if (encrypt(filePathToBeEncrypted, encryptedVideoPath)) {
            if (thumbNailBitmapBytesEncrypted != null) {
                try {

                    File thumbsFolder = new File(thumbsFolderPath);

                    if (!thumbsFolder.exists()) {
                        thumbsFolder.mkdirs();
                    }

                    // A failed thumbnail write is only printed; the method still returns true.
                    FileUtils.writeToFile(thumbNailPath, thumbNailBitmapBytesEncrypted);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!isTest) {
                MediaItem item = new MediaItem();
                item.setFolderId(folderId);
                item.setFileVersion(getVersion());

                if (mediaMeta != null) {
                    item.setMediaInfo(mediaMeta);
                    item.setFileName(newFileName);
                } else {
                    item.setFileName(newFileName);
                }
                DbAdapter.getSingleInstance().saveItem(item);
            }

            return true;
        }
        return false;
    }


    @Override
    public boolean decryptVideo(String folderPath, String filePathToBeDecrypted) {
        final File file = new File(filePathToBeDecrypted);
        final String fileName = file.getName();
        final String encryptedVideoPath = file.getAbsolutePath();
        // The output name is the encrypted file name without its extension, placed in folderPath
        // and then passed through FileUtils.getUniqueFileName.
        final String unencryptedVideoName = folderPath + "/" + FileUtils.getFileNameWithoutExt(fileName);
        final String uniqueFileName = FileUtils.getUniqueFileName(
                unencryptedVideoName);
        final String thumbNailPath = file.getParent() + "/.thumbs/" + fileName;

        if (decrypt(encryptedVideoPath, uniqueFileName)) {
            final File thumbNailFile = new File(thumbNailPath);

            if (thumbNailFile.exists()) {
                // The thumbnail is deleted only after a successful decrypt, so a failed attempt
                // leaves it in place for the still-encrypted file.
                thumbNailFile.delete();
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean encrypt(String srcFilePath, String dstFilePath) {
        return runCipher(EncryptionMode.ENCRYPT, srcFilePath, dstFilePath);
    }

    @Override
    public boolean decrypt(String srcFilePath, String dstFilePath) {
        return runCipher(EncryptionMode.DECRYPT, srcFilePath, dstFilePath);
    }

    /**
     * Moves src to dst, then rewrites the first min(length, 8192) bytes of dst with mEnc's
     * whole-array transform and leaves the rest of the file untouched. For a 20000-byte file only
     * bytes 0 to 8191 change; a 3000-byte file is transformed in full. A failed move returns false
     * before any bytes are transformed.
     */
    private boolean runCipher(EncryptionMode mode, String srcFilePath, String dstFilePath) {
        try {
            org.apache.commons.io.FileUtils.moveFile(new File(srcFilePath), new File(dstFilePath));

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        RandomAccessFile raf = null;
        byte[] headerData = null;
        // Only a failed write may have left the header half-overwritten
        boolean shouldTryToRestoreData = false;

        try {
            int segmentSize = 8192;
            raf = new RandomAccessFile(dstFilePath, "rw");
            headerData = new byte[(int) Math.min(raf.length(), segmentSize)];
            raf.seek(0);
            raf.read(headerData);

            final byte[] corrupted = mode.equals(EncryptionMode.ENCRYPT) ?
                    mEnc.encrypt(headerData) : mEnc.decrypt(headerData);

            raf.seek(0);
            shouldTryToRestoreData = true;
            raf.write(corrupted);
        } catch (Exception e) {
            e.printStackTrace();

            if (shouldTryToRestoreData) {
                try {
                    raf.seek(0);
                    raf.write(headerData);
                } catch (Exception ne) {
                    ne.printStackTrace();
                }
            }

            try {
                org.apache.commons.io.FileUtils.moveFile(new File(dstFilePath), new File(srcFilePath));
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            return false;
        } finally {
            // closeQuietly also accepts the null left when opening the file failed.
            IOUtils.closeQuietly(raf);
        }

        return true;
    }

    @Override
    public String getExtension() {
        // Extension and version both come from the same VideoFileExtension, so the suffix and the
        // version stay paired.
        return getFileExtension().extWithDot();
    }

    @Override
    public int getVersion() {
        return getFileExtension().getVersion();
    }

    /**
     * Called from each constructor with the key or null; the declared exceptions are wrapped there
     * in IllegalArgumentException.
     */
    protected abstract T initializeEncryptionVersion(String k)
            throws NoSuchAlgorithmException, NoSuchPaddingException;
}
