/*
 * The raw cipher calls that Encryption implements: one byte array in, one out, with key, parameter
 * and I/O errors thrown as they are for the caller to handle.
 */
package encryption.base;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

public interface IEncryptionAlgorithm {
    byte[] encrypt(byte[] data)
            throws InvalidKeyException, IOException, InvalidAlgorithmParameterException;

    byte[] decrypt(byte[] data)
            throws InvalidKeyException, IOException, InvalidAlgorithmParameterException;
}
