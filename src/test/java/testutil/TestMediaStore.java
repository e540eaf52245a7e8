/*
 * Serves a media store from an in-memory SQLite database for tests. mount registers the provider
 * and runs onCreate, which builds the tables. add seeds a file and its row. query and delete then
 * map a content Uri to a table through its second path segment.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device's media store under the authority "media": a table per media type ("video",
 * "images") of content://media/external/TYPE/media[/ID], with files of arbitrary bytes on the
 * test storage.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Set in onCreate with a null path, so it lives only in memory for this provider instance.
     */
    private SQLiteDatabase db;

    /** Mounts the test storage and registers an empty store; AsyncTasks run when executed. */
    public static TestMediaStore mount() {
        TestStorage.mount();
        // AsyncTasks run synchronously on the calling thread, so their results exist when execute
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // create(info) calls onCreate, so the tables exist before any add or query.
        return Robolectric.buildContentProvider(TestMediaStore.class).create(info).get();
    }

    /** Writes ROOT/album/name and its row in the type's table; returns the row's id. */
    public long add(String type, String album, String name) throws IOException {
        File f = new File(TestStorage.ROOT.toFile(), album + "/" + name);
        // The content includes the name, so each file's bytes differ.
        FileUtils.writeStringToFile(f, name + " bytes of a video", "UTF-8");
        ContentValues cv = new ContentValues();
        cv.put("_data", f.getPath());
        // Equal album names hash to equal bucket ids, so rows of one album share a bucket.
        cv.put("bucket_id", album.hashCode());
        cv.put("bucket_display_name", album);
        return db.insert(type, null, cv);
    }

    public long count(String type) {
        return DatabaseUtils.queryNumEntries(db, type);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String t : new String[] { "video", "images" }) {
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().size() > 3) {
            selection = "_id=?";
            args = new String[] { uri.getLastPathSegment() };
        }
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes from the table named by the second path segment, using the caller's selection
        // and arguments.
        return db.delete(uri.getPathSegments().get(1), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
