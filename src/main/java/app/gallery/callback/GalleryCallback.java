/*
 * Callbacks from the gallery: the album names once loaded, and a tapped photo with its view.
 */
package app.gallery.callback;

import android.view.View;

import com.soltara.gallery.model.PhotoModel;

import java.util.List;

public interface GalleryCallback {
    void onAlbumsLoaded(List<String> albumNames);

    void onPhotoClick(PhotoModel photo, View view);
}
