/*
 * Encryption over byte arrays, whole or with a size, where every failure comes as
 * ResultErrorException rather than as a cipher exception.
 */
package encryption.base;

import com.obbemex.videolocker10.ResultErrorException;

public interface IEncryption {
    byte[] encrypt(byte[] data) throws ResultErrorException;

    byte[] encrypt(byte[] data, int size) throws ResultErrorException;

    byte[] decrypt(byte[] data) throws ResultErrorException;

    byte[] decrypt(byte[] data, int size) throws ResultErrorException;
}
