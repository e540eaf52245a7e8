/*
 * Converts strings to Base64 text and back through the inherited EncryptionV2 byte cipher,
 * encoding the text as UTF-8. Both directions return null for null or empty input and when the
 * cipher or charset step throws. The encrypt path prints the stack trace; the decrypt path does
 * not.
 */
package encryption.base;

import android.util.Base64;

import com.obbemex.videolocker.ResultErrorException;

import encryption.EncryptionV2;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class KeyEncryptionV2 extends EncryptionV2 implements IKeyEncryption {

    public KeyEncryptionV2()
            throws ResultErrorException, NoSuchAlgorithmException, NoSuchPaddingException {
        super();
    }

    @Override
    public String encryptString(String plain) {
        if (plain == null || plain.length() == 0) {
            return null;
        }

        byte[] encrypted;

        try {
            encrypted = encrypt(plain.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Base64.DEFAULT inserts line breaks into long output, and decryptString decodes with the
        // same flag.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    @Override
    public String decryptString(String cipherBase64) {
        if (cipherBase64 == null || cipherBase64.length() == 0) {
            return null;
        }

        // The decode sits outside the try, so malformed Base64 throws IllegalArgumentException to
        // the caller instead of returning null.
        byte[] cipher = Base64.decode(cipherBase64, Base64.DEFAULT);

        try {
            byte[] decrypted = decrypt(cipher);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            return null;
        }

    }
}
