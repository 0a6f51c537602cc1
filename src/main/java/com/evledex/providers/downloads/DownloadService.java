/*
 * Runs queued downloads on a pool of three threads, so at most three transfer at once. Each start
 * command reads every pending row, marks it running and queues a task. The task fetches the URL
 * with the stored headers, picks and writes the file, and records its name, size, progress and
 * final status through the provider. A counter of unfinished tasks, changed only under the
 * service's lock, stops the service when the last task ends or when a start finds nothing to do.
 */
package com.evledex.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the queued downloads, a few at a time, recording each one's progress and file in the
 * download provider; it stops when none is left.
 */
public class DownloadService extends Service {

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private int running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(DownloadProvider.CONTENT_URI,
                new String[] {DownloadProvider.COLUMN_ID, DownloadProvider.COLUMN_URI,
                        DownloadProvider.COLUMN_HEADERS, DownloadProvider.COLUMN_DESTINATION},
                DownloadProvider.COLUMN_STATUS + "=?", new String[] {String.valueOf(DownloadProvider.STATUS_PENDING)},
                null);
        while (cursor != null && cursor.moveToNext()) {
            final Uri row = ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, cursor.getLong(0));
            final String url = cursor.getString(1);
            final String headers = cursor.getString(2);
            final String destination = cursor.getString(3);
            setStatus(row, DownloadProvider.STATUS_RUNNING);
            running++;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(row, url, headers, destination);
                    finished();
                }
            });
        }
        if (cursor != null) {
            cursor.close();
        }
        // A start that finds no pending rows, with no tasks still in flight, stops the service at
        // once.
        if (running == 0) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private synchronized void finished() {
        // Runs after every task whether it succeeded or not, because download catches its own
        // exceptions.
        if (--running == 0) {
            stopSelf();
        }
    }

    private void setStatus(Uri row, int status) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_STATUS, status);
        getContentResolver().update(row, values, null, null);
    }

    private void download(Uri row, String url, String headers, String destination) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Splits the "name: value" lines written by DownloadManager; a line without ": ", or
            // with it at the very start, is skipped.
            for (String header : headers.split("\n")) {
                int colon = header.indexOf(": ");
                if (colon > 0) {
                    conn.setRequestProperty(header.substring(0, colon), header.substring(colon + 2));
                }
            }
            // Any status other than 200 jumps to the catch below, which marks the row failed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            File file = target(destination, fileName(conn, url));
            ContentValues values = new ContentValues();
            values.put(DownloadProvider.COLUMN_FILE, file.getPath());
            values.put(DownloadProvider.COLUMN_TITLE, file.getName());
            values.put(DownloadProvider.COLUMN_TOTAL_BYTES, conn.getContentLength());
            // Path, title and total are stored before the body is read, so the list can show the
            // name while bytes arrive; the total is -1 when the server sends no length.
            getContentResolver().update(row, values, null, null);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = conn.getContentLength();
            long done = 0;
            long reported = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // progress is written on each whole percent, or each 256 KB when the size is unknown
                if (total > 0 ? done * 100 / total > reported * 100 / total : done - reported >= 256 * 1024) {
                    reported = done;
                    values = new ContentValues();
                    values.put(DownloadProvider.COLUMN_CURRENT_BYTES, done);
                    getContentResolver().update(row, values, null, null);
                }
            }
            out.close();
            in.close();
            values = new ContentValues();
            values.put(DownloadProvider.COLUMN_CURRENT_BYTES, done);
            values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_SUCCESS);
            // The final count and the success status go in one update, so observers see the
            // finished row in a single change.
            getContentResolver().update(row, values, null, null);
        } catch (Exception e) {
            // Any exception, from a bad URL to a failed write, ends with the row marked failed.
            setStatus(row, DownloadProvider.STATUS_FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The name in Content-Disposition, else the URL's last path segment, else "download". */
    private static String fileName(HttpURLConnection conn, String url) {
        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            // For filename="a%20b.txt" the text after filename= loses its quotes, URL-decodes to
            // "a b.txt", and File.getName keeps only the last path part, so "../x" becomes "x".
            String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
            try {
                name = java.net.URLDecoder.decode(name, "UTF-8");
            } catch (Exception ignored) {
                // the name stays as sent
            }
            name = new File(name).getName();
            if (name.length() > 0) {
                return name;
            }
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return segment == null || segment.length() == 0 ? "download" : segment;
    }

    /** The file to write: the destination itself, or a new name in it when it is a folder. */
    private static File target(String destination, String name) {
        File dest = new File(destination);
        // A destination counts as a folder when it already exists as one or ends in "/"; otherwise
        // it is the exact file to write, and its parent folders are created.
        if (!dest.isDirectory() && !destination.endsWith("/")) {
            dest.getParentFile().mkdirs();
            return dest;
        }
        dest.mkdirs();
        File file = new File(dest, name);
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // A name already taken gets a numbered suffix before the extension: report.pdf becomes
        // report-1.pdf, then report-2.pdf; a leading dot, as in .cfg, counts as no extension,
        // giving .cfg-1.
        for (int i = 1; file.exists(); i++) {
            file = new File(dest, stem + "-" + i + ext);
        }
        return file;
    }
}
