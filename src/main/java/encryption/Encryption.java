/*
 * Derives both an AES-128 key and the counter start from one SHA-256 digest of the key string.
 * encrypt and decrypt share runCipher, which makes a new Cipher for each call. The string methods
 * wrap them with UTF-8 and Base64 without line breaks. setKey must get a non-null string before
 * any encrypt or decrypt, or those throw InvalidKeyException.
 */
package encryption;

import android.util.Base64;

import com.obbemex.videolocker10.ResultErrorException;

import encryption.base.IEncryptionAlgorithm;
import encryption.base.IKeyEncryption;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's data cipher: AES in counter mode, so a cipher text is as long as its plain text. The
 * key and counter start are derived from the key string given to setKey.
 */
public class Encryption implements IEncryptionAlgorithm, IKeyEncryption {
    protected static final String TRANSFORMATION = "AES/CTR/NoPadding";

    private SecretKeySpec mKey;
    private IvParameterSpec mIv;

    public void setKey(String key) {
        if (key == null) {
            // A null key clears only mKey; mIv keeps its last value, but hasKey and runCipher look
            // at mKey alone.
            mKey = null;
            return;
        }
        // A SHA-256 digest is always 32 bytes, so bytes 0 to 15 become the key and bytes 16 to 31
        // the IV, with nothing left over.
        byte[] digest = sha256(key);
        mKey = new SecretKeySpec(digest, 0, 16, "AES");
        mIv = new IvParameterSpec(digest, 16, 16);
    }

    public boolean hasKey() {
        return mKey != null;
    }

    /**
     * The key string kept in Common.SECRET_KEY, made from the user's account email.
     */
    public static String generateKey(String seed) throws ResultErrorException {
        if (seed == null || seed.length() == 0) {
            throw new ResultErrorException("No seed for the key");
        }
        // The result is the 44-character Base64 of a 32-byte digest; setKey later hashes this
        // string again rather than decoding it.
        return Base64.encodeToString(sha256(seed), Base64.NO_WRAP);
    }

    @Override
    public byte[] encrypt(byte[] data)
            throws InvalidKeyException, IOException, InvalidAlgorithmParameterException {
        return runCipher(Cipher.ENCRYPT_MODE, data);
    }

    @Override
    public byte[] decrypt(byte[] data)
            throws InvalidKeyException, IOException, InvalidAlgorithmParameterException {
        return runCipher(Cipher.DECRYPT_MODE, data);
    }

    private byte[] runCipher(int mode, byte[] data)
            throws InvalidKeyException, IOException, InvalidAlgorithmParameterException {
        if (mKey == null) {
            throw new InvalidKeyException("No key set");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // In CTR mode, encrypting and decrypting are the same keystream XOR, so a fresh init
            // with the same key and IV on each call lets a later call undo any earlier output.
            cipher.init(mode, mKey, mIv);
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (InvalidAlgorithmParameterException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String encryptString(String plain) throws ResultErrorException {
        if (plain == null) {
            throw new ResultErrorException("Nothing to encrypt");
        }
        try {
            return Base64.encodeToString(encrypt(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new ResultErrorException(e.getMessage());
        } catch (IOException e) {
            throw new ResultErrorException(e.getMessage());
        }
    }

    @Override
    public String decryptString(String cipherBase64) throws ResultErrorException {
        if (cipherBase64 == null) {
            throw new ResultErrorException("Nothing to decrypt");
        }
        try {
            return new String(decrypt(Base64.decode(cipherBase64, Base64.NO_WRAP)), "UTF-8");
        } catch (GeneralSecurityException e) {
            throw new ResultErrorException(e.getMessage());
        } catch (IOException e) {
            throw new ResultErrorException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new ResultErrorException(e.getMessage());
        }
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 and UTF-8 are required on every Java platform, so these catches only turn
            // checked exceptions into unchecked ones.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
