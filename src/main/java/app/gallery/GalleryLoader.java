/*
 * Loads the device's photos from the MediaStore image table and groups them by album, keeping
 * every result in static lists and a map that all callers share. loadPhotos is the entry point:
 * when nothing is cached it runs queryPhotos on a background thread under a class lock, sorts the
 * album names, fills the cache, then copies the photos into allPhotos on the UI thread and reports
 * the album names to the callback. queryPhotos skips video, GIF and missing files, and fills
 * photosByAlbum and albumNames as it goes. clearCache empties everything, so the next loadPhotos
 * queries again.
 */
package app.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.gallery.callback.GalleryCallback;
import app.photo.common.device.DeviceUtils;

import com.soltara.gallery.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryLoader {
    public static final int GRID_COLUMNS = 4;
    public static final String TAG = "b";
    /**
     * Replaced on the UI thread each time a background load finishes; callers read photos from
     * here rather than from the callback.
     */
    public static List<PhotoModel> allPhotos;
    public static String albumFilter;
    /**
     * One entry per distinct non-null album, in the order first seen, then sorted alphabetically
     * by loadPhotos.
     */
    public static List<String> albumNames;
    /**
     * Decides in loadPhotos whether a query is needed: empty means load, non-empty means reuse.
     */
    public static List<PhotoModel> cachedPhotos;
    /**
     * Keyed by bucket name; photos whose bucket name is null are stored under the null key but get
     * no entry in albumNames.
     */
    public static Map<String, List<PhotoModel>> photosByAlbum;

    static {
        albumFilter = "ALL";
        if (allPhotos == null) {
            allPhotos = new ArrayList<>();
        }
        if (cachedPhotos == null) {
            cachedPhotos = new ArrayList<>();
        }
        if (photosByAlbum == null) {
            photosByAlbum = new HashMap<>();
        }
        if (albumNames == null) {
            albumNames = new ArrayList<>();
        }
    }

    public static ArrayList<PhotoModel> getPhotos(Activity activity) {
        return queryPhotos(activity);
    }

    /**
     * For "a/IMG_1.jpg" the extension is "jpg", which maps to "image/jpeg"; a name with no known
     * mapping gets the placeholder string, so the result is never null.
     */
    public static String getMimeType(String fullName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fullName);
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null) {
            return "<unknow_mime_type>";
        }
        return mimeType;
    }

    /**
     * Returns 0 rather than -1 when there is no dot, so getExtension then returns the whole name
     * instead of throwing.
     */
    public static int lastDotIndex(String path) {
        int index = path.lastIndexOf(".");
        if (index == -1) {
            return 0;
        }
        return index;
    }

    /**
     * The callback gets only the album names; photos are read from the static fields. With a cache
     * it is called at once on the caller's thread, otherwise later on the UI thread.
     */
    public static void loadPhotos(final Activity activity, final GalleryCallback callback) {
        if (cachedPhotos.size() <= 0) {
            AsyncTask<Void, Void, List<PhotoModel>> task = new AsyncTask<Void, Void, List<PhotoModel>>() {
                @Override
                public List<PhotoModel> doInBackground(Void... params) {
                    // One query at a time: a load started while another ran takes its result
                    // instead of appending the same photos to the caches again.
                    synchronized (GalleryLoader.class) {
                        if (cachedPhotos.size() > 0) return new ArrayList<>(cachedPhotos);
                        List<PhotoModel> photos = GalleryLoader.getPhotos(activity);
                        // Sorting inside the lock keeps it from overlapping with another query
                        // adding names.
                        Collections.sort(GalleryLoader.albumNames, new Comparator<String>() {
                            @Override
                            public int compare(String s0, String s1) {
                                return s0.compareTo(s1);
                            }
                        });
                        GalleryLoader.cachedPhotos.addAll(photos);
                        return photos;
                    }
                }

                @Override
                public void onPostExecute(List<PhotoModel> photos) {
                    super.onPostExecute(photos);
                    GalleryLoader.allPhotos.clear();
                    GalleryLoader.allPhotos.addAll(photos);
                    if (callback != null) {
                        callback.onAlbumsLoaded(GalleryLoader.albumNames);
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        // Cache already filled: no query runs and allPhotos is left as it is.
        if (callback != null) {
            callback.onAlbumsLoaded(albumNames);
        }
    }

    /**
     * Fills photosByAlbum and albumNames as well as returning the list, so calling it twice
     * without clearCache adds the same photos to the map again.
     */
    public static ArrayList<PhotoModel> queryPhotos(Activity activity) {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_data", "bucket_display_name", "date_modified", "_display_name", "orientation"};
        // Newest first, so each album's list in photosByAlbum is also newest first.
        Cursor cursor = activity.getContentResolver().query(images, projection, null, null, "date_modified DESC");
        if (cursor == null) {
            return photos;
        }
        int dataColumn = cursor.getColumnIndexOrThrow("_data");
        int albumColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
        while (cursor.moveToNext()) {
            PhotoModel photo = new PhotoModel(activity.getApplicationContext());
            String path = cursor.getString(dataColumn);
            try {
                // Exceptions in this block are swallowed, and the row falls through to the checks
                // below. A row with no path is skipped.
                if (path == null || path.length() <= 0) {
                    continue;
                }
                // getMimeType never returns null, so toLowerCase below always has a string to work
                // on.
                String extension = getMimeType(path);
                Log.d("xxx", "extension: " + extension);
                // Skip video files by their MIME type
                if (extension.toLowerCase().contains("mp4") || extension.toLowerCase().contains("mkv")
                        || extension.toLowerCase().contains("wmv") || extension.toLowerCase().contains("mov")
                        || extension.toLowerCase().contains("avi") || extension.toLowerCase().contains("webm")
                        || extension.toLowerCase().contains("flv")) {
                    Log.d("fafhiafoafha", "fahfa===" + path);
                    continue;
                }
            } catch (Exception e) {
            }
            // Columns other than _data and bucket are looked up each row with getColumnIndex.
            photo.albumName = cursor.getString(albumColumn);
            photo.path = path;
            photo.orientation = cursor.getString(cursor.getColumnIndex("orientation"));
            photo.dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
            photo.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
            File f = new File(path);
            // Kept only if the file exists and DeviceUtils gives it a non-null extension other
            // than GIF, ignoring case; rows that fail are dropped from both the list and the map.
            if (f.exists() && f.getName() != null && DeviceUtils.getFileExtension(f.getName()) != null && !DeviceUtils.getFileExtension(f.getName()).equalsIgnoreCase("GIF")) {
                List<PhotoModel> albumPhotos = photosByAlbum.get(photo.albumName);
                // The first photo of an album creates its list and registers the name, so each
                // album name is added once.
                if (albumPhotos == null) {
                    albumPhotos = new ArrayList<>();
                    albumPhotos.add(photo);
                    photosByAlbum.put(photo.albumName, albumPhotos);
                    if (photo.albumName != null) {
                        albumNames.add(photo.albumName);
                    }
                } else {
                    albumPhotos.add(photo);
                }
                photos.add(photo);
            }
        }
        cursor.close();
        return photos;
    }

    /**
     * "photo.png" gives ".png", dot included; "README" gives "README".
     */
    public static String getExtension(String filename) {
        try {
            return filename.substring(lastDotIndex(filename));
        } catch (Exception e) {
            return "unknow";
        }
    }

    /**
     * After this cachedPhotos is empty, so the next loadPhotos runs a new query.
     */
    public static void clearCache() {
        if (cachedPhotos != null) {
            cachedPhotos.clear();
        }
        if (photosByAlbum != null) {
            photosByAlbum.clear();
        }
        if (albumNames != null) {
            albumNames.clear();
        }
        if (allPhotos != null) {
            allPhotos.clear();
        }
    }
}
