/*
 * Plugs Encryption into BaseVideoEncryption. initializeEncryptionVersion wraps a new Encryption,
 * keyed from the given string or Common.SECRET_KEY, in a BaseEncryptionImpl, and getFileExtension
 * names the .vl files. ExtGalleryFragment calls removeVideoFileFromStorageAndDatabase after a
 * video is hidden, to delete the original file and its media-store row.
 */
package encryption;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obbemex.videolocker10.Common;
import com.obbemex.videolocker10.ResultErrorException;

import encryption.base.BaseEncryptionImpl;
import encryption.base.BaseVideoEncryption;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Hides videos as ".vl" files: the first bytes of each file are run through Encryption under
 * Common.SECRET_KEY.
 */
public class VideoEncryption extends BaseVideoEncryption<BaseEncryptionImpl<Encryption>> {

    public VideoEncryption(Context context) {
        super(context);
    }

    @Override
    protected BaseEncryptionImpl<Encryption> initializeEncryptionVersion(String k)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        return new BaseEncryptionImpl<Encryption>(k) {
            @Override
            protected Encryption initializeAlgorithm(String ky) {
                Encryption enc = new Encryption();
                // A null ky falls back to Common.SECRET_KEY; if that is null too, setKey leaves no
                // key and the check below throws.
                enc.setKey(ky != null ? ky : Common.SECRET_KEY);
                if (!enc.hasKey()) {
                    throw new IllegalArgumentException("The encryption key is not set up");
                }
                return enc;
            }
        };
    }

    @Override
    public VideoFileExtension getFileExtension() {
        return VideoFileExtension.VL;
    }

    /** A thumbnail as encryptVideo wrote it, decrypted. */
    public byte[] decryptThumbnail(byte[] data) throws ResultErrorException {
        return mEnc.decrypt(data, 8192);
    }

    /**
     * Once a video is hidden, its original leaves the device's media store and its file is gone.
     */
    public void removeVideoFileFromStorageAndDatabase(ContentResolver cr, String id) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Video.Media._ID + "=?";
        String[] args = new String[] { id };
        // The file path is read before the row is deleted, since afterwards the media store would
        // no longer give it.
        Cursor c = cr.query(uri, new String[] { MediaStore.Video.Media.DATA }, where, args, null);
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) {
                new File(c.getString(0)).delete();
            }
            c.close();
        }
        // The row is deleted even when no path was found or the file could not be deleted.
        cr.delete(uri, where, args);
    }
}
