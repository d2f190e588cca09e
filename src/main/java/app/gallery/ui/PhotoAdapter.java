/*
 * Shows photos as square grid cells a quarter of the screen width wide, each loaded by Glide from
 * its file path with a placeholder and center crop. Glide's load outcome is recorded on the photo
 * itself. A click then does one of three things: it passes a copy of the photo and the cell view
 * to the GalleryCallback, shows a toast when the file no longer exists, or opens a dialog with a
 * single OK button when the image could not be loaded. While no callback is set, clicks do
 * nothing.
 */
package app.gallery.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.R;
import app.gallery.callback.GalleryCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.soltara.gallery.model.PhotoModel;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    public static final String TAG = "b";

    public int columnWidth;

    public Context context = null;
    public List<PhotoModel> photos;

    public GalleryCallback callback = null;

    private void computeColumnWidth(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Uses integer division of the display width, so 1080 pixels gives 270 and 1081 also gives
        // 270. It runs once from the constructor, so it keeps the width from creation time.
        columnWidth = width/4;
    }

    public PhotoAdapter(Context context, List<PhotoModel> photos) {
        this.context = context;
        this.photos = photos;
        computeColumnWidth();
    }

    /**
     * Back and outside touches cannot dismiss the dialog; its OK button has no listener and only
     * closes it.
     */
    private void buildSmallImageDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(context.getString(R.string.inform_small_image));
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PhotoAdapter setCallback(GalleryCallback callback) {
        this.callback = callback;
        return this;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final PhotoViewHolder holder, int position) {
        final PhotoModel photo = photos.get(position);
        // A null entry shows no photo and takes no click, whatever the recycled row showed.
        if(photo == null) {
            Glide.with(context).clear(holder.imageView);
            holder.itemView.setOnClickListener(null);
            return;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_no_image);
        options.centerCrop();

        // Remember whether the image could be loaded; only loaded images are passed to the callback
        Glide.with(context)
                .load(new File(photo.path))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        photo.loaded = false;
                        // Returning false in both callbacks lets Glide still put the error or
                        // loaded drawable into the view; the listener only records the outcome.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        photo.loaded = true;
                        return false;
                    }
                })
                .apply(options)
                .into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The checks below use the value returned by copy(), and a null result makes
                    // the click do nothing.
                    PhotoModel model = photo.copy();
                    if (model == null) return;
                    File file = new File(model.path);
                    // The file is checked again at click time because it may have been removed
                    // since the cell was bound.
                    if(!file.exists()){
                        Toast.makeText(context, "Error file", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only photos whose load succeeded reach the callback; a failed load leads to
                    // the dialog instead.
                    if(model.loaded) callback.onPhotoClick(model, holder.itemView);
                    else buildSmallImageDialog();
                }
            }
        });
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the layout root's layout_ attributes are dropped, so square LayoutParams
        // of columnWidth by columnWidth are set right after.
        View view = inflater.inflate(R.layout.gallery_item_photo_list, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(columnWidth,columnWidth);
        view.setLayoutParams(params);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_picked);
        }
    }
}
