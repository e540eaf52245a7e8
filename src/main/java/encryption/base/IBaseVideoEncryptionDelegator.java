/*
 * Contract for a video encryption entry point. File encryption takes an explicit extension
 * version, while file decryption takes only source and destination paths.
 */
package encryption.base;

import encryption.VideoFileExtension;

public interface IBaseVideoEncryptionDelegator {

    boolean encryptVideo(String folderPathMd5, String filePathToBeEncrypted, long id,
            long folderId);

    boolean decryptVideo(String md5Path, String filePathToBeDecrypted)
            throws IllegalArgumentException;

    boolean encryptFile(VideoFileExtension version, String src,
            String dst);

    boolean decryptFile(String src, String dst);

}
