/*
 * Stores download rows in a SQLite table that DownloadManager, DownloadService and
 * DownloadListActivity all reach through CONTENT_URI. Every insert, update and delete notifies
 * CONTENT_URI, and every cursor watches it, so observers such as DownloadListActivity refresh
 * after any row change. Each insert also starts DownloadService, which takes the rows still
 * pending.
 */
package com.evledex.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the downloads in a table and starts DownloadService when one is queued.
 */
public class DownloadProvider extends ContentProvider {

    public static final String AUTHORITY = "com.evledex.providers.downloads";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URI = "uri";
    /** The request headers, one "name: value" a line. */
    public static final String COLUMN_HEADERS = "headers";
    /** The file or folder asked for. */
    public static final String COLUMN_DESTINATION = "destination";
    /** The file written. */
    public static final String COLUMN_FILE = "_data";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PACKAGE = "notificationpackage";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TOTAL_BYTES = "total_bytes";
    public static final String COLUMN_CURRENT_BYTES = "current_bytes";

    /**
     * Rows start pending when inserted, become running once the service takes them, then end as
     * success or failed.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 400;

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // onCreate runs only when the database file is first made, so columns added to it do not
        // reach a database that already exists at version 1.
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // total_bytes defaults to -1 for a size not yet known and current_bytes to 0, so a
                // freshly queued row reads as having no progress.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_URI + " TEXT, " + COLUMN_HEADERS + " TEXT, " + COLUMN_DESTINATION + " TEXT, "
                        + COLUMN_FILE + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_PACKAGE + " TEXT, "
                        + COLUMN_STATUS + " INTEGER, " + COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                        + COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The row selection for content://.../downloads/<id>, or the given one for the whole table. */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 1 ? COLUMN_ID + "=" + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        // Because the cursor watches CONTENT_URI rather than the query URI, even a single-row
        // cursor refreshes when any row changes.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        // The service is started again on every insert; onStartCommand takes only rows still
        // pending, so rows already running are not queued a second time.
        getContext().startService(new Intent(getContext(), DownloadService.class));
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returning null leaves the MIME type of these URIs unreported.
        return null;
    }
}
