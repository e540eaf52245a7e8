/*
 * Tests VideoEncryption on real files under mounted test storage, using a key made from an
 * address. video() writes seeded random bytes and registers a frame for the path, so that
 * thumbnails can be made. Hiding encrypts only the first 8192 bytes and leaves the rest as it was.
 * It also writes an encrypted thumbnail under .thumbs and a database row, and decrypting reverses
 * all three. The remaining tests cover name clashes, a wrong key, a file larger than an int can
 * count, and failing input.
 */
package encryption;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;

import com.obbemex.videolocker10.Common;

import database.DbAdapter;

import folders.MediaItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import testutil.FolderFixtures;
import testutil.TestStorage;

@RunWith(RobolectricTestRunner.class)
public class VideoEncryptionTest {
    private Application app;
    private File root;
    private String folder;
    private long folderId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = TestStorage.mount();
        Common.SECRET_KEY = Encryption.generateKey("owner@example.org");
        folder = Common.getFullPath("Trip");
        folderId = FolderFixtures.folder("Trip");
    }

    private byte[] video(String path, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes the same on every run, and calls with different
        // sizes give different content.
        new Random(size).nextBytes(data);
        FileUtils.writeByteArrayToFile(new File(path), data);
        // the retriever's representative frame (getFrameAtTime()), which Robolectric keys at 1 us
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return data;
    }

    @Test
    public void encryptVideoHidesFileThumbnailAndRowAndDecryptVideoGivesItBack() throws Exception {
        String src = root + "/DCIM/clip.mp4";
        byte[] plain = video(src, 20000);
        VideoEncryption enc = new VideoEncryption(app);

        // A -1 argument and the folder id from setUp are passed, and the hidden name is the source
        // name with ".vl" added.
        assertTrue(enc.encryptVideo(folder, src, -1, folderId));

        File hidden = new File(folder, "clip.mp4.vl");
        byte[] stored = FileUtils.readFileToByteArray(hidden);
        assertFalse(new File(src).exists());
        // The length stays the same: for 20000 bytes, bytes 0 to 8191 differ and bytes 8192 to
        // 19999 are stored unchanged.
        assertEquals(plain.length, stored.length);
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 8192), Arrays.copyOf(stored, 8192)));
        assertArrayEquals(Arrays.copyOfRange(plain, 8192, plain.length), Arrays.copyOfRange(stored, 8192, stored.length));

        byte[] thumb = FileUtils.readFileToByteArray(new File(folder, ".thumbs/clip.mp4.vl"));
        Encryption cipher = new Encryption();
        cipher.setKey(Common.SECRET_KEY);
        // Only the first min(8192, length) bytes of the thumbnail are decrypted. They must start
        // with the JPEG start-of-image marker FF D8, which shows that a JPEG was encrypted.
        byte[] jpeg = cipher.decrypt(Arrays.copyOf(thumb, Math.min(8192, thumb.length)));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        List<MediaItem> items = DbAdapter.getSingleInstance().getItems(folderId, 0, 0);
        assertEquals(1, items.size());
        assertEquals("clip.mp4", items.get(0).getFileName());
        // The row records the original name and the version of the VL format.
        assertEquals(VideoFileExtension.VL.getVersion(), items.get(0).getFileVersion());

        String out = root + "/DCIM";
        assertTrue(enc.decryptVideo(out, hidden.getPath()));
        assertArrayEquals(plain, FileUtils.readFileToByteArray(new File(out, "clip.mp4")));
        // Decrypting restores the original bytes and deletes both the hidden file and its
        // thumbnail.
        assertFalse(hidden.exists());
        assertFalse(new File(folder, ".thumbs/clip.mp4.vl").exists());
    }

    @Test
    public void sameNameIsHiddenUnderAUniqueNameAndUnhiddenBesideTheOriginal() throws Exception {
        VideoEncryption enc = new VideoEncryption(app);
        String src = root + "/DCIM/clip.mp4";
        byte[] first = video(src, 500);
        assertTrue(enc.encryptVideo(folder, src, -1, folderId));
        byte[] second = video(src, 700);
        assertTrue(enc.encryptVideo(folder, src, -1, folderId));
        // The second file with the same name is stored as clip(1).mp4.vl, so the first is not
        // overwritten.
        assertTrue(new File(folder, "clip(1).mp4.vl").exists());

        // With clip.mp4 back in place, unhiding clip(1) writes clip(1).mp4 beside it and leaves
        // the original untouched.
        FileUtils.writeByteArrayToFile(new File(src), first);
        assertTrue(enc.decryptVideo(root + "/DCIM", folder + "/clip(1).mp4.vl"));
        assertArrayEquals(first, FileUtils.readFileToByteArray(new File(src)));
        assertArrayEquals(second, FileUtils.readFileToByteArray(new File(root + "/DCIM/clip(1).mp4")));
    }

    @Test
    public void wrongKeyDoesNotGiveThePlainTextBack() throws Exception {
        String src = root + "/DCIM/clip.mp4";
        byte[] plain = video(src, 3000);
        // At 3000 bytes, the whole file lies within the encrypted head.
        assertTrue(new VideoEncryption(app).encrypt(src, folder + "/clip.mp4.vl"));
        Encryption strings = new Encryption();
        strings.setKey(Common.SECRET_KEY);
        String secret = strings.encryptString("1234");

        Common.SECRET_KEY = Encryption.generateKey("someone.else@example.org");
        // Decrypting with another key still reports success, but it yields different bytes, and a
        // string encrypted under the first key also decrypts to something else.
        assertTrue(new VideoEncryption(app).decrypt(folder + "/clip.mp4.vl", src));
        assertFalse(Arrays.equals(plain, FileUtils.readFileToByteArray(new File(src))));
        strings.setKey(Common.SECRET_KEY);
        assertNotEquals("1234", strings.decryptString(secret));
    }

    @Test
    public void aFileOver2GbIsHiddenWhole() throws Exception {
        File src = new File(root, "DCIM/long.mp4");
        byte[] head = video(src.getPath(), 8192);
        try (RandomAccessFile f = new RandomAccessFile(src, "rw")) {
            f.setLength(3L << 30); // sparse: takes no room on disk
        }
        File hidden = new File(folder, "long.mp4.vl");
        assertTrue(new VideoEncryption(app).encrypt(src.getPath(), hidden.getPath()));
        // 3L << 30 is 3221225472 bytes, which is past the largest int (2147483647), yet the hidden
        // file keeps the full length.
        assertEquals(3L << 30, hidden.length());
        byte[] stored = new byte[8192];
        try (RandomAccessFile f = new RandomAccessFile(hidden, "r")) {
            f.readFully(stored);
        }
        // The 3 GiB output is deleted straight away, before the assertion, so it is removed even
        // if the check fails.
        hidden.delete();
        assertFalse(Arrays.equals(head, stored));
    }

    @Test
    public void failures() throws Exception {
        VideoEncryption enc = new VideoEncryption(app);
        // A missing source returns false and leaves no output file.
        assertFalse("missing source", enc.encrypt(root + "/none.mp4", folder + "/none.mp4.vl"));
        assertFalse(new File(folder, "none.mp4.vl").exists());

        // With the key cleared, the constructor itself refuses with IllegalArgumentException.
        Common.SECRET_KEY = null;
        try {
            new VideoEncryption(app);
            fail("a key that is not set up must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
