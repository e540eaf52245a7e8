/*
 * Which way a cipher pass runs: encrypting or decrypting.
 */
package encryption;

public enum EncryptionMode {
    ENCRYPT, DECRYPT
}
