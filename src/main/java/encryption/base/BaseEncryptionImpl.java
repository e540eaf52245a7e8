/*
 * Adapts an algorithm object of type T, built by the subclass hook initializeAlgorithm from a key
 * or null, to IEncryption. The whole-array encrypt and decrypt forward to that object and turn its
 * key, parameter and I/O exceptions into ResultErrorException after printing them. The sized
 * variants apply the same forwarding to a leading prefix of the input only and copy the remaining
 * bytes through unchanged, so their output is always as long as their input.
 */
package encryption.base;

import com.obbemex.videolocker10.ResultErrorException;

import encryption.EncryptionMode;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public abstract class BaseEncryptionImpl<T extends IEncryptionAlgorithm> implements IEncryption {
    private static final String KEY = "owner@mail.example";

    private T mEnc;

    public BaseEncryptionImpl() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // initializeAlgorithm runs inside this constructor, before any subclass field
        // initializers, so it must not depend on subclass instance state.
        mEnc = initializeAlgorithm(null);
    }

    public BaseEncryptionImpl(String key)
        throws NoSuchPaddingException, NoSuchAlgorithmException {
        mEnc = initializeAlgorithm(key);
    }

    @Override
    public byte[] encrypt(final byte[] data) throws ResultErrorException {
        try {
            return mEnc.encrypt(data);
        } catch (InvalidKeyException ie) {
            ie.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (InvalidAlgorithmParameterException ie) {
            ie.printStackTrace();
        }

        // Reached only after one of the three caught exceptions; other runtime exceptions from the
        // algorithm pass straight through.
        throw new ResultErrorException();
    }

    @Override
    public byte[] encrypt(byte[] data, int size) throws ResultErrorException {
        return runCipher(EncryptionMode.ENCRYPT, data, size);
    }

    @Override
    public byte[] decrypt(final byte[] corrupted) throws ResultErrorException {
        try {
            return mEnc.decrypt(corrupted);
        } catch (InvalidAlgorithmParameterException ie) {
            ie.printStackTrace();
        } catch (InvalidKeyException ie) {
            ie.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        throw new ResultErrorException();
    }

    @Override
    public byte[] decrypt(byte[] data, int size) throws ResultErrorException {
        return runCipher(EncryptionMode.DECRYPT, data, size);
    }


    private byte[] runCipher(EncryptionMode mode, byte[] data, int size)
            throws ResultErrorException {
        // The prefix is the smaller of the array length and size. With 10000 bytes and size 8192,
        // the first 8192 bytes are transformed and the last 1808 are copied to offset 8192 onward.
        // With 100 bytes, the whole array is transformed and nothing is copied. A negative size
        // makes the allocation below throw.
        final int sizeThatBeEncrypt = Math.min(data.length, size);
        final int dataSizeThatShouldNOTBeEncrypt = Math.max(data.length - sizeThatBeEncrypt, 0);

        final byte[] sizeTheatShouldBeEncryptedArray = new byte[sizeThatBeEncrypt];
        final byte[] cipher = new byte[ data.length];

        System.arraycopy(data, 0, sizeTheatShouldBeEncryptedArray, 0, sizeThatBeEncrypt);

        if (dataSizeThatShouldNOTBeEncrypt > 0) {
            System.arraycopy(data, sizeThatBeEncrypt, cipher, sizeThatBeEncrypt,
                    dataSizeThatShouldNOTBeEncrypt);
        }

        // Any mode other than ENCRYPT decrypts. The call goes through the whole-array methods, so
        // failures arrive as ResultErrorException.
        final byte[] result = mode.equals(EncryptionMode.ENCRYPT) ?
                encrypt(sizeTheatShouldBeEncryptedArray) :
                decrypt(sizeTheatShouldBeEncryptedArray);

        // Only the first sizeThatBeEncrypt bytes of the result are kept, and this copy throws if
        // the algorithm returned fewer bytes than it was given.
        System.arraycopy(result, 0, cipher, 0, sizeThatBeEncrypt);

        return cipher;
    }


    protected abstract T initializeAlgorithm(String ky)
            throws NoSuchAlgorithmException, NoSuchPaddingException;
}
