package encryption;

import com.obbemex.videolocker10.ResultErrorException;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Keeps the SECRET_KEY preference (the key made from the user's account email) encrypted under
 * the app's own fixed key.
 */
public class KeyEncryption extends Encryption {
    private static final String APP_KEY = "com.obbemex.videolocker10";

    public KeyEncryption()
            throws NoSuchAlgorithmException, NoSuchPaddingException, ResultErrorException {
        Cipher.getInstance(TRANSFORMATION);
        setKey(generateKey(APP_KEY));
    }
}
