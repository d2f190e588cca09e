package com.android.providers.downloads;

import android.app.ActivityThread;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the device's download service, the host's, which
 * DownloadManager hands its requests to and which does not run under Robolectric. It covers what
 * the app uses: enqueue really fetches the request's URL over HTTP into its destination file on a
 * worker thread, then broadcasts ACTION_DOWNLOAD_COMPLETE with the download's id on the main
 * thread, as the service does for finished and failed downloads alike; remove ends a download as
 * the service does: its partial file deleted and ACTION_DOWNLOAD_COMPLETE broadcast for its id.
 * Only the tests and the start run load it
 * (src/test/resources/robolectric.properties).
 */
@Implements(DownloadManager.class)
public class ShadowDownloadManager {
    private static long nextId = 1;
    /** The downloads still running. */
    private static final Set<Long> running = ConcurrentHashMap.newKeySet();

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        long id = nextId++;
        // Only the URL and destination are read. Request headers are not sent here, though
        // DownloadManager sends those added with addRequestHeader.
        Uri source = field(request, "mUri");
        File destination = new File(field(request, "mDestinationUri").getPath());
        running.add(id);
        new Thread(() -> {
            fetch(id, source, destination);
            new Handler(Looper.getMainLooper()).post(() -> {
                // a download removed meanwhile leaves no file behind
                if (!running.remove(id)) destination.delete();
                ActivityThread.currentApplication().sendBroadcast(
                        new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            });
        }).start();
        return id;
    }

    /** Stops the downloads; each then ends as a failed one, file deleted and its end broadcast. */
    @Implementation
    protected int remove(long... ids) {
        // Only running ids count. DownloadManager also removes a finished download and deletes its
        // file, but here a finished id counts for nothing and its file stays.
        int count = 0;
        for (long id : ids) {
            if (running.remove(id)) count++;
        }
        return count;
    }

    // A failed download leaves no file behind; a removed one stops.
    private static void fetch(long id, Uri source, File destination) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                for (int n; running.contains(id) && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            destination.delete();
        }
    }

    private static Uri field(DownloadManager.Request request, String name) {
        try {
            Field field = DownloadManager.Request.class.getDeclaredField(name);
            field.setAccessible(true);
            return (Uri) field.get(request);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
