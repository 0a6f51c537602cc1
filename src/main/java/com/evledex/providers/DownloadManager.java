package com.evledex.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.evledex.providers.downloads.DownloadProvider;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's download manager: enqueue hands a download to the download provider, whose service
 * fetches it in the background; DownloadListActivity shows how each one goes.
 */
public class DownloadManager {

    private final ContentResolver resolver;
    private final String packageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /** Queues the download and returns its id. */
    public long enqueue(Request request) {
        ContentValues values = new ContentValues();
        values.put(DownloadProvider.COLUMN_URI, request.uri.toString());
        StringBuilder headers = new StringBuilder();
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            headers.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        values.put(DownloadProvider.COLUMN_HEADERS, headers.toString());
        values.put(DownloadProvider.COLUMN_DESTINATION, request.destination == null ? null : request.destination.getPath());
        values.put(DownloadProvider.COLUMN_PACKAGE, packageName);
        values.put(DownloadProvider.COLUMN_STATUS, DownloadProvider.STATUS_PENDING);
        return ContentUris.parseId(resolver.insert(DownloadProvider.CONTENT_URI, values));
    }

    /** One download: where from, with which request headers, and where to. */
    public static class Request {
        private final Uri uri;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();
        private File destination;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request addRequestHeader(String header, String value) {
            headers.put(header, value);
            return this;
        }

        /**
         * Saves to subPath under base. A subPath that names a folder ("/") takes the file name from
         * the server or the URL.
         */
        public Request setDestinationFromBase(File base, String subPath) {
            destination = new File(base, subPath);
            return this;
        }
    }
}
