/*
 * Stand-in for the device's media store (the host's side, never the app's manifest): a content
 * provider for the authority "media" that indexes the media files under external storage each
 * time it is asked, as a device's media scanner would, into an in-memory SQLite table. It answers
 * content://media/external/{video,audio}/media and a single row by its id, honouring the
 * projection, selection, arguments and sort order. Thumbnails are not stood in.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final Pattern VIDEO = Pattern.compile("(?i).*\\.(mp4|3gp|mkv|webm|mov|avi)");
    private static final Pattern AUDIO = Pattern.compile("(?i).*\\.(mp3|m4a|aac|wav|ogg|flac|amr)");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT,"
                + " _data TEXT UNIQUE, _display_name TEXT, _size INTEGER, duration INTEGER,"
                + " width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, album TEXT, album_id INTEGER)");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = 'video'");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type = 'audio'");
        return true;
    }

    /** Answers external/video/media and external/audio/media, with an id as the last segment for one row. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        scan();
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {segments.get(3)});
        }
        return db.query(segments.get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan() {
        Set<String> seen = new HashSet<>();
        scan(Environment.getExternalStorageDirectory(), seen);
        try (Cursor rows = db.query("files", new String[] {"_data"}, null, null, null, null, null)) {
            while (rows.moveToNext()) {
                if (!seen.contains(rows.getString(0))) {
                    db.delete("files", "_data = ?", new String[] {rows.getString(0)});
                }
            }
        }
    }

    private void scan(File dir, Set<String> seen) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getPath();
            String type = VIDEO.matcher(path).matches() ? "video" : AUDIO.matcher(path).matches() ? "audio" : null;
            if (file.isDirectory()) {
                scan(file, seen);
            } else if (type != null && seen.add(path) && DatabaseUtils.queryNumEntries(db, "files",
                    "_data = ? AND datetaken = ? AND _size = ?",
                    new String[] {path, "" + file.lastModified(), "" + file.length()}) == 0) {
                MediaProbe probe = MediaProbe.of(path);
                String album = file.getParentFile().getName();
                ContentValues values = new ContentValues();
                values.put("media_type", type);
                values.put("_data", path);
                values.put("_display_name", file.getName());
                values.put("_size", file.length());
                values.put("duration", probe.durationMs);
                values.put("width", probe.width);
                values.put("height", probe.height);
                values.put("date_added", file.lastModified() / 1000);
                values.put("date_modified", file.lastModified() / 1000);
                values.put("datetaken", file.lastModified());
                values.put("album", album);
                values.put("album_id", album.hashCode() & 0x7fffffff);
                if (db.update("files", values, "_data = ?", new String[] {path}) == 0) {
                    db.insert("files", null, values);
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned here, unlike the device's media provider, which
        // adds a row and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No row is ever removed and the count is always 0, unlike the real provider, which
        // deletes matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No row is ever changed and the count is always 0, unlike the real provider, which
        // updates matching rows.
        return 0;
    }
}
