/*
 * String encryption for stored values; Encryption returns the cipher text as Base64 and takes it
 * back in the same form.
 */
package encryption.base;

import com.obbemex.videolocker10.ResultErrorException;

public interface IKeyEncryption {
    String encryptString(String plain) throws ResultErrorException;

    String decryptString(String cipherBase64) throws ResultErrorException;
}
