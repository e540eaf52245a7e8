/*
 * Contract for a versioned video cipher: whole-video encrypt and decrypt with bookkeeping, raw
 * file transforms, and the extension and version it writes.
 */
package encryption.base;

import encryption.VideoFileExtension;

public interface IBaseVideoEncryption {
    boolean encryptVideo(String folderPath, String videoFilePath, long id, long folderId);

    boolean decryptVideo(String folderPath, String videoFilePath);

    boolean encrypt(String src, String dst);

    boolean decrypt(String src, String dst);

    int getVersion();

    String getExtension();

    VideoFileExtension getFileExtension();
}
