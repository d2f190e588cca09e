package app.gallery.ui;

import a.b.h0;
import a.b.i0;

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
import c.d.a.q.p.q;
import c.d.a.u.h;
import c.d.a.u.l.p;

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
        // Four square columns by integer division: 1080 px gives 270, and 1081 px also gives 270.
        // This is computed once, in the constructor.
        columnWidth = width/4;
    }

    public PhotoAdapter(Context context, List<PhotoModel> photos) {
        this.context = context;
        this.photos = photos;
        computeColumnWidth();
    }

    /**
     * Shown in place of the callback when the photo's image did not load.
     */
    private void buildSmallImageDialog(){
        a.c.b.c_2.a_2 builder = new a.c.b.c_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(context.getString(R.string.inform_small_image));
        builder.c(context.getString(R.string.ok), null);
        builder.a(false);
        builder.c();
    }

    public PhotoAdapter setCallback(GalleryCallback callback) {
        this.callback = callback;
        return this;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@h0 final PhotoViewHolder holder, int position) {
        final PhotoModel photo = photos.get(position);
        // Null entries are skipped without binding anything.
        if(photo == null)return;
        c.d.a.u.a_2<h> options = new h();
        options.b(R.drawable.ic_no_image);
        options.f();

        // Remember whether the image could be loaded; only loaded images are passed to the callback
        c.d.a.b_2.e(context)
                .a(new File(photo.path))
                .b(new c.d.a.u.g<Drawable>() {
                    @Override
                    public boolean a(@i0 q e, Object model, p<Drawable> target, boolean isFirstResource) {
                        // loaded keeps its previous value until one of these callbacks runs, so a
                        // click made before the load ends sees that value.
                        photo.loaded = false;
                        return false;
                    }

                    @Override
                    public boolean a(Drawable resource, Object model, p<Drawable> target, c.d.a.q.a_2 dataSource, boolean isFirstResource) {
                        photo.loaded = true;
                        return false;
                    }
                })
                .a(options)
                .a(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback gets a copy, so changes it makes do not reach the list entry. A
                    // null copy ends the click.
                    PhotoModel model = photo.copy();
                    if (model == null) return;
                    File file = new File(model.path);
                    // Checked at click time because the file may have gone since the row was
                    // bound.
                    if(!file.exists()){
                        Toast.makeText(context, "Error file", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(model.loaded) callback.onPhotoClick(model, holder.itemView);
                    else buildSmallImageDialog();
                }
            }
        });
    }

    @h0
    @Override
    public PhotoViewHolder onCreateViewHolder(@h0 ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With no parent, the XML root layout params are dropped, so a square columnWidth by
        // columnWidth size is set explicitly.
        View view = mInflater.inflate(R.layout.gallery_item_photo_list, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(columnWidth,columnWidth);
        view.setLayoutParams(params);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // photos must not be null, or the count fails.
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
